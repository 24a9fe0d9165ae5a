package com.quaravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.ShoppingInfoBean;
import com.quaravik.app.util.SP_HotSearchManager;

import java.util.ArrayList;

/**
 * Hot-search cells: the goods earlier picked from search results, as stored by
 * SP_HotSearchManager. The list is read once, when the adapter is built.
 */
public class XS_SearchAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GoodsBean> lists;

    public XS_SearchAdapter(Context context) {
        this.mContext = context;
        lists = new ArrayList<>();
        ShoppingInfoBean info = SP_HotSearchManager.getInstance(context).getShoppingInfo();
        // Nothing stored yet gives an empty grid.
        if (info != null && info.getShoppingLists() != null) {
            lists.addAll(info.getShoppingLists());
        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public GoodsBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xs_item_hotsearch, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.xs_hotsearch_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(lists.get(position).getGoods_name());
        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }
}
