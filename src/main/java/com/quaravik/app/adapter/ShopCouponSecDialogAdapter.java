package com.quaravik.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.ShoppingCoupon;
import com.quaravik.app.listener.ViewResultListener;
import com.quaravik.app.util.Constants;

import java.util.ArrayList;

/**
 * Feeds a RecyclerView in a dialog listing shop coupons, with a footer-type row for TYPE_FOOT
 * beans and a coupon row for all the others. Every row, the footer included, forwards its clicked
 * view to one ViewResultListener, and each row's checkbox only reflects the bean's check field.
 * Coupon rows format the discount value according to the discount type.
 */
public class ShopCouponSecDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<ShoppingCoupon> mDatas;
    private ViewResultListener viewListener;

    public ShopCouponSecDialogAdapter(Context context, ArrayList<ShoppingCoupon> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void addIntViewResultListener(ViewResultListener viewListener) {
        // Read at click time, so it may be set after the holders are created.
        this.viewListener = viewListener;
    }

    @Override
    public int getItemViewType(int position) {
        ShoppingCoupon bean = mDatas.get(position);
        return bean.getHolderType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any holder type other than Constants.TYPE_FOOT gets a coupon row, so both casts in
        // onBindViewHolder follow from the instanceof check.
        if (viewType == Constants.TYPE_FOOT) {
            holder = new FootHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop_coupon_no, parent, false));
        } else {
            holder = new BodyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop_coupon, parent, false));
        }
        // Attached to both row types once, at creation, so clicks carry the view but no position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null)
                    viewListener.result(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShoppingCoupon fBean = mDatas.get(position);
        if (holder instanceof BodyHolder) {
            BodyHolder bodyH = (BodyHolder) holder;
            // The state comes from the bean on every bind, which overwrites whatever a recycled
            // checkbox was showing.
            bodyH.checkBox.setChecked(fBean.check);
            switch (fBean.getDiscounType()) {
                // Example: a discount of 1500 shows "15.0" with the 元 unit.
                case 1://代金券-减免现金
                    bodyH.disTypeTV.setText("元");
                    bodyH.disTV.setText(String.valueOf(fBean.getDiscount() / 100.0));
                    break;
                // Example: a discount of 85 shows "8.5" with the 折 unit.
                case 2://折扣券-打折
                    bodyH.disTypeTV.setText("折");
                    bodyH.disTV.setText(String.valueOf(fBean.getDiscount() / 10.0));
                    break;
                case 3://赠品券-买东西送东西
                    // The unit is cleared so that a recycled row does not keep a previous coupon's
                    // unit.
                    bodyH.disTypeTV.setText(null);
                    bodyH.disTV.setText("赠品券");
                    break;
                // Other types show the discount divided by 10, with no unit.
                default:
                    bodyH.disTV.setText(String.valueOf(fBean.getDiscount() / 10.0));
                    bodyH.disTypeTV.setText(null);
                    break;
            }
            bodyH.titleTV.setText(fBean.getTitle());
            // A count of 2 shows as "x2".
            bodyH.numTV.setText("x" + fBean.getNum());
            bodyH.conditionTV.setText(fBean.getCondition());
        } else {
            // Footer rows show only the checkbox, bound from the same check field.
            FootHolder bodyF = (FootHolder) holder;
            bodyF.checkBox.setChecked(fBean.check);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    class FootHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        FootHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox0);
        }
    }

    class BodyHolder extends RecyclerView.ViewHolder {
        TextView disTV, disTypeTV, titleTV,conditionTV, numTV;
        CheckBox checkBox;

        BodyHolder(View itemView) {
            super(itemView);
            disTV = (TextView) itemView.findViewById(R.id.tv00);
            disTypeTV = (TextView) itemView.findViewById(R.id.tv01);
            titleTV = (TextView) itemView.findViewById(R.id.tv02);
            conditionTV = (TextView) itemView.findViewById(R.id.tv03);
            numTV = (TextView) itemView.findViewById(R.id.tv04);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox0);
        }
    }
}
