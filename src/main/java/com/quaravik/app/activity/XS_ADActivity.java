/*
 * Shows the goods list for one advertisement, taking the ad id and an ADListJson from the
 * launching intent. The header image is sized to the screen and takes its picture and the title
 * from the ad data. Goods are fetched page by page into a grid, and the field pageNum is shared
 * between the pull-to-refresh listener and the network callback. Add and delete taps in the grid
 * go to SP_ShoppingManager. A broadcast with the action "shoppingmanager_action" redraws the grid.
 */
package com.quaravik.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.XS_ShangchengGridAdapter;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.ADListJson;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ImageOptionUtil;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.view.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class XS_ADActivity extends XingShui_BaseActivity {
    private Context mContext;
    /**
     * Ad data from the "data" extra; it may be null, and then initHead skips the image and the
     * title.
     */
    private ADListJson mAj;
    /**
     * Ad id from the "id" extra; it is sent with every page request.
     */
    private String id;
    private PullToRefreshScrollView scrollView;
    private MyGridView gridView;
    private int pageSize = 10;
    /**
     * Pages are numbered from 1. A response for page 1 replaces the grid contents, and any later
     * page is appended to them.
     */
    private int pageNum = 1;
    private XS_ShangchengGridAdapter adapter;
    /**
     * Registered in onCreateData and unregistered in onDestroy.
     */
    ShoppingMangerReceive receive;

    @Override
    public void initTitleBar() {
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.activity_ad_layout;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        mContext = XS_ADActivity.this;

        id = getIntent().getStringExtra("id");
        mAj = (ADListJson)getIntent().getSerializableExtra("data");

        gridView = (MyGridView)findViewById(R.id.activity_ad_gridView);
        scrollView = (PullToRefreshScrollView)findViewById(R.id.activity_ad_scrollView);
        adapter = new XS_ShangchengGridAdapter(this);
        gridView.setAdapter(adapter);
        // The refresh listener must be attached before the first request, so that pull gestures
        // drive paging from the start.
        initGridView();

        adapter.setOnAddGoodsListener(new XS_ShangchengGridAdapter.OnAddGoodsListener() {
            @Override
            public void onAdd(Drawable img, int[] start_location, GoodsBean goodsBean) {
                SP_ShoppingManager.getInstance(mContext).addGoodsBeans(goodsBean);
            }

            @Override
            public void onDelete(GoodsBean goodsBean) {
                SP_ShoppingManager.getInstance(mContext).deleteShoppingInfo(goodsBean.getGoods_id());
            }
        });
        initHead();
        // The first load uses pageNum 1, so its result replaces the empty adapter.
        getAdLists();
        initReceive();
    }

    private void initGridView() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting to page 1 makes the response replace the whole list instead of
                // appending to it.
                pageNum = 1;
                getAdLists();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Moves to the next page; onError undoes this step if the request fails.
                pageNum++;
                getAdLists();
            }
        });
    }

    private void initReceive() {
        receive = new ShoppingMangerReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("shoppingmanager_action");
        registerReceiver(receive, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receive);
    }

    private void getAdLists() {
        // Paging values are sent as strings; for example, the third page sends "3" and "10".
        OKHttpUtils.getAdGoodLists(id, pageNum + "", pageSize + "", new MyResultCallback<JsonBean<ArrayList<GoodsBean>>>(this, false) {
            @Override
            public void onResponse(JsonBean<ArrayList<GoodsBean>> response) {
                super.onResponse(response);
                // The refresh indicator is stopped before the success check, so it also ends on a
                // rejected response.
                scrollView.onRefreshComplete();
                // Only a success flag of 1 changes the list. Other values, or null data, leave the
                // grid as it was.
                if (response.getSuccess() == 1) {
                    ArrayList<GoodsBean> data = response.getData();
                    if (data != null) {
                        // A page shorter than pageSize is the last one. Dropping pull-up mode
                        // stops further page requests; a full page, as after a pull-down, turns
                        // it back on.
                        if (data.size() < pageSize) {
                            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        if (pageNum == 1) {
                            adapter.setLists(data);
                        } else {
                            adapter.addLists(data);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                scrollView.onRefreshComplete();
                // The failed page is asked for again on the next pull-up.
                if (pageNum > 1) {
                    pageNum--;
                }
            }
        });
    }

    private void initHead() {
        ImageView imageView = (ImageView)findViewById(R.id.view_head_imageView);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        // Scales the header to 305/1280 of the screen height. Multiplying before the integer
        // division keeps precision: a 1920-pixel-tall screen gives 585600/1280 = 457.
        p.height = ScreenSizeUtil.getScreenHeight(this) * 305 / 1280;
        imageView.setLayoutParams(p);
        if (mAj != null) {
            ImageLoader.getInstance().displayImage(mAj.getBg_image(), imageView, ImageOptionUtil.getDisplayImageNoDefaultOptions());
            getTitleBarView().setTitle(mAj.getName());
        }
    }

    private class ShoppingMangerReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast redraws the current cells; the list is not fetched again.
            adapter.notifyDataSetChanged();
        }
    }
}
