/*
 * Lists the user's bills by year on a 500-page pager, each page titled with a year counted up from
 * a base number. Pages get their list adapters from getMyListViewAdapter. It reuses adapters
 * handed back through onMyListViewAdapterRecycle before it creates new ones, and it resets each
 * one to its new year. A refresh asks getmyAccountOrderList for that user and year, swaps in the
 * returned list, and keeps a single footer showing the bill amount limit. Tapping a row opens the
 * bill detail by id.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.AccountOrderBean;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.BillBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.VPagerIndicator;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的账单
 */
public class XS_MyAccountOrderActivity extends XingShui_BaseActivity implements VPagerIndicator.VPISupporter {

    private VPagerIndicator mVPagerIndicator;
    /**
     * Pool of adapters returned by the pager for reuse; getAdapter takes from the front.
     */
    ArrayList<MyAdapter> adapters = new ArrayList<MyAdapter>();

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
        return R.layout.ys_xs__myvp;
    }


    @Override
    public void onCreateData(Bundle savedInstanceState) {

        //初始化友盟推送
        PushAgent.getInstance(this).onAppStart();
        
        //设置ViewPager
        mVPagerIndicator = (VPagerIndicator) findViewById(R.id.vPager);
        mVPagerIndicator.setVPISupporter(this);

    }

    @Override
    public int getPagerCount() {
        // Fixed page count; page p stands for base year plus p.
        return 500;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The two ints are added before the string is joined, because + evaluates left to right,
        // so the title is the year number followed by the year character.
        return position + 2015 + "年";
    }

    @Override
    public VPagerIndicator.MyListViewAdapter getMyListViewAdapter(int position) {
        // Uses the same position-to-year sum as the title, passed to the adapter as a string.
        return getAdapter(position + 2015 + "");
    }

    @Override
    public void onMyListViewAdapterRecycle(VPagerIndicator.MyListViewAdapter adapter) {
        adapters.add((MyAdapter) adapter);
    }

    /**
     * Creates an adapter only when the pool is empty, then takes the first pooled one. It clears
     * it and sets the year before returning it, so a reused adapter never shows another year's
     * rows.
     */
    private MyAdapter getAdapter(String year) {
        if (adapters.size() == 0) {
            // The user id is read only when an adapter is created, so reused adapters keep the id
            // they were built with.
            String userId = SPManager.getInstance(XS_MyAccountOrderActivity.this).getUserID();
            adapters.add(new MyAdapter(userId, year));
        }
        MyAdapter myAdapter = adapters.remove(0);
        myAdapter.clear();
        myAdapter.setYear(year);
        return myAdapter;
    }

    @Override
    public int getMaxTitles() {
        return 3;
    }

    private class MyAdapter extends VPagerIndicator.MyListViewAdapter<AccountOrderBean> {

        String userId;
        String year;
        ArrayList<AccountOrderBean> data = new ArrayList<AccountOrderBean>();
        TextView footerView;


        public MyAdapter(String userId, String year) {
            super(XS_MyAccountOrderActivity.this);
            this.userId = userId;
            this.year = year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        @Override
        public String getPageTitle() {
            return null;
        }

        @Override
        public ArrayList<AccountOrderBean> getData() {
            return data;
        }

        @Override
        public void onRefresh(final SwipeRefreshLayout sw) {
            // Loads the whole year at once. There is no paging here, unlike the message lists.
            OKHttpUtils.getmyAccountOrderList(userId, year, new MyResultCallback<BaseBean<BillBean>>(XS_MyAccountOrderActivity.this, false) {
                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sw.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onResponse(final BaseBean<BillBean> response) {
                    super.onResponse(response);
                    if (response.getSuccess() != 1) {
                        ToastUtil.showShortText(response.getError());
                    } else {
                        final BillBean billBean = response.getData();
                        // A success with a null bill keeps the previous list and footer text.
                        if (billBean != null) {
                            // The list reference is replaced rather than copied into, so getData
                            // and getView use the new list from here on.
                            data = billBean.getList();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ListView listView = getListView();
                                    // The footer is added only once, and only when the list view
                                    // exists. Later refreshes just update its text.
                                    if (footerView == null && listView != null) {
                                        TextView textView = new TextView(XS_MyAccountOrderActivity.this);
                                        textView.setTextColor(0xff808080);
                                        listView.addFooterView(textView);
                                        footerView = textView;
                                    }
                                    if (footerView != null)
                                        footerView.setText("账单金额上限" + billBean.getRefundMoney() + "元");
                                }
                            });

                        }
                    }
                    // This runs after both a success and a failure flag. onError stops the
                    // spinner too.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sw.setRefreshing(false);
                        }
                    });

                    // Runs on every response, including failure flags, so the list always redraws
                    // from whatever data now holds.
                    notifyDataSetChanged();
                }
            });
        }

        class ViewHolder {
            TextView money;
            TextView month;
            TextView period;
            TextView status;
            TextView refundTime;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(XS_MyAccountOrderActivity.this, R.layout.item_account_order, null);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.month = (TextView) convertView.findViewById(R.id.month);
                holder.period = (TextView) convertView.findViewById(R.id.period);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.refundTime = (TextView) convertView.findViewById(R.id.refundTime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AccountOrderBean bean = data.get(position);
            holder.month.setText(fromatTime(bean.getEnd_time(), "MM月"));
            // The closing parenthesis sits inside the second pattern, where SimpleDateFormat
            // prints it literally. If that end time fails to parse, the fallback string replaces
            // it, parenthesis included.
            holder.period.setText("(" + fromatTime(bean.getCreate_time(), "MM月dd日") + "-" + fromatTime(bean.getEnd_time(), "MM月dd日)"));
            holder.money.setText("账单金额:￥ " + bean.getMoney());
            holder.refundTime.setText("结算日:" + fromatTime(bean.getRefund_time(), "yyyy-MM-dd"));

            // Status "1" is shown as settled in one color; any other value, including null, is
            // shown as unsettled in the other.
            if ("1".equals(bean.getStatus())) {
                holder.status.setText("已结算");
                holder.status.setTextColor(getResources().getColor(R.color.edithinit_color));
            } else {
                holder.status.setText("未结算");

                holder.status.setTextColor(getResources().getColor(R.color.scanfLineColor));
            }
            return convertView;
        }

        /**
         * Takes seconds, appends "000" to get milliseconds, and returns the fallback error string
         * when the text does not parse.
         */
        public String fromatTime(String time, String pattern) {
            String format = "数据异常";
            try {
                long create_time = Long.parseLong(time + "000");
                Date create_timeDate = new Date(create_time);
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                format = sdf.format(create_timeDate);
            } catch (Exception ignored) {
            }
            return format;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps on the footer are ignored. Other rows also pass through the base handler before
            // the detail screen opens.
            if (view != footerView) {
                super.onItemClick(parent, view, position, id);
                position -= ((ListView) parent).getHeaderViewsCount(); // the pull-to-refresh list's header row
                Intent intent = new Intent(XS_MyAccountOrderActivity.this, XS_MyAccountOrderDetailsActivity.class);
                // After the header offset, the position indexes data directly. The detail screen
                // receives the bill's id under the key "id".
                intent.putExtra("id", data.get(position).getId());
                startActivity(intent);
            }
        }
    }

}
