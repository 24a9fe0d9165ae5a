package com.quaravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.TagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of tags that folds to six cells when there are more than six: five real tags plus a
 * synthetic toggle cell. The full list lives in mDataList, and the displayed list, including any
 * toggle cell, lives in mShowDataList; showAll rebuilds the displayed list from the full one.
 * Status 3 marks the toggle cell and status 2 a selected tag.
 */
public class SeriesAdapter<T> extends BaseAdapter {
    /**
     * Row count in the folded state when the tags don't all fit, with the toggle cell included.
     */
    private final int defaultCount = 6;
    private final Context mContext;
    private final List<TagBean> mDataList;
    private final List<TagBean> mShowDataList;
    private boolean showAll;

    public SeriesAdapter(Context context) {
        this.mContext = context;
        this.mDataList = new ArrayList<>();
        this.mShowDataList = new ArrayList<>();
    }

    public void revertShowAll() {
        showAll(!showAll);
        notifyDataSetChanged();
    }

    /**
     * The position refers to the displayed list, so this is true for the toggle cell or for any
     * tag with status 3.
     */
    public boolean isLastTagClick(int position) {
        TagBean bean = mShowDataList.get(position);
        return bean.status == 3;
    }

    public TagBean getTag(int position) {
        // Indexes the full list, not the displayed one, and returns null past its end.
        if (position < mDataList.size()) return mDataList.get(position);
        else return null;
    }

    private void showAll(boolean showAll) {
        this.showAll = showAll;
        if (showAll) {
            mShowDataList.clear();
            mShowDataList.addAll(mDataList);
            // Example with 9 tags: expanded gives the 9 tags plus the collapse cell, so 10 rows.
            if (mDataList.size() > defaultCount) {
                TagBean bean = new TagBean();
                bean.status = 3;
                bean.tagStr = "收起";
                mShowDataList.add(bean);
            }
        } else {
            mShowDataList.clear();
            if (mDataList.size() > defaultCount) {
                // Example with 9 tags: folded gives tags 0 to 4 plus the expand cell, so 6 rows;
                // with 6 or fewer tags, all are shown and no toggle cell is added.
                for (int i = 0; i < defaultCount - 1; i++) {
                    mShowDataList.add(mDataList.get(i));
                }
                TagBean bean = new TagBean();
                bean.status = 3;
                bean.tagStr = "展开";
                mShowDataList.add(bean);
            } else {
                mShowDataList.addAll(mDataList);
            }
        }
    }

    @Override
    public int getCount() {
        return mShowDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_series, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_tag);

        TagBean bean = mShowDataList.get(position);
        textView.setText(bean.tagStr);

        if (3 == bean.status) {
            textView.setTextColor(mContext.getResources().getColor(R.color.text_F43000));
            textView.setBackgroundResource(R.drawable.tag_normal);
        } else if (2 == bean.status) {
            textView.setTextColor(mContext.getResources().getColor(R.color.text_2F89F0));
            textView.setBackgroundResource(R.drawable.tag_select);
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.text_646464));
            textView.setBackgroundResource(R.drawable.tag_normal);
        }

        return view;
    }

    public void clearAndAddAll(List<TagBean> datas) {
        mDataList.clear();
        mDataList.addAll(datas);
        // Always resets to the folded state and does not call notifyDataSetChanged, so the caller
        // must.
        showAll(false);
    }
}
