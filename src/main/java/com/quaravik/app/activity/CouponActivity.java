/*
 * Shows the user's coupons in a pull-to-refresh list split into three tabs: unused, used and
 * expired. The current tab is the integer part of the TiaoTiaoView progress (0, 1 or 2), and each
 * tab has its own cache list, page counter and no-more flag. Pulling down reloads page 0 of the
 * current tab and pulling up fetches its next page. requestData turns each JSON reply into
 * CouponsBean objects through handleData. The one visible list, dataLists, is refilled from the
 * active tab's cache and shown through a single CouponAdapter, and the tab labels show the totals
 * the server returns.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.CouponAdapter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.CouponsBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.TiaoTiaoView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends MyBaseActivity {

    private PullToRefreshListView mListView;
    /**
     * Created once by setAdapter around dataLists; later updates only refill that same list and
     * notify the adapter.
     */
    private CouponAdapter<CouponsBean> adapter;
    /**
     * The rows on screen, always a copy of the active tab's cache; it is cleared and refilled in
     * place and never reassigned.
     */
    private ArrayList<CouponsBean> dataLists;
    /**
     * Per-tab caches for unused, used and expired coupons, which let a tab switch redraw without a
     * request when the cache is not empty.
     */
    private ArrayList<CouponsBean> dataListsavai;
    private ArrayList<CouponsBean> dataListsused;
    private ArrayList<CouponsBean> dataListsout;
    /**
     * Zero-based page index per tab: a pull-down sets it to 0 and each pull-up adds one before the
     * request.
     */
    private int pageAcai;
    private int pageUsed;
    private int pageOut;
    /**
     * Set when a tab has no further pages, either on a short page, a total that matches the cache
     * size, or a failed request; it is cleared only by a pull-down reload of that tab.
     */
    private boolean acaiHasNoMore;
    private boolean usedHasNoMore;
    private boolean outHasNoMore;
    private TextView textView00, textView01, textView02;
    /**
     * Tab indicator whose progress (0.0, 1.0 or 2.0) also stores which tab is active for
     * requestData and the reply handlers.
     */
    private TiaoTiaoView mTiaoTiaoView;

    @Override
    public int getBaseLayout() {
        return R.layout.act_coupon;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("优惠券");
        addBackListener(clickListener);
        mTiaoTiaoView = (TiaoTiaoView) findViewById(R.id.buoy);
        textView00 = (TextView) findViewById(R.id.tv00);
        textView01 = (TextView) findViewById(R.id.tv01);
        textView02 = (TextView) findViewById(R.id.tv02);
        // initListView must run first, because initData starts a refresh on mListView and
        // requestData uses the footer nullView created there.
        initListView();
        initData();
    }

    private void initData() {
        dataLists = new ArrayList<>();
        dataListsavai = new ArrayList<>();
        dataListsused = new ArrayList<>();
        dataListsout = new ArrayList<>();
        // Three segments, one per coupon tab.
        mTiaoTiaoView.setCount(3);
        textView00.setOnClickListener(clickListener);
        textView01.setOnClickListener(clickListener);
        textView02.setOnClickListener(clickListener);
        mListView.doRefreshing(true);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    CouponActivity.this.finish();
                    break;
                case R.id.tv00:
                    // The progress is set before requestData runs, because requestData reads the
                    // tab from it.
                    CouponActivity.this.mTiaoTiaoView.setProgress(0.0f);
                    // An empty cache clears the screen and fetches page 0; otherwise the cache is
                    // shown and the footer and pull mode are restored from the tab's flag without
                    // a request.
                    if (dataListsavai.size() == 0) {
                        dataLists.clear();
                        requestData(false);
                    } else {
                        dataLists.clear();
                        dataLists.addAll(dataListsavai);
                        if (acaiHasNoMore) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            nullView.setVisibility(View.VISIBLE);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            nullView.setVisibility(View.GONE);
                        }
                    }
                    // Both branches then redraw and scroll to the first row, so the new tab never
                    // opens at the old scroll position.
                    setAdapter();
                    toTop();
                    break;
                case R.id.tv02:
                    // tv02 is tab index 2, the expired coupons, even though its case comes before
                    // tv01.
                    CouponActivity.this.mTiaoTiaoView.setProgress(2.0f);
                    if (dataListsout.size() == 0) {
                        dataLists.clear();
                        requestData(false);
                    } else {
                        dataLists.clear();
                        dataLists.addAll(dataListsout);
                        if (outHasNoMore) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            nullView.setVisibility(View.VISIBLE);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            nullView.setVisibility(View.GONE);
                        }
                    }
                    setAdapter();
                    toTop();
                    break;
                case R.id.tv01:
                    CouponActivity.this.mTiaoTiaoView.setProgress(1.0f);
                    if (dataListsused.size() == 0) {
                        dataLists.clear();
                        requestData(false);
                    } else {
                        dataLists.clear();
                        dataLists.addAll(dataListsused);
                        if (usedHasNoMore) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            nullView.setVisibility(View.VISIBLE);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            nullView.setVisibility(View.GONE);
                        }
                    }
                    setAdapter();
                    toTop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one CouponsBean per array element and tags each with the given type (1, 2 or 3 for
     * the three tabs); a null array gives null instead of an empty list.
     */
    private ArrayList<CouponsBean> handleData(JSONArray jsonArray, int type) {
        ArrayList<CouponsBean> data = null;
        if (jsonArray != null) {
            int size = jsonArray.length();
            data = new ArrayList<CouponsBean>(size);
            for (int i = 0; i < size; i++) {
                CouponsBean bean = new CouponsBean();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                int id = jsonObject.optInt("id");
                bean.setId(id);
                // The server sends seconds; multiplying by 1000 gives the milliseconds the
                // formatter takes.
                bean.setExpired(AppUtils.formatDateTime("yyyy.MM.dd", jsonObject.optLong("expired") * 1000));
                bean.setCouponExtends(jsonObject.optInt("coupon_status"));
                bean.setCondition(jsonObject.optString("condition"));
                int resultType = jsonObject.optInt("result_type");
                int result = jsonObject.optInt("result");
                // Result type 2 is a discount in tenths: 85 becomes "8.5" and 80 becomes "8", each
                // with 折.
                if (2 == resultType) {
                    bean.setDiscountType("折");
                    if (result % 10 == 0) {
                        bean.setDiscount(String.valueOf(result / 10));
                    } else {
                        bean.setDiscount(String.valueOf((float) result / 10));
                    }
                } else {
                    // Any other type is an amount in hundredths: 500 gives "5", 550 gives "5.5"
                    // and 555 gives "5.55", each with 元.
                    bean.setDiscountType("元");
                    if (result % 10 == 0) {
                        if (result % 100 == 0) {
                            bean.setDiscount(String.valueOf(result / 100));
                        } else {
                            bean.setDiscount(String.valueOf((float) result / 100));
                        }
                    } else {
                        bean.setDiscount(String.valueOf((float) result / 100));
                    }
                }
                bean.setType(type);
                JSONObject temJson = jsonObject.optJSONObject("coupon_template");
                bean.setTitle(temJson.optString("title"));
                long started = temJson.optLong("started");
                // A start value equal to 946656000 leaves the start date unset on the bean.
                if (946656000 != started)
                    bean.setStarted(AppUtils.formatDateTime("yyyy.MM.dd", started * 1000));
                bean.setDes(temJson.optString("description"));
                data.add(bean);
            }
        }
        return data;
    }


    /**
     * Allows pulls from both ends at first; requestData and the reply handlers later switch to
     * pull-down only once a tab has no more pages.
     */
    public void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads the current tab from page 0, and a pull-up asks for its next
                // page.
                requestData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(true);
            }
        });
        // The footer is added once and only has its visibility changed later; when visible, it
        // marks that the tab has no more pages.
        nullView = LayoutInflater.from(this).inflate(R.layout.item_bom, null);
        mListView.getRefreshableView().addFooterView(nullView);
    }

    private View nullView;

    /**
     * Stops the refresh indicator after every redraw, including tab switches that made no request.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new CouponAdapter<CouponsBean>(this, dataLists);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }


    /**
     * Selects row 0 of the inner ListView to jump back to the top.
     */
    private void toTop() {
        mListView.getRefreshableView().setSelection(0);
    }

    private void requestData(final boolean more) {
        String token = SPManager.getInstance(this).getUserToken();
        int num = 0;
        // The tab is read once and kept in reqType, so a reply is filed under the tab that asked
        // for it even if the user switches tabs while it is loading.
        int type = (int) mTiaoTiaoView.getProgress();
        final int reqType = type;
        switch (type) {
            case 0://未使用
                // Pull-up: page 3 becomes 4 before the request. Pull-down: the page returns to 0,
                // the flag is cleared, and pull-up and the hidden footer come back.
                if (more) pageAcai++;
                else {
                    pageAcai = 0;
                    acaiHasNoMore = false;
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    nullView.setVisibility(View.GONE);
                }
                num = pageAcai;
                break;
            case 1://已使用
                if (more) pageUsed++;
                else {
                    pageUsed = 0;
                    usedHasNoMore = false;
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    nullView.setVisibility(View.GONE);
                }
                num = pageUsed;
                break;
            case 2://已过期
                if (more) pageOut++;
                else {
                    pageOut = 0;
                    outHasNoMore = false;
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    nullView.setVisibility(View.GONE);
                }
                num = pageOut;
                break;
        }
        // The server type is the tab index plus 2: tab 0 asks for type 2, tab 1 for 3 and tab 2
        // for 4.
        OKHttpUtils.getCoupon(token, type + 2, num, new MyResultCallback<JSONObject>(this, "获取优惠券") {
            @Override
            public void onFail(JSONObject response, int error, String msg) {
                ToastUtil.showShortText(msg);
                // After one second, ends the refresh and marks whichever tab is shown at that
                // moment as finished, so pull-up is turned off and the footer appears.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                        int type = (int) mTiaoTiaoView.getProgress();
                        switch (type) {
                            case 0:
                                acaiHasNoMore = true;
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                nullView.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                usedHasNoMore = true;
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                nullView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                outHasNoMore = true;
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                nullView.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }, 1000);
            }

            @Override
            public void onResponse(JSONObject response) {
                JSONArray array = response.optJSONArray("coupon_list");
                // The tab is the one that was requested. A first page replaces that tab's cache,
                // a later page appends to it, and the visible list is rebuilt from the cache
                // when that tab is still shown.
                int type = reqType;
                boolean shown = type == (int) mTiaoTiaoView.getProgress();
                if (shown) dataLists.clear();
                switch (type) {
                    case 0:
                        if (!more) dataListsavai.clear();
                        // A page shorter than Constants.PAGESIZE is taken as the last one, for
                        // example 7 items when the page size is larger than 7.
                        if (array.length() < Constants.PAGESIZE) acaiHasNoMore = true;
                        // The bean type passed here is the tab index plus 1.
                        dataListsavai.addAll(handleData(array, 1));
                        if (shown) dataLists.addAll(dataListsavai);
                        break;
                    case 1:
                        if (!more) dataListsused.clear();
                        if (array.length() < Constants.PAGESIZE) usedHasNoMore = true;
                        dataListsused.addAll(handleData(array, 2));
                        if (shown) dataLists.addAll(dataListsused);
                        break;
                    case 2:
                        if (!more) dataListsout.clear();
                        if (array.length() < Constants.PAGESIZE) outHasNoMore = true;
                        dataListsout.addAll(handleData(array, 3));
                        if (shown) dataLists.addAll(dataListsout);
                        break;
                }
                // Every reply carries all three totals, so all tab labels are updated whichever
                // tab was requested.
                final int num0 = response.optInt("num_avai");
                final int num1 = response.optInt("num_used");
                final int num2 = response.optInt("num_out");
                textView00.setText(String.format("未使用(%d)", num0));
                textView01.setText(String.format("已使用(%d)", num1));
                textView02.setText(String.format("已过期(%d)", num2));
                setAdapter();
                // One second later, ends the refresh for the tab shown then; a cache that reaches
                // the server total also ends paging, for example num_avai 23 with 23 cached
                // coupons.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                        int type = (int) mTiaoTiaoView.getProgress();
                        switch (type) {
                            case 0:
                                if (num0 == dataListsavai.size()) acaiHasNoMore = true;
                                if (acaiHasNoMore) {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    nullView.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 1:
                                if (num1 == dataListsused.size()) usedHasNoMore = true;
                                if (usedHasNoMore) {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    nullView.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 2:
                                if (num2 == dataListsout.size()) outHasNoMore = true;
                                if (outHasNoMore) {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    nullView.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    }
                }, 1000);
            }
        });
    }
}
