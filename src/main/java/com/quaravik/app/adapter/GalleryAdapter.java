/*
 * Shows a list of image URLs in a RecyclerView and loads each one into an item's ImageView through
 * Universal Image Loader. setLists replaces the adapter's own list and refreshes every item.
 * Tapping any item opens YSViewpagerImageActivity with a copy of the whole list and the tapped
 * index.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaravik.app.R;
import com.quaravik.app.activity.YSViewpagerImageActivity;
import com.quaravik.app.util.ImageOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mLists;

    public GalleryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLists = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * appear here. A null argument is treated as an empty list and clears the gallery.
     */
    public void setLists(ArrayList<String> lists) {
        if (lists == null) {
            lists = new ArrayList<>();
        }

        mLists.clear();
        mLists.addAll(lists);
        notifyDataSetChanged();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.gallery_item_layout,parent, false);
        ViewHolder vh = new ViewHolder(mContext,view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final  int position) {
        // The listener is set again on every bind because holders are recycled. It captures the
        // position at bind time, so tapping item 2 opens the viewer at index 2, with all the URLs
        // in the "data" extra.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String>arrayList = new ArrayList<>();
                final int pos = position;

                for (int i=0;i<mLists.size();i++){
                    arrayList.add(mLists.get(i));
                }

                Intent intent = new Intent(mContext, YSViewpagerImageActivity.class);
                intent.putExtra("data", arrayList);
                intent.putExtra("position", pos);
                mContext.startActivity(intent);
            }
        });
        String url = mLists.get(position);
        ImageLoader.getInstance().displayImage(url, holder.imageView, ImageOptionUtil.getDisplayImageNoDefaultOptions());
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        ImageView imageView;

    /**
     * Keeps the item root, which receives the click listener, and the gallery_imageview found in
     * the inflated layout.
     */
    public ViewHolder(Context context,View itemView) {
        super(itemView);
        rootView=itemView;
        imageView = (ImageView) itemView.findViewById(R.id.gallery_imageview);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
    }
}
}
