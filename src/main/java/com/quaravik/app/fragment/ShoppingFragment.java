/*
 * Shows the user's shopping cart as a pull-to-refresh list of sellers and their goods, and lets
 * the user tick items, change quantities, pick a coupon, delete goods and go to checkout. Each
 * change is sent to the server. handleCartList parses the reply into one flat list shared with the
 * adapter, a per-seller goods map and a coupon list, and setAdapter and configShowView then
 * refresh the screen. Quantity edits are held in cacheBean and sent by a delayed handler message,
 * so checkout first sends a pending edit and then continues through nextStep. Delete mode is
 * marked by delView being visible, and while it is on, repricing is replaced by a local recount of
 * check boxes. The ignoreChange flag wraps each programmatic change of the select-all box so that
 * the change does not re-run selection and repricing.
 */
package com.quaravik.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.ConfirmOrderActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.adapter.ShoppingAdapter;
import com.quaravik.app.base.BTBaseFragment;
import com.quaravik.app.bean.newV.ShoppingAct;
import com.quaravik.app.bean.newV.ShoppingBean;
import com.quaravik.app.bean.newV.ShoppingCoupon;
import com.quaravik.app.bean.newV.ShoppingGoods;
import com.quaravik.app.bean.newV.ShoppingTerm;
import com.quaravik.app.dialog.CustomDialog;
import com.quaravik.app.dialog.ShopActivitySecDialog;
import com.quaravik.app.dialog.ShopCouponSecDialog;
import com.quaravik.app.dialog.SingleDialog;
import com.quaravik.app.listener.IntResultBoolListener;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.listener.IntViewResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the refresh listener of the swipe layout and as the click listener of the two top bar
 * texts, the submit button and the delete button registered in initView.
 */
public class ShoppingFragment extends BTBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View deleteView;
    private Button submitBtn;
    private TextView payTV, totalTV, actCouponTV, topLeftTV, topRightTV;
    private View delView, bomView, lodingView;
    private View noShopping_layout;
    private CheckBox allCheckBox;
    /**
     * Created on the first successful cart reply and reused afterwards.
     */
    private ShoppingAdapter adapter;
    /**
     * Seller rows only, in server order; the same ShoppingTerm objects also sit in shopGoodBeans.
     */
    private ArrayList<ShoppingTerm> shopBeans;
    /**
     * The flat list the adapter draws: each seller row followed by its goods rows. handleCartList
     * clears and refills this same instance, which is why setAdapter only needs
     * notifyDataSetChanged after the first load.
     */
    private ArrayList<ShoppingBean> shopGoodBeans;
    /**
     * Maps a seller id to that seller's goods rows; used to cascade a seller tick to its goods and
     * to gather goods activities at checkout.
     */
    private HashMap<Integer, ArrayList<ShoppingBean>> shopGoodsMaps;
    /**
     * Coupons from the last reply plus a trailing footer entry with id -1 for not using a coupon;
     * the first ticked entry decides the coupon id sent to the server.
     */
    private ArrayList<ShoppingCoupon> couponList;


    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;

    public ShoppingFragment() {
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_shopping;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        // Only views are bound here; the first cart load happens in onResume.
        initView();
        initNoShoppingLayout();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cart is reloaded each time the fragment resumes, not only when it is created.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        topLeftTV = (TextView) findViewById(R.id.left);
        topRightTV = (TextView) findViewById(R.id.right);

        payTV = (TextView) findViewById(R.id.tv03);
        totalTV = (TextView) findViewById(R.id.tv01);
        actCouponTV = (TextView) findViewById(R.id.tv02);

        submitBtn = (Button) findViewById(R.id.submit);

        noShopping_layout = findViewById(R.id.view);//无商品界面
        bomView = findViewById(R.id.view1);//底部布局
        delView = findViewById(R.id.view2);//底部删除布局
        lodingView = findViewById(R.id.view0);//加載界面

        submitBtn.setOnClickListener(this);
        topLeftTV.setOnClickListener(this);
        topRightTV.setOnClickListener(this);
        deleteView = findViewById(R.id.btn0);
        deleteView.setOnClickListener(this);

        allCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // The same listener also receives the row check boxes from the adapter and tells them
        // apart by view id.
        allCheckBox.setOnCheckedChangeListener(changeListener);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefresh.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * 购物车为空点击进入首页购物
     */
    private void initNoShoppingLayout() {
        Button btn = (Button) findViewById(R.id.ys_xs_noshopping_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), FirstPageActivity.class);
                in.putExtra("index", 1);
                getActivity().startActivity(in);
            }
        });
    }

    /**
     * Leaves delete mode first, views and rows alike, so requestMoney reprices from the server
     * instead of taking the local path.
     */
    @Override
    public void onRefresh() {
        if (delView.getVisibility() == View.VISIBLE) {
            submitBtn.setVisibility(View.VISIBLE);
            delView.setVisibility(View.GONE);
            topLeftTV.setText("编辑");
            adapter.setDelMode(false);
        }
        // Both callbacks of requestCartList hide the loading view and stop the spinner again.
        lodingView.setVisibility(View.VISIBLE);
        mSwipeRefresh.setRefreshing(true);
        requestMoney(true);
    }

    /**
     * Sends the chosen items and coupon with the saved user token. items is null after a
     * pull-down, a comma list of type:id pairs after a tick change, or a single comma when nothing
     * is ticked.
     */
    private void requestCartList(String items, String coupon) {
        String token = SPManager
                .getInstance(getContext()).getUserToken();
        OKHttpUtils.getShoppingList(token, items, coupon, new MyResultCallback<JSONObject>() {
            @Override
            public void onFail(JSONObject response, int error, String msg) {
                // On failure the totals are zeroed and the top bar texts hidden, but the lists
                // keep their previous contents, so configShowView still shows earlier rows if any
                // were loaded.
                mSwipeRefresh.setRefreshing(false);
                lodingView.setVisibility(View.INVISIBLE);
                ToastUtil.showShortText(msg);
                totalTV.setText("总额：¥0.00");
                payTV.setText("¥0.00");
                actCouponTV.setText("暂无优惠");
                topLeftTV.setVisibility(View.GONE);
                topRightTV.setVisibility(View.GONE);
                configShowView();
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A coupon id of -1 means the footer entry was picked, so handleCartList keeps
                    // the footer ticked when the server marks no coupon.
                    handleCartList(response, "-1".equals(coupon));
                } catch (JSONException e) {
                    // A parse error is only printed; the adapter and layout are still refreshed
                    // with whatever was filled before the exception.
                    e.printStackTrace();
                }
                setAdapter();
                configShowView();
                mSwipeRefresh.setRefreshing(false);
                lodingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Every tick change ends here. The method either recounts the check boxes locally (delete
     * mode) or asks the server to reprice the current selection.
     */
    private void requestMoney(boolean pullDown) {
        if (delView.getVisibility() == View.VISIBLE) {
            // In delete mode nothing is sent: seller flags and the select-all box are derived from
            // the goods flags. The scan stops at the first seller with an unticked item, because
            // that alone makes select-all false.
            boolean allCheck = true, termCheck = true;
            for (ShoppingBean term : shopBeans) {
                ArrayList<ShoppingBean> shopGoodsList = shopGoodsMaps.get(term.getId());
                for (ShoppingBean goods : shopGoodsList) {
                    if (!goods.check) {
                        if (termCheck) {
                            termCheck = false;
                        }
                        break;
                    }
                }
                term.check = termCheck;
                if (!termCheck) {
                    allCheck = false;
                    break;
                }
            }

            // Without the flag, setChecked would fire changeListener, which would overwrite every
            // row's flag with allCheck and issue another request.
            ignoreChange = true;
            allCheckBox.setChecked(allCheck);
            ignoreChange = false;

            adapter.notifyDataSetChanged();
            return;
        }
        String cache = null;
        // A pull-down leaves cache null, so the server gets no explicit selection.
        if (pullDown) {

        } else if (shopGoodBeans != null) {
            // Only TYPE_BODY rows are goods; seller rows are skipped. For example, ticked goods of
            // type 1 id 5 and type 2 id 9 give 1:5,2:9, and with nothing ticked the string becomes
            // a single comma rather than null.
            StringBuffer sb = new StringBuffer();
            for (ShoppingBean bean : shopGoodBeans) {
                if (bean.getHolderType() == Constants.TYPE_BODY) {
                    if (bean.check) {
                        ShoppingGoods goodsBean = (ShoppingGoods) bean;
                        sb.append(goodsBean.getType() + ":" + goodsBean.getId() + ",");
                    }
                }
            }
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
                cache = sb.toString();
            } else {
                cache = ",";
            }
        }

        // Stays 0 when no coupon is ticked or the list was never loaded; a ticked footer gives -1.
        String couponId = "0";
        if (couponList != null) {
            for (ShoppingCoupon coupon : couponList) {
                if (coupon.check) {
                    couponId = String.valueOf(coupon.getId());
                    break;
                }
            }
        }
        requestCartList(cache, couponId);
    }

    /**
     * Set around programmatic setChecked calls on allCheckBox so that changeListener ignores them.
     */
    private boolean ignoreChange;

    /**
     * Rebuilds all cart state from a server reply and updates the totals, the discount text, the
     * submit button and the goods map held by ShoppingManager. notUseCoupon is true only when the
     * request sent coupon -1.
     */
    private void handleCartList(JSONObject jsonObj, boolean notUseCoupon) throws JSONException {
        // The list instances are reused rather than replaced, because the adapter holds
        // shopGoodBeans by reference.
        if (shopGoodBeans == null) {
            shopGoodBeans = new ArrayList<>();
        } else {
            shopGoodBeans.clear();
        }
        if (shopBeans == null) {
            shopBeans = new ArrayList<>();
        } else {
            shopBeans.clear();
        }

        // A null reply is treated as an empty cart: zero totals, submit disabled with count 0, and
        // the shared goods map and count cleared.
        if (jsonObj == null) {
            totalTV.setText("总额：¥0.00");
            payTV.setText("¥0.00");
            actCouponTV.setText("暂无优惠");
            topLeftTV.setVisibility(View.GONE);
            topRightTV.setVisibility(View.GONE);
            submitBtn.setEnabled(false);
            submitBtn.setText("去结算(0)");
            ShoppingManager.getInstance(getContext()).setGoodsMap(null);
            ShoppingManager.getInstance(getContext()).setGoodsNum(0);
        } else {
            topLeftTV.setVisibility(View.VISIBLE);
            topRightTV.setVisibility(View.VISIBLE);

            if (shopGoodsMaps != null) {
                shopGoodsMaps.clear();
            } else {
                shopGoodsMaps = new HashMap<>();
            }

            // Amounts arrive as integers in hundredths and are divided by 100.0 for display, so
            // 12345 shows as 123.45. A whole amount such as 1000 shows as 10.0, because the double
            // is concatenated without formatting.
            int total = jsonObj.optInt("total_amount");
            int totalFinal = jsonObj.optInt("total_finally");

            totalTV.setText("总额：¥" + total / 100.0);
            payTV.setText("¥" + totalFinal / 100.0);

            int couponDis = jsonObj.optInt("coupon_discount");
            int activityDis = jsonObj.optInt("activity_discount");
            // With both discounts, the text is the activity part, a space, then the coupon part;
            // with neither, it shows the no-discount text.
            if (couponDis <= 0 && activityDis <= 0) {
                actCouponTV.setText("暂无优惠");
            } else {
                StringBuffer sb = new StringBuffer();
                if (activityDis > 0) {
                    sb.append("活动立减:¥" + activityDis / 100.0);
                    if (couponDis > 0) {
                        sb.append(" ");
                    }
                }

                if (couponDis > 0) {
                    sb.append("优惠券立减:¥" + couponDis / 100.0);
                }
                actCouponTV.setText(sb.toString());
            }

            // The reply must carry both the coupon_list and sales_entity_list arrays, because
            // length() is called on the result of optJSONArray without a null check.
            JSONArray couponArray = jsonObj.optJSONArray("coupon_list");
            int couponSize = couponArray.length();
            if (couponSize > 0) {
                if (couponList == null) {
                    couponList = new ArrayList<>();
                } else {
                    couponList.clear();
                }

                boolean hasCheck = false;
                for (int i = 0; i < couponSize; i++) {
                    JSONObject jsonCoupon = couponArray.optJSONObject(i);
                    ShoppingCoupon coupon = new ShoppingCoupon();
                    coupon.handleJsonData(jsonCoupon);
                    couponList.add(coupon);

                    if (!hasCheck && coupon.check) {
                        hasCheck = true;
                    }
                }

                // A footer entry with id -1 is appended after the server coupons, so a non-empty
                // list always ends with it. It is ticked only when no server coupon came back
                // ticked and the request asked for no coupon.
                ShoppingCoupon coupon = new ShoppingCoupon();
                coupon.setId(-1);
                if (!hasCheck) {
                    coupon.check = notUseCoupon;
                }

                coupon.setHolderType(Constants.TYPE_FOOT);
                couponList.add(coupon);
            } else if (couponList != null) {
                couponList.clear();
            }

            JSONArray salesArray = jsonObj.optJSONArray("sales_entity_list");
            int size = salesArray.length();
            boolean setAllCheck = true;
            int all_CheckNum = 0, all_GoodsNum = 0;
            JSONObject mGoodsJson = new JSONObject();
            // Each seller row is added to shopGoodBeans before its goods, which gives the flat
            // order the adapter draws.
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = salesArray.optJSONObject(i);
                ShoppingTerm shopBean = new ShoppingTerm();
                shopBean.handleJson(jsonObject);
                shopGoodBeans.add(shopBean);
                shopBeans.add(shopBean);

                // The map was cleared above, so each distinct seller id gets a fresh list; a
                // seller id repeated in the same reply reuses and clears the earlier list.
                ArrayList<ShoppingBean> shopGoodsList = shopGoodsMaps.get(shopBean.getId());
                if (shopGoodsList == null) {
                    shopGoodsList = new ArrayList<>();
                    shopGoodsMaps.put(shopBean.getId(), shopGoodsList);
                } else {
                    shopGoodsList.clear();
                }
                boolean checked = true;
                JSONArray goodsArray = jsonObject.optJSONArray("items");
                int goodsSize = goodsArray.length();
                for (int j = 0; j < goodsSize; j++) {
                    JSONObject goodsJson = goodsArray.optJSONObject(j);
                    ShoppingGoods goodsBean = new ShoppingGoods();
                    goodsBean.handleJson(goodsJson);
                    shopGoodBeans.add(goodsBean);
                    shopGoodsList.add(goodsBean);
                    if (goodsBean.check) {
                        // all_CheckNum counts quantities, not rows: two ticked goods with
                        // quantities 2 and 3 put 5 on the submit button. A seller is ticked only
                        // when all of its goods are (a seller with no goods counts as ticked), and
                        // select-all only when every seller is.
                        all_CheckNum += goodsBean.getNum();
                    } else {
                        checked = false;
                    }
                    // Keys take the form type$id, so goods of type 2 and id 9 store their quantity
                    // under 2$9. all_GoodsNum sums the quantities of ticked and unticked goods
                    // alike.
                    String key = goodsBean.getType() + "$" + goodsBean.getId();
                    mGoodsJson.put(key, goodsBean.getNum());
                    all_GoodsNum += goodsBean.getNum();
                }
                shopBean.check = checked;

                if (!checked) {
                    setAllCheck = false;
                }
            }

            if (all_CheckNum > 0) {
                submitBtn.setEnabled(true);
            } else {
                submitBtn.setEnabled(false);
            }

            submitBtn.setText(String.format("去结算(%d)", all_CheckNum));

            ignoreChange = true;
            allCheckBox.setChecked(setAllCheck);
            ignoreChange = false;

            // ShoppingManager receives the quantities of the whole cart, not only the ticked
            // goods.
            ShoppingManager.getInstance(getContext()).setGoodsMap(mGoodsJson);
            ShoppingManager.getInstance(getContext()).setGoodsNum(all_GoodsNum);
        }
    }

    /**
     * 判断布局显示
     */
    private void configShowView() {
        if (shopGoodBeans != null && shopGoodBeans.size() > 0) {
            noShopping_layout.setVisibility(View.GONE);
            bomView.setVisibility(View.VISIBLE);
        } else {
            noShopping_layout.setVisibility(View.VISIBLE);
            bomView.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {
        // The adapter wraps shopGoodBeans and gets its three listeners once; later loads only
        // notify, since the list instance never changes.
        if (adapter == null) {
            adapter = new ShoppingAdapter(getContext(), shopGoodBeans);
            adapter.addCheckedChangeListener(changeListener);
            adapter.addIntViewResultListener(resultListener);
            adapter.addIntResultListener(intResultListener);

            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private IntViewResultListener resultListener = new IntViewResultListener() {
        @Override
        public void result(View view, int result) {
            // The row passes its goods bean as the view tag. A result of 0 asks to delete that
            // goods; any other value is its new quantity.
            final ShoppingGoods bean = (ShoppingGoods) view.getTag();
            if (result == 0) {
                final CustomDialog dialog = new CustomDialog(getContext());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getMsgTextView().setText("您是否要从购物车删除该商品?");

                dialog.show();

                dialog.getLeftBtn("取消").setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancelling only redraws the list; nothing is sent.
                        adapter.notifyDataSetChanged();
                    }
                });

                dialog.getRightBtn("删除").setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteCartItem(bean.getType() + ":" + bean.getId());
                    }
                });
            } else {
                // The new quantity is stored on the bean at once, while the server update is
                // debounced. If a different goods is still pending, its update is sent first so it
                // is not lost when cacheBean is replaced. For example, taps on the same goods less
                // than 386 ms apart keep resetting the timer and produce one update with the last
                // quantity.
                bean.setNum(result);
                if (cacheBean != null && ((cacheBean.getId() != bean.getId()) || (cacheBean.getType() != bean.getType()))) {
                    updateCartItem();
                }
                cacheBean = bean;
                myHandler.removeMessages(UPDATECATITEM);
                myHandler.sendEmptyMessageDelayed(UPDATECATITEM, 386);
            }
        }
    };

    private IntResultBoolListener intResultListener = new IntResultBoolListener() {
        @Override
        public boolean result(int result) {
            // Returns true when result 0 switches the screen into delete mode, and for result 1
            // while delete mode is already on; otherwise returns false.
            boolean ignoreResult = false;
            if (result == 0) {
                if (delView.getVisibility() != View.VISIBLE) {
                    submitBtn.setVisibility(View.GONE);
                    delView.setVisibility(View.VISIBLE);
                    topLeftTV.setText("完成");

                    // Entering delete mode repeats the steps of leftClick: all ticks are cleared
                    // so deletion starts from an empty selection.
                    ignoreChange = true;
                    allCheckBox.setChecked(false);
                    ignoreChange = false;

                    if (shopGoodBeans != null) {
                        for (ShoppingBean bean : shopGoodBeans) {
                            bean.check = false;
                        }
                    }

                    adapter.setDelMode(true);
                    adapter.notifyDataSetChanged();
                    ignoreResult = true;
                }
            } else if (1 == result) {
                if (delView.getVisibility() == View.VISIBLE) {
                    ignoreResult = true;
                }
            }
            return ignoreResult;
        }
    };
    private CheckBox.OnCheckedChangeListener changeListener = new CheckBox.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.checkbox) {
                // Programmatic changes are skipped through ignoreChange; a user toggle ticks or
                // unticks every row, sellers included, and then reprices.
                if (!ignoreChange) {
                    if (shopGoodBeans != null) {
                        for (ShoppingBean bean : shopGoodBeans) {
                            bean.check = isChecked;
                        }
                        adapter.notifyDataSetChanged();
                        requestMoney(false);
                    }

                }
            } else if (buttonView.getId() == R.id.checkbox0) {
                ShoppingBean bean = (ShoppingBean) buttonView.getTag();

                bean.check = isChecked;

                // A seller toggle cascades to all of its goods through the map keyed by seller id.
                ArrayList<ShoppingBean> goodsBean = shopGoodsMaps.get(bean.getId());
                for (ShoppingBean goodsbean : goodsBean) {
                    goodsbean.check = isChecked;
                }
                adapter.notifyDataSetChanged();
                requestMoney(false);
            } else if (buttonView.getId() == R.id.checkbox1) {
                ShoppingBean bean = (ShoppingBean) buttonView.getTag();
                // A single goods toggle does not redraw here. Seller and select-all states come
                // back through requestMoney, either from the server reply or from the local
                // recount in delete mode.
                bean.check = isChecked;
                requestMoney(false);
            }
        }
    };
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that creates the fragment; its only handled message is the delayed quantity update.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case UPDATECATITEM:
                    updateCartItem();
                    break;
            }
        }
    };
    /**
     * Message code for the debounced quantity update; it is distinct from ToComfirm, which is
     * stored in nextStep.
     */
    private final int UPDATECATITEM = 122;
    /**
     * Set to ToComfirm when submit is pressed while an edit is pending. The update callbacks reset
     * it to -1 and then continue to checkout.
     */
    private int nextStep = -1;
    /**
     * The goods whose new quantity has not yet been sent, or null when nothing is pending.
     */
    private ShoppingGoods cacheBean;


    /**
     * Builds the seller and activity JSON for the order preview and decides whether a dialog must
     * come first. ignoreActGroup set to true skips the activity-group dialog; both dialog
     * callbacks pass true when they re-enter.
     */
    private void toConfirmAct(boolean ignoreActGroup) throws JSONException {
        ArrayList<ShoppingBean> terms = null;
        JSONArray termJsonArray = null, actJsonArray = null;
        for (final ShoppingBean bean : shopBeans) {
            ShoppingTerm termBean = (ShoppingTerm) bean;
            // Each seller gets only its own activities.
            actJsonArray = null;
            // A non-empty seller message blocks checkout: the message is shown in a dialog and no
            // request is made.
            if (TextUtils.isEmpty(termBean.getMessage())) {
                // Sellers with group lists are gathered, each followed by its groups, for the
                // activity-group dialog.
                if (!ignoreActGroup && termBean.getGroupList() != null) {
                    if (terms == null) {
                        terms = new ArrayList<>();
                    }

                    terms.add(bean);
                    terms.addAll(termBean.getGroupList());
                }
                // Seller activities and goods activities are sent only when the user's group id
                // equals the seller's group id.
                if (termBean.getUserGroup_id() == termBean.getGroup_id() && termBean.getActList() != null) {
                    ArrayList<ShoppingAct> shopActs = termBean.getActList();
                    if (shopActs != null) {
                        actJsonArray = new JSONArray();
                        for (ShoppingAct act : shopActs) {
                            actJsonArray.put(act.getActJson());
                        }
                    }
                }

                ArrayList<ShoppingBean> goodsBeans = shopGoodsMaps.get(bean.getId());
                if (termBean.getUserGroup_id() == termBean.getGroup_id() && goodsBeans != null) {
                    for (ShoppingBean goods : goodsBeans) {
                        ShoppingGoods goodsBean = (ShoppingGoods) goods;
                        if (goodsBean.getGoodsAct() != null) {
                            if (actJsonArray == null) {
                                actJsonArray = new JSONArray();
                            }
                            actJsonArray.put(goodsBean.getGoodsAct().getActJson());
                        }
                    }
                }
                // A seller is included only when its user group id is above -1, and activities are
                // attached only under the same group match.
                if (termBean.getUserGroup_id() > -1) {
                    JSONObject termjsonObject = new JSONObject();
                    termjsonObject.put("seller_id", String.valueOf(termBean.getId()));
                    termjsonObject.put("group_id", String.valueOf(termBean.getUserGroup_id()));
                    if (termBean.getUserGroup_id() == termBean.getGroup_id() && actJsonArray != null) {
                        termjsonObject.put("activities", actJsonArray);
                    }
                    if (termJsonArray == null) {
                        termJsonArray = new JSONArray();
                    }
                    termJsonArray.put(termjsonObject);
                }
            } else {
                final SingleDialog dialog = new SingleDialog(getActivity());
                dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.getMsgTextView().setText(termBean.getMessage());
                dialog.show();
                return;
            }
        }
        // activity stays null when no seller qualified, and reqestPreAddOrder then adds no
        // activity extra.
        String activity = null;
        if (termJsonArray != null) {
            activity = termJsonArray.toString();
        }
        String couponId = "0";
        // A loaded coupon list always ends with the -1 footer, so a ticked footer gives -1 here
        // and skips the coupon dialog; 0 means nothing at all is ticked.
        if (couponList != null && couponList.size() > 0) {
            for (ShoppingCoupon coupon : couponList) {
                if (coupon.check) {
                    couponId = String.valueOf(coupon.getId());
                    break;
                }
            }
        }
        // Prompts come in this order: activity groups first, then coupon choice, then the preview
        // request. Each dialog callback comes back through this method with ignoreActGroup true.
        if (!ignoreActGroup && terms != null && terms.size() > 0) {
            final ShopActivitySecDialog dialog = new ShopActivitySecDialog(getActivity());
            dialog.showWithCallback(shopGoodBeans, terms, new IntResultListener() {
                @Override
                public void result(int result) {
                    try {
                        toConfirmAct(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (couponList != null && couponList.size() > 0 && "0".equals(couponId)) {
            final ShopCouponSecDialog dialog = new ShopCouponSecDialog(getActivity());
            dialog.showWithCallback(true, couponList, new IntResultListener() {
                @Override
                public void result(int result) {
                    // Result 1 goes on to checkout, where the coupon dialog appears again if still
                    // nothing is ticked; any other result reprices the cart with the new choice.
                    if (1 == result) {
                        try {
                            toConfirmAct(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        requestMoney(false);
                    }
                }
            });
        } else {
            reqestPreAddOrder(activity, couponId);
        }
    }

    private void reqestPreAddOrder(final String activity, final String coupon) {
        String token = SPManager
                .getInstance(getContext()).getUserToken();
        // Asks the server for order preview data behind a progress message; on failure the server
        // message is shown in a dialog.
        OKHttpUtils.preAddOrder(token, activity, coupon, new MyResultCallback<JSONObject>(getActivity(), "获取订单数据...", true, true) {
            @Override
            public void onFail(JSONObject response, int status, String msg) {
                final SingleDialog dialog = new SingleDialog(getActivity());
                dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getMsgTextView().setText(msg);
                dialog.show();
            }

            @Override
            public void onResponse(JSONObject response) {
                Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                // The preview reply is forwarded whole. The activity and coupon extras are added
                // only when non-empty, so a coupon of 0 or -1 is still passed on.
                intent.putExtra("jsonData", response.toString());
                if (!TextUtils.isEmpty(activity)) {
                    intent.putExtra("activity", activity);
                }
                if (!TextUtils.isEmpty(coupon)) {
                    intent.putExtra("coupon", coupon);
                }
                startActivity(intent);

                // Coupon ticks are cleared after the confirm screen is started, so the next
                // checkout starts with no coupon chosen unless the next reload marks one.
                clearCouponSec();
            }
        });
    }

    private void clearCouponSec() {
        if (couponList != null && couponList.size() > 0) {
            for (ShoppingCoupon coupon : couponList) {
                coupon.check = false;
            }
        }
    }

    private void updateCartItem() {
        // Sends the pending quantity edit, if any. The queued message is cancelled and cacheBean
        // cleared before the request, so edits made while the request is in flight start a new
        // pending entry instead of being dropped.
        if (cacheBean != null) {
            myHandler.removeMessages(UPDATECATITEM);
            int type = cacheBean.getType();
            int i_id = cacheBean.getId();
            int num = cacheBean.getNum();
            cacheBean = null;
            ShoppingManager.getInstance(getContext()).updateGoods(
                    type, i_id, num, new MyResultCallback<JSONObject>() {

                        @Override
                        public void onFail(JSONObject response, int error, String msg) {
                            ToastUtil.showShortText(msg);
                            // If submit was waiting on this update, checkout continues even after
                            // the update fails.
                            if (nextStep == ToComfirm) {
                                nextStep = -1;
                                try {
                                    toConfirmAct(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            ToastUtil.showShortText("物品数量修改成功");

                            try {
                                // The update reply carries the full cart and is parsed like a
                                // reload, with notUseCoupon false.
                                handleCartList(response, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setAdapter();
                            configShowView();
                            if (nextStep == ToComfirm) {
                                nextStep = -1;
                                try {
                                    toConfirmAct(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Collects the ticked goods rows into a type:id list the same way requestMoney does, for
     * example 1:5,2:9, and deletes them in one request.
     */
    private void deleteCartItem() {
        if (shopGoodBeans != null) {
            StringBuffer sb = new StringBuffer();
            for (ShoppingBean bean : shopGoodBeans) {
                if (bean.getHolderType() == Constants.TYPE_BODY) {
                    if (bean.check) {
                        ShoppingGoods goodsBean = (ShoppingGoods) bean;
                        sb.append(goodsBean.getType() + ":" + goodsBean.getId() + ",");
                    }
                }
            }
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
                String cache = sb.toString();
                deleteCartItem(cache);
            } else {
                ToastUtil.showShortText("您还没有选择要删除的商品噢");
            }
        }
    }

    /**
     * Also called from the row delete dialog with a single type:id pair; an empty string sends
     * nothing.
     */
    private void deleteCartItem(String cache) {
        if (!TextUtils.isEmpty(cache)) {
            String token = SPManager
                    .getInstance(getContext()).getUserToken();
            OKHttpUtils.deleteGoods(token, cache, new MyResultCallback<JSONObject>() {

                @Override
                public void onFail(JSONObject response, int error, String msg) {
                    ToastUtil.showShortText(msg);
                }

                @Override
                public void onResponse(JSONObject response) {
                    ToastUtil.showShortText("删除商品成功");
                    try {
                        handleCartList(response, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setAdapter();
                    configShowView();
                    // Delete mode is left once the reply has no sellers, since nothing is left to
                    // delete.
                    if (shopBeans == null || shopBeans.size() == 0) {
                        submitBtn.setVisibility(View.VISIBLE);
                        delView.setVisibility(View.GONE);
                        topLeftTV.setText("编辑");
                        adapter.setDelMode(false);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                leftClick();
                break;
            case R.id.right:
                rightTVClick();
                break;
            case R.id.btn0:
                deleteCartItem();
                break;
            case R.id.submit:
                // A pending quantity edit is sent first, and nextStep makes its callback continue
                // to checkout.
                if (cacheBean != null) {
                    nextStep = ToComfirm;
                    updateCartItem();
                } else {
                    try {
                        toConfirmAct(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Toggles delete mode. Leaving it reloads from the server, because requestMoney only recounted
     * ticks locally while delete mode was on; entering it unticks every row and the select-all
     * box.
     */
    private void leftClick() {
        if (delView.getVisibility() == View.VISIBLE) {
            submitBtn.setVisibility(View.VISIBLE);
            delView.setVisibility(View.GONE);
            topLeftTV.setText("编辑");
            adapter.setDelMode(false);
            onRefresh();
        } else {

            submitBtn.setVisibility(View.GONE);
            delView.setVisibility(View.VISIBLE);
            topLeftTV.setText("完成");

            ignoreChange = true;
            allCheckBox.setChecked(false);
            ignoreChange = false;

            if (shopGoodBeans != null) {
                for (ShoppingBean bean : shopGoodBeans) {
                    bean.check = false;
                }
            }

            adapter.setDelMode(true);
            adapter.notifyDataSetChanged();
        }
    }

    private final int ToComfirm = 121;

    /**
     * Opens the coupon picker without the checkout flag; whatever is chosen, the cart is repriced
     * afterwards. A null list and an empty list give the same message.
     */
    private void rightTVClick() {
        if (couponList == null) {
            ToastUtil.showShortText("暂无可用优惠券喔");
        } else if (couponList.size() == 0) {
            ToastUtil.showShortText("暂无可用优惠券喔");
        } else {
            final ShopCouponSecDialog dialog = new ShopCouponSecDialog(getActivity());
            dialog.showWithCallback(false, couponList, new IntResultListener() {
                @Override
                public void result(int result) {
                    requestMoney(false);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
