/*
 * Lists GoodsSpuBean goods as product cards with an image, names, a price, an optional origin
 * price and tags, and lets the user change cart quantities or open details. The adapter owns its
 * list: setLists and addLists copy into it, and every change calls notifyDataSetChanged. getView
 * reuses a TestViewHolder and hands each bean to initLeftData, which sets texts and visibility and
 * attaches new listeners. Goods without a SKU array get an inline quantity control capped at
 * stock, which writes straight to ShoppingManager. Goods with a SKU array show an add button that
 * opens SkuSelectDialog. Tapping a card opens WebViewActivity on a detail URL that carries the
 * user token.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.bean.newV.GoodsSpuBean;
import com.quaravik.app.dialog.SkuSelectDialog;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.GoodsNumLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryGoodsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Created in the constructor and afterwards only cleared or appended to, so it is never null,
     * and callers of getLists see the same live instance.
     */
    private ArrayList<GoodsSpuBean> mLists;

    public CategoryGoodsAdapter(Context c) {
        mContext = c;
        mLists = new ArrayList<>();
    }

    /**
     * Redraws the rows without touching the data, for cases where bean fields were changed
     * elsewhere.
     */
    public void updateUI() {
        notifyDataSetChanged();
    }

    /**
     * Clears before copying, so a null argument leaves an empty list. The caller's list is not
     * kept, so later changes to it do not reach the adapter.
     */
    public void setLists(ArrayList<GoodsSpuBean> list) {
        mLists.clear();
        if (list != null) {
            mLists.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        mLists.clear();
        notifyDataSetChanged();
    }

    public ArrayList<GoodsSpuBean> getLists() {
        return mLists;
    }

    public void addLists(ArrayList<GoodsSpuBean> list) {
        if (list != null) {
            mLists.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Asks each bean to refresh its own cart count, then redraws so the quantity controls show the
     * new numbers.
     */
    public void notifyCartNum() {
        for (GoodsSpuBean bean : mLists) {
            bean.updateCartNum();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLists == null ? 0 : mLists.size();
    }

    /**
     * Rows are not exposed through getItem or getItemId; beans are reached through getLists.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        TestViewHolder holder;

        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_category, null);

            holder = new TestViewHolder();
            holder.viewClick = convertView.findViewById(R.id.view0);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.img0);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv00);
            holder.simpleNameTV = (TextView) convertView.findViewById(R.id.tv01);
            holder.standardTV = (TextView) convertView.findViewById(R.id.tv05);
            holder.propertyTV = (TextView) convertView.findViewById(R.id.tv02);
            holder.stockTv = (TextView) convertView.findViewById(R.id.tv06);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.tv03);
            holder.originPriceTV = (TextView) convertView.findViewById(R.id.tv04);
            // The strike-through flag is added once at inflation. It stays on the TextView's
            // paint, so recycled rows keep it without reapplying it.
            holder.originPriceTV.getPaint().setFlags(
                    holder.originPriceTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.addView = convertView.findViewById(R.id.view);
            holder.statusTV = convertView.findViewById(R.id.text);
            holder.mNumLayout = (GoodsNumLayout) convertView
                    .findViewById(R.id.layout);
            holder.selfTagTv = (TextView) convertView.findViewById(R.id.tv07);

            convertView.setTag(holder);
        } else {
            holder = (TestViewHolder) convertView.getTag();
        }
        final GoodsSpuBean goodsBean = mLists.get(position);
        initLeftData(holder, goodsBean);
        return convertView;
    }

    private void initLeftData(TestViewHolder holder,
                              final GoodsSpuBean goodsBean) {

        AppUtils.imageShowFragment(mContext, goodsBean.getThumb(),
                holder.goodsImage);

        holder.nameTV.setText(goodsBean.getName());

        // The stored integer price is divided by 100.0 and appended as a double, so a price of
        // 1999 shows as ¥19.99 and 1000 shows as ¥10.0.
        holder.moneyTv.setText("¥" + goodsBean.getPrice() / 100.0);


        if (TextUtils.isEmpty(goodsBean.getDealerTag())) {
            holder.selfTagTv.setVisibility(View.GONE);
        } else {
            holder.selfTagTv.setVisibility(View.VISIBLE);
            holder.selfTagTv.setText(goodsBean.getDealerTag());
        }

        // The crossed-out price appears only when it is strictly higher than the selling price.
        // Otherwise it is hidden and its text cleared, so a recycled row cannot show a stale
        // value.
        if (goodsBean.getOriginPrice() > goodsBean.getPrice()) {
            holder.originPriceTV.setVisibility(View.VISIBLE);
            holder.originPriceTV.setText("¥" + goodsBean.getOriginPrice() / 100.0);
        } else {
            holder.originPriceTV.setVisibility(View.GONE);
            holder.originPriceTV.setText(null);
        }
        // Each optional text is hidden when empty and shown otherwise; both branches are written
        // so that recycled rows are reset.
        if (TextUtils.isEmpty(goodsBean.getAlise())) {
            holder.simpleNameTV.setVisibility(View.GONE);
        } else {
            holder.simpleNameTV.setVisibility(View.VISIBLE);
            holder.simpleNameTV.setText(goodsBean.getAlise());
        }
        if (TextUtils.isEmpty(goodsBean.getStandard())) {
            holder.standardTV.setVisibility(View.GONE);
        } else {
            holder.standardTV.setVisibility(View.VISIBLE);
            holder.standardTV.setText(goodsBean.getStandard());
        }
        if (TextUtils.isEmpty(goodsBean.getProperty())) {
            holder.propertyTV.setVisibility(View.GONE);
        } else {
            holder.propertyTV.setVisibility(View.VISIBLE);
            holder.propertyTV.setText(goodsBean.getProperty());
        }
        // A null SKU array marks a single-spec item. Its quantity control is bounded from 0 to
        // stock and starts at the bean's cart count, and the add button is hidden.
        if (goodsBean.getSkuArray() == null) {
            holder.stockTv.setVisibility(View.VISIBLE);
            holder.stockTv.setText("库存:" + goodsBean.getStock());
            holder.addView.setVisibility(View.GONE);
            holder.mNumLayout.setMinNum(0);
            holder.mNumLayout.setVisibility(View.VISIBLE);
            holder.mNumLayout.setCategoryMaxNum(goodsBean.getStock());
            holder.mNumLayout.setCurNum(goodsBean.getCartNum());
            // With no stock, the control is disabled and the status view is shown.
            if (goodsBean.getStock() <= 0) {
                holder.mNumLayout.setEnabled(false);
                holder.statusTV.setVisibility(View.VISIBLE);
            } else {
                // recycled rows may still be disabled from an out-of-stock item
                holder.mNumLayout.setEnabled(true);
                holder.statusTV.setVisibility(View.INVISIBLE);
            }
            holder.mNumLayout.setVisibility(View.VISIBLE);
            // Each quantity change is stored on the bean first, and then the bean is passed to
            // ShoppingManager, so the cart sees the updated count.
            holder.mNumLayout.addListener(new IntResultListener() {

                @Override
                public void result(int result) {
                    goodsBean.setCartNum(result);
                    ShoppingManager.getInstance().add(goodsBean);
                }
            });
        } else {
            holder.stockTv.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.mNumLayout.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so they capture the bean for this position rather
        // than the one a recycled row last showed.
        holder.viewClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                String token = SPManager.getInstance(mContext)
                        .getUserToken();
                // The token is read at click time, built into the URL, and also passed as its own
                // extra.
                String url = AppUtils.goodsDetailUrl(
                        goodsBean.getRequestDid(), token,
                        goodsBean.getItem_id(), goodsBean.getItem_type());
                intent.putExtra("url", url);
                intent.putExtra("token", token);
                mContext.startActivity(intent);
            }
        });

        holder.addView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a SKU array, one unit is added by item type and id, and either the
                // failure message or a fixed confirmation text is toasted. With a SKU array, the
                // dialog lets the user pick a SKU first.
                if (goodsBean.getSkuArray() == null) {
                    ShoppingManager.getInstance(mContext).addGoods(
                            goodsBean.getItem_type(), goodsBean.getItem_id(),
                            1, new MyResultCallback<JSONObject>() {

                                @Override
                                public void onFail(JSONObject response,
                                                   int code, String msg) {
                                    ToastUtil.showShortText(msg);
                                }

                                @Override
                                public void onResponse(JSONObject response) {
                                    ToastUtil.showShortText("在购物车等你哟");
                                }
                            });
                } else {
                    SkuSelectDialog dialog = new SkuSelectDialog(mContext);
                    dialog.showWithSpu(goodsBean);
                }
            }
        });
    }

    class TestViewHolder {
        private View viewClick;
        private ImageView goodsImage;
        private TextView nameTV;
        private TextView simpleNameTV;
        private TextView standardTV, propertyTV;
        private TextView moneyTv;
        private TextView originPriceTV;
        private TextView stockTv;

        private View addView, statusTV;

        private GoodsNumLayout mNumLayout;
        private TextView selfTagTv;

    }
}
