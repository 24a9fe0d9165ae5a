package com.quaravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.UserModel;

import java.util.ArrayList;

/**
 * Rows of the stored accounts: name and phone, with a check mark on the account whose phone was
 * passed to setSeclectedItem (the current login).
 */
public class AccountManageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<UserModel> userModels;
    private String selectedPhone;

    /**
     * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
     */
    public AccountManageAdapter(Context context, ArrayList<UserModel> userModels) {
        this.mContext = context;
        this.userModels = userModels;
    }

    /**
     * Does not redraw; the caller calls notifyDataSetChanged when the list is already shown.
     */
    public void setSeclectedItem(String phone) {
        this.selectedPhone = phone;
    }

    @Override
    public int getCount() {
        return userModels != null ? userModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_manage, null);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.accountManage_name_tv);
            holder.phoneTV = (TextView) convertView.findViewById(R.id.accountManage_phone_tv);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.accountManage_check_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserModel model = userModels.get(position);
        holder.nameTV.setText(model.getName());
        holder.phoneTV.setText(model.getPhone());
        boolean selected = selectedPhone != null && selectedPhone.equals(model.getPhone());
        holder.checkImg.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView nameTV, phoneTV;
        ImageView checkImg;
    }
}
