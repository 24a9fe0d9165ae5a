/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list, and lets the user
 * either pick one or open it for editing. onRefresh reloads the list from the server on every
 * resume and on each swipe. Each successful response replaces the shared data list, which the
 * anonymous adapter reads for the count, the items and the row text. onCreateData must run first,
 * because it sets up the list, the refresh layout and the loading dialog that the refresh
 * callbacks later dismiss or stop. The boolean extra read at creation decides whether a tap
 * returns a result or opens the editor.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.okhttputil.OkHttpClientManager;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.dialog.LoadingDialog;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class XS_AddressActivity extends XingShui_BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
	/**
	 * Intent extra key read as a boolean in onCreateData; when the extra is absent, the screen
	 * opens in browse mode.
	 */
	public static final String INPUT_PARAMETER_NAME = "isSelect";
    /**
     * Result extra key under which the tapped AddressBean is placed for the caller in select mode.
     */
    public static final String RESULT_NAME = "address";

    /**
     * True when the screen was opened to pick an address; it decides the branch taken in
     * onItemClick.
     */
    private boolean isSelect;
    @Override
    public int getBaseLayout() {
        return R.layout.ys_xs__address;
    }

    @Override
    public void initTitleBar() {
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getTitleBarView().setTitle("收货地址");
        // Opens the add screen with no existing bean; the new entry appears once this activity
        // resumes and refreshes.
        getTitleBarView().setRightButtonEvent("添加地址", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(XS_AddressActivity.this,XS_AddAddressActivity.class));
            }
        });
    }


    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        PushAgent.getInstance(this).onAppStart();
        isSelect = getIntent().getBooleanExtra(INPUT_PARAMETER_NAME, false);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(this);
        // The dialog is created only here, and every refresh callback dismisses it, so it is
        // visible only during the first load and not on later swipes or resumes.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.setHintText("加载中");
        // No request starts here: onResume runs after creation and calls onRefresh, whose callback
        // dismisses this dialog.
        loadingDialog.show();
    }

    private LoadingDialog loadingDialog;
    /**
     * Each successful response replaces this list instead of adding to it, so the adapter must
     * keep reading this field rather than holding its own copy.
     */
    private ArrayList<AddressBean> data = new ArrayList<>();
    /**
     * getItemId returns the row position, so item ids do not stay the same across reloads.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated and given a holder only when the list has none
            // to reuse; otherwise the tagged holder saves the three findViewById lookups.
            if (view == null) {
                view = View.inflate(XS_AddressActivity.this, R.layout.item_address, null);
                holder = new ViewHolder();
                holder.userNmae = (TextView) view.findViewById(R.id.userName);
                holder.phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
                holder.address = (TextView) view.findViewById(R.id.address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            AddressBean bean = data.get(i);
            holder.userNmae.setText(bean.getUser_name());
            holder.phoneNumber.setText(bean.getPhone());
            holder.address.setText(bean.getAdd());
            return view;
        }

        class ViewHolder {
            TextView userNmae;
            TextView phoneNumber;
            TextView address;

        }
    };

    @Override
    public void onRefresh() {
        String userId = SPManager.getInstance(this).getUserID();
        OKHttpUtils.getAddressList(userId, new OkHttpClientManager.ResultCallback<BaseBean<ArrayList<AddressBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showShortText(request.toString());
                loadingDialog.dismiss();
                mSwipeRefresh.setRefreshing(false);

            }

            @Override
            public void onResponse(BaseBean<ArrayList<AddressBean>> response) {
                // Only a success value of exactly 1 counts; for any other value the previous list
                // stays as it was.
                if (response.getSuccess() != 1) {
                    ToastUtil.showShortText(response.getError());
                    loadingDialog.dismiss();
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    data = response.getData();
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    mSwipeRefresh.setRefreshing(false);
                }
            }

            // Left empty; this screen handles results in onResponse.
            @Override
            public void onSuccess(String response) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume updates the list after the user returns from the add or edit
        // screen.
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the current data list; in the select branch, the local Intent named
        // data hides this field.
        final AddressBean bean = data.get(i);
        if (isSelect) { //返回一个选中的地址
            // The launching Intent is reused as the result, so it carries its original extras as
            // well as the chosen address.
            Intent data = getIntent();
            data.putExtra(RESULT_NAME, bean);
            setResult(RESULT_OK, data);
            //并修改服务器上的地址状态,这一步不等服务器返回数据,直接跳转
            OKHttpUtils.choiceAddress(SPManager.getInstance(this).getUserID(), bean.getId(), null);
            finish();
        } else {
            // In browse mode, the tapped address opens in the add screen under the extra key
            // "bean".
            Intent intent = new Intent(this, XS_AddAddressActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        }
    }
}
