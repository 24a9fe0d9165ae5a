/*
 * Shows brand names in a list and marks one of them as selected. The row whose BrandJson id equals
 * the stored brandId gets a white background, dark text and a visible line. Every other row gets a
 * light grey background, grey text and an invisible line. Data and selection are set through
 * setDatas and setBrand, and neither of them redraws the list by itself.
 */
package com.quaravik.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.BrandJson;
import com.quaravik.app.util.ColorUtils;

import java.util.ArrayList;

public class CategoryBrandAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BrandJson> brandList;
    private LayoutInflater mInflater;
    /**
     * Stays 0 until setBrand is called, so before that only a brand with id 0 is drawn as
     * selected.
     */
    private int brandId;

    public CategoryBrandAdapter(Context context, ArrayList<BrandJson> brandList) {
        this.context = context;
        this.brandList = brandList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps only the list reference; rows reflect the new list after notifyDataSetChanged is
     * called.
     */
    public void setDatas(ArrayList<BrandJson> brandList) {
        this.brandList = brandList;
    }

    public void setBrand(int brandId) {
        this.brandId = brandId;
    }

    public ArrayList<BrandJson> getDatas() {
        return brandList;
    }

    @Override
    public int getCount() {
        return brandList.size();
    }

    @Override
    public Object getItem(int position) {
        return brandList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_category_brand,
                    null);
            viewHolder.rl_content = (RelativeLayout) convertView
                    .findViewById(R.id.rl_content);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.lineV = convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BrandJson brandJson = brandList.get(position);
        viewHolder.tv_name.setText(brandJson.getBrand_name());
        int id = brandJson.getId();
        // Both branches set the background, text colour and line visibility, so a recycled row
        // never keeps the highlight of the brand it showed before.
        if (id == brandId) {
            viewHolder.rl_content.setBackgroundColor(ColorUtils.getWhite());
            viewHolder.tv_name.setTextColor(ColorUtils.get323232());

            viewHolder.lineV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_content.setBackgroundColor(ColorUtils.getF7F7F7());
            viewHolder.tv_name.setTextColor(ColorUtils.get8c8c8c());

            // INVISIBLE rather than GONE keeps the line's space, so selected and unselected rows
            // have the same layout.
            viewHolder.lineV.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout rl_content;
        private TextView tv_name;

        private View lineV;
    }
}
