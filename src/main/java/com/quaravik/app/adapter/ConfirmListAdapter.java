/*
 * Renders an order-confirmation list whose entries share the ConfirmOrderBean type and are told
 * apart by belong_id: 0 is a shop header, -1 is a footer, and any other value is a goods line. One
 * layout holds all three sections, and getView shows only the matching one after casting the entry
 * to ConfirmOrderShopBean or ConfirmOrderGoodBean. The constructor stores the given list reference
 * itself.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.ConfirmOrderBean;
import com.quaravik.app.bean.ConfirmOrderGoodBean;
import com.quaravik.app.bean.ConfirmOrderShopBean;
import com.quaravik.app.util.AppUtils;

import java.util.ArrayList;

public class ConfirmListAdapter extends BaseAdapter {

    private ArrayList<ConfirmOrderBean> mLists;
    private Context mContext;


    public ConfirmListAdapter(Context context, ArrayList<ConfirmOrderBean> list) {
        this.mContext = context;
        this.mLists = list;

    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public ConfirmOrderBean getItem(int arg0) {
        return mLists.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids do not identify entries.
        return 0;
    }

    @Override
    public View getView(int arg0, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_list, null);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ConfirmOrderBean info = mLists.get(arg0);

        // The casts rely on entries with belong_id 0 or -1 being ConfirmOrderShopBean and all
        // others being ConfirmOrderGoodBean; a mismatch throws ClassCastException. Each branch
        // sets all three sections, so recycled rows show no leftover sections.
        if (info.getBelong_id() == 0) {
            ConfirmOrderShopBean shopInfo = (ConfirmOrderShopBean) info;
            viewHolder.ll_top.setVisibility(View.VISIBLE);
            viewHolder.layout1.setVisibility(View.GONE);
            viewHolder.layout0.setVisibility(View.GONE);
            viewHolder.shopName.setText(shopInfo.getBussiness_name());
        } else if (-1 == info.getBelong_id()) {
            // The footer uses the shop bean's bussiness_name field as its text.
            ConfirmOrderShopBean footInfo = (ConfirmOrderShopBean) info;
            viewHolder.layout1.setVisibility(View.VISIBLE);
            viewHolder.layout0.setVisibility(View.GONE);
            viewHolder.ll_top.setVisibility(View.GONE);
            viewHolder.bottomTV.setText(footInfo.getBussiness_name());
        } else {
            ConfirmOrderGoodBean goodInfo = (ConfirmOrderGoodBean) info;
            viewHolder.layout1.setVisibility(View.GONE);
            viewHolder.ll_top.setVisibility(View.GONE);
            viewHolder.layout0.setVisibility(View.VISIBLE);
            viewHolder.goodName.setText(goodInfo.getGoods_name());

            // A showPriceType of 0 shows the sale price divided by 100.0, so 2500 appears as
            // ¥25.0. Any other value shows the fixed 赠品 label instead of a price.
            if (goodInfo.showPriceType == 0)
                viewHolder.goodPrice.setText("¥" + goodInfo.getSale_price() / 100.0);
            else
                viewHolder.goodPrice.setText("赠品");
            viewHolder.goodPrice2.setText("¥" + goodInfo.getOrigin_price() / 100.0);
            // Reapplied on every bind; OR-ing the flag in again leaves it unchanged.
            viewHolder.goodPrice2.getPaint().setFlags(viewHolder.goodPrice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            int shoppingCount = goodInfo.getGoods_number();
            // The count comes before the unit, so a count of 3 with unit "box" reads "3 box".
            viewHolder.goodNum.setText(String.format("%d %s", shoppingCount, goodInfo.getUnit()));
            viewHolder.goodStandard.setText(goodInfo.getStandard());
            String imgUrl = goodInfo.getGoods_thumb();
            AppUtils.imageShow(mContext, imgUrl, viewHolder.goodImg);
        }
        return view;
    }

    class ViewHolder {
        public ImageView goodImg;
        public TextView shopName, goodName, goodPrice, goodPrice2, goodStandard, goodNum;
        public TextView bottomTV;

        public View layout0, layout1, ll_top;

        /**
         * Looks up every view once per inflated row. Fields for sections hidden on a given bind
         * still hold their views for later reuse.
         */
        public ViewHolder(View view) {
            goodImg = (ImageView) view.findViewById(R.id.image);
            shopName = (TextView) view.findViewById(R.id.text);
            goodName = (TextView) view.findViewById(R.id.text2);
            goodPrice = (TextView) view.findViewById(R.id.text3);
            goodPrice2 = (TextView) view.findViewById(R.id.text4);
            goodStandard = (TextView) view.findViewById(R.id.text5);
            goodNum = (TextView) view.findViewById(R.id.text8);
            bottomTV = (TextView) view.findViewById(R.id.text1);
            layout0 = view.findViewById(R.id.layout0);
            ll_top = view.findViewById(R.id.ll_top);
            layout1 = view.findViewById(R.id.layout1);

        }
    }


}
