/*
 * Generic list adapter base that owns its own item list and leaves getView to subclasses; the
 * mutators edit that list, and most of them refresh the attached views.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器
 */
public abstract class MyAdpater<T> extends BaseAdapter {
    // 公共部分
    private List<T> mData = new ArrayList<T>();
    Context mContext;

    public MyAdpater(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public int getCount() {
        return mData.size();
    }

    public List<T> getData() {
        // Returns the live backing list, so edits made through it skip notifyDataSetChanged.
        return mData;
    }

    public void addItem(T item) {
        // No refresh here; callers adding items one by one must call notifyDataSetChanged
        // afterwards.
        mData.add(item);
    }

    public void addFirstItem(T item) {
        mData.add(0, item);
    }

    public void addMore(List<T> more) {
        // This replaces the contents rather than appending: the list is cleared before the new
        // items are added.
        mData.clear();
        mData.addAll(more);
        notifyDataSetChanged();
    }

    public void clean() {
        this.mData.clear();
        notifyDataSetChanged();
    }

    public boolean removeItem(T item) {
        boolean remove = mData.remove(item);
        if (remove) notifyDataSetChanged();
        return remove;
    }

    public T removeItem(int postion) {
        T remove = mData.remove(postion);
        notifyDataSetChanged();
        return remove;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
