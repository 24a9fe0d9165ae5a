/*
 * Shows the signed-in user's orders as swipeable tabbed pages, with one MyAdapter page per order
 * status code. The user type picks the set of tabs. Each adapter loads its own orders from the
 * server with OKHttpUtils.getGoodsList, fills its list and shows an empty-list footer when nothing
 * comes back. Each row has two buttons. setButtonTextAndAction gives them an order bean and an
 * action code as view tags. precossButton reads those tags back and sends the click to a server
 * call, a payment or the details screen. initPay must have run before any payment click, because
 * the row clicks hand the activity's pay_alipay and pay_weixin fields to precossButton.
 */
package com.quaravik.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.OrderBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.payUtil.alipay.ZhifubaoPay;
import com.quaravik.app.payUtil.weixinpay.WXPay;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.VPagerIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class XS_MyOrdersActivity extends XingShui_BaseActivity {

    /**
     * Holds one page per MyAdapter. It is also passed to precossButton so that the indicator is
     * notified after a server action finishes.
     */
    private VPagerIndicator mVPagerIndicator;

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("全部订单");
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.ys_xs__myvp;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        PushAgent.getInstance(this).onAppStart();
        mVPagerIndicator = (VPagerIndicator) findViewById(R.id.vPager);
        // Starts as an empty array, so a user type other than 1 or 2 gives the indicator zero
        // pages rather than a null array.
        MyAdapter[] myAdapters = new MyAdapter[0];
        // The second MyAdapter argument is the status code sent to the server. Type 1 gets a tab
        // for status 1 (pending payment), while type 2 has no such tab and gets a status 5 tab
        // instead.
        switch (SPManager.getInstance(this).getUserType()) {
            case 1:
                myAdapters = new MyAdapter[]{
                        new MyAdapter("全部", 0),
                        new MyAdapter("待付款", 1),
                        new MyAdapter("待发货", 2),
                        new MyAdapter("待收货", 3),
                        new MyAdapter("已收货", 4)
                };
                break;
            case 2:
                myAdapters = new MyAdapter[]{
                        new MyAdapter("全部", 0),
                        new MyAdapter("待发货", 2),
                        new MyAdapter("待收货", 3),
                        new MyAdapter("已收货", 4),
                        new MyAdapter("已取消", 5),
                };
                break;
        }
        mVPagerIndicator.setAdapters(myAdapters);
        // The extra is a page position, not a status code, and -1 means it was not supplied. For
        // example, index 1 opens the status 1 tab for a type 1 user but the status 2 tab for a
        // type 2 user.
        int index = getIntent().getIntExtra("index", -1);
        if (index != -1) mVPagerIndicator.setCurrentItem(index);
        // The payment objects are created here, before any row button can be clicked and reach
        // payOrder.
        initPay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the visible page each time the activity returns to the foreground, so order
        // changes made while it was hidden are fetched again.
        mVPagerIndicator.getCurrentItemListAdapter().onRefresh();
    }

    private ZhifubaoPay pay_alipay;
    private WXPay pay_weixin;

    /**
     * The WeChat payer comes from a shared getInstance bound to this activity, and its failure
     * callback shows a long toast while success does nothing. The Alipay payer is a fresh instance
     * whose listener is attached per payment in payOrder.
     */
    private void initPay() {
        pay_weixin = WXPay.getInstance(this);
        pay_weixin.setOnPayWeiXinListener(new WXPay.OnPayWeiXinListener() {
            @Override
            public void onWeiXinSuccess() {
            }

            @Override
            public void onWeiXinFail(String order_id) {
                ToastUtil.showLongText("服务器异常!");
            }
        });
        pay_alipay = new ZhifubaoPay();
    }

    /**
     * One page of orders filtered by status. Each successful refresh replaces data wholesale. The
     * adapter also handles clicks on every row's thumbnail strip and on both of its buttons.
     */
    class MyAdapter extends VPagerIndicator.MyListViewAdapter implements View.OnClickListener {

        ArrayList<OrderBean> data = new ArrayList<>();

        String title;
        int status;

        public MyAdapter(String title, int status) {
            super(XS_MyOrdersActivity.this);
            this.title = title;
            this.status = status;
        }

        @Override
        public String getPageTitle() {
            return title;
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            return count;
        }

        @Override
        public ArrayList getData() {
            return data;
        }

        @Override
        public void onRefresh(final SwipeRefreshLayout sw) {
            // The status goes to the server as text, so status 3 is sent as "3". sw may be null,
            // and each response path stops the spinner only when sw is given.
            String userID = SPManager.getInstance(XS_MyOrdersActivity.this).getUserID();
            OKHttpUtils.getGoodsList(userID, status + "", new MyResultCallback<BaseBean<ArrayList<OrderBean>>>(XS_MyOrdersActivity.this, false) {
                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                    // A failed request only stops the spinner, so the previous data and footer
                    // stay as they were.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sw != null) sw.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onResponse(BaseBean<ArrayList<OrderBean>> response) {
                    super.onResponse(response);
                    // A non-1 result keeps the old data, but the UI block below still runs, so the
                    // footer visibility and the spinner are updated either way.
                    if (response.getSuccess() != 1) {
                        Log.e("TGA", "获取订单接口返回非1");
                        ToastUtil.showShortText(response.getError());
                    } else {
                        // Swaps in the new list. getView reads data by position, so the
                        // notifyDataSetChanged call below must follow before the list redraws.
                        data = response.getData();
                        ListView listView = getListView();
                        if (listView != null) {
                            // The hint row is added only once per ListView. Later refreshes find
                            // it again by R.id.footer, so repeated refreshes never stack duplicate
                            // footers.
                            if (listView.getFooterViewsCount() == 0) {
                                // Empty-list hint shown below the orders
                                footer = new TextView(XS_MyOrdersActivity.this);
                                footer.setId(R.id.footer);
                                footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                                footer.setText("您没有相关订单");
                                footer.setTextColor(getResources().getColor(R.color.black));
                                footer.setGravity(Gravity.CENTER);
                                listView.addFooterView(footer);
                            } else {
                                footer = (TextView) listView.findViewById(R.id.footer);
                            }
                        }
                    }
                    // runOnUiThread runs this block at once when called on the UI thread and
                    // otherwise posts it there, so view changes stay on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // footer is null when no ListView was found. With 0 orders the hint
                            // becomes VISIBLE, and with 3 orders it becomes GONE.
                            if (footer != null) footer.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
                            notifyDataSetChanged();
                            if (sw != null) sw.setRefreshing(false);
                        }
                    });

                }
            });
        }

        /**
         * Stays null until a successful response arrives while the page has a ListView.
         */
        private TextView footer;

        public TextView getFooter() {
            return footer;
        }


        /**
         * Caches the view lookups for one row so that a recycled row skips findViewById on every
         * bind.
         */
        class ViewHolder {
            TextView mOrderId;
            TextView mStatus;
            TextView mTotalQuantity;
            TextView mTotalPrice;

            View mImgs;
            ImageView mImg1, mImg2, mImg3, mImg4;
            View mMore;

            Button mPositive, mNegative;
        }

        /**
         * The cast is unchecked, with T inferred from the assignment target. If the view type does
         * not match, a ClassCastException is thrown at the assignment.
         */
        private <T> T get(View v, int viewId) {
            return (T) v.findViewById(viewId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Listeners are attached once, when a row is first inflated. The per-row order reaches
            // the adapter's onClick through the tags that are refreshed on every bind below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(XS_MyOrdersActivity.this, R.layout.item_order, null);
                holder.mOrderId = get(convertView, R.id.orderId);
                holder.mStatus = get(convertView, R.id.status);
                holder.mTotalQuantity = get(convertView, R.id.total_quantity);
                holder.mTotalPrice = get(convertView, R.id.total_price);
                holder.mImgs = get(convertView, R.id.imgs);
                holder.mImg1 = get(convertView, R.id.img1);
                holder.mImg2 = get(convertView, R.id.img2);
                holder.mImg3 = get(convertView, R.id.img3);
                holder.mImg4 = get(convertView, R.id.img4);
                holder.mPositive = get(convertView, R.id.positive);
                holder.mNegative = get(convertView, R.id.negative);
                holder.mMore = get(convertView, R.id.more);

                holder.mImgs.setOnClickListener(this);
                holder.mPositive.setOnClickListener(this);
                holder.mNegative.setOnClickListener(this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderBean bean = data.get(position);
            holder.mOrderId.setText("订单号 : " + bean.getOrder_number());
            holder.mStatus.setText(bean.getStatus());
            holder.mTotalQuantity.setText("共" + bean.getGoods_num() + "件商品");
            holder.mTotalPrice.setText(bean.getPay_money());

            ImageLoader imageLoader = ImageLoader.getInstance();
            // Recycled rows keep the visibility from their previous order, so all thumbnails and
            // the "more" marker are hidden before the fall-through switch re-shows them.
            holder.mMore.setVisibility(View.INVISIBLE);
            holder.mImg1.setVisibility(View.INVISIBLE);
            holder.mImg2.setVisibility(View.INVISIBLE);
            holder.mImg3.setVisibility(View.INVISIBLE);
            holder.mImg4.setVisibility(View.INVISIBLE);
            if (bean.getGoods_list() != null) {
                // Falls through so that up to four thumbnails are shown, plus "more" beyond four
                switch (bean.getGoods_list().size()) {
                    // With 6 goods, this shows "more" and then falls through to show all four
                    // images. With 2 goods, entry is at case 2, so only img2 and img1 are shown.
                    default:
                        holder.mMore.setVisibility(View.VISIBLE);
                    case 4:
                        holder.mImg4.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(bean.getGoods_list().get(3).getGoods_thumb(), holder.mImg4);
                    case 3:
                        holder.mImg3.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(bean.getGoods_list().get(2).getGoods_thumb(), holder.mImg3);
                    case 2:
                        holder.mImg2.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(bean.getGoods_list().get(1).getGoods_thumb(), holder.mImg2);
                    case 1:
                        holder.mImg1.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(bean.getGoods_list().get(0).getGoods_thumb(), holder.mImg1);
                    // An empty goods list leaves every thumbnail hidden.
                    case 0:
                        break;
                }
            }

            // Puts the bean and action tags on both buttons, which precossButton reads back when
            // one of them is clicked.
            setButtonTextAndAction(bean.getStatus_num(), bean, holder.mPositive, holder.mNegative);

            // The strip carries the bean as a plain tag, while the buttons use keyed tags. onClick
            // tells the two apart by view id.
            holder.mImgs.setTag(bean);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgs) {
                OrderBean bean = (OrderBean) v.getTag();
                openDetails(XS_MyOrdersActivity.this, bean);
            } else {
                // No finish callback is passed here. After a server call, precossButton notifies
                // mVPagerIndicator instead.
                precossButton(mVPagerIndicator, XS_MyOrdersActivity.this, v, null, pay_alipay, pay_weixin);
            }
        }
    }

    /**
     * Action codes stored under R.id.action by setButtonTextAndAction and dispatched by
     * precossButton. They only need to differ from one another.
     */
    public static final int CLOSE = 1;
    public static final int CANCE = 2;
    public static final int CLOSEDEAL = 3;
    public static final int RECEIVING = 4;
    public static final int PAY = 5;
    public static final int REMIND = 6;
    public static final int DETAILS = 7;

    /**
     * v must carry R.id.bean and R.id.action tags. A missing action tag throws a
     * NullPointerException when it is unboxed to int.
     */
    public static void precossButton(final VPagerIndicator vPagerIndicator, final Activity activity, View v, final Runnable onFinishRun, final ZhifubaoPay pay_alipay, final WXPay pay_weixin) {
        OrderBean bean = (OrderBean) v.getTag(R.id.bean);
        int action = (int) v.getTag(R.id.action);
        // One callback is shared by the server actions. It toasts the error text, or the server's
        // message on success, and then runs onFinishRun, if given, on the UI thread.
        MyResultCallback<BaseBean<String>> myResultCallback = new MyResultCallback<BaseBean<String>>(activity, false) {
            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                if (onFinishRun != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFinishRun.run();
                        }
                    });
            }

            @Override
            public void onResponse(BaseBean<String> response) {
                super.onResponse(response);
                if (response.getSuccess() != 1) {
                    ToastUtil.showShortText(response.getError());
                } else {
                    ToastUtil.showShortText(response.getData());
                }
                if (vPagerIndicator != null) vPagerIndicator.notifyDataSetChanged();
                if (onFinishRun != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFinishRun.run();
                        }
                    });
            }
        };
        String userID = SPManager.getInstance(activity).getUserID();
        switch (action) {
            case CLOSE:
                OKHttpUtils.goodsClose(bean.getId(), myResultCallback);
                break;
            case CANCE:
                OKHttpUtils.goodsCance(bean.getId(), myResultCallback);
                break;
            case CLOSEDEAL:
                OKHttpUtils.goodsCloseDeal(userID, bean.getId(), myResultCallback);
                break;
            case RECEIVING:
                OKHttpUtils.goodsReceiving(bean.getId(), myResultCallback);
                break;
            // Payment does not use myResultCallback. The listener reaches only the Alipay path, so
            // a WeChat result goes to whatever listener was set on pay_weixin.
            case PAY:
                payOrder(activity, bean, new ZhifubaoPay.OnPayListener() {
                    @Override
                    public void onSuccess(String order_id) {
                        if (onFinishRun != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFinishRun.run();
                                }
                            });
                    }

                    @Override
                    public void onFail(String order_id) {
                        if (onFinishRun != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFinishRun.run();
                                }
                            });
                    }

                    @Override
                    public void onPayLoadding(String order_id) {
                        if (onFinishRun != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFinishRun.run();
                                }
                            });
                    }
                }, pay_alipay, pay_weixin);
                break;
            case REMIND:
                OKHttpUtils.goodsRemindSend(bean.getId(), myResultCallback);
                break;
            // Opens the details screen directly, with no network request.
            case DETAILS:
                openDetails(activity, bean);
                break;

            // Unknown action codes are only logged, and no request is sent.
            default:
                Log.e("TGA", "<" + XS_MyOrdersActivity.class.getSimpleName() + ">未定义的ACTION");
                break;
        }
    }

    /**
     * The order travels to the details screen as the "order" extra. For this putExtra overload to
     * compile, OrderBean must be Parcelable or Serializable.
     */
    public static void openDetails(Activity activity, OrderBean bean) {
        Intent intent = new Intent(activity, XS_OrderDetailsActivity.class);
        intent.putExtra("order", bean);
        activity.startActivity(intent);
    }

    /**
     * A pay_id of "2" selects Alipay and "1" selects WeChat with pay type 2. Any other value does
     * nothing, so the listener and onFinishRun never fire. A null pay_id throws a
     * NullPointerException at equals.
     */
    public static void payOrder(Activity activity, OrderBean bean, ZhifubaoPay.OnPayListener listener, ZhifubaoPay pay_alipay, WXPay pay_weixin) {
        String pay_id = bean.getPay_id();
        if (pay_id.equals("2")) {
            pay_alipay.buyAlipay(bean.getId(), activity);
            pay_alipay.setOnPayListener(listener);
        } else if (pay_id.equals("1")) {
            pay_weixin.setType_pay(2);
            pay_weixin.buyWeixin(activity, bean.getId());
        }
    }

    /**
     * Both buttons are made visible and retagged first because rows are recycled. The switch
     * branches on the bean's status number, and a status outside 1–6 keeps the text and action the
     * buttons had from their previous order.
     */
    public static void setButtonTextAndAction(int status_num, OrderBean bean, Button positive, Button negative) {
        positive.setVisibility(View.VISIBLE);
        negative.setVisibility(View.VISIBLE);
        positive.setTag(R.id.bean, bean);
        negative.setTag(R.id.bean, bean);
        switch (bean.getStatus_num()) {
            case 1:
                // 待付款
                negative.setText("关闭交易");
                negative.setTag(R.id.action, CLOSE);
                positive.setText("立即支付");
                positive.setTag(R.id.action, PAY);
                break;
            case 2:
                // 待发货
                negative.setText("取消订单");
                negative.setTag(R.id.action, CANCE);
                positive.setText("提醒发货");
                positive.setTag(R.id.action, REMIND);
                break;
            case 3:
                // 待收货
                negative.setText("取消订单");
                negative.setTag(R.id.action, CANCE);
                positive.setText("立即签收");
                positive.setTag(R.id.action, RECEIVING);
                break;
            case 4:
                // 已收货
                negative.setText("删除订单");
                negative.setTag(R.id.action, CLOSEDEAL);
                positive.setVisibility(View.GONE);
                break;
            // Status 5 gets the same single delete button as status 4, sent as CLOSEDEAL.
            case 5:
                negative.setText("删除订单");
                negative.setTag(R.id.action, CLOSEDEAL);
                positive.setVisibility(View.GONE);
                break;
            // Status 6 hides the negative button and offers only the details screen.
            case 6:
                negative.setVisibility(View.GONE);
                positive.setText("查看详情");
                positive.setTag(R.id.action, DETAILS);
                break;

            default:
                break;
        }
    }
}
