/*
 * Shows coupons passed in as a JSON string extra, lets the user tap to choose one, and hands the
 * choice back through the launching intent. onCreateData builds the list view first, then initData
 * parses the extra with handleData, which also pre-selects entries flagged as selected. dataLists
 * backs the adapter; secdataLists holds the chosen beans, which are the same objects as in
 * dataLists. The tap handler toggles the choice, and the button handler turns secdataLists into a
 * result string, sets RESULT_OK and finishes.
 */
package com.quaravik.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.CouponOrderAdapter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.CouponOrderBean;
import com.quaravik.app.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponOrderActivity extends MyBaseActivity {

    private PullToRefreshListView mListView;
    private ArrayList<CouponOrderBean> dataLists;
    /**
     * Chosen coupons; every bean here also has mSecStatus set to 1, which the adapter can use to
     * mark the row.
     */
    private ArrayList<CouponOrderBean> secdataLists;
    private CouponOrderAdapter<CouponOrderBean> adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.btn:
                    submitSecCoupon();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getBaseLayout() {
        return R.layout.act_coupon;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("优惠券");
        addBackListener(clickListener);
        findViewById(R.id.layout).setVisibility(View.GONE);
        findViewById(R.id.buoy).setVisibility(View.GONE);
        initListView();
        initData();
    }

    private void initData() {
        dataLists = new ArrayList<>();
        // Must exist before handleData runs, because parsing adds pre-selected beans to it.
        secdataLists = new ArrayList<>();
        Intent intent = getIntent();
        View btn = findViewById(R.id.btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(clickListener);
        // Pull-to-refresh is off; the list comes only from the intent.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 获取数据
        String couponList = intent.getStringExtra("couponList");
        try {
            // On malformed JSON the stack trace is printed and the list stays empty, but the
            // adapter is still attached.
            JSONArray jsonArray = new JSONArray(couponList);
            dataLists.addAll(handleData(jsonArray, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAdapter();
    }

    /**
     * Builds one bean per array element and tags each with type; returns null when the array is
     * null.
     */
    private ArrayList<CouponOrderBean> handleData(JSONArray jsonArray, int type) {
        ArrayList<CouponOrderBean> data = null;
        if (jsonArray == null) {
            return data;
        }
        int size = jsonArray.length();
        data = new ArrayList<CouponOrderBean>(size);
        for (int i = 0; i < size; i++) {
            CouponOrderBean bean = new CouponOrderBean();
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            int id = jsonObject.optInt("id");
            bean.setId(id);
            // expired is in seconds, so it is multiplied by 1000 to get the milliseconds the
            // formatter takes.
            bean.setExpired(AppUtils.formatDateTime("yyyy.MM.dd", jsonObject.optLong("expired") * 1000));
            bean.setCouponExtends(jsonObject.optInt("coupon_status"));
            bean.setCondition(jsonObject.optString("condition"));
            bean.setMax_amount(jsonObject.optInt("max_amount"));
            int resultType = jsonObject.optInt("result_type");
            int result = jsonObject.optInt("result");
            // For type 2, result is in tenths: 85 gives "8.5" and 80 gives "8" with unit 折.
            // Otherwise it is hundredths of a yuan: 500 gives "5", 550 gives "5.5", 555 gives
            // "5.55".
            if (2 == resultType) {
                bean.setDiscountType("折");
                if (result % 10 == 0) {
                    bean.setDiscount(String.valueOf(result / 10));
                } else {
                    bean.setDiscount(String.valueOf(result / 10.0f));
                }
            } else {
                bean.setDiscountType("元");
                if (result % 10 == 0) {
                    if (result % 100 == 0) {
                        bean.setDiscount(String.valueOf(result / 100));
                    } else {
                        bean.setDiscount(String.valueOf(result / 100.0f));
                    }
                } else {
                    bean.setDiscount(String.valueOf(result / 100.0f));
                }
            }
            bean.setType(type);
            // Entries flagged selected start out chosen; several may be, until the first tap.
            if (1 == jsonObject.optInt("selected")) {
                bean.mSecStatus = 1;
                secdataLists.add(bean);
            }
            // The coupon_template object supplies the title, start date and description.
            JSONObject temJson = jsonObject.optJSONObject("coupon_template");
            bean.setTitle(temJson.optString("title"));
            long started = temJson.optLong("started");
            // When started equals this value, no start date is set on the bean.
            if (946656000 != started) {
                bean.setStarted(AppUtils.formatDateTime("yyyy.MM.dd", 1000 * started));
            }
            bean.setDes(temJson.optString("description"));
            data.add(bean);
        }

        return data;
    }

    public void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts a header row at position 0, so the index is
                // shifted to match dataLists.
                position -= 1;
                // 点击头部或底部空白时不处理
                if (position < 0 || position >= dataLists.size()) {
                    return;
                }
                CouponOrderBean bean = dataLists.get(position);
                // Every tap clears all current choices. A coupon that was already chosen ends up
                // unchosen, and any other coupon becomes the only choice.
                boolean wasChosen = secdataLists.contains(bean);
                for (CouponOrderBean secBean : secdataLists) {
                    secBean.mSecStatus = 0;
                }
                secdataLists.clear();
                if (!wasChosen) {
                    bean.mSecStatus = 1;
                    secdataLists.add(bean);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // 设置整体内容距离底部一段距离
        View nullView = LayoutInflater.from(this).inflate(R.layout.item_bom, null);
        // The footer adds space under the last row; taps on it fall outside dataLists and are
        // ignored.
        mListView.getRefreshableView().addFooterView(nullView);
    }

    public void setAdapter() {
        // The adapter is created once over dataLists; later calls only refresh it.
        if (adapter == null) {
            adapter = new CouponOrderAdapter<CouponOrderBean>(this, dataLists);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    private void submitSecCoupon() {
        // Builds "id:max_amount" pairs joined by commas. For example, ids 7 and 9 with amounts 1
        // and 2 give "7:1,9:2", and the total is 3.
        StringBuffer sb = new StringBuffer();
        // 数量
        int indexCount = 0;
        for (CouponOrderBean bean : secdataLists) {
            sb.append(bean.getId()).append(":").append(bean.getMax_amount()).append(",");
            indexCount += bean.getMax_amount();
        }
        int length = sb.length();
        // Removes the trailing comma; with nothing chosen the buffer is empty and is left as is.
        if (length > 1) {
            sb.delete(length - 1, length);
        }
        String value = sb.toString();
        Intent intent = getIntent();
        // With no coupon chosen, couponIds is "-1" and the title says no coupon is used.
        if (TextUtils.isEmpty(value)) {
            intent.putExtra("title", "不使用优惠券");
            intent.putExtra("couponIds", "-1");
        } else {
            // 选中一张,标题显示名称和数量,如果多张,显示总张数
            if (secdataLists.size() == 1) {
                CouponOrderBean bean = secdataLists.get(0);
                intent.putExtra("title", bean.getTitle() + " x " + bean.getMax_amount());
            } else {
                intent.putExtra("title", "已用" + indexCount + "张");
            }
            intent.putExtra("couponIds", value);
        }
        // The launching intent itself, now carrying title and couponIds, is returned as the
        // result.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
