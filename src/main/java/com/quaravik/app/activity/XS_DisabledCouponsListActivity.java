/*
 * Shows a pull-to-refresh list of the current user's coupons, loaded from the server by the stored
 * user ID, with a row for each coupon. onCreateData wires the refresh listener and the adapter,
 * then calls onRefresh once for the first load. The same onRefresh runs on each swipe. A
 * successful response replaces the data list that the adapter reads by position. Both success and
 * error post notifyDataSetChanged and stop the spinner on the UI thread. Each row shows the
 * validity dates, the amount split at the decimal point, and a background picked from the coupon's
 * type, state and end time.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.CouponsBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class XS_DisabledCouponsListActivity extends XingShui_BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read by the adapter on every getCount and getView call; a successful refresh swaps in a new
     * list instead of clearing this one, so on a failed refresh the previous rows stay.
     */
    ArrayList<CouponsBean> data = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("不可用优惠券");
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.ys_disabled_coupons_list_activity;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        PushAgent.getInstance(this).onAppStart();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);

        swipeRefreshLayout.setOnRefreshListener(this);
        // adapter is a field initializer, so it is already built when onCreateData runs, even
        // though it is declared further down.
        listView.setAdapter(adapter);

        // Triggers the first load by hand; a swipe only calls onRefresh on later pulls, so without
        // this the list would start empty.
        onRefresh();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The bean is taken before the view is set up; position is always below getCount, so
            // data.get cannot run past the list here.
            final CouponsBean bean = data.get(position);
            // Views are recycled: a new row is inflated and its children looked up only when
            // convertView is null, and the holder is kept in the tag so reused rows skip
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(
                        XS_DisabledCouponsListActivity.this,
                        R.layout.item_coupons,
                        null);
                holder.goodsname = (TextView) convertView
                        .findViewById(R.id.goodsname);
                holder.goodsname1 = (TextView) convertView
                        .findViewById(R.id.goodsname1);
                holder.time = (TextView) convertView
                        .findViewById(R.id.time);

                holder.num1 = (TextView) convertView
                        .findViewById(R.id.num1);
                holder.num2 = (TextView) convertView
                        .findViewById(R.id.num2);
                holder.setting = convertView
                        .findViewById(R.id.setting);
                holder.setting_cb = (CheckBox) convertView
                        .findViewById(R.id.setting_cb);
                holder.bg = convertView.findViewById(R.id.bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Starts at 0 so that, if parsing fails below, the expiry check later treats the
            // coupon as already expired (0 is less than the current time).
            long endTimeL = 0;
            // A parse failure in either time, such as a non-numeric or null string, lands in the
            // catch; the time line is then not set for this row.
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                String startTimeS = bean.getStart_time();
                // start_time and end_time hold epoch milliseconds as decimal strings, which
                // Date(long) takes directly; the formatter then prints each as year.month.day.
                long startTimeL = Long.parseLong(startTimeS);
                Date startTimeD = new Date(startTimeL);
                String endTimeS = bean.getEnd_time();
                endTimeL = Long.parseLong(endTimeS);
                Date endTimeD = new Date(endTimeL);
                startTimeS = formatter.format(startTimeD);
                endTimeS = formatter.format(endTimeD);
                holder.time.setText("有效时间 : " + startTimeS + "-" + endTimeS);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TGA", "时间转换异常!!!!");
            }


            //处理优惠券的金额信息
            String typenum = bean.getType_num();
            // The dot is escaped because split takes a regex; "12.5" gives ["12","5"] and "12"
            // gives ["12"].
            String[] typenums = typenum.split("\\.");
            holder.num1.setText(typenums[0]);
            // For "12.5" this shows ".5" followed by type_name; with no fraction part, as in "12",
            // it falls back to ".00".
            holder.num2.setText("." + (typenums.length < 2 ? "00" : typenums[1]) + bean.getType_name());

            // 存储当前条目的位置
            holder.setting_cb.setTag(position);

            //修改优惠卷属性显示,区分代金卷/优惠卷
            if (3 == bean.getType()){//代金卷
                holder.goodsname.setText("代金券");
                holder.goodsname1.setText("使用条件 : 全场商品通用");
                switch (bean.getState()){
                    case "0"://0为未使用
                        holder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        break;
                    case "1"://1为已使用
                        holder.bg.setBackgroundResource(R.mipmap.daijinquan_yishiyong);
                        break;
                }
            }else {
                holder.goodsname.setText(bean.getGoods_name()+"专用优惠券");
                holder.goodsname1.setText("使用条件 : 仅限购买"+bean.getGoods_name()+"使用");
                switch (bean.getState()){
                    case "0"://0为未使用
                        // Only unused coupons of the non-3 types are checked for expiry: an end
                        // time before the current moment picks the expired image, and any later
                        // end time picks the available one.
                        final long nowEndTimeL = endTimeL;
                        if ((nowEndTimeL < System.currentTimeMillis())) {
                            holder.bg.setBackgroundResource(R.mipmap.youhuiquan_yiguoqi);
                        } else {
                            holder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        }
                        break;
                    case "1"://1为已使用
                        holder.bg.setBackgroundResource(R.mipmap.youhuiquan_yishiyong);
                        break;
                    // Any state other than "0" or "1" is drawn as available.
                    default:
                        holder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        break;
                }
            }
            return convertView;
        }

        // Caches one row's child views so recycled rows reuse them; setting and setting_cb are
        // looked up but only setting_cb's tag is written in getView.
        class ViewHolder {
            TextView time;
            TextView goodsname;
            TextView goodsname1;
            TextView num1;
            TextView num2;
            View setting;
            CheckBox setting_cb;
            View bg;
        }

    };

    @Override
    public void onRefresh() {
        // Runs on the first load from onCreateData and on every swipe; it asks the server for the
        // user ID held by SPManager.
        OKHttpUtils.getCouponsList(
                SPManager.getInstance(this).getUserID(), "2", new MyResultCallback<BaseBean<ArrayList<CouponsBean>>>(this,false) {
                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                        // The error path still refreshes the list and stops the spinner, so the
                        // refresh indicator does not stay on after a failed request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onResponse(BaseBean<ArrayList<CouponsBean>> response) {
                        super.onResponse(response);
                        // Only success == 1 replaces the list; any other value logs, shows the
                        // server's error text as a toast and keeps the rows already shown.
                        if (response.getSuccess() == 1) {
                            data = response.getData();
                        }else {
                            Log.e("TGA", "获取优惠券列表接口数据异常");
                            ToastUtil.showShortText(response.getError());
                        }

                        // The adapter and the SwipeRefreshLayout are UI widgets, so both updates
                        // are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
    }
}
