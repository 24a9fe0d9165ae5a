/*
 * Keeps one chosen value index per spec dimension in selected, parallel to skuArray and to the
 * layouts in tagLayouts. showWithSpu builds the tags and the first choices, and each tag tap goes
 * through selectValue, which repairs the other dimensions. Both end in updateKey, which intersects
 * the chosen values' key lists into curKey and rebuilds the item tags. selectItem then shows the
 * image, name, price and stock for curItem and clamps num, which numLayout also writes. confirm
 * checks curItem and its stock before handing the choice on.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.GoodsSpuBean;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.listener.IntsResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.FlowTagLayout;
import com.quaravik.app.view.GoodsNumLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Bottom sheet for goods with specs. One value is chosen per spec dimension (sku_info); together
 * they leave one sku key, whose items are offered when there is more than one, and the quantity is
 * chosen within the item's stock. Confirming hands (item_id, item_type, num) to the listener when
 * one was added; without a listener the dialog adds the item to the cart through ShoppingManager
 * itself.
 */
public class SkuSelectDialog extends Dialog {

    private Context mContext;
    private View mCreateView;
    private ImageView goodsImage;
    private TextView nameTV, priceTV, stockTV;
    private LinearLayout skuLayout, itemsView;
    private FlowTagLayout itemsTagLayout;
    private GoodsNumLayout numLayout;

    private IntsResultListener listener;
    private GoodsSpuBean spuBean;
    /**
     * Spec dimensions. Index i here matches selected[i] and tagLayouts[i], and each dimension's
     * values match the children of its tag layout in the same order.
     */
    private ArrayList<GoodsSpuBean.SkuBean> skuArray;
    /**
     * The chosen value index per dimension, -1 when none fits the other choices.
     */
    private int[] selected;
    /**
     * Rebuilt by showWithSpu, with one layout per dimension.
     */
    private ArrayList<FlowTagLayout> tagLayouts = new ArrayList<>();
    /**
     * The one key the choices leave. It is null when a dimension has no fitting value or the
     * chosen keys do not overlap; with no dimensions it is the spu's default key.
     */
    private String curKey;
    /**
     * Items sold under curKey, in the same order as their tags in itemsTagLayout; null when curKey
     * is null.
     */
    private ArrayList<GoodsSpuBean.ItemBean> curItems;
    /**
     * Item shown and confirmed; null when no key is left or the key has no items.
     */
    private GoodsSpuBean.ItemBean curItem;
    /**
     * Quantity: numLayout's listener writes it, selectItem clamps it to the item's stock, and
     * confirm sends it.
     */
    private int num = 1;

    public SkuSelectDialog(Context context) {
        super(context, R.style.loadingDialog);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mCreateView = LayoutInflater.from(context).inflate(R.layout.dialog_sku_select, null);
        setContentView(mCreateView);
        goodsImage = (ImageView) mCreateView.findViewById(R.id.skuSelect_image);
        nameTV = (TextView) mCreateView.findViewById(R.id.skuSelect_name_tv);
        priceTV = (TextView) mCreateView.findViewById(R.id.skuSelect_price_tv);
        stockTV = (TextView) mCreateView.findViewById(R.id.skuSelect_stock_tv);
        skuLayout = (LinearLayout) mCreateView.findViewById(R.id.skuSelect_sku_layout);
        itemsView = (LinearLayout) mCreateView.findViewById(R.id.skuSelect_items_view);
        itemsTagLayout = (FlowTagLayout) mCreateView.findViewById(R.id.skuSelect_items_tags);
        numLayout = (GoodsNumLayout) mCreateView.findViewById(R.id.skuSelect_num_layout);
        // Each change in the quantity control lands in num.
        numLayout.addListener(new IntResultListener() {
            @Override
            public void result(int result) {
                num = result;
            }
        });
        mCreateView.findViewById(R.id.skuSelect_close).setOnClickListener(clickListener);
        mCreateView.findViewById(R.id.skuSelect_ok_btn).setOnClickListener(clickListener);

        Window window = getWindow();
        // The transparent background, full screen width and bottom gravity make the layout show as
        // a sheet along the bottom edge.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth(context);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
    }

    public void addListener(IntsResultListener listener) {
        this.listener = listener;
    }

    /**
     * Starts from the spu's default item: in each dimension the value that carries the default
     * sku key is chosen.
     */
    public void showWithSpu(GoodsSpuBean spuBean) {
        this.spuBean = spuBean;
        skuArray = spuBean.getSkuArray();
        // A spu without spec dimensions gets an empty list, so the loops below run zero times and
        // updateKey falls back to the default key.
        if (skuArray == null) {
            skuArray = new ArrayList<>();
        }
        int size = skuArray.size();
        selected = new int[size];
        String defaultKey = spuBean.getDefaultKey();
        skuLayout.removeAllViews();
        tagLayouts.clear();
        for (int i = 0; i < size; i++) {
            GoodsSpuBean.SkuBean sku = skuArray.get(i);
            // Stays -1 until a value carrying the default key is found; only the first such value
            // in a dimension is taken.
            selected[i] = -1;
            TextView titleTV = new TextView(mContext);
            titleTV.setText(sku.key);
            titleTV.setTextColor(mContext.getResources().getColor(R.color.text_323232));
            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleTV.setPadding(0, ScreenSizeUtil.Dp2Px(mContext, 10), 0, 0);
            skuLayout.addView(titleTV);
            FlowTagLayout tagLayout = new FlowTagLayout(mContext);
            int valueSize = sku.values.size();
            for (int j = 0; j < valueSize; j++) {
                GoodsSpuBean.SkuValueBean value = sku.values.get(j);
                if (selected[i] == -1 && defaultKey != null && value.keys.contains(defaultKey)) {
                    selected[i] = j;
                }
                // Copies for the click listener, since an anonymous class can only use effectively
                // final locals.
                final int dim = i;
                final int index = j;
                TextView tag = createTag(value.standard_value);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectValue(dim, index);
                    }
                });
                tagLayout.addView(tag);
            }
            tagLayouts.add(tagLayout);
            skuLayout.addView(tagLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Without a default key the first dimension starts at its first value and the others
        // follow it.
        if (size > 0 && selected[0] == -1 && skuArray.get(0).values.size() > 0) {
            selectValue(0, 0);
        } else {
            // This branch prefers the default item in updateKey. If some later dimension found no
            // value with the default key, its -1 remains, curKey comes out null, and the sheet
            // shows 请选择规格 until a tag is tapped.
            updateKey(spuBean.getItem_id());
        }
        show();
    }

    private TextView createTag(String text) {
        TextView tag = new TextView(mContext);
        tag.setText(text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tag.setGravity(Gravity.CENTER);
        int padH = ScreenSizeUtil.Dp2Px(mContext, 12);
        int padV = ScreenSizeUtil.Dp2Px(mContext, 5);
        tag.setPadding(padH, padV, padH, padV);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = ScreenSizeUtil.Dp2Px(mContext, 5);
        params.setMargins(0, margin, margin * 2, margin);
        tag.setLayoutParams(params);
        setTagSelected(tag, false);
        return tag;
    }

    /**
     * Chooses value index in dimension dim. Each other dimension keeps its value when it still
     * shares a sku key with the choices so far, otherwise it moves to its first value that does.
     */
    private void selectValue(int dim, int index) {
        selected[dim] = index;
        // A copy of the tapped value's keys. It narrows as each dimension's kept value is
        // intersected in, so every dimension is checked against the tapped value and the
        // dimensions kept before it.
        LinkedHashSet<String> keys = new LinkedHashSet<>(skuArray.get(dim).values.get(index).keys);
        int size = skuArray.size();
        for (int i = 0; i < size; i++) {
            if (i == dim) {
                continue;
            }
            ArrayList<GoodsSpuBean.SkuValueBean> values = skuArray.get(i).values;
            // Example: colours red [a,b] and blue [c], sizes S [a,c] and M [b], with M chosen.
            // Tapping blue gives keys {c}. M's [b] has no c, so the scan picks S, and keys stay
            // {c}.
            if (selected[i] < 0 || !intersects(keys, values.get(selected[i]).keys)) {
                // Stays -1 when no value of this dimension shares a key; updateKey then leaves
                // curKey null.
                selected[i] = -1;
                for (int j = 0; j < values.size(); j++) {
                    if (intersects(keys, values.get(j).keys)) {
                        selected[i] = j;
                        break;
                    }
                }
            }
            // A dimension left at -1 does not narrow the keys.
            if (selected[i] >= 0) {
                keys.retainAll(values.get(selected[i]).keys);
            }
        }
        // -1 is passed as no preferred item, so the first item in stock is shown.
        updateKey(-1);
    }

    private boolean intersects(LinkedHashSet<String> keys, ArrayList<String> other) {
        for (String key : other) {
            if (keys.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works out the sku key the current choices leave and shows it. preferItemId picks the item
     * shown first when it is sold under that key; otherwise the first item in stock is shown.
     */
    private void updateKey(int preferItemId) {
        LinkedHashSet<String> keys = null;
        int size = skuArray.size();
        // Intersects the chosen values' keys across all dimensions, and any unchosen dimension
        // gives null at once. For example, [a,c] and [c,d] leave {c}.
        for (int i = 0; i < size; i++) {
            if (selected[i] < 0) {
                keys = null;
                break;
            }
            ArrayList<String> valueKeys = skuArray.get(i).values.get(selected[i]).keys;
            if (keys == null) {
                keys = new LinkedHashSet<>(valueKeys);
            } else {
                keys.retainAll(valueKeys);
            }
        }
        // When several keys are left, the first one in the order of dimension 0's chosen key list
        // is taken, because LinkedHashSet keeps insertion order through retainAll.
        curKey = (keys == null || keys.isEmpty()) ? null : keys.iterator().next();
        // With no dimensions the loop leaves keys null, so the default key is used instead.
        if (size == 0) {
            curKey = spuBean.getDefaultKey();
        }

        for (int i = 0; i < size; i++) {
            FlowTagLayout tagLayout = tagLayouts.get(i);
            int count = tagLayout.getChildCount();
            for (int j = 0; j < count; j++) {
                // Marks only the chosen tag in each dimension; a dimension at -1 shows none
                // marked.
                setTagSelected((TextView) tagLayout.getChildAt(j), j == selected[i]);
            }
        }

        curItems = curKey == null ? null : spuBean.getItems(curKey);
        curItem = null;
        // Item tags are rebuilt for each key, so their order always matches curItems.
        itemsTagLayout.removeAllViews();
        if (curItems != null && curItems.size() > 0) {
            for (GoodsSpuBean.ItemBean item : curItems) {
                // The preferred item is taken even when it has no stock; the stock rule applies
                // only when it is not sold under this key.
                if (item.item_id == preferItemId) {
                    curItem = item;
                }
            }
            if (curItem == null) {
                for (GoodsSpuBean.ItemBean item : curItems) {
                    if (item.stock > 0) {
                        curItem = item;
                        break;
                    }
                }
            }
            // When every item is out of stock the first one is still shown, and confirm later
            // refuses it.
            if (curItem == null) {
                curItem = curItems.get(0);
            }
            // Several items under one key are told apart by their price.
            for (final GoodsSpuBean.ItemBean item : curItems) {
                // price is divided by 100 for display: 1990 shows as ¥19.9 and 2000 as ¥20.0.
                TextView tag = createTag("¥" + item.price / 100.0);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(item);
                    }
                });
                itemsTagLayout.addView(tag);
            }
        }
        // The item row is shown only for two or more items; a single item is picked without a
        // choice.
        itemsView.setVisibility(curItems != null && curItems.size() > 1 ? View.VISIBLE : View.GONE);
        // Called even when curItem is null, so the sheet falls into the 请选择规格 state.
        selectItem(curItem);
    }

    private void selectItem(GoodsSpuBean.ItemBean item) {
        curItem = item;
        if (curItems != null) {
            int count = itemsTagLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                // Child i of itemsTagLayout is the tag for curItems.get(i), so comparing items by
                // reference marks the tapped tag.
                setTagSelected((TextView) itemsTagLayout.getChildAt(i), curItems.get(i) == item);
            }
        }

        // The key's image and name replace the spu's thumb and name when they are non-empty;
        // without a key, the spu's own are shown.
        String image = curKey == null ? null : spuBean.getImage(curKey);
        AppUtils.imageShow(mContext, TextUtils.isEmpty(image) ? spuBean.getThumb() : image, goodsImage);
        String name = curKey == null ? null : spuBean.getName(curKey);
        nameTV.setText(TextUtils.isEmpty(name) ? spuBean.getName() : name);

        if (item == null) {
            priceTV.setText(null);
            stockTV.setText("请选择规格");
            // With no item the quantity limit is 0 and num goes back to 1.
            numLayout.setCategoryMaxNum(0);
            num = 1;
            numLayout.setCurNum(num);
            return;
        }
        priceTV.setText("¥" + item.price / 100.0);
        stockTV.setText("库存:" + item.stock);
        // The quantity stays within 1 and the item's stock.
        numLayout.setCategoryMaxNum(item.stock);
        // For example, num 5 with stock 3 becomes 3. With stock 0 it drops to 0 and is then raised
        // to 1, and confirm refuses that item.
        if (num > item.stock) {
            num = item.stock;
        }
        if (num < 1) {
            num = 1;
        }
        numLayout.setCurNum(num);
    }

    private void setTagSelected(TextView tag, boolean isSelected) {
        // Used for spec tags and item tags alike; createTag calls it with false, so new tags start
        // unmarked.
        tag.setSelected(isSelected);
        tag.setBackgroundResource(isSelected ? R.drawable.tag_select : R.drawable.tag_normal);
        tag.setTextColor(mContext.getResources().getColor(isSelected ? R.color.text_2F89F0 : R.color.text_646464));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the close icon and the confirm button, told apart by view
            // id.
            switch (v.getId()) {
                case R.id.skuSelect_close:
                    dismiss();
                    break;
                case R.id.skuSelect_ok_btn:
                    confirm();
                    break;
            }
        }
    };

    private void confirm() {
        // Null when the choices leave no key, or the key has no items.
        if (curItem == null) {
            ToastUtil.showShortText("请选择规格");
            return;
        }
        if (curItem.stock <= 0) {
            ToastUtil.showShortText("该商品库存不足");
            return;
        }
        // The type comes from the spu and the id from the chosen item; both are read before the
        // sheet closes.
        int itemType = spuBean.getItem_type();
        int itemId = curItem.item_id;
        // The sheet closes before the listener or the cart request runs, so a failed cart request
        // is shown only as a toast.
        dismiss();
        if (listener != null) {
            // The arguments go in the order item id, item type, quantity.
            listener.result(itemId, itemType, num);
        } else {
            // Without a listener the item goes straight to the cart, and the server's message is
            // shown on failure.
            ShoppingManager.getInstance(mContext).addGoods(itemType, itemId, num, new MyResultCallback<JSONObject>() {

                @Override
                public void onFail(JSONObject response, int code, String msg) {
                    ToastUtil.showShortText(msg);
                }

                @Override
                public void onResponse(JSONObject response) {
                    ToastUtil.showShortText("在购物车等你哟");
                }
            });
        }
    }
}
