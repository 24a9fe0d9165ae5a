/*
 * Builds the order-confirmation screen from a pre-order JSON, lets the user choose a delivery
 * address and payment method, and submits the order. The pre-order JSON comes either from the
 * "jsonData" extra or from a preAddOrder request. handleConfirmOrder feeds it to handlePrice and
 * handleCartList, which refill the two lists shown by the adapters in setAdapter. The address and
 * pay-method choices are kept in address_id and payMethod. confirmOrder sends them, and the
 * response's "type" decides between a success dialog and the payment screen.
 */
package com.quaravik.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.ConfirmOrderAdapter;
import com.quaravik.app.adapter.LeftRightTitleAdapter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.bean.newV.ConfirmGoods;
import com.quaravik.app.bean.newV.ConfirmTerm;
import com.quaravik.app.bean.newV.LeftRightBean;
import com.quaravik.app.bean.newV.ShoppingBean;
import com.quaravik.app.dialog.CustomDialog;
import com.quaravik.app.dialog.PaySuccessDialog;
import com.quaravik.app.dialog.PayTypeDialog;
import com.quaravik.app.dialog.SingleDialog;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.CheckUserTypeChangeUtil;
import com.quaravik.app.util.KeybordUtil;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页
 */
public class ConfirmOrderActivity extends MyBaseActivity {
    /**
     * Request code for AddressActivity; onActivityResult only acts on this code when the result is
     * RESULT_OK.
     */
    private static final int ADDRESS = 10002;
    private static final int COUPON = 10003;

    /**
     * Flat row list for the goods adapter: each sales entity's header is followed by its items,
     * gifts and coupons. It is cleared and refilled in place, never replaced.
     */
    private ArrayList<ShoppingBean> shoppingBeans;
    /**
     * Price-breakdown rows for the result adapter. Like shoppingBeans, the same instance is
     * cleared and refilled, so the adapter built in setAdapter keeps pointing at current data.
     */
    private ArrayList<LeftRightBean> resultBeans;

    private RecyclerView mGoodsRecyclerView, mResultRecyclerView;
    private ConfirmOrderAdapter goodsAdapter;
    private LeftRightTitleAdapter resultAdapter;

    private View address_layout;
    private TextView noaddress_text;

    private TextView userName;
    private TextView userAddress;
    //获取备注信息
    private EditText beizhu_edit;
    //合共費用
    private TextView bom_allMoney;
    //优惠券title
    private TextView coupon_title;

    private TextView payMethodTv, freightNameTv, vipNameTv, vipValueTv;

    /**
     * Starts at 0, so an order is submitted as online payment unless the pay-type dialog returns
     * 1.
     */
    private int payMethod; //支付方法 0.在线支付 1.货到付款
    private String address_id;

    /**
     * Set to true only by handleConfirmOrder when the server allows cash on delivery; nothing in
     * this class sets it back to false. It is passed to PayTypeDialog.
     */
    private boolean canUnderPay;//是否能够货到付款


    //从其他页过来的数据
    private String preCoupon;
    /**
     * The activity and coupon extras are forwarded unchanged to both preAddOrder and addOrder, so
     * the pre-order and the real order use the same selection.
     */
    private String preActivity;

    private Context mContext;
    @Override
    public int getBaseLayout() {
        return R.layout.act_confirmorder;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        mContext = this;
        setTitle("确认订单");
        addBackListener(listener);
        initView();

        // Pre-order JSON already fetched by the calling screen. If it is present and parses, no
        // extra network request is made.
        String jsonData = getIntent().getStringExtra("jsonData");
        preActivity = getIntent().getStringExtra("activity");
        preCoupon = getIntent().getStringExtra("coupon");

        // An empty extra and a JSON parse failure both fall back to fetching the pre-order from
        // the server with the same token, activity and coupon.
        if (TextUtils.isEmpty(jsonData)){
            requestGoods();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                handleConfirmOrder(jsonObject);
            } catch (JSONException e) {
                requestGoods();
            }
        }
        //添加用户默认地址
        addAddress(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the user-type check every time the page returns to the foreground, not only on
        // creation.
        CheckUserTypeChangeUtil.check(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        userName = (TextView) findViewById(R.id.ys_xs_comfirmorder_username);
        userAddress = (TextView) findViewById(R.id.ys_xs_comfirmorder_address);
        findViewById(R.id.ys_xs_comfirm_usermsg_layout).setOnClickListener(listener);
        noaddress_text = (TextView) findViewById(R.id.ys_xs_comfirm_noaddress_text);
        address_layout = findViewById(R.id.ys_xs_comfirm_address_layout);

        beizhu_edit = (EditText) findViewById(R.id.ys_xs_comfirm_beizhuEdit);
        // Keeps the soft keyboard closed on entry even though the remark field is on screen.
        KeybordUtil.hideSoftInputFromWindow(this,beizhu_edit);

        bom_allMoney = (TextView) findViewById(R.id.tv03);

        findViewById(R.id.submit).setOnClickListener(listener);

        findViewById(R.id.layout_coupon).setOnClickListener(listener);
        coupon_title = (TextView) findViewById(R.id.tv00);

        payMethodTv = (TextView) findViewById(R.id.tv01);


        freightNameTv = (TextView) findViewById(R.id.tv05);
        vipNameTv = (TextView) findViewById(R.id.tv06);
        vipValueTv = (TextView) findViewById(R.id.tv07);

        mGoodsRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // The goods list keeps vertical scrolling, while the price list below is locked.
        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        mResultRecyclerView = (RecyclerView) findViewById(R.id.priceRecyclerView);
        // The price breakdown never scrolls on its own, so all of its rows must be laid out in the
        // page.
        mResultRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    private void requestGoods() {
        String token = SPManager.getInstance(this).getUserToken();
        // Shows a progress message while loading. The two boolean flags are passed to
        // MyResultCallback as given.
        OKHttpUtils.preAddOrder(token, preActivity, preCoupon, new MyResultCallback<JSONObject>(this, "获取订单数据...", true, true) {

            @Override
            public void onFail(JSONObject response, int status, String msg) {
                // Without pre-order data the page has nothing to confirm, so acknowledging the
                // error also closes the activity.
                final SingleDialog dialog = new SingleDialog(ConfirmOrderActivity.this);
                dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.getMsgTextView().setText(msg);
                dialog.show();
            }

            @Override
            public void onResponse(JSONObject response) {
               handleConfirmOrder(response);
            }
        });
    }

    private void handleConfirmOrder(JSONObject response){
        // The pay-method row gets its click listener and becomes visible only when
        // cash_on_delivery is 1. Otherwise the pay-type dialog cannot be opened and payMethod
        // stays 0.
        if (response.optInt("cash_on_delivery") == 1) {
            //货到付款
            findViewById(R.id.view0).setOnClickListener(listener);
            findViewById(R.id.view).setVisibility(View.VISIBLE);
            canUnderPay = true;
        }
        // Both lists must be filled before setAdapter, because setAdapter binds or notifies on
        // whatever the lists hold at that moment.
        handlePrice(response);
        handleCartList(response);

        setAdapter();
    }

    private void handlePrice(JSONObject response){
        freightNameTv.setText(response.optString("freight_name"));
        // The existing list is cleared instead of replaced, so an adapter already holding it sees
        // the new rows after notifyDataSetChanged.
        if (resultBeans == null) {
            resultBeans = new ArrayList<>();
        } else {
            resultBeans.clear();
        }
        LeftRightBean resultBean = new LeftRightBean();
        resultBeans.add(resultBean);
        resultBean.setLeftTitle("商品应付总金额：");
        // Amounts arrive as integer cents and are divided by 100.0 for display. For example, 1250
        // shows as "¥12.5", not "¥12.50".
        resultBean.setRightTitle("¥" + response.optInt("total_amount") / 100.0);

        JSONArray actArray = response.optJSONArray("activity_list");
        // Adds one discount row per promotion entry. "activity_list" is read without a null check
        // before length().
        int size = actArray.length();
        for (int i = 0;i < size; i++) {
            JSONObject jsonObj = actArray.optJSONObject(i);
            resultBean = new LeftRightBean();
            resultBeans.add(resultBean);
            resultBean.setLeftTitle("促销活动：" + jsonObj.optString("title"));
            resultBean.setRightTitle("- ¥" + jsonObj.optInt("discount") / 100.0);
        }

        // The coupon row and the coupon title are set only when the response has a "coupon"
        // object. With one activity and a coupon, the list ends up with 5 rows: total, activity,
        // coupon, red packet and freight.
        JSONObject jsonObj = response.optJSONObject("coupon");
        if (jsonObj != null) {
            resultBean = new LeftRightBean();
            resultBeans.add(resultBean);
            resultBean.setLeftTitle("优惠券：" + jsonObj.optString("title") + " x " + jsonObj.optInt("count"));
            resultBean.setRightTitle("- ¥" + jsonObj.optInt("discount") / 100.0);
            coupon_title.setText(jsonObj.optString("title"));
        }

        // The red-packet row is fixed at "- ¥0.00" and is not read from the response.
        resultBean = new LeftRightBean();
        resultBeans.add(resultBean);
        resultBean.setLeftTitle("红包：");
        resultBean.setRightTitle("- ¥0.00");

        resultBean = new LeftRightBean();
        resultBeans.add(resultBean);
        resultBean.setLeftTitle("运费：");
        resultBean.setRightTitle("+ ¥" + response.optInt("freight") / 100.0);

        // Zero is special-cased so the bottom total shows "¥0" rather than "¥0.0". For example,
        // 3990 shows as "¥39.9".
        int total_finally = response.optInt("total_finally");
        if (total_finally == 0) {
            bom_allMoney.setText("¥0");
        } else {
            bom_allMoney.setText("¥" + total_finally / 100.0);
        }

        // The VIP name and value are shown only for a positive discount, and hidden for zero or a
        // missing field.
        int vip_discount = response.optInt("vip_discount");
        if (vip_discount > 0) {
            vipNameTv.setVisibility(View.VISIBLE);
            vipValueTv.setVisibility(View.VISIBLE);

            vipNameTv.setText(response.optString("vip_discount_name"));
            vipValueTv.setText("-¥" + vip_discount / 100.0);
        } else {
            vipNameTv.setVisibility(View.GONE);
            vipValueTv.setVisibility(View.GONE);
        }
    }

    private void handleCartList(JSONObject jsonObj){
        // The list is refilled in place for the same reason as resultBeans in handlePrice.
        if (shoppingBeans == null) {
            shoppingBeans = new ArrayList<>();
        } else {
            shoppingBeans.clear();
        }
        if (jsonObj != null) {
            ConfirmGoods goodsBean;
            JSONObject jsonObject;
            JSONObject goodsJson;
            ConfirmTerm shopBean;

            // Flattens each sales entity into rows. For example, an entity with 2 items and 1 gift
            // adds 4 rows: the ConfirmTerm header, two items, then the gift.
            JSONArray salesArray = jsonObj.optJSONArray("sales_entity_list");
            int size = salesArray.length();
            for (int i = 0; i < size; i++) {
                jsonObject = salesArray.optJSONObject(i);
                shopBean = new ConfirmTerm();
                shopBean.handleJson(jsonObject);
                shoppingBeans.add(shopBean);
                JSONArray goodsArray = jsonObject.optJSONArray("items");
                int goodsSize = goodsArray.length();
                for (int j = 0; j < goodsSize; j++) {
                    goodsJson = goodsArray.optJSONObject(j);
                    goodsBean = new ConfirmGoods();
                    goodsBean.handleJson(goodsJson);
                    shoppingBeans.add(goodsBean);
                }
                goodsArray = jsonObject.optJSONArray("gift");
                if (goodsArray != null && goodsArray.length() > 0) {
                    goodsSize = goodsArray.length();
                    for (int j = 0; j < goodsSize; j++) {
                        goodsJson = goodsArray.optJSONObject(j);
                        goodsBean = new ConfirmGoods();
                        goodsBean.handleJson(goodsJson);
                        // Type -1 marks a row as a gift for the adapter, after handleJson has
                        // parsed it like a normal item.
                        goodsBean.setType(-1);
                        shoppingBeans.add(goodsBean);
                    }
                }

                goodsArray = jsonObject.optJSONArray("coupon");
                if (goodsArray != null && goodsArray.length() > 0) {
                    goodsSize = goodsArray.length();
                    for (int j = 0; j < goodsSize; j++) {
                        goodsJson = goodsArray.optJSONObject(j);
                        goodsBean = new ConfirmGoods();
                        goodsBean.handleCoupon(goodsJson);
                        // Coupon rows are parsed with handleCoupon instead of handleJson and
                        // tagged with type -2.
                        goodsBean.setType(-2);
                        shoppingBeans.add(goodsBean);
                    }
                }
            }
        }
    }


    /**
     * The adapters are created on the first call. Later calls only notify, which relies on the
     * list instances never being swapped.
     */
    private void setAdapter() {
        if (goodsAdapter == null) {
            goodsAdapter = new ConfirmOrderAdapter(this, shoppingBeans);
            mGoodsRecyclerView.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.notifyDataSetChanged();
        }

        if (resultAdapter == null) {
            resultAdapter = new LeftRightTitleAdapter(this, resultBeans);
            mResultRecyclerView.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 添加收货地址
     * @param bean
     */
    private void addAddress(AddressBean bean) {
        // With a bean, it shows the address picked in AddressActivity. With null, it falls back to
        // the address stored in SPManager. The layout is then shown or hidden depending on whether
        // address_id ended up set.
        String name = null, address = null, phone = null;
        if (bean != null) {
            name = bean.getName();
            // The display address is province, city, area and street joined with no separators.
            address = bean.getProvince() + bean.getCity() + bean.getArea() + bean.getAddress();
            phone = bean.getPhone();
            //获取收货地址id
            address_id = bean.getId();
            // view1 is shown only when the chosen address is flagged as the default (isDefault ==
            // 1).
            if (bean.getIsDefault() == 1) {
                findViewById(R.id.view1).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.view1).setVisibility(View.GONE);
                /**
                 * 当沙盒没有地址时，讲该地址设置为默认地址
                 */
                String defaultAddressStr = SPManager.getInstance(mContext).getAddressInfo();
                // If nothing is stored locally, the picked non-default address is sent to the
                // server as the default. The null callback means the result is ignored.
                if (TextUtils.isEmpty(defaultAddressStr)) {
                    String token = SPManager.getInstance(this).getUserToken();
                    OKHttpUtils.defaultAddress(token, bean.getId(), bean.getName(), bean.getPhone(),
                            bean.getProvince(), bean.getCity(), bean.getArea(), bean.getAddress(), null);
                }
            }
        } else {
            /*
             * 沙盒中获取默认地址
             */
            String defaultAddressStr = SPManager.getInstance(mContext).getAddressInfo();
            // A stored value that fails to parse is only logged, so the page falls through to the
            // no-address state unless address_id was already set.
            if (!TextUtils.isEmpty(defaultAddressStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(defaultAddressStr);
                    name = jsonObject.optString("name");
                    address = jsonObject.optString("province") + jsonObject.optString("city") + jsonObject.optString("area") + jsonObject.optString("address");
                    phone = jsonObject.optString("phone");
                    // address_id is taken from storage only when the stored phone is non-empty. A
                    // stored address without a phone therefore counts as no address.
                    if (!TextUtils.isEmpty(phone)) {
                        address_id = jsonObject.optString("id");
                    }
                    if (jsonObject.optInt("default") == 1) {
                        findViewById(R.id.view1).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.view1).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        /*
         * 如果收货地址id为空，则没有收货地址信息，使之隐藏
         */
        if (TextUtils.isEmpty(address_id)) {
            // Whether the address block is shown is decided by address_id alone, not by name or
            // address text.
            address_layout.setVisibility(View.INVISIBLE);
            noaddress_text.setVisibility(View.VISIBLE);
        } else {
            address_layout.setVisibility(View.VISIBLE);
            noaddress_text.setVisibility(View.INVISIBLE);
            // Name and phone are joined with three spaces. For example, name "A" and phone "123"
            // show as "A   123".
            userName.setText(String.format("%s   %s", name, phone));
            userAddress.setText(address);
        }
    }

    /**
     * Shared click handler for the title back button, pay method, submit, address and coupon
     * views. The coupon layout is registered but has no case, so its clicks do nothing here.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // The title back button goes through the same leave-confirmation dialog as the
                // system back key.
                case R.id.left:
                    finishConfirm();
                    return;
                /**
                 * 选择支付方式
                 */
                case R.id.view0:
                    // The dialog gets the current payMethod and whether cash on delivery is
                    // allowed. The returned value replaces payMethod: 1 shows cash on delivery,
                    // anything else shows online payment.
                    new PayTypeDialog(ConfirmOrderActivity.this).showWithCallback(canUnderPay, payMethod, new IntResultListener() {
                        @Override
                        public void result(int result) {
                            payMethod = result;
                            if (1 == result) {
                                payMethodTv.setText("货到付款");
                            } else {
                                payMethodTv.setText("在线支付");
                            }
                        }

                    });
                    return;
                /**
                 * 提交
                 */
                case R.id.submit:
                    /**
                     * 按钮两秒后可点击
                     */
                    v.setEnabled(false);
                    // The submit button is disabled for 2000 ms to damp repeated taps. It is
                    // re-enabled by the timer whether or not the request has finished.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 2000);
                    // confirmOrder is passed as the follow-up for CheckUserTypeChangeUtil.check
                    // instead of being called directly.
                    CheckUserTypeChangeUtil.check(ConfirmOrderActivity.this, null, new Runnable() {

                        @Override
                        public void run() {
                            confirmOrder();
                        }
                    }, "提交订单...");
                    return;
                /**
                 * 选择地址
                 */
                case R.id.ys_xs_comfirm_usermsg_layout:
                    // "isSelect" opens the address list in picking mode. The result returns
                    // through onActivityResult with ADDRESS.
                    intent = new Intent(mContext, AddressActivity.class);
                    intent.putExtra("isSelect", true);
                    startActivityForResult(intent, ADDRESS);
                    return;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and so is a returned null "address" extra,
        // leaving the current address in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADDRESS:
                    /*
                     * 返回用户收货地址
                     */
                    AddressBean bean = (AddressBean) data.getSerializableExtra("address");
                    if (bean != null) {
                        addAddress(bean);
                    }
                    break;
            }
        }
    }

    /**
     * 下单操作
     */
    private void confirmOrder() {
        // Submission stops here with a toast when no address id is set, and no request is sent.
        if (TextUtils.isEmpty(address_id)) {
            ToastUtil.showLongText("还没添加收货地址噢!");
            return;
        }

        String postscript = beizhu_edit.getText().toString();
        String token = SPManager.getInstance().getUserToken();
        // payMethod is sent as its decimal string ("0" or "1"), together with the device token
        // from AppUtils and the same activity and coupon used for the pre-order.
        OKHttpUtils.addOrder(token,
                AppUtils.getPhoneToken(mContext),
                preActivity,
                String.valueOf(payMethod),
                postscript,
                address_id,
                preCoupon,
                new MyResultCallback<JSONObject>(mContext, "提交中...", true, true) {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Type 1 keeps the user on this page with the success dialog. Any other
                        // type opens PayOrderActivity with the returned order_id and closes this
                        // page.
                        if (response.optInt("type") == 1) {
                            //0.在线支付 1.货到付款
                            showSuccessDialog();
                        } else {
                            //在线支付
                            Intent intent = new Intent();
                            // mOrder_id确认之后成功生产的订单信息
                            String mOrder_id = response.optString("order_id"); // 订单id返回状况
                            intent.putExtra("orderID", mOrder_id);
                            intent.setClass(ConfirmOrderActivity.this, PayOrderActivity.class);
                            startActivity(intent);

                            finish();
                        }
                        // After any successful submission, the shopping data held by
                        // ShoppingManager is requested again.
                        ShoppingManager.getInstance(getApplicationContext()).requestData();
                    }

                    @Override
                    public void onFail(JSONObject response, int status, String msg) {
                        // Unlike a failed pre-order load, a failed submission only shows the
                        // message and leaves the page open so the user can retry.
                        final SingleDialog dialog = new SingleDialog(ConfirmOrderActivity.this);
                        dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getMsgTextView().setText(msg);
                        dialog.show();
                    }
                });


    }

    /**
     * Result 1 from the dialog leads to the home page. Any other result leads to the order list.
     */
    private void showSuccessDialog() {
        PaySuccessDialog dialog = new PaySuccessDialog(this, new IntResultListener() {
            @Override
            public void result(int result) {
                if (result == 1) {
                    //去首页
                    toMainPage();
                } else {
                    //去订单列表
                    toOrderList();
                }
            }
        });
        dialog.setTitle("提交成功");
        dialog.show();
    }

    /**
     * 去主页
     */
    private void toMainPage() {
        // The confirmation page is not finished here, unlike in toOrderList.
        Intent in = new Intent(this, FirstPageActivity.class);
        startActivity(in);
    }

    /**
     * 去我的订单
     */
    private void toOrderList() {
        Intent intent = new Intent(this, MyOrdersActivity.class);
        // Opens MyOrdersActivity with "index" 1 and closes this page.
        intent.putExtra("index", 1);
        startActivity(intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // The system back key is overridden so leaving always requires confirming in the dialog.
        finishConfirm();
    }

    /**
     * 退出时提示
     */
    private void finishConfirm() {
        // "确定离开" dismisses the dialog and closes the page, while "我再想想" only dismisses it.
        CustomDialog dialog = new CustomDialog(this);
        dialog.getLeftBtn("确定离开").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.getRightBtn("我再想想").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getMsgTextView().setText("便宜不等人，请三思而行~");
        dialog.show();
    }
}
