/*
 * Shows a RecyclerView list where each row pairs two text labels, a left and a right title, read
 * from the LeftRightBean at the same position. Only one view type is used, so every row is
 * inflated from the same layout, and the holder looks up both TextViews once when it is created.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.LeftRightBean;

import java.util.ArrayList;

/**
 * 从左向右的title列表
 */

public class LeftRightTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<LeftRightBean> mDatas;

    public LeftRightTitleAdapter(Context context, ArrayList<LeftRightBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type means every recycled holder is a ContentHolder, which is what
        // makes the cast in onBindViewHolder hold.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_left_right_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LeftRightBean bean = mDatas.get(position);
        ContentHolder cHolder = (ContentHolder) holder;
        cHolder.mLeftTV.setText(bean.getLeftTitle());
        cHolder.mRightTV.setText(bean.getRightTitle());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        TextView mLeftTV, mRightTV;

        ContentHolder(View itemView) {
            super(itemView);
            mLeftTV = (TextView) itemView.findViewById(R.id.tv00);
            mRightTV = (TextView) itemView.findViewById(R.id.tv01);
        }
    }
}
