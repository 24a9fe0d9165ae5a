/*
 * Shows the rows of an order confirmation list in a RecyclerView, where each ShoppingBean is
 * either a title row or a goods row. getItemViewType passes the bean's own holder type to
 * onCreateViewHolder, which inflates the head layout for Constants.TYPE_HEAD and the goods layout
 * for anything else. onBindViewHolder then branches on the holder class and casts the bean to
 * ConfirmTerm or ConfirmGoods. The list given to the constructor is stored as passed, so the
 * caller's later edits to it are what the adapter shows once notified.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.ConfirmGoods;
import com.quaravik.app.bean.newV.ConfirmTerm;
import com.quaravik.app.bean.newV.ShoppingBean;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;

import java.util.ArrayList;

public class ConfirmOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<ShoppingBean> mDatas;

    public ConfirmOrderAdapter(Context mContext, ArrayList<ShoppingBean> datas) {
        this.mContext = mContext;
        this.mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean picks its own row type, so a bean whose holder type is TYPE_HEAD must be a
        // ConfirmTerm and every other bean a ConfirmGoods, or the casts in onBindViewHolder throw
        // ClassCastException.
        ShoppingBean bean = mDatas.get(position);
        return bean.getHolderType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_HEAD gets the head layout; every other view type value, including unexpected
        // ones, falls through to the goods layout.
        return viewType == Constants.TYPE_HEAD ?
                new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_confrm_head, parent, false)) :
                new GoodsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_confirm_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ShoppingBean fBean = mDatas.get(position);
        if (holder instanceof HeadHolder) {
            final HeadHolder head = (HeadHolder) holder;
            ConfirmTerm bean = (ConfirmTerm) fBean;
            head.mTitle.setText(bean.getTitle());
        } else {
            GoodsHolder goodsH = (GoodsHolder) holder;
            ConfirmGoods bean = (ConfirmGoods) fBean;
            // Type -2 shows the bundled coupon icon instead of loading a remote image; every other
            // type loads bean.getImage() through AppUtils.imageShow.
            if(bean.getType()==-2){
                goodsH.mImageView.setImageResource(R.mipmap.act_coupon);
            }else {
                AppUtils.imageShow(mContext, bean.getImage(), goodsH.mImageView);
            }
            goodsH.mNameTV.setText(bean.getName());
            // Each optional text is set to GONE when empty and back to VISIBLE otherwise; both
            // branches are needed because holders are reused and may still carry the visibility of
            // an earlier row.
            if (TextUtils.isEmpty(bean.getAlias())) {
                goodsH.mAliseTV.setVisibility(View.GONE);
            } else {
                goodsH.mAliseTV.setVisibility(View.VISIBLE);
                goodsH.mAliseTV.setText(bean.getAlias());
            }
            if (TextUtils.isEmpty(bean.getStandard())) {
                goodsH.mStandardTV.setVisibility(View.GONE);
            } else {
                goodsH.mStandardTV.setVisibility(View.VISIBLE);
                goodsH.mStandardTV.setText(bean.getStandard());
            }
            if (TextUtils.isEmpty(bean.getProperty())) {
                goodsH.mPropertyTV.setVisibility(View.GONE);
            } else {
                goodsH.mPropertyTV.setVisibility(View.VISIBLE);
                goodsH.mPropertyTV.setText(bean.getProperty());
            }
            goodsH.mPriceTV.setText(bean.getPrice());
            goodsH.moriginPriceTV.setText(bean.getOriginPrice());
            // The quantity is prefixed with "x", so a num of 3 shows "x3".
            goodsH.mNumTV.setText("x" + bean.getNum());
            // Any negative type, including the coupon type -2, shows the gift tag; otherwise the
            // tag is INVISIBLE, which unlike GONE keeps its space in the row.
            if(bean.getType()<0){
                goodsH.giftTag.setVisibility(View.VISIBLE);
            }else {
                goodsH.giftTag.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mDatas != null ? mDatas.size() : 0;
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        TextView mTitle;

        HeadHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.text);
        }
    }

    class GoodsHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mNameTV, mAliseTV, mStandardTV, mPropertyTV, mPriceTV, moriginPriceTV, mNumTV;
        View giftTag;

        GoodsHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mNameTV = (TextView) itemView.findViewById(R.id.text2);
            mAliseTV = (TextView) itemView.findViewById(R.id.text3);
            mStandardTV = (TextView) itemView.findViewById(R.id.text4);
            mPropertyTV = (TextView) itemView.findViewById(R.id.text8);
            mPriceTV = (TextView) itemView.findViewById(R.id.text5);
            moriginPriceTV= (TextView) itemView.findViewById(R.id.text9);
            // Strike-through is ORed into the existing paint flags, so flags already set on the
            // original price view stay in effect.
            moriginPriceTV.getPaint().setFlags(moriginPriceTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mNumTV = (TextView) itemView.findViewById(R.id.text6);
            giftTag=itemView.findViewById(R.id.text7);
        }
    }
}
