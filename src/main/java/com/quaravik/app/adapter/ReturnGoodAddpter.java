package com.quaravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.ReturnGoodBean;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.view.GoodsNumLayout;

import java.util.ArrayList;

/**
 * Lists an order's goods for a return request. Each row has a selection checkbox, the goods
 * details, a price divided by 100 for display, and a quantity picker capped at the item's valid
 * number. Selection and chosen quantity are written straight back into each ReturnGoodBean, so the
 * caller reads the result from the same list it passed in. Rows are reused through a holder kept
 * in the view's tag.
 */
public class ReturnGoodAddpter extends BaseAdapter {
    private Context mCon;
    private ArrayList<ReturnGoodBean> lists;

    public ReturnGoodAddpter(Context con, ArrayList<ReturnGoodBean> lists) {
        this.mCon = con;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public ReturnGoodBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mCon).inflate(R.layout.item_returndetial,
                    null);
            vh = new ViewHolder();
            vh.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            vh.img_img = (ImageView) convertView.findViewById(R.id.img0);
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv00);
            vh.aliasTV = (TextView) convertView.findViewById(R.id.tv01);
            vh.standardTv = (TextView) convertView.findViewById(R.id.tv02);
            vh.priceTv = (TextView) convertView.findViewById(R.id.tv03);
            vh.numLayout = (GoodsNumLayout) convertView.findViewById(R.id.layout);
            vh.giftTV = convertView.findViewById(R.id.tv04);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ReturnGoodBean bean = lists.get(position);
        // The old listener is removed before setChecked; otherwise, restoring state on a recycled
        // row would fire the previous row's listener and write into another item's bean.
        vh.mCheckBox.setOnCheckedChangeListener(null);
        vh.mCheckBox.setChecked(bean.isCheck);
        vh.nameTV.setText(bean.getName());
        vh.aliasTV.setText(bean.getAlias());
        vh.standardTv.setText(bean.getStandard());
        // Example: a price of 1250 shows as "¥12.5".
        vh.priceTv.setText("¥" + (bean.getPrice() / 100.0));
        String imgUrl = bean.getGoods_thumb();
        AppUtils.imageShow(mCon, imgUrl, vh.img_img);

        vh.numLayout.setMaxNum(bean.getValid_number());
        vh.numLayout.setCurNum(bean.userNum);
        // Changing the quantity stores it on the bean and marks the item as selected;
        // notifyDataSetChanged then rebinds the rows so the checkbox shows that selection.
        vh.numLayout.addListener(new IntResultListener() {
            @Override
            public void result(int result) {
                bean.userNum = result;
                bean.isCheck = true;
                notifyDataSetChanged();
            }
        });
        // Only part_return items can be toggled. For the rest, quantity and checkbox are disabled
        // and no check listener is set. setMaxNum and setCurNum above enable a recycled row's
        // quantity again, and the checkbox is enabled here.
        if (bean.part_return) {
            vh.mCheckBox.setEnabled(true);
            vh.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the bean's selection flag is updated here; the chosen quantity is left
                    // as it is.
                    bean.isCheck = isChecked;
                }
            });
        } else {
            vh.numLayout.setDisable();
            vh.mCheckBox.setEnabled(false);
            vh.mCheckBox.setOnCheckedChangeListener(null);
        }

        // GONE removes the gift label's space entirely for rows that are not gifts.
        if (bean.isGift()) {// 赠品
            vh.giftTV.setVisibility(View.VISIBLE);
        } else {
            vh.giftTV.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's views, looked up once at inflation and reused through the view's tag.
     */
    class ViewHolder {
        public CheckBox mCheckBox;
        public ImageView img_img;
        public TextView nameTV, standardTv, aliasTV, priceTv;
        public GoodsNumLayout numLayout;
        public View giftTV;
    }
}
