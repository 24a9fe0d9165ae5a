/*
 * Fills coupon list rows through MyBaseAdapter, working on the inherited mCon context and the
 * dataLists list, whose elements must be CouponsBean. initViewHolder looks up the row's views and
 * attaches two click handlers: one toggles the description between one line and full text, keeping
 * that state on the bean, and one opens FirstPageActivity. showContent writes the texts and then
 * styles the row by coupon type, with type 1 drawn in title colors and types 2 and 3 in grey with
 * a badge.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.bean.CouponsBean;

import java.util.ArrayList;

public class CouponAdapter<T> extends MyBaseAdapter {


    /**
     * Both values go into fields inherited from MyBaseAdapter; the list is stored as given, not
     * copied.
     */
    public CouponAdapter(Context mCon, ArrayList dataLists) {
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
        holer.useTV = convertView.findViewById(R.id.text0);
        holer.upDownIMG = (ImageView) convertView.findViewById(R.id.img0);
        holer.line = convertView.findViewById(R.id.view);
        holer.topImage = (ImageView) convertView.findViewById(R.id.imageView);
        holer.upDownIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expand state is stored on the bean, not on the view, so it belongs to the
                // data item rather than to the reused row.
                CouponsBean bean = (CouponsBean) dataLists.get(position);
                // setSingleLine receives the flag before it is flipped: when isDesShowAll is true
                // the description collapses to one line, the flag becomes false and the down arrow
                // shows; when false the text expands, the flag becomes true and the up arrow
                // shows.
                holer.desTV.setSingleLine(bean.isDesShowAll);
                bean.isDesShowAll = !bean.isDesShowAll;
                if (bean.isDesShowAll) {
                    holer.upDownIMG.setImageResource(R.mipmap.up);
                } else {
                    holer.upDownIMG.setImageResource(R.mipmap.down);
                }
            }
        });
        holer.useTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The use button starts FirstPageActivity from mCon, and the intent carries no
                // data about the coupon.
                Intent in = new Intent(mCon, FirstPageActivity.class);
                mCon.startActivity(in);
            }
        });
        return holer;
    }

    @Override
    protected void showContent(ViewHolder faHolder, int position) {
        CouponsBean bean = (CouponsBean) dataLists.get(position);
        CouponHolder holder = (CouponHolder) faHolder;
        holder.priceTV.setText(bean.getDiscount());
        holder.titleTV.setText(bean.getTitle());
        // With no start date only the expiry follows a fixed prefix; with one, the text is a
        // range, so start S and expiry E show as "S - E".
        if (TextUtils.isEmpty(bean.getStarted())) {
            holder.dateTV.setText(String.format("有效期至 %s", bean.getExpired()));
        } else {
            holder.dateTV.setText(String.format("%s - %s", bean.getStarted(), bean.getExpired()));
        }
        holder.desTV.setText(bean.getDes());
        holder.lineTV.setText(bean.getCondition());
        holder.unitTV.setText(bean.getDiscountType());
        int titleColor, Color333, Color66;
        // Type 1 is the usable style; 2 and 3 grey the row, show a fixed badge text and hide the
        // use button. Any other type changes no colors or visibility, so a reused row keeps
        // whatever its previous bind set.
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
                // This second setTextColor on titleTV replaces the title color set a few lines
                // above, so the title ends up in text_333333 while price, unit and condition keep
                // the title color.
                holder.titleTV.setTextColor(Color333);
                holder.dateTV.setTextColor(Color333);
                holder.useTV.setVisibility(View.VISIBLE);
                // The badge follows couponExtends: 1 and 2 each show a labelled badge on the
                // text_F3B05C or text_EE4124 background, and any other value hides it.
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
                break;
            case 2:
                Color66 = mCon.getResources().getColor(R.color.text_666666);
                holder.topImage.setBackgroundResource(R.drawable.left_right_top_fafafa_5);
                holder.titleTV.setTextColor(Color66);
                holder.priceTV.setTextColor(Color66);
                holder.unitTV.setTextColor(Color66);
                holder.lineTV.setTextColor(Color66);
                holder.line.setBackgroundResource(R.drawable.line_666666_1dp);
                holder.titleTV.setTextColor(Color66);
                holder.dateTV.setTextColor(Color66);
                holder.iconTV.setBackgroundColor(Color66);
                holder.iconTV.setText("已使用");
                holder.iconTV.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the use button's space, so grey rows keep the
                // same layout as usable ones.
                holder.useTV.setVisibility(View.INVISIBLE);
                break;
            case 3:
                Color66 = mCon.getResources().getColor(R.color.text_666666);
                holder.topImage.setBackgroundResource(R.drawable.left_right_top_fafafa_5);
                holder.titleTV.setTextColor(Color66);
                holder.priceTV.setTextColor(Color66);
                holder.unitTV.setTextColor(Color66);
                holder.lineTV.setTextColor(Color66);
                holder.line.setBackgroundResource(R.drawable.line_666666_1dp);
                holder.titleTV.setTextColor(Color66);
                holder.dateTV.setTextColor(Color66);
                holder.iconTV.setBackgroundColor(Color66);
                holder.iconTV.setText("已过期");
                holder.iconTV.setVisibility(View.VISIBLE);
                holder.useTV.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Fields are filled in initViewHolder; useTV and line are plain Views because only click
     * handling, visibility and background are used on them.
     */
    private class CouponHolder extends ViewHolder {
        private TextView priceTV, unitTV, lineTV, titleTV, dateTV, iconTV, desTV;
        private View useTV;
        private ImageView upDownIMG, topImage;
        private View line;
    }
}
