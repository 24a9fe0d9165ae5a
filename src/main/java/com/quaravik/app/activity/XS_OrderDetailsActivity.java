/*
 * Shows the details of one order and lets the user act on it. The launching intent supplies either
 * a serialized order or an order id. refresh() asks the server for the order; on success it
 * replaces the shared bean and runs initData() on the UI thread, which fills every view, builds
 * the coupon and voucher rows, works out the discount and shows only the first goods row.
 * onClick() expands or collapses the rest of the goods list, and hands the two action buttons to
 * XS_MyOrdersActivity.precossButton, passing refresh() so the screen reloads after an action. The
 * payment helpers are created before any load because those button clicks pass them on.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.ActivityGoodsBean;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.CouponsBean;
import com.quaravik.app.bean.GiftsBean;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.OrderBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.payUtil.alipay.ZhifubaoPay;
import com.quaravik.app.payUtil.weixinpay.WXPay;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.util.UnitUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class XS_OrderDetailsActivity extends XingShui_BaseActivity implements View.OnClickListener {

    /**
     * The order being shown. It starts as the order from the intent and is replaced on each
     * successful refresh; initData and the goods list toggle both read it.
     */
    private OrderBean bean;
    /**
     * Read from the intent. When true and the status number is 2, the positive button reads "已付款"
     * and taps on it do nothing.
     */
    private boolean isCorm;
    /**
     * Order id used for the detail request. It comes from the intent, or from the bean's own id
     * when a whole order was passed.
     */
    private String orderIdStr;
    private ZhifubaoPay pay_alipay;
    private WXPay pay_weixin;
    private Button positive;
    private Button negative;

    /**
     * Tapping this row toggles the goods list between showing only the first item and showing
     * every item.
     */
    private View openList;
    private TextView order_count;
    /**
     * Holds one row when collapsed and every row when expanded; onClick uses its child count to
     * tell the two states apart.
     */
    private LinearLayout goodsList;

    private TextView order_status;

    private TextView time;
    private TextView seller_tel;
    private TextView seller_address;
    private TextView postscript;
    private TextView userName;
    private TextView phoneNumber;

    private TextView address;
    private TextView orderId;
    private TextView total;

    /**
     * Intent extra key for the order id, read in onCreateData.
     */
    public static final String INPUT_PARAMETER_NAME = "orderId";

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("订单详情");
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Both payment helpers are only handed to precossButton. On a WeChat success nothing happens
     * here, and a WeChat failure shows a fixed server-error toast rather than the message it
     * receives.
     */
    private void initPay() {
        pay_weixin = WXPay.getInstance(this);
        pay_weixin.setOnPayWeiXinListener(new WXPay.OnPayWeiXinListener() {

            @Override
            public void onWeiXinSuccess() {
            }

            @Override
            public void onWeiXinFail(String message) {
                ToastUtil.showLongText("服务器异常!");
            }
        });

        pay_alipay = new ZhifubaoPay();
    }

    @Override
    public int getBaseLayout() {
        return R.layout.ys_xs_order_details_base;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        bean = (OrderBean) getIntent().getSerializableExtra("order");
        this.isCorm = getIntent().getBooleanExtra("isCorm", false);
        orderIdStr = getIntent().getStringExtra(INPUT_PARAMETER_NAME);

        PushAgent.getInstance(this).onAppStart();
        // At least one of the order or its id is needed; with neither, the screen shows a toast
        // and closes before any view is bound.
        if (bean == null && TextUtils.isEmpty(orderIdStr)) {
            ToastUtil.showShortText("参数异常");
            finish();
        } else {
            initPay();
            // With a passed order, initData draws it at once. The refresh started just before it
            // redraws the screen when the server's copy arrives.
            if (bean != null) {
                orderIdStr = bean.getId();
                refresh();
                initData();
            } else {
                // With only an id, the screen stays unbound until the refresh response arrives.
                refresh();
            }
        }
    }

    /**
     * A network error closes the screen. A response whose success flag is not 1 shows the server's
     * error text and also closes it. Otherwise the server's order replaces bean and the screen is
     * rebuilt.
     */
    private void refresh() {
        //刷新数据
        OKHttpUtils.getOrderDetails(orderIdStr, new MyResultCallback<BaseBean<OrderBean>>(this, "加载中") {
            @Override
            public void onError(Request request, Exception e) {
                finish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onResponse(BaseBean<OrderBean> response) {
                super.onResponse(response);
                if (response.getSuccess() != 1) {
                    ToastUtil.showShortText(response.getError());
                    finish();
                } else {
                    bean = response.getData();
                    // initData touches views, so it is posted to the UI thread instead of running
                    // inside the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                }
            }
        });
    }

    /**
     * Can run several times, once per refresh, so every container is cleared before rows are
     * added. It closes the screen if the order or its id is missing. A null goods list becomes an
     * empty one so the size() calls below are valid.
     */
    public void initData() {
        if (bean == null || TextUtils.isEmpty(bean.getId())) {
            finish();
            return;
        }
        if (bean.getGoods_list() == null) {
            bean.setGoods_list(new ArrayList<GoodsBean>());
        }
        userName = get(R.id.userName);
        phoneNumber = get(R.id.phoneNumber);
        address = get(R.id.address);
        orderId = get(R.id.orderId);
        total = get(R.id.total);
        order_count = get(R.id.order_count);
        goodsList = get(R.id.goodsList);
        openList = get(R.id.openList);
        openList.setOnClickListener(this);
        order_status = get(R.id.order_status);
        time = get(R.id.time);
        seller_tel = get(R.id.seller_tel);
        seller_address = get(R.id.seller_address);
        postscript = get(R.id.postscript);

        negative = get(R.id.negative);
        positive = get(R.id.positive);


        negative.setOnClickListener(this);
        positive.setOnClickListener(this);

        setText(userName, bean.getConsignee());
        setText(phoneNumber, bean.getTel());
        setText(address, bean.getOrder_address());
        setText(orderId, "订单号 : " + bean.getOrder_number());
        setText(total, bean.getPay_money());
        // Uses the full goods count, so three goods give "点击展开全部3件商品".
        setText(order_count, "点击展开全部" + bean.getGoods_list().size() + "件商品");

        setText(order_status, bean.getStatus());

        // add_time is taken as seconds: appending "000" multiplies it by 1000 to get milliseconds,
        // so "1500000000" becomes 1500000000000 before it is formatted as yyyy.MM.dd in the device
        // time zone. If the value does not parse, for example a null turned into "null000", the
        // error is logged and the time view keeps its old text.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            String startTimeS = bean.getAdd_time() + "000";
            long startTimeL = Long.parseLong(startTimeS);
            Date startTimeD = new Date(startTimeL);
            startTimeS = formatter.format(startTimeD);
            setText(time, startTimeS);

        } catch (Exception e) {
            Log.e("TGA", "时间解析异常");
            e.printStackTrace();
        }

        setText(seller_tel, bean.getSeller_tel());
        setText(seller_address, bean.getSeller_address());
        setText(postscript, bean.getPostscript());


        ArrayList<CouponsBean> coupons;

        CouponsBean voucher;

//优惠券
        coupons = bean.getCoupons();

//代金券
        voucher = bean.getVoucher();

//[优惠券]和[代金券]  start

        //优惠券  start
        LinearLayout youhuiquan = (LinearLayout) get(R.id.youhuiquan);
        // Both containers are emptied first so that a repeated initData does not stack duplicate
        // coupon or voucher rows.
        LinearLayout daijinquan = (LinearLayout) get(R.id.daijinquan);

        View text1 = get(R.id.youhuiquan_text);
        View text2 = get(R.id.daijinquan_text);

        youhuiquan.removeAllViews();
        daijinquan.removeAllViews();

        CouponsBean couponsBean;
        View view;

        //判断有没有可用的优惠券
        if (coupons != null && coupons.size() > 0) {

            youhuiquan.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);

            // Each coupon row puts the coupon name on the first line and the goods name, type_num
            // and type_name on the second.
            for (int i = 0; i < coupons.size(); i++) {
                couponsBean = coupons.get(i);
                view = View.inflate(this, R.layout.item_youhuiquan, null);
                ((TextView) view.findViewById(R.id.ys_xs_gooddetail_zhekou_textView)).setText(couponsBean.getName());
                ((TextView) view.findViewById(R.id.ys_xs_gooddetail_zhekoucontent_text)).setText(couponsBean.getGoods_name() + "  " + couponsBean.getType_num() + couponsBean.getType_name());

                youhuiquan.addView(view);
            }
        } else {
            youhuiquan.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);

        }

        //代金券有没有
        if (voucher != null) {

            daijinquan.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);


            // The voucher reuses the coupon row layout with the lines swapped: amount and type
            // first, name second.
            couponsBean = voucher;
            view = View.inflate(this, R.layout.item_youhuiquan, null);
            ((TextView) view.findViewById(R.id.ys_xs_gooddetail_zhekou_textView)).setText(couponsBean.getType_num() + couponsBean.getType_name());
            ((TextView) view.findViewById(R.id.ys_xs_gooddetail_zhekoucontent_text)).setText(couponsBean.getName());
            daijinquan.addView(view);
        } else {
            daijinquan.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
        }


        //分割线的处理
        if (((coupons == null) || (coupons != null && coupons.size() == 0)) && voucher == null) {
            get(R.id.gelidai).setVisibility(View.GONE);

        } else {
            get(R.id.gelidai).setVisibility(View.VISIBLE);
        }



        //解析数字 start

        String jine = bean.getGoods_amount();

        // The discount is goods_amount minus pay_money: 100 and 85.5 give 14.5, which is shown
        // formatted with the pattern "0.00". A zero or negative result hides the line. If either
        // amount is empty, the jianmian view is left untouched.
        if (!TextUtils.isEmpty(jine)) {

            double jined = Double.parseDouble(jine);

            String zhifu = bean.getPay_money();

            if (!TextUtils.isEmpty(zhifu)) {

                double zhifud = Double.parseDouble(zhifu);

                double youhui = jined - zhifud;

                TextView jianmian = get(R.id.jianmian);

                if (youhui > 0) {


                    jianmian.setVisibility(View.VISIBLE);

                    jianmian.setText("合计减免:￥" + UnitUtil.getFormat("0.00", youhui));
                } else {

                    jianmian.setVisibility(View.GONE);
                }
            }
        }


//解析数字 end


//[优惠券]和[代金券]  end




        goodsList.removeAllViews();
        // Collapsed state: only the first goods row is shown. With one item or none there is
        // nothing to expand, so the toggle row is hidden.
        if (bean.getGoods_list().size() > 0) {
            addOrderView(bean.getGoods_list().get(0));
        }
        if (bean.getGoods_list().size() <= 1) {
            openList.setVisibility(View.GONE);
        }

        // Status number 6 hides both buttons. Any other status gets its labels and actions from
        // setButtonTextAndAction. The isCorm label override must come after that call or it would
        // be overwritten.
        if (bean.getStatus_num() == 6) {
            positive.setVisibility(View.GONE);
            negative.setVisibility(View.GONE);
        } else {
            XS_MyOrdersActivity.setButtonTextAndAction(bean.getStatus_num(), bean, positive, negative);
            if (isCorm && bean.getStatus_num() == 2) {
                positive.setText("已付款");
            }
        }
    }


    /**
     * Unchecked cast to the caller's variable type; a mismatch fails with ClassCastException at
     * the assignment, not here.
     */
    public <T extends View> T get(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T get(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void setText(TextView textView, String string) {
        textView.setText(string);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // The clicked view tells precossButton which button was pressed. refresh is passed as
            // the callback so the order reloads after the action.
            case R.id.negative:
                // Negative
                XS_MyOrdersActivity.precossButton(null, this, arg0, new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, pay_alipay, pay_weixin);
                break;
            case R.id.positive:
                // Positive
                if (isCorm && positive.getText().toString().equals("已付款")) {

                } else {
                    XS_MyOrdersActivity.precossButton(null, this, arg0, new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    }, pay_alipay, pay_weixin);
                }
                break;
            // More than one child means expanded, so the list is cleared and only the first row is
            // re-added. Otherwise rows 1 to n-1 are appended after the first. With three goods,
            // expanding gives 3 children, and the next tap sees 3 > 1 and collapses.
            case R.id.openList:
                if (goodsList.getChildCount() > 1) {
                    setText(order_count, "点击展开全部" + bean.getGoods_list().size() + "件商品");
                    goodsList.removeAllViews();
                    addOrderView(bean.getGoods_list().get(0));
                } else {
                    setText(order_count, "点击收起商品");
                    for (int i = 1; i < bean.getGoods_list().size(); i++) {
                        addOrderView(bean.getGoods_list().get(i));
                    }
                }
                break;
        }
    }

    /**
     * Opens goods details for the GoodsBean stored as the row's tag, with buying turned off.
     */
    View.OnClickListener onGoodsItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            GoodsBean bean = (GoodsBean) arg0.getTag();
            Intent intent = new Intent(XS_OrderDetailsActivity.this, XS_GoodsDetailsActivity.class);
            intent.putExtra("goodsbean", bean);
            intent.putExtra("isShowBuy", false);
            startActivity(intent);
        }
    };

    /**
     * Inflates one goods row, fills it and appends it to goodsList. The activity section appears
     * only when the item has activity goods, and its gift line is filled only when a gift entry
     * exists.
     */
    public void addOrderView(GoodsBean goodsBean) {
        View view = View.inflate(this, R.layout.item_orderdetails_goods, null);
        TextView name = get(view, R.id.name);
        TextView count = get(view, R.id.count);
        TextView old_price = get(view, R.id.old_price);
        LinearLayout activitys = get(view, R.id.activity);
        ActivityGoodsBean activityGoodsBean = goodsBean.getActivity_goods();
        if (activityGoodsBean != null) {
            TextView activityText = get(activitys, R.id.ys_xs_gooddetail_zhekou_textView);
            //is activity goods
            activityText.setText(activityGoodsBean.getName());
            GiftsBean list = activityGoodsBean.getGifts_list();
            if (list != null) {
                TextView ys_xs_gooddetail_zhekoucontent_text = get(activitys, R.id.ys_xs_gooddetail_zhekoucontent_text);
                ys_xs_gooddetail_zhekoucontent_text.setText(list.getGoods_name()
                        + " × " + list.getGifts_num());
            }
        } else {
            activitys.setVisibility(View.GONE);
        }
        // setFlags replaces all paint flags, including anti-aliasing, which is why anti-aliasing
        // is turned back on right after.
        old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        old_price.getPaint().setAntiAlias(true);//抗锯齿
        TextView price = get(view, R.id.price);
        ImageView icon = get(view, R.id.icon);
        // Read back by onGoodsItemClickListener to know which goods to open.
        view.setTag(goodsBean);
        view.setOnClickListener(onGoodsItemClickListener);
        ImageLoader.getInstance().displayImage(goodsBean.getGoods_thumb(), icon);
        name.setText(goodsBean.getGoods_name());
        count.setText("X" + goodsBean.getGoods_number());
        old_price.setText("￥" + goodsBean.getCity_price());
        price.setText("￥" + goodsBean.getAll_price());
        goodsList.addView(view);
        goodsList.invalidate();
    }
}
