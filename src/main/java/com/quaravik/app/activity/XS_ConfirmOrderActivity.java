/*
 * Shows the order confirmation screen and submits the order. It reads the cart from
 * SP_ShoppingManager and the saved delivery address from SPManager, lets the user pick coupons,
 * vouchers and a payment method, and sends everything through OKHttpUtils.balance. onCreateData
 * calls init, which looks up views and sets up the payment objects, and then addData, which loads
 * the address, coupon totals, the default payment choice, the item list and the money labels. The
 * address and coupon pickers report back through onActivityResult, which updates the shared fields
 * address_id, couponId and voucher_id and recomputes shijiNeedMoney before redrawing. After an
 * Alipay success callback, a Handler asks the server every 2000 ms whether the order is paid until
 * it is reported paid or the screen is destroyed. A WeChat failure arrives through the WXPay
 * listener or is inferred in onResume.
 */
package com.quaravik.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.XS_ZheKouAdapter;
import com.quaravik.app.base.XS_BaseDialog;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.ActivityGoodsBean;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.bean.BalanceJson;
import com.quaravik.app.bean.ComfirmBean;
import com.quaravik.app.bean.CouponsBean;
import com.quaravik.app.bean.ErrorBean;
import com.quaravik.app.bean.GiftsBean;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.bean.JsonComfirmBean;
import com.quaravik.app.bean.ShoppingInfoBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.payUtil.alipay.AlipayJson;
import com.quaravik.app.payUtil.alipay.ZhifubaoPay;
import com.quaravik.app.payUtil.weixinpay.WXPay;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.util.CheckUserTypeChangeUtil;
import com.quaravik.app.util.KeybordUtil;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.util.UnitUtil;
import com.quaravik.app.dialog.LoadingDialog;
import com.quaravik.app.view.MyListView;
import com.quaravik.app.view.TextParser;
import com.quaravik.app.wxapi.WXPayEntryActivity;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Implements WXPay.OnPayWeiXinListener because initPay registers this activity on the WXPay
 * instance, so WeChat failures reach onWeiXinFail.
 */
public class XS_ConfirmOrderActivity extends XingShui_BaseActivity implements WXPay.OnPayWeiXinListener{
    private LinearLayout usermsg_layout, youhuiquan_layout, pay_Linearlayout;
    private TextView userName, userPhone, userAddress, daijin_text;
    private EditText beizhu_edit;
    private MyListView zhekouListView;
    private TextView noZhekou_text, youhui_text, sendType_text, noaddress_text;
    private CheckBox weixin_check, zhifubao_check, pos_check;
    /**
     * Request codes for startActivityForResult. The coupon picker and the voucher picker both use
     * YOUHUIQUAN, and the isCoupons flag in the returned Intent tells onActivityResult which list
     * to fill.
     */
    private static final int ADDRESS = 10002, YOUHUIQUAN = 10003;
    private Context mContext;
    CompoundButton.OnCheckedChangeListener checkListener;
    private MyListView listView;
    private TextView allMoney_text, allMoney, allShopping_text;
    private Button buy_btn;
    private DetialAdapter adapter;
    /**
     * Strings sent with the order. goods_arr is the comma-joined goods ids of the cart and
     * goods_amount is the cart total as text. couponId and voucher_id are comma-joined chosen ids
     * and stay null until a picker returns a result. pay_id is the text form of type.
     */
    private String goods_arr, goods_amount, address_id, couponId, voucher_id, pay_id;
    private XS_ZheKouAdapter zhekouAdapter, daijinAdapter;
    private MyListView daijinListView;
    private TextView nodaijin_text;
    /**
     * Payment type codes. type holds the code and pay_id holds the same number as text, so
     * choosing Alipay gives type 2 and pay_id "2".
     */
    private static final int POS = 3, WEIXIN = 1, ZHIFUBAO = 2;
    private int type;
    private RelativeLayout youhui_layout, daijin_layout;
    private WXPay pay_weixin;
    private ZhifubaoPay pay_alipay;
    /**
     * Static order id, set when the server creates the order and reset to null in onDestroy.
     */
    public static String mOrder_id = null;
    private ImageView imageView;
    /**
     * Set to true once a WeChat payment is launched. onResume then treats a false
     * WXPayEntryActivity.isInit as a failed payment.
     */
    private boolean isWeiXinPayOndown = false;
    /**
     * allNeedMoney is the cart total, zhekouMoney is the total coupon and voucher discount, and
     * shijiNeedMoney is what remains to pay, clamped at 0. getZheKouMoney computes all three and
     * refreshMoney displays them.
     */
    private float allNeedMoney = 0, shijiNeedMoney = 0, zhekouMoney = 0;
    private LoadingDialog loadingdialog;
    private XS_BaseDialog dialog;

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("确认订单");
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.ys_xs_confirmorder;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        PushAgent.getInstance(this).onAppStart();
        // Clears the flag that onResume checks after a WeChat payment is launched. If the flag is
        // still false when this screen resumes, the payment is shown as failed.
        WXPayEntryActivity.isInit = false;
        // init must run before addData because addData uses the views and payment objects that
        // init sets up.
        init();
        addData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with AppManager and re-runs the user type check on every resume,
        // not only on the first.
        AppManager.getAppManager().addActivity(this);
        CheckUserTypeChangeUtil.check(this, null);
        if (isWeiXinPayOndown == true) {
            // 已发起微信支付但未进入支付回调页面时，按支付失败处理
            if (WXPayEntryActivity.isInit == false) {
                showDialog(mOrder_id, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag works together with clearing the queue. A status response that arrives after
        // destruction can still post a new message, but handleMessage returns before calling
        // checkAlinPay, so polling stops.
        isActivityDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        // 清空订单id
        mOrder_id = null;
    }

    /**
     * Read by the Handler so that messages handled after onDestroy do nothing.
     */
    private boolean isActivityDestroyed = false;

    /**
     * 用户基本信息
     */
    private void initUserMsg() {
        userName = (TextView) findViewById(R.id.ys_xs_comfirmorder_username);
        userPhone = (TextView) findViewById(R.id.ys_xs_comfirmorder_userphone);
        userAddress = (TextView) findViewById(R.id.ys_xs_comfirmorder_address);
        usermsg_layout = (LinearLayout) findViewById(R.id.ys_xs_comfirm_usermsg_layout);
        noaddress_text = (TextView) findViewById(R.id.ys_xs_comfirm_noaddress_text);
        imageView = (ImageView) findViewById(R.id.ys_xs_comfirm_addressimage);
        // address_layout is declared further down. addAddress toggles it together with
        // noaddress_text and imageView.
        address_layout = (LinearLayout) findViewById(R.id.ys_xs_comfirm_address_layout);
    }

    /**
     * 邮寄方式
     */
    private void initSend() {
        sendType_text = (TextView) findViewById(R.id.ys_xs_comfirm_sendType);
        beizhu_edit = (EditText) findViewById(R.id.ys_xs_comfirm_beizhuEdit);
        // Hides the soft keyboard for the note field when the screen opens.
        KeybordUtil.hideSoftInputFromWindow(this, beizhu_edit);
    }

    /**
     * 优惠券
     */
    private void initZhekou() {
        youhui_text = (TextView) findViewById(R.id.ys_xs_comfirm_zhekouName);
        daijin_text = (TextView) findViewById(R.id.ys_xs_comfirm_daijinzhekouName);
        zhekouListView = (MyListView) findViewById(R.id.ys_xs_comfirm_zhekoulistview);
        daijinListView = (MyListView) findViewById(R.id.ys_xs_comfirm_daijinzhekoulistview);
        noZhekou_text = (TextView) findViewById(R.id.ys_xs_comfirm_nozhekou_text);
        nodaijin_text = (TextView) findViewById(R.id.ys_xs_comfirm_daijinnozhekou_text);
        youhuiquan_layout = (LinearLayout) findViewById(R.id.ys_xs_comfirm_youhuiquan_layout);
        youhui_layout = (RelativeLayout) findViewById(R.id.ys_xs_comfirm_youhui_relativelayout);
        daijin_layout = (RelativeLayout) findViewById(R.id.ys_xs_comfirm_daijin_relativelayout);
    }

    /**
     * 支付方式
     */
    private void initZhifu() {
        weixin_check = (CheckBox) findViewById(R.id.ys_xs_comfirm_weixin_checkbox);
        zhifubao_check = (CheckBox) findViewById(R.id.ys_xs_comfirm_zhifubao_checkbox);
        pos_check = (CheckBox) findViewById(R.id.ys_xs_comfirm_pos_checkbox);
        pay_Linearlayout = (LinearLayout) findViewById(R.id.ys_xs_comfirm_pay_layout);
    }

    /**
     * 订单详情数据
     */
    private void initOrderDetial() {
        listView = (MyListView) findViewById(R.id.ys_xs_comfirm_order_listView);
        allMoney_text = (TextView) findViewById(R.id.ys_xs_comfirm_allmoney_text);
    }

    /**
     * 支付跳转
     */
    private void initBuy() {
        allMoney = (TextView) findViewById(R.id.ys_comfirmOrder_allMoney);
        buy_btn = (Button) findViewById(R.id.ys_comfirmOrder_jiesuan);
        allShopping_text = (TextView) findViewById(R.id.ys_comfirmOrder_youhuijuan);
        buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting goes through CheckUserTypeChangeUtil.check, with confirmOrder passed
                // as the action to run and "加载中..." as the loading text.
                CheckUserTypeChangeUtil.check(XS_ConfirmOrderActivity.this, null, new Runnable() {
                    @Override
                    public void run() {
                        confirmOrder();
                    }
                }, "加载中...");
            }
        });
    }

    /**
     * Only looks up views and wires the buy button and the payment callbacks. No address, coupon
     * or cart data is loaded here.
     */
    private void init() {
        initUserMsg();
        initSend();
        initZhekou();
        initZhifu();
        initOrderDetial();
        initBuy();
        initPay();
    }

    private void initPay() {
        // The WeChat listener is set on the instance that WXPay.getInstance returns, so failures
        // go to onWeiXinFail. The Alipay listener is an anonymous class.
        pay_weixin = WXPay.getInstance(this);
        pay_weixin.setOnPayWeiXinListener(this);
        pay_alipay = new ZhifubaoPay();
        pay_alipay.setOnPayListener(new ZhifubaoPay.OnPayListener() {
            @Override
            public void onSuccess(String order_id) {
                // On Alipay success, shows the "支付确认中..." loading dialog and schedules the first
                // server check after 2000 ms, with the order id in msg.obj. handleMessage then
                // calls checkAlinPay, which schedules itself again until the order is reported
                // paid.
                showDialog();
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.obj = order_id;
                    handler.sendMessageDelayed(message, 2000);
                }
            }

            @Override
            public void onPayLoadding(String mOrder_id) {
            }

            @Override
            public void onFail(String order_id) {
                showDialog(order_id, false);
            }
        });
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * activity. Every message it handles carries an order id and leads to one status check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityDestroyed) {
                return;
            }
            // msg.obj always holds the order id, because every place that posts to this handler
            // puts the order id there.
            String order_id = (String) msg.obj;
            checkAlinPay(order_id);
        }
    };

    private void addData() {
        mContext = this;
        // Loads the saved address first, so address_id is set before the user can press buy.
        addAddress();
        // 点击用户信息
        usermsg_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the address list with isSelect set to true. The chosen AddressBean comes
                // back in onActivityResult under ADDRESS.
                Intent intent = new Intent(mContext, XS_AddressActivity.class);
                intent.putExtra("isSelect", true);
                startActivityForResult(intent, ADDRESS);
            }
        });

        // 初始化优惠券
        initYouHuiquan();

        // 点击优惠券
        youhui_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCoupons true marks this as the discount coupon picker. The current goods ids
                // and cart total are passed so the picker can offer matching coupons.
                Intent intent = new Intent(mContext, XS_SelectCouponActivity.class);
                intent.putExtra("goods_arr", goods_arr);
                intent.putExtra("goods_amount", goods_amount);
                intent.putExtra("isCoupons", true);
                startActivityForResult(intent, YOUHUIQUAN);
            }
        });

        // 点击代金券
        daijin_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker and same request code as the coupon row, but isCoupons false, so the
                // result fills the voucher list instead.
                Intent intent = new Intent(mContext, XS_SelectCouponActivity.class);
                intent.putExtra("goods_arr", goods_arr);
                intent.putExtra("goods_amount", goods_amount);
                intent.putExtra("isCoupons", false);
                startActivityForResult(intent, YOUHUIQUAN);
            }
        });

        // The default choice is set before initListener attaches the listener, so checking the box
        // here does not fire it. That is why type and pay_id are assigned by hand on the next
        // lines.
        setCheckbox(weixin_check);
        type = WEIXIN;
        pay_id = WEIXIN + "";

        // 用户类型为2时只使用POS支付
        if (SPManager.getInstance(this).getUserType() == 2) {
            // 隐藏支付
            pay_Linearlayout.setVisibility(View.GONE);
            // Users of type 2 cannot see the payment section, so their order is always sent with
            // pay_id "3" and ends in the POS dialog.
            type = POS;
            pay_id = POS + "";
        }

        // 初始化check监听器
        initListener();

        // 给listview添加数据
        adapter = new DetialAdapter();
        // The adapter reads the cart once, when it is constructed.
        listView.setAdapter(adapter);
        // Uses the shijiNeedMoney value that getZheKouMoney already computed inside
        // initYouHuiquan.
        refreshMoney();

    }

    /**
     * 初始化优惠券数据
     */
    private void initYouHuiquan() {
        // Joins the cart's goods ids with commas and no trailing comma. Ids 12, 15 and 20 give
        // "12,15,20", and an empty cart gives "".
        ShoppingInfoBean shoppingInfo = SP_ShoppingManager.getInstance(mContext).getShoppingInfo();
        ArrayList<GoodsBean> shoppingLists = shoppingInfo.getShoppingLists();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < shoppingLists.size(); i++) {
            if (i != shoppingLists.size() - 1) {
                sb.append(shoppingLists.get(i).getGoods_id() + ",");
            } else {
                sb.append(shoppingLists.get(i).getGoods_id());
            }
        }
        goods_arr = sb.toString();
        // The float total becomes text by string concatenation, so a total of 59.5 is sent to the
        // picker as "59.5".
        goods_amount = "" + SP_ShoppingManager.getInstance(mContext).getShoppingMoney();
        zhekouAdapter = new XS_ZheKouAdapter(mContext);
        daijinAdapter = new XS_ZheKouAdapter(mContext);
        zhekouListView.setAdapter(zhekouAdapter);
        daijinListView.setAdapter(daijinAdapter);
        // Both coupon lists start hidden (INVISIBLE, so they still take up space) and their "none"
        // texts are GONE. The first totals are then computed from whatever the new adapters hold
        // before anything is picked.
        noZhekou_text.setVisibility(View.GONE);
        nodaijin_text.setVisibility(View.GONE);
        zhekouListView.setVisibility(View.INVISIBLE);
        daijinListView.setVisibility(View.INVISIBLE);
        getZheKouMoney();
    }

    /**
     * 优惠券数据刷新
     */
    private void addYouhuiQuan(ArrayList<CouponsBean> lists, boolean isCounp) {
        // For an empty selection the matching list is made INVISIBLE, and its "none" text stays
        // GONE in every branch. A non-empty selection makes the list VISIBLE.
        if (lists.size() == 0) {
            if (isCounp == true) {
                noZhekou_text.setVisibility(View.GONE);
                zhekouListView.setVisibility(View.INVISIBLE);
            } else {
                nodaijin_text.setVisibility(View.GONE);
                daijinListView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isCounp == true) {
                noZhekou_text.setVisibility(View.GONE);
                zhekouListView.setVisibility(View.VISIBLE);
            } else {
                nodaijin_text.setVisibility(View.GONE);
                daijinListView.setVisibility(View.VISIBLE);
            }

        }
        // The chosen ids are joined with commas: ids 4 and 9 give "4,9". An empty selection gives
        // "" rather than null, so clearing the picks sends an empty string.
        if (isCounp == true) {
            zhekouAdapter.setLists(lists);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < lists.size(); i++) {
                if (i == lists.size() - 1) {
                    sb.append(lists.get(i).getId());
                } else {
                    sb.append(lists.get(i).getId() + ",");
                }
            }
            couponId = sb.toString();
        } else {
            daijinAdapter.setLists(lists);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < lists.size(); i++) {
                if (i == lists.size() - 1) {
                    sb.append(lists.get(i).getId());
                } else {
                    sb.append(lists.get(i).getId() + ",");
                }
            }
            voucher_id = sb.toString();
        }
    }

    /**
     * Row that holds the address. It is looked up in initUserMsg and toggled in addAddress.
     */
    private LinearLayout address_layout;

    private void addAddress() {
        // The address counts as present only when the address, phone and user name are all
        // non-null. Otherwise the placeholder is shown and address_id keeps its previous value,
        // which is null on first load, so confirmOrder refuses to submit.
        String addAddress = SPManager.getInstance(mContext).getAddAddress();
        String addPhone = SPManager.getInstance(mContext).getAddPhone();
        String addUsername = SPManager.getInstance(mContext).getAddUsername();
        if (addAddress != null && addPhone != null && addUsername != null) {
            address_layout.setVisibility(View.VISIBLE);
            noaddress_text.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            userName.setText(addUsername);
            userAddress.setText(addAddress);
            userPhone.setText(addPhone);
            // address_id is refreshed only in this branch, from the value stored in SPManager.
            address_id = SPManager.getInstance(mContext).getAddressId();
        } else {
            address_layout.setVisibility(View.INVISIBLE);
            noaddress_text.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新总金额
     */
    private void refreshMoney() {
        // Reads the cart total again instead of using allNeedMoney. Both labels split the "0.00"
        // formatted value at the dot so the fraction can be drawn smaller: 128.5 becomes "128.50"
        // and is drawn as "128", ".", "50". A zero total is drawn as a plain "0".
        float shoppingMoney = SP_ShoppingManager.getInstance(mContext).getShoppingMoney();
        TextParser textParser = new TextParser();
        if (shoppingMoney == 0) {
            textParser.append("价格合计:  ", ScreenSizeUtil.Dp2Px(mContext, 15), Color.BLACK);
            textParser.append("0", ScreenSizeUtil.Dp2Px(mContext, 15), Color.RED);
        } else {
            String[] split = ("" + UnitUtil.getFormat("0.00", shoppingMoney)).split("\\.");
            textParser.append("价格合计:  ", ScreenSizeUtil.Dp2Px(mContext, 15), Color.BLACK);
            textParser.append(split[0], ScreenSizeUtil.Dp2Px(mContext, 15), Color.RED);
            textParser.append(".", ScreenSizeUtil.Dp2Px(mContext, 15), Color.RED);
            textParser.append(split[1], ScreenSizeUtil.Dp2Px(mContext, 14), Color.RED);
        }
        textParser.parse(allMoney_text);

        textParser = new TextParser();
        // shijiNeedMoney is not recomputed here, so every caller runs getZheKouMoney first, as
        // initYouHuiquan and onActivityResult do.
        if (shijiNeedMoney == 0) {
            textParser.append("合计:  ", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
            textParser.append("0", ScreenSizeUtil.Dp2Px(mContext, 18), Color.RED);
            textParser.append("元", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
        } else {
            String[] split = ("" + UnitUtil.getFormat("0.00", shijiNeedMoney)).split("\\.");
            textParser.append("合计:  ", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
            textParser.append(split[0], ScreenSizeUtil.Dp2Px(mContext, 18), Color.RED);
            textParser.append(".", ScreenSizeUtil.Dp2Px(mContext, 18), Color.RED);
            textParser.append(split[1], ScreenSizeUtil.Dp2Px(mContext, 14), Color.RED);
            textParser.append("元", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
        }
        textParser.parse(allMoney);
    }

    /**
     * Computes the payable amount. For each chosen coupon it collects the cart lines whose goods
     * id is listed on the coupon and adds up a per-line discount. It then adds the face values of
     * the chosen vouchers and subtracts both from the cart total.
     */
    private void getZheKouMoney() {
        // 订单总金额
        allNeedMoney = SP_ShoppingManager.getInstance(mContext).getShoppingMoney();

        ArrayList<GoodsBean> shoppingLists = SP_ShoppingManager.getInstance(mContext).getShoppingInfo().getShoppingLists();

        float youhuiPrice = 0;
        ArrayList<CouponsBean> lists = zhekouAdapter.getLists();
        for (CouponsBean cpb : lists) {
            // A goods id listed twice on one coupon adds the same cart line twice, so that line is
            // discounted twice.
            ArrayList<GoodsBean> goodsBeans = new ArrayList<GoodsBean>();
            ArrayList<String> goodIds = cpb.getGoods_id();
            for (GoodsBean gb : shoppingLists) {
                for (String goodid : goodIds) {
                    if (goodid.equals(gb.getGoods_id())) {
                        goodsBeans.add(gb);
                    }
                }
            }

            // The local variable type shadows the payment-type field while this loop runs.
            float allprice;
            float cityPrice;
            int count;
            String type;
            float least;
            float shangxian;
            float youhui;

            type = String.valueOf(cpb.getType());

            for (GoodsBean goodsBean : goodsBeans) {
                cityPrice = 0;
                youhui = 0;
                // Uses all_price times the cart count as the line total, even when the line has an
                // activity price.
                cityPrice = Float.parseFloat(goodsBean.getAll_price());
                count = goodsBean.getShoppingCount();
                allprice = cityPrice * count;

                // Type "1" applies only when the line total reaches least, and then takes type_num
                // off: price 10, count 3, least 20, type_num 5 gives a discount of 5.
                if (type.equals("1")) {
                    least = Float.parseFloat(cpb.getLeast());
                    shangxian = Float.parseFloat(cpb.getType_num());
                    if (allprice >= least) {
                        youhui = shangxian;
                    }
                } else if (type.equals("2")) {
                    // Type "2" reads type_num as tenths of the price. A line total of 200 with
                    // type_num 8 gives a discount of 200 - 8/10 × 200 = 40. Any other coupon type
                    // gives 0.
                    youhui = allprice - Float.parseFloat(cpb.getType_num()) / 10 * allprice;
                }
                // Discounts add up per matching line. A type "1" coupon whose two matching lines
                // each reach least takes type_num off twice.
                youhuiPrice += youhui;
            }
        }

        ArrayList<CouponsBean> daijinLists = daijinAdapter.getLists();
        float daijinMoney = 0;
        if (daijinLists != null) {
            for (CouponsBean cb : daijinLists) {
                // Vouchers count at their face value no matter which goods are in the cart.
                // Vouchers of 10 and 5 take 15 off.
                daijinMoney += Float.parseFloat(cb.getType_num());
            }
        }

        // Example: total 100, coupon discount 30 and vouchers 80 give -10, which is clamped to 0.
        // zhekouMoney is still 110, so the shown discount can exceed the total.
        shijiNeedMoney = allNeedMoney - youhuiPrice - daijinMoney;
        if (shijiNeedMoney <= 0) {
            shijiNeedMoney = 0;
        }
        zhekouMoney = youhuiPrice + daijinMoney;

        // Writes the summary line with the cart total and the discount, both formatted to two
        // decimals.
        allShopping_text.setText("商品合计:  " + UnitUtil.getFormat("0.00", allNeedMoney) + "元    优惠金额" + UnitUtil.getFormat("0.00", zhekouMoney) + "元");
    }

    // 初始化check
    private void initCheck() {
        // Unchecks all three payment boxes. The check listener calls this before re-checking the
        // tapped box, so only one box stays checked.
        weixin_check.setChecked(false);
        zhifubao_check.setChecked(false);
        pos_check.setChecked(false);
    }

    private void setCheckbox(CheckBox checkbox) {
        checkbox.setChecked(true);
    }

    /**
     * A tap on an unchecked box leaves only that box checked and updates type and pay_id. A tap on
     * the box that is already checked leaves all three unchecked, while type and pay_id keep the
     * last choice.
     */
    private void initListener() {
        checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initCheck();
                switch (buttonView.getId()) {
                    case R.id.ys_xs_comfirm_weixin_checkbox:
                        if (isChecked) {
                            setCheckbox(weixin_check);
                            type = WEIXIN;
                            pay_id = WEIXIN + "";
                        }
                        break;
                    case R.id.ys_xs_comfirm_zhifubao_checkbox:
                        if (isChecked) {
                            setCheckbox(zhifubao_check);
                            type = ZHIFUBAO;
                            pay_id = ZHIFUBAO + "";
                        }
                        break;
                    case R.id.ys_xs_comfirm_pos_checkbox:
                        if (isChecked) {
                            setCheckbox(pos_check);
                            type = POS;
                            pay_id = POS + "";
                        }
                        break;
                }
            }
        };

        weixin_check.setOnCheckedChangeListener(checkListener);
        zhifubao_check.setOnCheckedChangeListener(checkListener);
        pos_check.setOnCheckedChangeListener(checkListener);
    }

    /**
     * Builds one gift row with the gift name and its count.
     */
    private View getZengsongView(int shopCount, int recive_count, ActivityGoodsBean activityGoodsBean, GiftsBean gb) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_zhekou_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.ys_xs_comfirm_zhekou_textView);
        TextView nameTextView = (TextView) view.findViewById(R.id.ys_xs_comfirm_zhekoucontent_text);
        TextView numText = (TextView) view.findViewById(R.id.ys_xs_comfirm_zhekou_textNum1);

        textView.setText("赠品");

        // The gift count is free_num times the number of full multiples of the receiving count,
        // with a minimum of one multiple. A cart count of 7 with a receiving count of 3 gives 2 ×
        // free_num. A receiving count of 0 throws ArithmeticException here.
        int yu = shopCount / recive_count;
        String goods_num2 = activityGoodsBean.getFree_num();
        // A missing free_num counts as 0, so the row shows "×0".
        if (goods_num2 == null) {
            goods_num2 = "0";
        }
        int num = Integer.parseInt(goods_num2);
        if (yu == 0) {
            goods_num2 = "" + (num * 1);
        } else {
            if (yu > 1) {
                goods_num2 = "" + (num * yu);
            } else {
                goods_num2 = "" + (num * 1);
            }
        }

        nameTextView.setText(gb.getGoods_name());
        numText.setText("×" + goods_num2);
        return view;

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The chosen address is stored first, and addAddress then reads
            // it back to refresh the view and address_id.
            case ADDRESS:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen address is expected as a Serializable AddressBean under
                    // "address". A null bean leaves the stored address unchanged.
                    AddressBean bean = (AddressBean) data.getSerializableExtra("address");
                    if (bean != null) {
                        SPManager.getInstance(mContext).setAddAddress(bean.getAdd());
                        SPManager.getInstance(mContext).setAddAreaId(bean.getArea_id());
                        SPManager.getInstance(mContext).setAddCityId(bean.getCity_id());
                        SPManager.getInstance(mContext).setAddName(bean.getUser_name());
                        SPManager.getInstance(mContext).setAddPhone(bean.getPhone());
                        SPManager.getInstance(mContext).setAddProvinceId(bean.getProvince_id());
                        SPManager.getInstance(mContext).setAddressId(bean.getId());

                        addAddress();
                    }
                }
                break;
            case YOUHUIQUAN:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns a HashSet under "couponList", so the list order, and with
                    // it the order of ids in couponId or voucher_id, follows the set's iteration
                    // order. A missing isCoupons flag defaults to false, so that result fills the
                    // voucher list.
                    HashSet<CouponsBean> setLists = (HashSet<CouponsBean>) data.getSerializableExtra("couponList");
                    boolean booleanExtra = data.getBooleanExtra("isCoupons", false);
                    ArrayList<CouponsBean> lists = new ArrayList<CouponsBean>();
                    Iterator<CouponsBean> iterator = setLists.iterator();
                    while (iterator.hasNext()) {
                        CouponsBean cpb = iterator.next();
                        lists.add(cpb);
                    }
                    addYouhuiQuan(lists, booleanExtra);
                    // Order matters here: addYouhuiQuan puts the picks into the adapters,
                    // getZheKouMoney reads them, and refreshMoney draws the new shijiNeedMoney.
                    getZheKouMoney();
                    refreshMoney();
                }
                break;
        }
    }

    /**
     * 确认并购买
     */
    private void confirmOrder() {
        // 判断是否具备购买条件
        if (!SPManager.getInstance(mContext).getAudittype().equals("2")) {
            // Ordering requires an audit type of "2". Any other value stops here with a toast.
            ToastUtil.showLongText("不具备购买条件");
            return;
        }
        // address_id is null until addAddress has found a complete saved address.
        if (address_id == null) {
            ToastUtil.showLongText("没添加收货地址!");
            return;
        }
        String postscript = beizhu_edit.getText().toString();
        // Builds one entry per cart line, with the price and activity id that the server should
        // apply.
        ArrayList<BalanceJson> balanceLists = getBalanceLists();
        final String user_id = SPManager.getInstance(mContext).getUserID();
        // couponId and voucher_id are sent as they are: null if no picker has returned yet, or ""
        // if the selection was cleared.
        OKHttpUtils.balance(user_id, postscript, address_id, couponId, voucher_id, pay_id, balanceLists, new MyResultCallback<JsonComfirmBean<ComfirmBean>>(mContext, "提交中...") {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onResponse(JsonComfirmBean<ComfirmBean> response) {
                super.onResponse(response);
                // A null parsed response only shows "数据异常". Nothing else changes and the cart is
                // kept.
                if (response == null) {
                    ToastUtil.showLongText("数据异常");
                } else {
                    // On success the cart is cleared before any payment starts, so it is already
                    // empty if the payment later fails. The retry dialog reuses the same order id.
                    if (response.getSuccess() == 1) {
                        // 清空购物车
                        SP_ShoppingManager.getInstance(mContext).clearGouwuChe();
                        ComfirmBean data = response.getData();
                        // Stores the new order id in the static field that onResume passes to the
                        // failure dialog.
                        mOrder_id = response.getData().getOrder_id();

                        // When nothing remains to pay, no payment provider is called and the
                        // success dialog opens directly.
                        if (shijiNeedMoney == 0) {
                            showDialog(data.getOrder_id(), true);
                        } else {
                            switch (type) {
                                case WEIXIN:
                                    // 添加微信支付标识，供onResume()判断
                                    isWeiXinPayOndown = true;
                                    pay_weixin.setType_pay(1);
                                    pay_weixin.buyWeixin(mContext, data.getOrder_id());
                                    break;
                                case ZHIFUBAO:
                                    pay_alipay.buyAlipay(data.getOrder_id(), mContext);
                                    break;
                                case POS:
                                    // 显示dialog
                                    showDialog(data.getOrder_id(), true);
                                    break;
                            }
                        }
                    } else {
                        // Shows only the first error whose content is non-empty, or "下单失败" if none
                        // has text. An empty error list shows no message.
                        ArrayList<ErrorBean> error = response.getError();
                        if (error.size() != 0) {
                            boolean isShow = false;
                            for (ErrorBean eb : error) {
                                if (eb.getContent() != null && !eb.getContent().equals("")) {
                                    ToastUtil.showLongText(eb.getContent());
                                    isShow = true;
                                    break;
                                }
                            }
                            if (!isShow) {
                                ToastUtil.showLongText("下单失败");
                            }

                        }

                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }
        });

    }

    /**
     * 获取需要发送的数据
     */
    private ArrayList<BalanceJson> getBalanceLists() {
        // For each cart line it sends the goods id, the count, a price and an activity id. A flash
        // sale (type "2") uses the activity price while the current time in milliseconds has not
        // passed end_time. Every other case sends all_price, and both branches of the type "1"
        // check send the same price.
        ShoppingInfoBean shoppingInfo = SP_ShoppingManager.getInstance(mContext).getShoppingInfo();
        ArrayList<GoodsBean> shoppingLists = shoppingInfo.getShoppingLists();
        ArrayList<BalanceJson> lists = new ArrayList<BalanceJson>();
        for (GoodsBean gb : shoppingLists) {
            BalanceJson ba = new BalanceJson();
            ba.setId(gb.getGoods_id());
            ba.setCount("" + gb.getShoppingCount());
            //获取活动活动数据
            ActivityGoodsBean activity_goods1 = gb.getActivity_goods();
            if (activity_goods1 != null) {
                if (gb.getActivity_goods().getType().equals("1")) {
                    //如果是满赠活动,价格取商品本身的价格
                    if (gb.getShoppingCount() >= Integer.parseInt(gb.getActivity_goods().getReceiving_num())) {
                        ba.setPrice(gb.getAll_price());
                    } else {
                        ba.setPrice(gb.getAll_price());
                    }
                } else if (gb.getActivity_goods().getType().equals("2")) {
                    // end_time is parsed as epoch milliseconds and compared with
                    // System.currentTimeMillis. A non-numeric value throws NumberFormatException.
                    Long endTime = Long.parseLong(gb.getActivity_goods().getEnd_time());
                    if (System.currentTimeMillis() > endTime) {
                        ba.setPrice(gb.getAll_price());
                    } else {
                        ba.setPrice(activity_goods1.getActivity_price());
                    }
                } else {
                    ba.setPrice(gb.getAll_price());
                }
            } else {
                ba.setPrice(gb.getAll_price());
            }

            //有活动时,购物车的数量不小于领取数量才设置活动id
            ActivityGoodsBean activity_goods = gb.getActivity_goods();
            if (activity_goods != null) {
                // Any activity type sends its activity id only when the cart count reaches
                // receiving_num, otherwise "0". With receiving_num 3 and a count of 2, the line is
                // sent with id "0".
                if (gb.getShoppingCount() >= Integer.parseInt(activity_goods.getReceiving_num())) {
                    ba.setActivityId(activity_goods.getActivity_id());
                } else {
                    ba.setActivityId("0");
                }
            } else {
                ba.setActivityId("0");
            }
            lists.add(ba);
        }
        return lists;
    }

    /**
     * Lists the cart lines with their name, count and shown price, plus a gift row for buy-and-get
     * offers. It reads the cart once, in its constructor, so later cart changes are not shown.
     */
    class DetialAdapter extends BaseAdapter {
        private ArrayList<GoodsBean> lists;

        /**
         * A null shopping info gives an empty list instead of failing.
         */
        public DetialAdapter() {
            ShoppingInfoBean shoppingInfo = SP_ShoppingManager.getInstance(mContext).getShoppingInfo();
            if (shoppingInfo == null) {
                lists = new ArrayList<GoodsBean>();
            } else {
                lists = shoppingInfo.getShoppingLists();
            }
        }

        @Override
        public int getCount() {
            return this.lists.size();
        }

        @Override
        public GoodsBean getItem(int position) {
            return this.lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetialViewHolder vh;
            if (convertView == null) {
                // Rows are inflated once and their views are kept in a DetialViewHolder tag for
                // reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shoppingdetial_layout, null);
                vh = new DetialViewHolder();
                vh.name_text = (TextView) convertView.findViewById(R.id.item_shoppingdetial_name);
                vh.num_text = (TextView) convertView.findViewById(R.id.item_shoppingdetial_num);
                vh.money_text = (TextView) convertView.findViewById(R.id.item_shoppingdetial_price);
                vh.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_shoppingdetial_layout);
                convertView.setTag(vh);
            } else {
                vh = (DetialViewHolder) convertView.getTag();
            }
            GoodsBean goodsBean = lists.get(position);
            String goods_name = goodsBean.getGoods_name();
            int shoppingCount = goodsBean.getShoppingCount();
            // Clears gift views left over from a recycled row before deciding whether this row
            // shows any.
            vh.linearLayout.removeAllViews();
            vh.linearLayout.setVisibility(View.GONE);
            //有活动
            if (goodsBean.getActivity_goods() != null) {
                //满赠活动
                if (goodsBean.getActivity_goods().getType().equals("1")) {
                    //当购物车中的商品数量不小于领取数量
                    if (goodsBean.getShoppingCount() >= Integer.parseInt(goodsBean.getActivity_goods().getReceiving_num())) {
                        //有赠品时,线性布局可见
                        vh.linearLayout.setVisibility(View.VISIBLE);
                        // Gifts appear only for type "1" lines whose cart count reaches
                        // receiving_num. The price shown is all_price in both branches.
                        GiftsBean gifts_list = goodsBean.getActivity_goods().getGifts_list();
                        vh.money_text.setText("¥" + goodsBean.getAll_price());
                        //设置赠品
                        if (gifts_list != null) {
                            // The gift quantity comes from getZengsongView, so a count of 7 with a
                            // receiving number of 3 shows twice free_num.
                            vh.linearLayout.addView(getZengsongView(goodsBean.getShoppingCount(),
                                    Integer.parseInt(goodsBean.getActivity_goods().getReceiving_num()),
                                    goodsBean.getActivity_goods(),
                                    gifts_list));
                        }
                    } else {
                        vh.money_text.setText("¥" + goodsBean.getAll_price());
                    }
                    //限时抢购
                } else if (goodsBean.getActivity_goods().getType().equals("2")) {
                    // Uses the same end_time rule as getBalanceLists: the activity price is shown
                    // while the current time is at or before end_time, and all_price after that.
                    Long endTime = Long.parseLong(goodsBean.getActivity_goods().getEnd_time());
                    //当前时间小于等于限时抢购结束时间，显示活动价格
                    if (System.currentTimeMillis() <= endTime) {
                        vh.money_text.setText("¥" + goodsBean.getActivity_goods().getActivity_price());
                        //当前时间大于限时抢购结束时间，显示原价
                    } else {
                        vh.money_text.setText("¥" + goodsBean.getAll_price());
                    }
                } else {
                    // Activity types other than "1" and "2" show the activity price in this list.
                    vh.money_text.setText("¥" + goodsBean.getActivity_goods().getActivity_price());
                }
            } else {
                vh.money_text.setText("¥" + goodsBean.getAll_price());
            }

            vh.name_text.setText(goods_name);
            vh.num_text.setText("×" + shoppingCount);
            return convertView;
        }

        class DetialViewHolder {
            TextView name_text, money_text, num_text;
            LinearLayout linearLayout;
        }
    }

    /**
     * A single LoadingDialog is created on first use and reused. It is made non-cancelable so the
     * user cannot dismiss it while payment is being confirmed.
     */
    private void showDialog() {
        if (loadingdialog == null) {
            loadingdialog = new LoadingDialog(mContext, R.style.loadingDialog);
            loadingdialog.setHintText("支付确认中...");
        }
        loadingdialog.setCancelable(false);
        loadingdialog.show();
    }

    // 显示dialog
    private void showDialog(final String order_id, final boolean isPaySuccess) {
        // A single result dialog is reused. Its texts and button listeners are set again on every
        // call, so the latest order_id and outcome apply.
        if (dialog == null) {
            dialog = new XS_BaseDialog(mContext, R.style.loadingDialog);
            dialog.setCancelable(false);
        }
        if (isPaySuccess == false) {
            dialog.getTitle_text().setText("支付失败");
            dialog.getLeftBtn().setText("继续支付");
        } else {
            dialog.getTitle_text().setText("恭喜您购买成功!");
            dialog.getLeftBtn().setText("继续逛逛");
        }
        dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The left button acts on the current payment type. For WeChat and Alipay, a
                // success goes to the first page and a failure retries the same order. For POS it
                // always goes to the first page.
                switch (type) {
                    case WEIXIN:
                        if (isPaySuccess) {
                            Intent intent = new Intent(mContext, XS_FirstPageActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Retries payment for the same order id without creating a new order.
                            pay_weixin.buyWeixin(mContext, order_id);
                        }
                        break;
                    case ZHIFUBAO:
                        if (isPaySuccess) {
                            Intent intent = new Intent(mContext, XS_FirstPageActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            pay_alipay.buyAlipay(order_id, mContext);
                        }
                        break;
                    case POS:
                        Intent intent = new Intent(mContext, XS_FirstPageActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });

        // The right button always opens the order details, whatever the outcome.
        dialog.getRightBtn().setText("查看订单");
        dialog.getRightBtn().setTextColor(getResources().getColor(R.color.c_title));
        dialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is passed under "orderId" together with isCorm true, and this
                // screen is then closed.
                Intent intent = new Intent(mContext, XS_OrderDetailsActivity.class);
                intent.putExtra("orderId", order_id);
                intent.putExtra("isCorm", true);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Called through the listener registered on the WXPay instance in initPay. Shows the failure
     * dialog, whose left button retries the same order.
     */
    @Override
    public void onWeiXinFail(String order_id) {
        // 微信支付失败的情况
        showDialog(order_id, false);
    }

    // 查看支付状况
    private void checkAlinPay(final String order_id) {
        // Re-entered from the handler every 2000 ms until the order is reported as paid or the
        // screen is destroyed.
        OKHttpUtils.buyAlipay(order_id, new MyResultCallback<JsonBean<AlipayJson>>(this, false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onResponse(JsonBean<AlipayJson> response) {
                super.onResponse(response);
                // Polling stops only when the response has success 0 and the error text equals the
                // already-paid message. In that case the success dialog opens and the loading
                // dialog is dismissed. Any other success 0 error, a non-zero success value, or a
                // network error schedules another check after 2000 ms.
                if (response.getSuccess() == 0) {
                    String s = response.getError();
                    if (s.equals("该订单已支付!")) {
                        showDialog(order_id, true);
                        if (loadingdialog != null) {
                            loadingdialog.dismiss();
                        }
                    } else {
                        // 继续查找
                        Message message = handler.obtainMessage();
                        message.obj = order_id;
                        handler.sendMessageDelayed(message, 2000);
                    }
                } else {
                    // 继续查找
                    Message message = handler.obtainMessage();
                    message.obj = order_id;
                    handler.sendMessageDelayed(message, 2000);
                }

            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                // 继续查找
                Message message = handler.obtainMessage();
                message.obj = order_id;
                handler.sendMessageDelayed(message, 2000);
            }
        });

    }

    /**
     * Left empty, so a WeChat success reported through this listener changes nothing on this
     * screen.
     */
    @Override
    public void onWeiXinSuccess() {
        // 微信支付成功时不处理
    }
}
