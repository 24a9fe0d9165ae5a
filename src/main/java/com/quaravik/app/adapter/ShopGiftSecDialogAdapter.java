/*
 * Binds the gift list of one ShoppingAct into dialog rows, each drawn either as a goods-style gift
 * or as a coupon-style entry. getCount and getItem read the act's gift list and fall back when the
 * act or its list is null. getView reuses one cached ViewHolder per inflated row and picks the
 * visible view group from the gift's holder type. Both groups live in the same inflated layout, so
 * binding one type must hide the other group that a recycled row may still be showing.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.ShoppingAct;
import com.quaravik.app.bean.newV.ShoppingActGift;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;

public class ShopGiftSecDialogAdapter extends BaseAdapter {
    /**
     * The act whose gifts are the rows; when it or its gift list is null the adapter reports zero
     * rows.
     */
    private ShoppingAct mDatasbean;
    private Context mCon;

    public ShopGiftSecDialogAdapter(Context context, ShoppingAct DatasBean) {
        this.mDatasbean = DatasBean;
        this.mCon = context;
    }

    @Override
    public int getCount() {
        if (mDatasbean != null && mDatasbean.getGifts() != null) {
            return mDatasbean.getGifts().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mDatasbean != null && mDatasbean.getGifts() != null) {
            return mDatasbean.getGifts().get(position);
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating without a parent means the inflater applies no layout params from the row
            // layout's root.
            convertView = LayoutInflater.from(mCon).inflate(R.layout.item_shop_gift_sec, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position indexes the same gift list that getCount measured, so it is in range while
        // that list is unchanged.
        ShoppingActGift fBean = mDatasbean.getGifts().get(position);


        // TYPE_BODY rows show the goods group (checkbox, image, stock marker); any other holder
        // type shows the coupon group. The swap runs only when the wanted group is hidden, because
        // both groups are always switched together, so one check tells which group a recycled row
        // is showing.
        if (fBean.getHolderType() == Constants.TYPE_BODY) {
            if (viewHolder.gVIew.getVisibility() != View.VISIBLE) {
                viewHolder.gVIew.setVisibility(View.VISIBLE);
                viewHolder.cVIew.setVisibility(View.GONE);
            }

            // The checkbox only mirrors the gift's stored flag; nothing here writes back to it.
            viewHolder.gcheckBox.setChecked(fBean.isChecked());

            viewHolder.gnameTV.setText(fBean.getName());
            // The alias line is hidden when empty and shown again otherwise, since a recycled row
            // may carry the previous gift's hidden state.
            if (TextUtils.isEmpty(fBean.getAlias())) {
                viewHolder.galiasTV.setVisibility(View.GONE);
            } else {
                viewHolder.galiasTV.setVisibility(View.VISIBLE);
                viewHolder.galiasTV.setText(fBean.getAlias());
            }
            viewHolder.gstandardTV.setText(fBean.getProperty());
            viewHolder.gpriceTV.setText(fBean.getPrice());
            // The quantity is prefixed with x, so a number of 2 shows as x2.
            viewHolder.gnumTV.setText("x" + fBean.getNumber());
            AppUtils.imageShow(mCon, fBean.getImage(), viewHolder.gimageView);

            // The no-stock marker shows for stock of 0 or below and hides for any positive stock.
            if (fBean.getStock() > 0) {
                viewHolder.noStockView.setVisibility(View.GONE);
            } else {
                viewHolder.noStockView.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.cVIew.getVisibility() != View.VISIBLE) {
                viewHolder.gVIew.setVisibility(View.GONE);
                viewHolder.cVIew.setVisibility(View.VISIBLE);
            }
            viewHolder.ctitleTV.setText(fBean.getName());
            if (TextUtils.isEmpty(fBean.getAlias())) {
                viewHolder.cdesTV.setVisibility(View.GONE);
            } else {
                viewHolder.cdesTV.setVisibility(View.VISIBLE);
                viewHolder.cdesTV.setText(fBean.getAlias());
            }
            // In the coupon group the property text fills the third line and is hidden when empty.
            if (TextUtils.isEmpty(fBean.getProperty())) {
                viewHolder.cexpiredTV.setVisibility(View.GONE);
            } else {
                viewHolder.cexpiredTV.setVisibility(View.VISIBLE);
                viewHolder.cexpiredTV.setText(fBean.getProperty());
            }
            viewHolder.cpriceTV.setText(fBean.getPrice());
            viewHolder.cnumTV.setText("x" + fBean.getNumber());
        }


        return convertView;
    }

    /**
     * Holds both view groups of the row layout and their children, found once per inflated row, so
     * rebinding does no view lookups.
     */
    class ViewHolder {

        View gVIew, cVIew;
        ImageView gimageView, cimageView;
        TextView gnameTV, galiasTV, gstandardTV, gpriceTV, gnumTV;
        TextView ctitleTV, cdesTV, cexpiredTV, cpriceTV, cnumTV;
        CheckBox gcheckBox;
        View noStockView;

        ViewHolder(View itemView) {
            gVIew = itemView.findViewById(R.id.view);
            cVIew = itemView.findViewById(R.id.view0);

            gimageView = (ImageView) itemView.findViewById(R.id.image);
            gnameTV = (TextView) itemView.findViewById(R.id.text2);
            galiasTV = (TextView) itemView.findViewById(R.id.text3);
            gstandardTV = (TextView) itemView.findViewById(R.id.text4);
            gpriceTV = (TextView) itemView.findViewById(R.id.text5);
            gnumTV = (TextView) itemView.findViewById(R.id.text6);
            gcheckBox = (CheckBox) itemView.findViewById(R.id.checkbox0);
            noStockView = itemView.findViewById(R.id.text);

            cimageView = (ImageView) itemView.findViewById(R.id.img0);
            ctitleTV = (TextView) itemView.findViewById(R.id.tv02);
            cdesTV = (TextView) itemView.findViewById(R.id.tv03);
            cexpiredTV = (TextView) itemView.findViewById(R.id.tv04);
            cpriceTV = (TextView) itemView.findViewById(R.id.tv05);
            cnumTV = (TextView) itemView.findViewById(R.id.tv06);


        }
    }
}
