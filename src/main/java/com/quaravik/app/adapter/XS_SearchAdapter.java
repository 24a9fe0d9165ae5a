package com.quaravik.app.adapter;

import android.content.Context;
import android.view.View;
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
public class XS_SearchAdapter extends MyBaseAdapter<GoodsBean> {

    public XS_SearchAdapter(Context context) {
        super(context, new ArrayList<GoodsBean>());
        ShoppingInfoBean info = SP_HotSearchManager.getInstance(context).getShoppingInfo();
        // Nothing stored yet gives an empty grid.
        if (info != null && info.getShoppingLists() != null) {
            dataLists.addAll(info.getShoppingLists());
        }
    }

    @Override
    public GoodsBean getItem(int position) {
        return dataLists.get(position);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.xs_item_hotsearch;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, int position) {
        SearchHolder holder = new SearchHolder();
        holder.textView = (TextView) convertView.findViewById(R.id.xs_hotsearch_item_tv);
        return holder;
    }

    @Override
    protected void showContent(ViewHolder viewHolder, int position) {
        ((SearchHolder) viewHolder).textView.setText(dataLists.get(position).getGoods_name());
    }

    class SearchHolder extends ViewHolder {
        TextView textView;
    }
}
