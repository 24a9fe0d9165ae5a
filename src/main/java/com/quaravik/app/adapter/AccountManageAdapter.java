package com.quaravik.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.UserModel;

import java.util.ArrayList;

/**
 * Rows of the stored accounts: name and phone, with a check mark on the account whose phone was
 * passed to setSeclectedItem (the current login). The list is kept by reference, so the caller's
 * changes show after notifyDataSetChanged.
 */
public class AccountManageAdapter extends MyBaseAdapter<UserModel> {
    private String selectedPhone;

    public AccountManageAdapter(Context context, ArrayList<UserModel> userModels) {
        super(context, userModels);
    }

    /**
     * Does not redraw; the caller calls notifyDataSetChanged when the list is already shown.
     */
    public void setSeclectedItem(String phone) {
        this.selectedPhone = phone;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_account_manage;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, int position) {
        AccountHolder holder = new AccountHolder();
        holder.nameTV = (TextView) convertView.findViewById(R.id.accountManage_name_tv);
        holder.phoneTV = (TextView) convertView.findViewById(R.id.accountManage_phone_tv);
        holder.checkImg = (ImageView) convertView.findViewById(R.id.accountManage_check_img);
        return holder;
    }

    @Override
    protected void showContent(ViewHolder viewHolder, int position) {
        AccountHolder holder = (AccountHolder) viewHolder;
        UserModel model = dataLists.get(position);
        holder.nameTV.setText(model.getName());
        holder.phoneTV.setText(model.getPhone());
        boolean selected = selectedPhone != null && selectedPhone.equals(model.getPhone());
        holder.checkImg.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    class AccountHolder extends ViewHolder {
        TextView nameTV, phoneTV;
        ImageView checkImg;
    }
}
