/*
 * Binds a list of AddressBean entries to rows of R.layout.item_address for an AddressActivity.
 * Each row shows the name with the phone, the joined province, city, area and street text, and a
 * checked or unchecked default icon. A row is inflated once, together with a ViewHolder and one
 * shared click listener. Later binds only refresh the holder's texts and its stored position, so a
 * tap on a recycled row calls back into the activity with the row it currently shows.
 */
package com.quaravik.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.AddressActivity;
import com.quaravik.app.bean.AddressBean;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
    private AddressActivity mAct;
    private ArrayList<AddressBean> addressList;
    /**
     * Fixed at construction: when true, view1 is set GONE on every inflated row; otherwise it is
     * VISIBLE.
     */
    private boolean isAddressSec;

    public AddressAdapter(AddressActivity act, ArrayList<AddressBean> addressList, boolean isAddressSec) {
        this.mAct = act;
        this.addressList = addressList;
        this.isAddressSec = isAddressSec;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return addressList != null ? addressList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return addressList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AddressBean info = addressList.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mAct).inflate(R.layout.item_address, null);
            viewHolder = new ViewHolder();
            viewHolder.userNmae = (TextView) view.findViewById(R.id.userName);
            viewHolder.address = (TextView) view.findViewById(R.id.address);
            viewHolder.defaultBtn = (Button) view.findViewById(R.id.btn2);
            // Built once per inflated row and bound to that row's holder. It reads holder.position
            // at click time, and getView rewrites that value on every bind, so the index it sends
            // follows recycling rather than the position at inflation.
            myOnClickListener listener = new myOnClickListener(viewHolder) {


                @Override
                public void onMyClick(View v, ViewHolder holder) {
                    switch (v.getId()) {
                        // view0 and btn0 open the item, btn1 deletes it, and tv00 and btn2 both
                        // make it the default, each through AddressActivity with the holder's
                        // current position.
                        case R.id.view0:
                        case R.id.btn0:
                            mAct.itemClick(holder.position);
                            break;
                        case R.id.btn1:

                            mAct.deleteAddress(holder.position);
                            break;
                        case R.id.tv00:
                        case R.id.btn2:

                            mAct.defaultAddress(holder.position);

                            break;
                        default:
                            break;
                    }

                }
            };
            view.findViewById(R.id.view0).setOnClickListener(listener);
            view.findViewById(R.id.btn0).setOnClickListener(listener);


            if (isAddressSec) {
                view.findViewById(R.id.view1).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.btn1).setOnClickListener(listener);
            viewHolder.defaultBtn.setVisibility(View.VISIBLE);
            viewHolder.defaultBtn.setOnClickListener(listener);
            view.findViewById(R.id.tv00).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv00).setOnClickListener(listener);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Must run on both the new and recycled paths, because the listener built at inflation
        // reads this value.
        viewHolder.position = position;
        String name = info.getName();
        // Names over 11 characters are cut to their first 10 plus an ellipsis. A 13-character name
        // shows 10 characters, "...", a space and the phone, while an 11-character name is shown
        // whole.
        if (name.length() > 11) {
            viewHolder.userNmae.setText(String.format("%s... %s", name.substring(0, 10), info.getPhone()));
        } else {
            viewHolder.userNmae.setText(String.format("%s %s", name, info.getPhone()));
        }
        viewHolder.address.setText(String.format("地址：%s%s%s %s", info.getProvince(), info.getCity(), info.getArea(), info.getAddress()));
        // Only an isDefault value of 1 shows the checked icon; any other value shows the unchecked
        // one.
        if (info.getIsDefault() == 1) {
            viewHolder.defaultBtn.setBackgroundResource(R.mipmap.icon_zhifu_check);
        } else {
            viewHolder.defaultBtn.setBackgroundResource(R.mipmap.icon_zhifu_nocheck);
        }


        return view;
    }

    class ViewHolder {
        TextView userNmae, address;
        Button defaultBtn;
        int position;
    }

    /**
     * Forwards each click, with the holder captured at construction, to onMyClick, which does
     * nothing here and is overridden for each row in getView.
     */
    private class myOnClickListener implements View.OnClickListener {
        private ViewHolder holder;

        public myOnClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            onMyClick(view, holder);
        }

        public void onMyClick(View view, ViewHolder holder) {

        }

    }
}
