package com.quaravik.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.ShoppingBean;
import com.quaravik.app.bean.newV.ShoppingTerm;
import com.quaravik.app.bean.newV.ShoppingTermGroup;
import com.quaravik.app.listener.ViewResultListener;
import com.quaravik.app.util.Constants;

import java.util.ArrayList;

/**
 * Feeds a RecyclerView in a dialog listing shop activity terms. Header rows are titled from
 * ShoppingTerm beans and checkable rows come from ShoppingTermGroup beans, with the choice made by
 * each bean's holder type. Clicks on body rows forward the clicked view to one ViewResultListener.
 * The check mark only mirrors the bean's check field, so whoever handles the click must update
 * that field and refresh the adapter.
 */
public class ShopActivitySecDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<ShoppingBean> mDatas;
    private ViewResultListener viewListener;

    public ShopActivitySecDialogAdapter(Context context, ArrayList<ShoppingBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void addIntViewResultListener(ViewResultListener viewListener) {
        // Replaces any previous listener; the click handler reads this field at click time, so it
        // may be set after the holders exist.
        this.viewListener = viewListener;
    }

    @Override
    public int getItemViewType(int position) {
        ShoppingBean bean = mDatas.get(position);
        // The bean's holder type decides the layout; any value other than Constants.TYPE_HEAD gets
        // a body row.
        return bean.getHolderType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == Constants.TYPE_HEAD) {
            holder = new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop_activity_term, parent, false));
        } else {
            holder = new BodyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop_activity, parent, false));
            // The click listener is attached once per holder, not on each bind, so it carries no
            // position; the receiver gets only the clicked view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewListener != null)
                        viewListener.result(v);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShoppingBean fBean = mDatas.get(position);
        if (holder instanceof HeadHolder) {
            HeadHolder headHolder = (HeadHolder) holder;
            // Header rows must hold ShoppingTerm beans and body rows ShoppingTermGroup beans, or
            // these casts fail.
            ShoppingTerm bean = (ShoppingTerm) fBean;
            headHolder.titleTV.setText(bean.getTitle());
        } else {
            BodyHolder bodyH = (BodyHolder) holder;
            ShoppingTermGroup bean = (ShoppingTermGroup) fBean;
            bodyH.titleTV.setText(bean.getTitle());
            bodyH.checkbox.setChecked(bean.check);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        TextView titleTV;

        HeadHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.tv00);
        }
    }

    class BodyHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        CheckBox checkbox;

        BodyHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.tv00);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox0);
        }
    }
}
