/*
 * Lists an order's goods, folding the list to ten rows once it reaches eleven or more items, until
 * the caller flips the show-all flag. Each row shows the name, alias, spec, property, a price with
 * a struck-through original price, the quantity and a thumbnail, and it marks gift lines. Rows are
 * reused through a view holder kept in the view's tag, so each optional field is set to visible or
 * hidden on every bind.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.OrderDetailGoodsBean;
import com.quaravik.app.util.AppUtils;

import java.util.ArrayList;

/**
 * 订单详情列表适配器
 */

public class OrderDetailGoodAddpter extends BaseAdapter {
    private Context mCon;
    private ArrayList<OrderDetailGoodsBean> lists;
    /**
     * Starts false, so the list opens folded.
     */
    private boolean isShowAll;

    public OrderDetailGoodAddpter(Context con, ArrayList<OrderDetailGoodsBean> lists) {
        this.mCon = con;
        this.lists = lists;
    }

    public void changeShowAll() {
        // Only flips the flag; the caller must call notifyDataSetChanged so that getCount is read
        // again.
        isShowAll = !isShowAll;
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    @Override
    public int getCount() {
        // Needs a non-null list, since no null check is made here.
        int listCount = lists.size();
        // Example: 15 items give 10 rows when folded and 15 when shown in full; 10 items give 10
        // rows either way.
        if (listCount >= 11 && !isShowAll) {
            return 10;
        }
        return listCount;
    }

    @Override
    public OrderDetailGoodsBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetialViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(mCon).inflate(R.layout.item_orderdetial, null);

            vh = new DetialViewHolder();

            vh.nameTV = (TextView) convertView.findViewById(R.id.tv00);
            vh.nameAliseTV = (TextView) convertView.findViewById(R.id.tv01);
            vh.standardTV = (TextView) convertView.findViewById(R.id.tv02);
            vh.propertyTV = (TextView) convertView.findViewById(R.id.tv06);
            vh.priceTV = (TextView) convertView.findViewById(R.id.tv03);
            vh.numTV = (TextView) convertView.findViewById(R.id.tv04);
            vh.originPriceTV = (TextView) convertView.findViewById(R.id.tv07);

            // The strike-through flag is set once, when the view is created, and stays on the
            // paint when the view is recycled.
            vh.originPriceTV.getPaint().setFlags(vh.originPriceTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            vh.img_img = (ImageView) convertView.findViewById(R.id.img0);

            vh.giftTag = convertView.findViewById(R.id.tv05);

            convertView.setTag(vh);
        } else {
            vh = (DetialViewHolder) convertView.getTag();
        }

        OrderDetailGoodsBean goodsBean = lists.get(position);

        vh.nameTV.setText(goodsBean.getName());
        // Visibility is set in both branches because a recycled row may still carry the state of a
        // different item.
        if (TextUtils.isEmpty(goodsBean.getAlias())) {
            vh.nameAliseTV.setVisibility(View.GONE);
        } else {
            vh.nameAliseTV.setVisibility(View.VISIBLE);
            vh.nameAliseTV.setText(goodsBean.getAlias());
        }
        vh.standardTV.setText(goodsBean.getStandard());
        if (TextUtils.isEmpty(goodsBean.getProperty())) {
            vh.propertyTV.setVisibility(View.GONE);
        } else {
            vh.propertyTV.setVisibility(View.VISIBLE);
            vh.propertyTV.setText(goodsBean.getProperty());
        }
        // An empty price hides both the price and the original price.
        if (TextUtils.isEmpty(goodsBean.getPrice())) {
            vh.priceTV.setVisibility(View.GONE);
            vh.originPriceTV.setVisibility(View.GONE);
        } else {
            vh.priceTV.setVisibility(View.VISIBLE);
            vh.originPriceTV.setVisibility(View.VISIBLE);
            vh.priceTV.setText(goodsBean.getPrice());
            vh.originPriceTV.setText(goodsBean.getOriginPrice());
        }
        // A number of 3 shows as "x3".
        vh.numTV.setText("x" + goodsBean.getNumber());

        String imgurl = goodsBean.getGoods_thumb();
        // Type 3 rows use a local coupon icon instead of loading the thumbnail URL.
        if (goodsBean.getType() == 3) {// 优惠券
            vh.img_img.setImageResource(R.mipmap.act_coupon);
        } else
            AppUtils.imageShow(mCon, imgurl, vh.img_img);

        if (goodsBean.getType() == 2) {// 赠送
            vh.giftTag.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so the layout does not shift
            // between gift rows and other rows.
            vh.giftTag.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class DetialViewHolder {
        public TextView nameTV;
        public TextView nameAliseTV;
        public TextView standardTV;
        public TextView propertyTV;
        public TextView priceTV, numTV;
        public TextView originPriceTV;
        public ImageView img_img;
        public View giftTag;
    }
}
