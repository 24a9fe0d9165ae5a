/*
 * Shows the user's orders as five swipeable tabs, each backed by a MyAdapter that pages order
 * lists from the server, filtered by a status number from 0 to 4. Data loads when the activity
 * resumes, when a swipe settles on a tab, and when a new intent arrives. Static flags in
 * Constants, shared with other screens, decide whether a load restarts at the first page through
 * onRefresh or goes through request. Each row renders an OrderBean with up to four thumbnails and
 * three action buttons whose tags carry the order's identifiers. A button's successful server
 * action reloads the current tab, and tapping a row opens OrderDetailsActivity.
 */
package com.quaravik.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.OrderBaseActivity;
import com.quaravik.app.bean.newV.OrderBean;
import com.quaravik.app.bean.newV.OrderGoodsBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.VPagerIndicator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部订单
 */
public class MyOrdersActivity extends OrderBaseActivity {
    /**
     * Pager-with-tabs widget that owns the five adapters; every load and refresh below goes
     * through its current-item adapter.
     */
    private VPagerIndicator mVPagerIndicator;

    @Override
    public int getBaseLayout() {
        return R.layout.act_orders;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        mVPagerIndicator = (VPagerIndicator) findViewById(R.id.mVPagerIndicator);

        setTitle("全部订单");
        // clickListener is a field initializer, so it is already assigned when onCreateData runs
        // and the back button gets a non-null listener.
        addBackListener(clickListener);

        // Array order matters: the second argument is the status sent to the server and also
        // equals the tab position, so an "index" extra of 1 selects the unpaid tab.
        MyAdapter[] adapters = new MyAdapter[]{
                new MyAdapter("我的订单", 0),
                new MyAdapter("待付款", 1),
                new MyAdapter("待发货", 2),
                new MyAdapter("待收货", 3),
                new MyAdapter("已收货", 4)
        };

        mVPagerIndicator.setAdapters(adapters);
        // -1 is the default when the extra is absent; in that case the indicator keeps the page it
        // starts on.
        int index = getIntent().getIntExtra("index", -1);
        if (index != -1)
            mVPagerIndicator.setCurrentItem(index);
        mVPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            // Loading waits until a swipe fully settles to idle rather than reacting in
            // onPageSelected, so a fling across several tabs loads only the tab it lands on.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (ViewPager.SCROLL_STATE_IDLE == state) {
                    handleCurData();
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back view R.id.left is handled; any other id is ignored.
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The global flag wins over the per-tab flags: it is consumed here, the visible tab
        // restarts at page zero, and that tab's own flag is cleared too so handleCurData does not
        // refresh it a second time. Only tabs 0 and 1 have their own flags.
        if (Constants.needRefreshOrderList) {
            Constants.needRefreshOrderList = false;
            mVPagerIndicator.getCurrentItemListAdapter().onRefresh();
            int item = mVPagerIndicator.getCurrentItem();
            if (0 == item) {
                Constants.needRefreshAllOrderList = false;
            } else if (1 == item) {
                Constants.needRefreshUnpayOrderList = false;
            }
        } else {
            mVPagerIndicator.getCurrentItemListAdapter().request();
        }
    }

    /**
     * Runs when a swipe settles. Tabs 0 and 1 each check and consume their own static flag, so a
     * pending refresh of the all-orders or unpaid list happens once, on the first visit; every
     * other tab goes straight to request().
     */
    private void handleCurData() {
        int item = mVPagerIndicator.getCurrentItem();
        switch (item) {
            case 0: {
                if (Constants.needRefreshAllOrderList) {
                    Constants.needRefreshAllOrderList = false;
                    mVPagerIndicator.getCurrentItemListAdapter().onRefresh();
                } else {
                    mVPagerIndicator.getCurrentItemListAdapter().request();
                }
                break;
            }
            case 1: {
                if (Constants.needRefreshUnpayOrderList) {
                    Constants.needRefreshUnpayOrderList = false;
                    mVPagerIndicator.getCurrentItemListAdapter().onRefresh();
                } else {
                    mVPagerIndicator.getCurrentItemListAdapter().request();
                }
                break;
            }
            default:
                mVPagerIndicator.getCurrentItemListAdapter().request();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same "index" contract as in onCreateData, but here the current tab is reloaded from the
        // first page even when no index is given.
        int index = intent.getIntExtra("index", -1);
        if (index != -1)
            mVPagerIndicator.setCurrentItem(index);
        mVPagerIndicator.getCurrentItemListAdapter().onRefresh();
    }

    /**
     * One tab's list adapter. pageNum is the next page to fetch and data holds every row fetched
     * so far; data stays null until the first non-empty response reaches handleOrders.
     */
    class MyAdapter extends VPagerIndicator.MyListViewAdapter implements View.OnClickListener {
        private ArrayList<OrderBean> data = null;
        private String title;
        /**
         * statusNum is fixed per tab; pageNum starts at 0 and grows only after a full page
         * arrives.
         */
        private int pageNum, statusNum;

        public MyAdapter(String title, int statusNum) {
            super(MyOrdersActivity.this);
            this.title = title;
            this.statusNum = statusNum;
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
        public void onRefresh(final PullToRefreshListView listView) {
            // Pull-down restarts paging at zero, which makes handleOrders replace the rows instead
            // of appending.
            pageNum = 0;
            requestData(listView);
        }

        @Override
        public void onRefreshMore(final PullToRefreshListView listView) {
            // Pull-up reuses the current pageNum, which was already advanced after the last full
            // page.
            requestData(listView);
        }

        private void requestData(final PullToRefreshListView listView) {
            final String token = SPManager.getInstance(MyOrdersActivity.this).getUserToken();
            OKHttpUtils.getOrderList(pageNum, token, String.valueOf(statusNum), new MyResultCallback<JSONArray>(MyOrdersActivity.this, false) {
                @Override
                public void onFail(JSONArray response, int code, String msg) {
                    // A failure stops the pull indicator when a list view was given. Only a
                    // first-page failure wipes the rows and shows the empty view, so a failed
                    // load-more keeps what is already on screen.
                    if (listView != null)
                        listView.onRefreshComplete();
                    if (0 == pageNum) {
                        if (data != null) {
                            data.clear();
                            notifyDataSetChanged();
                        }
                        changeNodataView(View.VISIBLE);
                    }
                }

                @Override
                public void onResponse(JSONArray jsonArray) {
                    // A null body is handled exactly like a failure.
                    if (jsonArray == null) {
                        if (listView != null)
                            listView.onRefreshComplete();
                        if (0 == pageNum) {
                            if (data != null) {
                                data.clear();
                                notifyDataSetChanged();
                            }
                            changeNodataView(View.VISIBLE);
                        }
                    } else {
                        int size = jsonArray.length();
                        // At page zero an empty array means there are no orders at all; at a later
                        // page it means the previous full page was the last, so pull-up is turned
                        // off when a list view exists and the existing rows stay.
                        if (size == 0) {//无数据或无更多数据
                            if (listView != null) {
                                listView.onRefreshComplete();
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            if (0 == pageNum) {
                                if (data != null) {
                                    data.clear();
                                    notifyDataSetChanged();
                                }
                                changeNodataView(View.VISIBLE);
                            }
                        } else {
                            changeNodataView(View.GONE);
                            // handleOrders runs while pageNum still names the page just received,
                            // which is how it knows to replace the list on page zero.
                            handleOrders(jsonArray);
                            if (listView != null) {
                                listView.onRefreshComplete();
                                // A page of exactly Constants.PAGESIZE rows may have more behind
                                // it, so pageNum advances and pull-up stays on; a shorter page is
                                // the last. Example: at pageNum 0 a full page moves pageNum to 1
                                // for the next pull-up, while a short page leaves it at 0. The
                                // increment sits inside the listView null check, so a request made
                                // without a list view does not advance paging.
                                if (size == Constants.PAGESIZE) {
                                    pageNum++;
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        }
                    }
                }
            });
        }

        private void handleOrders(JSONArray jsonArray) {
            // Page zero replaces the list and later pages append to it; each JSON object is parsed
            // into a fresh OrderBean through handleJson before being added.
            if (data == null) {
                data = new ArrayList<>();
            } else if (pageNum == 0) {
                data.clear();
            }
            int size = jsonArray.length();
            OrderBean bean;
            JSONObject tempJson;
            for (int i = 0; i < size; i++) {
                tempJson = jsonArray.optJSONObject(i);
                bean = new OrderBean();
                bean.handleJson(tempJson);
                data.add(bean);
            }
            notifyDataSetChanged();
        }

        /**
         * Unchecked cast whose type comes from the assignment target, so a mismatched target fails
         * only at runtime with a ClassCastException.
         */
        private <T> T get(View view, int id) {
            return (T) view.findViewById(id);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // View-holder recycling: views are looked up and listeners attached once per inflated
            // row, and per-row data reaches those listeners through tags that are reset on every
            // bind below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MyOrdersActivity.this, R.layout.item_order, null);
                holder.mOrderId = get(convertView, R.id.orderId);
                holder.mStatus = get(convertView, R.id.status);

                holder.mTotal = (TextView) get(convertView, R.id.t_total);
                holder.mTotalPrice = (TextView) get(convertView, R.id.total_price);
                holder.layout0 = get(convertView, R.id.layout0);

                holder.mImg1 = (ImageView) get(convertView, R.id.img1);
                holder.mImg2 = (ImageView) get(convertView, R.id.img2);
                holder.mImg3 = (ImageView) get(convertView, R.id.img3);
                holder.mImg4 = (ImageView) get(convertView, R.id.img4);

                holder.mbomBtn0 = get(convertView, R.id.btn0);
                holder.mbomBtn1 = get(convertView, R.id.btn1);
                holder.mbomBtn2 = get(convertView, R.id.btn2);

                holder.goodsNameTv = get(convertView, R.id.text);
                // The adapter itself listens to the row body and all three buttons; onClick tells
                // them apart by view id.
                holder.layout0.setOnClickListener(this);
                holder.mbomBtn0.setOnClickListener(this);
                holder.mbomBtn1.setOnClickListener(this);
                holder.mbomBtn2.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderBean bean = data.get(position);

            holder.mOrderId.setText("订单编号 : " + bean.getTitle());
            holder.mStatus.setText(bean.getStatusName());

            if (bean.getDiscount() > 0) {
                // Amounts are divided by 100.0 for display, so a stored 1990 shows as ¥19.9. The
                // discount text appears only when the discount is positive.
                holder.mTotal.setText("优惠合计\u00a5" + bean.getDiscount() / 100.0 + "  " + "实付：");
            } else {
                holder.mTotal.setText("实付：");
            }

            holder.mTotalPrice.setText("\u00a5" + (bean.getFinal_price() / 100.0));

            // A recycled row may still show a previous order's images, so all four are hidden
            // before the goods list decides which ones to show.
            holder.mImg1.setVisibility(View.INVISIBLE);
            holder.mImg2.setVisibility(View.INVISIBLE);
            holder.mImg3.setVisibility(View.INVISIBLE);
            holder.mImg4.setVisibility(View.INVISIBLE);
            // The order id, pre-order id and type go onto each button under separate keys, so the
            // button handling can recover the order from the clicked view alone.
            holder.mbomBtn0.setTag(R.id.beanid, bean.getId());
            holder.mbomBtn1.setTag(R.id.beanid, bean.getId());
            holder.mbomBtn2.setTag(R.id.beanid, bean.getId());

            holder.mbomBtn0.setTag(R.id.beanpreid, bean.getPre_order_id());
            holder.mbomBtn1.setTag(R.id.beanpreid, bean.getPre_order_id());
            holder.mbomBtn2.setTag(R.id.beanpreid, bean.getPre_order_id());

            holder.mbomBtn0.setTag(R.id.beantype, bean.getType());
            holder.mbomBtn1.setTag(R.id.beantype, bean.getType());
            holder.mbomBtn2.setTag(R.id.beantype, bean.getType());


            // The extension argument is true only when getExtension() equals 1.
            setButtonTextAndAction(false, bean.getStatus(), 1 == bean.getExtension(), bean.isCantSupportRefund(),
                    bean.isTaiPay(), bean.isUmfPay(), bean.getPay_method(),
                    bean.getReminder(), null, holder.mbomBtn0, holder.mbomBtn1, holder.mbomBtn2);
            // The row body carries the whole bean, which onClick casts back to open the details
            // screen.
            holder.layout0.setTag(bean);

            if (null != bean.getGoods_list()) {
                // Thumbnails follow the goods count: with more than three, the first four are
                // shown, so an order of six goods shows four images plus "共N件" right-aligned. Two
                // or three goods show that many images with the same count text. Exactly one good
                // shows its SKU name left-aligned. An empty or null list shows an error message
                // instead.
                if (bean.getGoods_list().size() > 3) {
                    holder.mImg1.setVisibility(View.VISIBLE);
                    holder.mImg2.setVisibility(View.VISIBLE);
                    holder.mImg3.setVisibility(View.VISIBLE);
                    holder.mImg4.setVisibility(View.VISIBLE);
                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(0).getGoods_thumb(), holder.mImg1);
                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(1).getGoods_thumb(), holder.mImg2);
                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(2).getGoods_thumb(), holder.mImg3);
                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(3).getGoods_thumb(), holder.mImg4);
                    holder.goodsNameTv.setGravity(Gravity.RIGHT);
                    holder.goodsNameTv.setText("共" + bean.getItem_number() + "件");
                } else if (bean.getGoods_list().size() == 3) {
                    holder.mImg1.setVisibility(View.VISIBLE);
                    holder.mImg2.setVisibility(View.VISIBLE);
                    holder.mImg3.setVisibility(View.VISIBLE);

                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(0).getGoods_thumb(), holder.mImg1);
                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(1).getGoods_thumb(), holder.mImg2);
                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(2).getGoods_thumb(), holder.mImg3);

                    holder.goodsNameTv.setGravity(Gravity.RIGHT);
                    holder.goodsNameTv.setText("共" + bean.getItem_number() + "件");
                } else if (bean.getGoods_list().size() == 2) {
                    holder.mImg1.setVisibility(View.VISIBLE);
                    holder.mImg2.setVisibility(View.VISIBLE);

                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(0).getGoods_thumb(), holder.mImg1);
                    AppUtils.imageShow(MyOrdersActivity.this, bean.getGoods_list().get(1).getGoods_thumb(), holder.mImg2);
                    holder.goodsNameTv.setGravity(Gravity.RIGHT);

                    holder.goodsNameTv.setText("共" + bean.getItem_number() + "件");
                } else if (bean.getGoods_list().size() == 1) {
                    holder.mImg1.setVisibility(View.VISIBLE);
                    OrderGoodsBean good = bean.getGoods_list().get(0);

                    AppUtils.imageShow(MyOrdersActivity.this, good.getGoods_thumb(), holder.mImg1);
                    holder.goodsNameTv.setText(good.getSku_name());
                    holder.goodsNameTv.setGravity(Gravity.LEFT);
                } else {
                    holder.goodsNameTv.setText("数据错误，商品数据为空");
                    holder.goodsNameTv.setGravity(Gravity.LEFT);
                }
            } else {
                holder.goodsNameTv.setText("数据错误，商品数据为空");
                holder.goodsNameTv.setGravity(Gravity.LEFT);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The row body opens details; any other clicked view is one of the three buttons and
            // goes to precossButton.
            if (v.getId() == R.id.layout0) {
                OrderBean bean = (OrderBean) v.getTag();
                openDetails(MyOrdersActivity.this, bean);
            } else {
                precossButton(v);
            }
        }

        class ViewHolder {
            TextView mOrderId, mStatus,
                    mTotal, mTotalPrice;
            View layout0;
            ImageView mImg1, mImg2, mImg3, mImg4;
            Button
                    mbomBtn0,
                    mbomBtn1, mbomBtn2;
            TextView goodsNameTv;
        }
    }

    /**
     * Passes the order's id and type as the "orderId" and "orderType" extras, started from the
     * given activity.
     */
    protected void openDetails(Activity activity, OrderBean bean) {
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("orderId", bean.getId());
        intent.putExtra("orderType", bean.getType());
        activity.startActivity(intent);
    }

    /**
     * Wraps a button's server call. Failure toasts the server's message, while success toasts and
     * reloads the current tab from page zero so the changed order shows. handleOrderButton
     * receives the clicked view, whose tags identify the order.
     */
    private void precossButton(final View v) {
        MyResultCallback<JSONObject> myResultCallback = new MyResultCallback<JSONObject>(this, false) {
            @Override
            public void onFail(JSONObject response, int code, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                // The button must carry an Integer under R.id.action. The extend-receipt action
                // also hides the button on success.
                if ((int) v.getTag(R.id.action) == Constants.EXTENSIONRECEIVE) {
                    ToastUtil.showShortText("延长收货成功");
                    v.setVisibility(View.GONE);
                } else
                    ToastUtil.showShortText("执行成功");
                if (mVPagerIndicator != null) {
                    mVPagerIndicator.getCurrentItemListAdapter().onRefresh();
                }
            }
        };
        handleOrderButton(myResultCallback, v);
    }
}
