/*
 * Shows the coupons offered for an order in the shared item_coupon layout, using MyBaseAdapter's
 * inherited mCon context and dataLists list, whose elements must be CouponOrderBean.
 * initViewHolder binds the views, makes the selection image visible and wires the description
 * expand toggle, whose state is kept on each bean. showContent fills the texts and styles the row
 * by coupon type. Only type 1 rows set the selection image, choosing a checked or unchecked icon
 * from the bean's mSecStatus.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.CouponOrderBean;

import java.util.ArrayList;

public class CouponOrderAdapter<T> extends MyBaseAdapter {

    /**
     * Both values go into fields inherited from MyBaseAdapter; the list is stored as given, not
     * copied.
     */
    public CouponOrderAdapter(Context mCon, ArrayList dataLists) {
        this.mCon = mCon;
        this.dataLists = dataLists;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_coupon;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, final int position) {
        final CouponHolder holer = new CouponHolder();
        holer.priceTV = (TextView) convertView.findViewById(R.id.tv00);
        holer.unitTV = (TextView) convertView.findViewById(R.id.tv01);
        holer.lineTV = (TextView) convertView.findViewById(R.id.tv02);
        holer.titleTV = (TextView) convertView.findViewById(R.id.tv03);
        holer.dateTV = (TextView) convertView.findViewById(R.id.tv04);
        holer.iconTV = (TextView) convertView.findViewById(R.id.tv05);
        holer.desTV = (TextView) convertView.findViewById(R.id.tv06);
        holer.upDownIMG = (ImageView) convertView.findViewById(R.id.img0);
        holer.secImage = (ImageView) convertView.findViewById(R.id.img1);
        // The selection image is made visible on each holder created here, so it shows in rows of
        // this adapter while sharing the layout used by the plain coupon list.
        holer.secImage.setVisibility(View.VISIBLE);
        holer.line = convertView.findViewById(R.id.view);
        holer.topImage = (ImageView) convertView.findViewById(R.id.imageView);
        holer.upDownIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponOrderBean bean = (CouponOrderBean) dataLists.get(position);
                // The old isDesShowAll is passed to setSingleLine before the flip, so an expanded
                // description (true) collapses with the down arrow, and a collapsed one expands
                // with the up arrow.
                holer.desTV.setSingleLine(bean.isDesShowAll);
                bean.isDesShowAll = !bean.isDesShowAll;
                if (bean.isDesShowAll) {
                    holer.upDownIMG.setImageResource(R.mipmap.up);
                } else {
                    holer.upDownIMG.setImageResource(R.mipmap.down);
                }
            }
        });
        return holer;
    }

    @Override
    protected void showContent(ViewHolder faHolder, int position) {
        CouponOrderBean bean = (CouponOrderBean) dataLists.get(position);
        CouponHolder holder = (CouponHolder) faHolder;
        holder.priceTV.setText(bean.getDiscount());
        // The title carries the maximum amount after " x ", so a title T with max_amount 2 shows
        // "T x 2".
        holder.titleTV.setText(bean.getTitle()+" x "+bean.getMax_amount());
        // With no start date only the expiry follows a fixed prefix; with one, start S and expiry
        // E show as "S - E".
        if (TextUtils.isEmpty(bean.getStarted())) {
            holder.dateTV.setText(String.format("有效期至 %s", bean.getExpired()));
        } else {
            holder.dateTV.setText(String.format("%s - %s", bean.getStarted(), bean.getExpired()));
        }
        holder.desTV.setText(bean.getDes());
        holder.lineTV.setText(bean.getCondition());
        holder.unitTV.setText(bean.getDiscountType());
        int titleColor, Color333, Color666;
        // Type 1 is the selectable style; 2 and 3 grey the row and show a fixed badge text. Any
        // other type changes nothing, so a recycled row keeps its previous styling.
        switch (bean.getType()) {
            case 1:
                titleColor = mCon.getResources().getColor(R.color.c_title);
                Color333 = mCon.getResources().getColor(R.color.text_333333);
                holder.topImage.setBackgroundResource(R.drawable.left_right_top_title_5);
                holder.priceTV.setTextColor(titleColor);
                holder.titleTV.setTextColor(titleColor);
                holder.unitTV.setTextColor(titleColor);
                holder.lineTV.setTextColor(titleColor);
                holder.line.setBackgroundResource(R.drawable.line_title_1dp);
                // This second setTextColor on titleTV replaces the title color set above, so the
                // title ends up in text_333333 while price, unit and condition keep the title
                // color.
                holder.titleTV.setTextColor(Color333);
                holder.dateTV.setTextColor(Color333);
                // couponExtends 1 and 2 each show a labelled badge on the text_F3B05C or
                // text_EE4124 background; any other value hides the badge.
                if (bean.getCouponExtends() == 1) {
                    holder.iconTV.setVisibility(View.VISIBLE);
                    holder.iconTV.setText("新");
                    holder.iconTV.setBackgroundColor(mCon.getResources().getColor(R.color.text_F3B05C));
                } else if (bean.getCouponExtends() == 2) {
                    holder.iconTV.setVisibility(View.VISIBLE);
                    holder.iconTV.setText("即将过期");
                    holder.iconTV.setBackgroundColor(mCon.getResources().getColor(R.color.text_EE4124));
                } else {
                    holder.iconTV.setVisibility(View.GONE);
                }
                // Only mSecStatus equal to 1 shows the checked icon; any other value shows the
                // unchecked one.
                if(bean.mSecStatus==1){
                    holder.secImage.setImageResource(R.mipmap.icon_zhifu_check);
                }else {
                    holder.secImage.setImageResource(R.mipmap.icon_zhifu_nocheck);
                }
                break;
            // Unlike case 1, the grey cases leave secImage untouched, so it keeps whichever icon
            // the holder showed last.
            case 2:
                Color666 = mCon.getResources().getColor(R.color.text_666666);
                holder.topImage.setBackgroundResource(R.drawable.left_right_top_fafafa_5);
                holder.titleTV.setTextColor(Color666);
                holder.priceTV.setTextColor(Color666);
                holder.unitTV.setTextColor(Color666);
                holder.lineTV.setTextColor(Color666);
                holder.line.setBackgroundResource(R.drawable.line_666666_1dp);
                holder.titleTV.setTextColor(Color666);
                holder.dateTV.setTextColor(Color666);
                holder.iconTV.setBackgroundColor(Color666);
                holder.iconTV.setText("已使用");
                holder.iconTV.setVisibility(View.VISIBLE);
                break;
            case 3:
                Color666 = mCon.getResources().getColor(R.color.text_666666);
                holder.topImage.setBackgroundResource(R.drawable.left_right_top_fafafa_5);
                holder.titleTV.setTextColor(Color666);
                holder.priceTV.setTextColor(Color666);
                holder.unitTV.setTextColor(Color666);
                holder.lineTV.setTextColor(Color666);
                holder.line.setBackgroundResource(R.drawable.line_666666_1dp);
                holder.titleTV.setTextColor(Color666);
                holder.dateTV.setTextColor(Color666);
                holder.iconTV.setBackgroundColor(Color666);
                holder.iconTV.setText("已过期");
                holder.iconTV.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fields are filled once in initViewHolder; unlike the plain coupon holder there is no use
     * button, and secImage holds the selection icon.
     */
    private class CouponHolder extends ViewHolder {
        private TextView priceTV, unitTV, lineTV, titleTV, dateTV, iconTV, desTV;
        private ImageView upDownIMG,secImage, topImage;
        private View line;
    }
}
