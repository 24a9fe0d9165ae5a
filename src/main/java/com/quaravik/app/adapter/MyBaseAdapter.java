package com.quaravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Template base for ListView adapters. For each new row, getView inflates getItemLayout(), asks
 * the subclass to build a ViewHolder, and stores that holder as the row's tag. On every call it
 * then hands the holder to showContent to fill in the data.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context mCon;
    protected ArrayList<T> dataLists;

    public MyBaseAdapter() {
    }

    public MyBaseAdapter(Context con, ArrayList<T> dataList) {
        this.mCon = con;
        this.dataLists = dataList;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return dataLists != null ? dataLists.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // initViewHolder runs only for a freshly inflated view; recycled views reuse the holder
        // kept in their tag, so showContent must set every field it touches.
        ViewHolder holder = null;

        if (position < dataLists.size()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mCon).inflate(getItemLayout(), null);
                holder = initViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            showContent(holder, position);
        } else {
            convertView = null;
        }

        return convertView;
    }

    /**
     * Empty marker type; subclasses extend it and cast back to their own type inside showContent.
     */
    protected class ViewHolder {

    }

    protected abstract int getItemLayout();

    protected abstract ViewHolder initViewHolder(View convertView, int position);

    protected abstract void showContent(ViewHolder holder, int position);


}
