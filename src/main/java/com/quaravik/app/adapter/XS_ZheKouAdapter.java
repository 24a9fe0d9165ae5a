/*
 * Lists CouponsBean entries as two-line rows from item_zhekou_layout, a title and a description,
 * both chosen by the coupon type. setLists replaces the contents, getView reuses rows through a
 * tag holder, and getLists returns the backing list itself.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.CouponsBean;

import java.util.ArrayList;

public class XS_ZheKouAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<CouponsBean> lists;

	public XS_ZheKouAdapter(Context context) {
		super();
		this.mContext = context;
		lists = new ArrayList<CouponsBean>();
	}

	/**
	 * 设置集合
	 * 
	 * @param lists
	 */
	public void setLists(ArrayList<CouponsBean> lists) {
		// A null list is ignored and the current contents stay; an empty list clears them.
		if (lists != null) {
			this.lists.clear();
			this.lists.addAll(lists);
			notifyDataSetChanged();
		}
	}

	public ArrayList<CouponsBean> getLists() {
		return lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public CouponsBean getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Viewholder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_zhekou_layout, null);
			vh = new Viewholder();
			vh.typeName = (TextView) convertView
					.findViewById(R.id.ys_xs_comfirm_zhekou_textView);
			vh.typeContent = (TextView) convertView
					.findViewById(R.id.ys_xs_comfirm_zhekoucontent_text);
			convertView.setTag(vh);
		} else {
			vh = (Viewholder) convertView.getTag();
		}

		CouponsBean couponsBean = lists.get(position);

		// The type is turned into text first, so the checks below work on its string form.
		String type = String.valueOf(couponsBean.getType());
		// Types "1", "2" and "3" get their own wording. Any other type sets no text, so a recycled
		// row keeps what it showed before.
		if (type.equals("1")) {
			vh.typeName.setText("满减优惠");
			vh.typeContent
					.setText("满" + couponsBean.getLeast() + "元立即减" + couponsBean.getType_num() + "元");
		} else if (type.equals("2")) {
			vh.typeName.setText("折扣优惠");
			// The goods name, number and type name are joined with no separators.
			vh.typeContent.setText(couponsBean.getGoods_name()
					+ couponsBean.getType_num()
					+ couponsBean.getType_name());
		} else if (type.equals("3")) {
			vh.typeName.setText(couponsBean.getType_num() + "元");
			vh.typeContent.setText("订单金额立减" + couponsBean.getType_num()
					+ "元");
		}

		return convertView;
	}

	class Viewholder {
		TextView typeName;
		TextView typeContent;
	}
}
