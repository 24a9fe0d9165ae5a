/*
 * Renders the promotion rows under a shopping-cart group, one per ShoppingAct, each with a tag, a
 * title, an optional description and a right-hand action. The act type picks the branch: negative
 * types show a link that opens another page, while non-negative types show gift offers and open
 * the gift selection dialog. The class plugs into MyBaseAdapter by overriding getItemLayout,
 * initViewHolder and showContent, and its holder subclass keeps the four text views found once per
 * row.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.bean.newV.ShoppingAct;
import com.quaravik.app.dialog.ShopGiftsSecDialog;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;

import java.util.ArrayList;

public class ShoppingActivityAdapter<T> extends MyBaseAdapter {


    public ShoppingActivityAdapter(Context context, ArrayList list) {
        mCon = context;
        dataLists = list;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_shopping_act;
    }

    @Override
    protected ViewHolder initViewHolder(View convertview, int position) {
        // Finds the four text views once for a new row; showContent casts the holder back to
        // ShoppingActHolder.
        ShoppingActHolder holder = new ShoppingActHolder();
        holder.tagTV = (TextView) convertview.findViewById(R.id.tv00);
        holder.titleTV = (TextView) convertview.findViewById(R.id.tv01);
        holder.rightTV = (TextView) convertview.findViewById(R.id.tv02);
        holder.desTV = (TextView) convertview.findViewById(R.id.tv03);
        return holder;
    }

    @Override
    protected void showContent(ViewHolder fHolder, int position) {
        ShoppingActHolder holder = (ShoppingActHolder) fHolder;
        final ShoppingAct bean = (ShoppingAct) dataLists.get(position);
        // Every branch sets the visibility of the description, tag and action views itself,
        // because recycled rows would otherwise keep another act's state.
        if (bean.getActType() < 0) {
            // Type -2 with a non-empty activity id shows description, tag and a web link for that
            // activity; other negative types, or -2 without an id, take the plain link below.
            if (bean.getActType() == -2 && !TextUtils.isEmpty(bean.getActivity_id())) {
                holder.desTV.setVisibility(View.VISIBLE);
                holder.desTV.setText(bean.getDes());
                holder.tagTV.setVisibility(View.VISIBLE);
                // An empty tag falls back to a fixed default label.
                if (TextUtils.isEmpty(bean.getTag())) {
                    holder.tagTV.setText("凑单");
                } else {
                    holder.tagTV.setText(bean.getTag());
                }
                holder.rightTV.setText("去凑单 >");
                holder.rightTV.setVisibility(View.VISIBLE);
                holder.rightTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The token is read when the link is tapped, not when the row is bound, so
                        // the current token is used.
                        String token = SPManager.getInstance(mCon).getUserToken();
                        Intent intent = new Intent(mCon, WebViewActivity.class);
                        // The URL joins the host from OKHttpUtils, the page path, the activity id
                        // after the hash and the token; the token is also passed as its own extra.
                        String url = String.format("%sapp/index.html#/%s&token=%s", OKHttpUtils.getHost(), bean.getActivity_id(), token);
                        intent.putExtra("url", url);
                        intent.putExtra("token", token);
                        mCon.startActivity(intent);

                    }
                });
            } else {
                holder.desTV.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the tag's space in the row layout.
                holder.tagTV.setVisibility(View.INVISIBLE);
                holder.rightTV.setText("去凑单 >");
                holder.rightTV.setVisibility(View.VISIBLE);
                holder.rightTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens FirstPageActivity with the extra index set to 1.
                        Intent in = new Intent(mCon, FirstPageActivity.class);
                        in.putExtra("index", 1);
                        mCon.startActivity(in);
                    }
                });
            }

        } else {
            holder.desTV.setVisibility(View.GONE);
            holder.tagTV.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(bean.getTag())) {
                holder.tagTV.setText("满赠");
            } else {
                holder.tagTV.setText(bean.getTag());
            }

            // The action shows only when the act has at least one gift; its label depends on
            // whether the gifts are optional to choose.
            if (bean.getGifts() != null && bean.getGifts().size() > 0) {
                if (bean.isOptionalType()) {
                    holder.rightTV.setText("选择赠品 >");
                } else {
                    holder.rightTV.setText("查看赠品 >");
                }
                holder.rightTV.setVisibility(View.VISIBLE);
                holder.rightTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShopGiftsSecDialog dialog = new ShopGiftsSecDialog(mCon);
                        dialog.showWithCallback(bean, new IntResultListener() {

                            @Override
                            public void result(int result) {
                            }
                        });
                    }
                });
            } else {
                // With no gifts the action is GONE, so any click listener left from an earlier
                // binding cannot be reached.
                holder.rightTV.setVisibility(View.GONE);
            }
        }
        // The title is set in every branch.
        holder.titleTV.setText(bean.getTitle());


    }

    private class ShoppingActHolder extends ViewHolder {

        private TextView tagTV;
        private TextView rightTV;
        private TextView titleTV;
        private TextView desTV;

        private ShoppingActHolder() {
            super();
        }
    }
}
