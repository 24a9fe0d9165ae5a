/*
 * Shows the orders that make up one bill: the bill id comes in as the "id" intent extra, and
 * without it the screen closes at once. Otherwise the views are wired and onRefresh runs, both on
 * create and on every pull-to-refresh, sending the id to OKHttpUtils.getAccountOrderDetails. A
 * successful response replaces the shared bean and data fields. A task posted to the UI thread
 * then fills the two header totals from bean, redraws the list from data and stops the refresh
 * spinner. Tapping an order's thumbnail row opens XS_OrderDetailsActivity for that order.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.AccountOrderDetailsBean;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 账单详情的订单列表
 */
public class XS_MyAccountOrderDetailsActivity extends XingShui_BaseActivity implements SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener{

    /**
     * Header lines filled by initData: head1 with the bill total, head2 with goods amount and
     * discount amount.
     */
    private TextView head1,head2;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private static final String INPUT_PARAMETER_NAME = "id";
    /**
     * Rows shown by the adapter; onResponse swaps in a new list object rather than filling this
     * one, so the adapter always reads the field, never a captured copy.
     */
    private List<AccountOrderDetailsBean.OrderList> data = new ArrayList<AccountOrderDetailsBean.OrderList>();
    /**
     * The list adapter reads the data field directly, so a refresh only needs notifyDataSetChanged
     * after data is replaced.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Generic findViewById wrapper, so each lookup is cast to whatever field type it is
        // assigned to.
        private <T extends View> T get(View convertView, int layoutResource){
            return (T)convertView.findViewById(layoutResource);
        }

        // Caches the row's child views so recycled rows skip repeated findViewById calls.
        class ViewHolder{

            TextView mOrderId;TextView time;TextView mTotalQuantity;TextView mTotalPrice;
            View mImgs;
            ImageView mImg1;ImageView mImg2;ImageView mImg3;ImageView mImg4;
            View mMore;

        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //当convertView为null的时候填充
            ViewHolder viewHolder;
            // A new row is inflated and its holder built only when there is no recycled view to
            // reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(XS_MyAccountOrderDetailsActivity.this, R.layout.item_order, null);

                viewHolder.mOrderId = get(convertView, R.id.orderId);
                viewHolder.time = get(convertView,R.id.status);
                viewHolder.mTotalQuantity = get(convertView, R.id.total_quantity);
                viewHolder.mTotalPrice = get(convertView, R.id.total_price);

                viewHolder.mImgs = get(convertView,R.id.imgs);
                viewHolder.mImg1 = get(convertView, R.id.img1);
                viewHolder.mImg2 = get(convertView, R.id.img2);
                viewHolder.mImg3 = get(convertView, R.id.img3);
                viewHolder.mImg4 = get(convertView, R.id.img4);

                get(convertView,R.id.btns).setVisibility(View.GONE);
                viewHolder.mMore = get(convertView,R.id.more);
                // Each row's thumbnail strip routes clicks to the activity's onClick, which reads
                // the order from the strip's tag.
                viewHolder.mImgs.setOnClickListener(XS_MyAccountOrderDetailsActivity.this);
               convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //complete viewHolder
            AccountOrderDetailsBean.OrderList bean = data.get(position);

            viewHolder.mOrderId.setText("订单号 : " + bean.getOrder_number());
            // The "status" view is reused to show the order date, formatted as yyyy-MM-dd.
            viewHolder.time.setText(fromatTime(bean.getAdd_time(),"yyyy-MM-dd"));
            viewHolder.mTotalQuantity.setText("共" + bean.getGoods_num() + "件商品");
            viewHolder.mTotalPrice.setText(bean.getPay_money());

            ImageLoader instance = ImageLoader.getInstance();
            // Every thumbnail and the "more" marker are hidden first, because a recycled row may
            // still show images from an earlier order.
            viewHolder.mMore.setVisibility(View.INVISIBLE);
            viewHolder.mImg1.setVisibility(View.INVISIBLE);viewHolder.mImg2.setVisibility(View.INVISIBLE);
            viewHolder.mImg3.setVisibility(View.INVISIBLE);viewHolder.mImg4.setVisibility(View.INVISIBLE);

            if (bean.getGoods_list() != null) {

                // The cases deliberately fall through so that larger counts also show every
                // smaller slot: for a size of 3, case 3 shows img3 and then falls into case 2,
                // which shows img2 and img1 before breaking.
                switch (bean.getGoods_list().size()){

                    // More than four goods shows the "more" marker and then falls into case 4 to
                    // fill all four slots.
                    default://多个，显示"..."
                        viewHolder.mMore.setVisibility(View.VISIBLE);
                    case 4:
                        viewHolder.mImg4.setVisibility(View.VISIBLE);
                        instance.displayImage(bean.getGoods_list().get(3).getGoods_thumb(),viewHolder.mImg4);
                    case 3:
                        viewHolder.mImg3.setVisibility(View.VISIBLE);
                        instance.displayImage(bean.getGoods_list().get(2).getGoods_thumb(),viewHolder.mImg3);
                    case 2:
                        viewHolder.mImg2.setVisibility(View.VISIBLE);
                        instance.displayImage(bean.getGoods_list().get(1).getGoods_thumb(), viewHolder.mImg2);
                        viewHolder.mImg1.setVisibility(View.VISIBLE);
                        instance.displayImage(bean.getGoods_list().get(0).getGoods_thumb(),viewHolder.mImg1);
                        break;
                    // A single item shows only img1, then falls into case 0, which leaves
                    // everything hidden.
                    case 1:
                        viewHolder.mImg1.setVisibility(View.VISIBLE);
                        instance.displayImage(bean.getGoods_list().get(0).getGoods_thumb(),viewHolder.mImg1);
                    case 0:
                        break;
                }
            }
            // Binds the current order to the strip for the click handler; it is reset on every
            // bind, so a reused row always points at its current order.
            viewHolder.mImgs.setTag(bean);
            return convertView;
        }
    };

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("我的账单");
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.xs_my_account_order_details_activity;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        PushAgent.getInstance(XS_MyAccountOrderDetailsActivity.this).onAppStart();

        // The bill id is kept in a field because every later refresh resends it.
        accountOrderId = getIntent().getStringExtra(INPUT_PARAMETER_NAME);
        // A missing or empty id cannot be queried, so the screen shows an error toast and closes
        // without touching the views.
        if (TextUtils.isEmpty(accountOrderId)){
            ToastUtil.showShortText("数据异常");
            finish();
        }else {
            head1 = (TextView) findViewById(R.id.head1);
            head2 = (TextView) findViewById(R.id.head2);
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(this);

            listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(adapter);
            // Starts the first load right away; the swipe gesture calls the same method later.
            onRefresh();
        }
    }
    private AccountOrderDetailsBean bean;
    private String accountOrderId;
    /**
     * Copies the loaded bill into the header texts and redraws the list.
     */
    private void initData(){
        // nothing loaded yet, e.g. the first request failed
        if (bean == null) {
            return;
        }

        head1.setText("合计" + bean.getAccountMoney());
        head2.setText("商品金额" + bean.getCountMoney() + " 优惠金额" + bean.getCouponsMoney());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        OKHttpUtils.getAccountOrderDetails(accountOrderId, new MyResultCallback<BaseBean<AccountOrderDetailsBean>>(XS_MyAccountOrderDetailsActivity.this,false){
            @Override
            public void onError(Request request, Exception e) {
                super.onError(request,e);
            }

            @Override
            public void onResponse(BaseBean<AccountOrderDetailsBean> response) {
                super.onResponse(response);
                // A success value other than 1 means the server rejected the request; its error
                // text is shown and the previous bean and data stay.
                if (response.getSuccess() != 1){
                    ToastUtil.showShortText(response.getError());
                }else {
                    bean = response.getData();
                    data = bean.getOrderList();
                }

                // View updates are posted to the UI thread; the spinner is stopped on both
                // outcomes so the refresh never stays spinning.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }
    /**
     * Converts a timestamp string in seconds into a date string in the given pattern.
     */
    public String fromatTime(String str,String fromatStr){

        try {
            // Appending "000" multiplies the seconds by 1000, so "1500000000" becomes
            // 1500000000000 milliseconds for Date.
            long create_time = Long.parseLong(str+"000");
            Date create_timeDate = new Date(create_time);

            SimpleDateFormat foo = new SimpleDateFormat(fromatStr);

            return foo.format(create_timeDate);
        } catch (Exception e) {
            // Any parse or pattern failure, including a null input (which becomes "null000"),
            // shows a fixed error text in place of a date.
            return "数据异常";
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgs){
            // The tag was set in getView to the order of that row.
            AccountOrderDetailsBean.OrderList bean = (AccountOrderDetailsBean.OrderList)v.getTag();
            String id = bean.getId();
            Intent intent = new Intent(this,XS_OrderDetailsActivity.class);
            intent.putExtra("orderId",id);
            startActivity(intent);
        }
    }
}
