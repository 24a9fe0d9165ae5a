/*
 * Shows image slots in a RecyclerView, each backed by an UploadBean: a server image, a removable
 * local image, or an empty slot with a camera icon. A click on any row goes to the listener set
 * through addIntViewResultListener, along with the clicked view. Removing a local image deletes
 * its bean, lets delItem append an empty slot bean when none is left, and then refreshes the whole
 * list.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.UploadBean;
import com.quaravik.app.listener.ViewResultListener;
import com.quaravik.app.util.AppUtils;

import java.util.ArrayList;

public class ImgSecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<UploadBean> mDatas;
    private ViewResultListener viewListener;
    private int maxNum;

    public ImgSecAdapter(Context mContext, ArrayList<UploadBean> datas) {
        this.mContext = mContext;
        this.mDatas = datas;
    }

    public void addIntViewResultListener(ViewResultListener listener) {
        this.viewListener = listener;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row is a BodyHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new BodyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_img, parent, false));
        // The click handler is set once per created holder and passes the row's item view; with no
        // listener set, the click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.result(v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        UploadBean fBean = mDatas.get(position);
        BodyHolder bodyH = (BodyHolder) holder;
        // The server path wins: an item with one shows the remote image with no delete button,
        // even when it also has a local path.
        if (!TextUtils.isEmpty(fBean.getServerPath())) {
            bodyH.closeImage.setVisibility(View.INVISIBLE);
            AppUtils.imageShow(mContext, fBean.getServerPath(), bodyH.srcImage);
        } else if (!TextUtils.isEmpty(fBean.getLocalPath())) {
            bodyH.closeImage.setVisibility(View.VISIBLE);
            showLocalImg(fBean.getLocalPath(), bodyH.srcImage);
            // Deleting removes the bean at the bound position, tops the list up with an empty slot
            // if needed, then redraws every row with notifyDataSetChanged.
            bodyH.closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDatas.remove(position);
                    delItem();
                    notifyDataSetChanged();
                }
            });
        } else {
            // With neither path set, the row is the empty slot and shows the camera icon.
            bodyH.closeImage.setVisibility(View.INVISIBLE);
            bodyH.srcImage.setImageResource(R.mipmap.camera);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    class BodyHolder extends RecyclerView.ViewHolder {
        ImageView srcImage;
        ImageView closeImage;

        BodyHolder(View itemView) {
            super(itemView);
            srcImage = (ImageView) itemView.findViewById(R.id.img0);
            closeImage = (ImageView) itemView.findViewById(R.id.img1);
        }
    }

    private void delItem() {
        // An item with both an empty local path and an empty server name counts as an empty slot;
        // one is appended only when no such item exists, so repeated deletes do not stack
        // placeholders.
        boolean shouldAddNull = true;
        for (UploadBean bean : mDatas) {
            if (TextUtils.isEmpty(bean.getLocalPath()) && TextUtils.isEmpty(bean.getServerName())) {
                shouldAddNull = false;
                break;
            }
        }
        if (shouldAddNull) {
            UploadBean bean = new UploadBean();
            mDatas.add(bean);
        }
    }

    private void showLocalImg(String filePath, ImageView imageView) {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode, with inJustDecodeBounds set, reads only the image size and loads no
        // pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);
        int imgWidth = opt.outWidth;
        int imgHeight = opt.outHeight;

        int screenWidth = 100;
        int screenHeight = 100;
        int scale = 1;
        // The sample size is the larger of the integer width and height ratios against 100, or 1
        // when neither ratio exceeds 1; for example a 1000 by 500 image gives ratios 10 and 5, so
        // scale becomes 10.
        int scaleWidth = imgWidth / screenWidth;
        int scaleHeight = imgHeight / screenHeight;
        if (scaleWidth >= scaleHeight && scaleWidth > 1) {
            scale = scaleWidth;
        } else if (scaleWidth < scaleHeight && scaleHeight > 1) {
            scale = scaleHeight;
        }
        opt.inSampleSize = scale;
        // Clearing inJustDecodeBounds makes the second decode return a bitmap subsampled by
        // inSampleSize.
        opt.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, opt);
        imageView.setImageBitmap(bm);
    }
}
