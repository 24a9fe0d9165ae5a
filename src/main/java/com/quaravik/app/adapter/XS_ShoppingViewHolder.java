/*
 * Caches the widgets of one shopping-list row so that XS_ShoppingAdapter finds each view once per
 * inflated row and reuses the references whenever the row is recycled for another item.
 */
package com.quaravik.app.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;

public  class XS_ShoppingViewHolder {
	public ImageView pic_image;
	public TextView name_text;
	public TextView money_text;
	public TextView oldMoney_text;
	public LinearLayout num_layout;
	public TextView numCount_text;
	/**
	 * The plus and minus buttons. XS_ShoppingAdapter also stores this holder as each button's tag.
	 */
	public ImageButton jia_btn, jian_btn;
	public CheckBox checkBox;
	public LinearLayout item_shoppingdetial_layout;

	/**
	 * Each view is looked up by id under the given root, so the root must be an inflated
	 * ys_xs_shopping_listviewitem layout.
	 */
	public XS_ShoppingViewHolder(View view) {
		pic_image = (ImageView) view
				.findViewById(R.id.ys_xs_shopingpic_image);
		name_text = (TextView) view
				.findViewById(R.id.ys_xs_shopping_nametext);
		money_text = (TextView) view
				.findViewById(R.id.ys_xs_shopping_moneytext);
		oldMoney_text = (TextView) view
				.findViewById(R.id.ys_xs_shopping_oldmoneytext);

		numCount_text = (TextView) view
				.findViewById(R.id.litem_one_num_textView);
		jia_btn = (ImageButton) view
				.findViewById(R.id.litem_one_jia_imageView);
		jian_btn = (ImageButton) view
				.findViewById(R.id.litem_one_jian_imageView);
		num_layout = (LinearLayout) view
				.findViewById(R.id.litem_num_layout);
		item_shoppingdetial_layout = (LinearLayout) view.findViewById(R.id.item_shoppingdetial_layout);
		checkBox = (CheckBox) view
				.findViewById(R.id.litem_choose_checkBox);
	}
}
