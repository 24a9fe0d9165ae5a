/*
 * Shows the user's coupons on three swipeable pages, each backed by one MyAdapater created with a
 * page title and a type code. Each page loads its own list through OKHttpUtils.getCouponsList with
 * the stored user ID and its code, and draws a row per coupon. Rows take a background that
 * reflects state and expiry, and a footer links to XS_DisabledCouponsListActivity. A panel placed
 * under the page titles lets the user type a code and send it with OKHttpUtils.addCoupons; it is
 * shown only while the page at index 1 is selected. After an add attempt, whether it succeeds or
 * fails, the current page reloads.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.quaravik.app.view.VPagerIndicator;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的优惠券
 */
public class XS_MyCouponsActivity extends XingShui_BaseActivity implements ViewPager.OnPageChangeListener ,View.OnClickListener{

    /**
     * Holds the three pages; the activity listens to its page changes and asks it for the current
     * page's adapter after an add.
     */
    private VPagerIndicator mVPagerIndicator;
    private MyAdapater myAdapater1;
    private MyAdapater myAdapater2;
    private MyAdapater myAdapater3;

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("优惠券");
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
        mVPagerIndicator = (VPagerIndicator) findViewById(R.id.vPager);

        PushAgent.getInstance(XS_MyCouponsActivity.this).onAppStart();

        // The second argument is the type code sent to the list request; "12306" also switches
        // getView to the voucher layout rules.
        myAdapater1 = new MyAdapater("线上优惠券", "0");
        myAdapater2 = new MyAdapater("线下优惠券", "1");
        myAdapater3 = new MyAdapater("代金券", "12306");
        mVPagerIndicator.setAdapters(myAdapater1,myAdapater2,myAdapater3);

        // The add panel is built once here and starts hidden; onPageSelected toggles it.
        mAddCoupons = View.inflate(this,R.layout.ys_xs_add_coupons,null);
        mAddEdit = (EditText) mAddCoupons.findViewById(R.id.edit);
        Button btn = (Button) mAddCoupons.findViewById(R.id.btn);
        btn.setOnClickListener(this);
        mAddCoupons.setVisibility(View.GONE);

        mVPagerIndicator.setmTitleBottom(mAddCoupons);
        mVPagerIndicator.setOnPageChangeListener(this);

    }

    /**
     * 添加代金券的视图
     */
    private View mAddCoupons;
    private EditText mAddEdit;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Index 1 is the second adapter passed to setAdapters. The input is cleared each time the
        // page is entered so no earlier code remains.
        if (position == 1){//第二个页面，显示添加代金券视图
            mAddCoupons.setVisibility(View.VISIBLE);
            mAddEdit.setText("");
        }else {//不显示
            mAddCoupons.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onClick(View v) { //添加代金券
        // Only the add panel's button is registered with this listener.
        if (v.getId() == R.id.btn) {
            // The typed text is sent as it is, together with the stored user ID.
            OKHttpUtils.addCoupons(SPManager.getInstance(XS_MyCouponsActivity.this).getUserID(), mAddEdit.getText().toString(), new MyResultCallback<BaseBean<String>>(XS_MyCouponsActivity.this, "加载中") {
                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                }

                @Override
                public void onResponse(BaseBean<String> response) {
                    super.onResponse(response);

                    // On success the server's data string is shown as the message; otherwise its
                    // error text is shown.
                    if (response.getSuccess() != 1) {
                        //没加载成功，反向服务器获取list，重新刷新listView
                        ToastUtil.showShortText(response.getError());
                    } else {
                        //加载成功，反向服务器获取list，重新刷新listView
                        ToastUtil.showShortText(response.getData());
                    }

                    // Runs on both outcomes: the input is cleared and the visible page reloads so
                    // a newly added coupon can appear.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAddEdit.setText("");
                            mVPagerIndicator.getCurrentItemListAdapter().onRefresh();
                        }
                    });
                }
            });
        }
    }

    /**
     * One page of coupons: it loads its own list, renders the rows and tracks which coupons are
     * ticked when the selection mode is on.
     */
    class MyAdapater extends VPagerIndicator.MyListViewAdapter<CouponsBean> implements CompoundButton.OnCheckedChangeListener {
        ArrayList<CouponsBean> data = new ArrayList<CouponsBean>();
        TextView footer;
        /**
         * Coupons whose row checkbox is ticked; kept in step by onCheckedChanged.
         */
        ArrayList<CouponsBean> selected = new ArrayList<CouponsBean>();
        /**
         * When true, getView shows each row's checkbox and restores its ticked state from
         * selected.
         */
        boolean setting;
        String title;
        /**
         * Type code sent with the list request and compared in getView.
         */
        String onlines;

        public MyAdapater(String title,String onlines){
            super(XS_MyCouponsActivity.this);
            this.title = title;
            this.onlines = onlines;
        }
        @Override
        public String getPageTitle() {
            return title;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The row position was stored on the checkbox in getView, so it maps the checkbox back
            // to its coupon in data.
            int position = (Integer) buttonView.getTag();
            CouponsBean bean = data.get(position);
            if (isChecked) {
                selected.add(bean);
            } else {
                selected.remove(bean);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponsBean bean = getItem(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(XS_MyCouponsActivity.this, R.layout.item_coupons, null);

                viewHolder.goodsname = ((TextView) convertView.findViewById(R.id.goodsname));
                viewHolder.goodsname1 = ((TextView) convertView.findViewById(R.id.goodsname1));
                viewHolder.time = ((TextView) convertView.findViewById(R.id.time));
                viewHolder.num1 = ((TextView) convertView.findViewById(R.id.num1));
                viewHolder.num2 = ((TextView) convertView.findViewById(R.id.num2));

                viewHolder.setting = convertView.findViewById(R.id.setting);
                viewHolder.setting_cb = (CheckBox)convertView.findViewById(R.id.setting_cb);
                viewHolder.setting_cb.setOnCheckedChangeListener(this);

                viewHolder.bg = convertView.findViewById(R.id.bg);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //yyyy.MM.dd
            long endTimeL = 0;
            // Start and end times are parsed as milliseconds. If either parse fails, the text
            // keeps its previous value and endTimeL stays 0, so an unused coupon on a non-voucher
            // page then counts as expired.
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                String startTimeS = bean.getStart_time();
                long startTimeL = Long.parseLong(startTimeS);
                Date startTimeD = new Date(startTimeL);

                String endTimeS = bean.getEnd_time();
                endTimeL = Long.parseLong(endTimeS);
                Date endTimeD = new Date(endTimeL);

                startTimeS = formatter.format(startTimeD);
                endTimeS = formatter.format(endTimeD);

                viewHolder.time.setText("有效时间 : "+ startTimeS + "-" + endTimeS);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TGA", "时间转换异常!!!!");
            }
            // The amount is split at its dot: "20.5" shows "20" and ".5" followed by the type
            // name, and "20" shows "20" and ".00".
            String typenum = bean.getType_num();
            String[] typenums = typenum.split("\\.");
            viewHolder.num1.setText(typenums[0]);
            viewHolder.num2.setText("."+(typenums.length < 2 ? "00" : typenums[1]) + bean.getType_name());

            // Refreshed on every bind because recycled rows change position.
            viewHolder.setting_cb.setTag(position);

            // Voucher page: the usage text is fixed and only states "0" and "1" set a background;
            // any other state keeps the background the recycled row already had.
            if (onlines.equals("12306")){
                viewHolder.goodsname.setText(bean.getName());
                viewHolder.goodsname1.setText("使用条件 : 全场商品通用");
                switch (bean.getState()) {
                    case "0":
                        viewHolder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        break;
                    case "1":
                        viewHolder.bg.setBackgroundResource(R.mipmap.daijinquan_yishiyong);
                        break;
                }
            }else {
                viewHolder.goodsname.setText(bean.getName());
                viewHolder.goodsname1.setText("使用条件 : 仅限购买" + bean.getGoods_name()+"使用");
                switch (bean.getState()) {
                    case "0":
                        // An unused coupon whose end time has passed gets the expired background;
                        // an end time exactly equal to now still counts as available.
                        if (endTimeL < System.currentTimeMillis()){
                            viewHolder.bg.setBackgroundResource(R.mipmap.youhuiquan_yiguoqi);
                        }else {
                            viewHolder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        }
                        break;
                    case "1":
                        viewHolder.bg.setBackgroundResource(R.mipmap.youhuiquan_yishiyong);
                        break;
                    // Unknown states fall back to the available background.
                    default:
                        viewHolder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        break;
                }
            }

            if (setting){ //是否需要设置
                viewHolder.setting.setVisibility(View.VISIBLE);
                viewHolder.setting_cb.setChecked(selected.contains(bean));
            }
            return convertView;
        }

        class ViewHolder {
            TextView goodsname;TextView goodsname1;TextView time;TextView num1;TextView num2;
            View setting;CheckBox setting_cb;
            View bg;
        }

        @Override
        public ArrayList<CouponsBean> getData() {
            return data;
        }

        @Override
        public void onRefresh(final SwipeRefreshLayout swipeRefreshLayout) {
            String userID = SPManager.getInstance(XS_MyCouponsActivity.this).getUserID();
            // The footer is created and added only once; if the list view is not ready yet, footer
            // stays null and the next refresh tries again.
            if (footer == null) {
                ListView listView = getListView();
                if (listView != null) {
                    footer = new TextView(XS_MyCouponsActivity.this);
                    footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    footer.setGravity(Gravity.CENTER);
                    footer.setText(Html.fromHtml("<font color='#FF7A46'>查看不可用优惠券&gt;&gt;</font>"));
                    footer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(XS_MyCouponsActivity.this,XS_DisabledCouponsListActivity.class);
                            startActivity(intent);
                        }
                    });
                    listView.addFooterView(footer);
                }
            }
            // Reloads this page only, using its own type code.
            OKHttpUtils.getCouponsList(userID, onlines, new MyResultCallback<BaseBean<ArrayList<CouponsBean>>>(XS_MyCouponsActivity.this, false) {
                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                    // On failure only the spinner stops and the earlier rows stay.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onResponse(BaseBean<ArrayList<CouponsBean>> response) {
                    super.onResponse(response);
                    if (response.getSuccess() != 1) {
                        Log.e("TGA","获取优惠券列表接口数据异常");
                        ToastUtil.showShortText(response.getError());
                    } else {
                        // The list is replaced as a whole, not merged, so rows gone on the server
                        // disappear here.
                        data = response.getData();
                        //刷新列表
                        notifyDataSetChanged();
                    }

                    // Stops the spinner on both the success and the rejected path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        }
    }
}
