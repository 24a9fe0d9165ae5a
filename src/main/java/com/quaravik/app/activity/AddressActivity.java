/*
 * Shows the signed-in user's addresses in a pull-to-refresh list and works in one of two modes,
 * chosen by the boolean extra INPUT_PARAMETER_NAME. In select mode, a tapped row is returned to
 * the caller as the RESULT_NAME extra with RESULT_OK; otherwise the row opens AddAddressActivity
 * for editing. onResume reloads the list each time the screen comes back, so changes made in
 * AddAddressActivity or by the delete and default actions appear. addressList is one list object
 * shared with the adapter, cleared and refilled on each load.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.AddressAdapter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.dialog.TitleMsgDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.NoDataTipsWidget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressActivity extends MyBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    public static final String INPUT_PARAMETER_NAME = "isSelect";//是否是选择地址 true 选择地址 返回，false 管理地址
    public static final String RESULT_NAME = "address";//返回地址

    /**
     * Read once in onCreateData with a default of false; also handed to the adapter when it is
     * created.
     */
    private boolean isSelect;

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefresh;
    private AddressAdapter adapter;

    /**
     * Null until the first response arrives, then the same instance for the life of the activity,
     * because the adapter keeps a reference to it.
     */
    private ArrayList<AddressBean> addressList;
    private NoDataTipsWidget noDataView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.btn0:
                    toAddAddress();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public int getBaseLayout() {
        return R.layout.act_address_list;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        addBackListener(clickListener);
        findViewById(R.id.btn0).setOnClickListener(clickListener);
        setTitle("收货地址");

        isSelect = getIntent().getBooleanExtra(INPUT_PARAMETER_NAME, false);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(this);

        noDataView = (NoDataTipsWidget) findViewById(R.id.no_data_view);
        noDataView.setTipsClickListener(new NoDataTipsWidget.TipsOnClickListener() {
            @Override
            public void OnClick() {
                toAddAddress();
            }
        });
        if(isSelect){
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the first load happens here and not in
        // onCreateData.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        String token = SPManager.getInstance(this).getUserToken();
        boolean showLoadView;
        // The blocking loading view shows only when nothing is on screen yet; later refreshes rely
        // on the swipe indicator. For example, a first open with a null list gives true, while a
        // resume with 3 rows gives false.
        if (addressList == null || addressList.size() <= 0) {
            showLoadView = true;
        } else {
            showLoadView = false;
        }
        MyResultCallback<JSONArray> callback = new MyResultCallback<JSONArray>(this, "获取数据中", showLoadView,false) {

            // On failure the existing rows stay as they are; the message goes to the no-data
            // widget and the swipe indicator stops.
            @Override
            public void onFail(JSONArray response, int error, String msg) {
                noDataView.setText(msg,false);
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(JSONArray responseArr) {
                // Clearing instead of replacing the list keeps the adapter's reference valid, and
                // the notify right after drops the old rows from the screen before parsing.
                if (addressList == null) {
                    addressList = new ArrayList<AddressBean>();
                } else {
                    addressList.clear();
                    setAdapter();
                }

                // A null or empty response shows the "add address" tip and stops the indicator. The
                // adapter was already told above that the old rows are gone.
                if (responseArr == null) {
                    noDataView.setText("暂无地址,点击添加",false);
                    mSwipeRefresh.setRefreshing(false);
                    return;
                }
                int length = responseArr.length();
                if(length==0){
                    noDataView.setText("暂无地址,点击添加",false);
                    mSwipeRefresh.setRefreshing(false);
                    return;
                }
                noDataView.hideSelf();

                // Rows without a phone are dropped, so the list can end up empty even when the
                // server returned entries; the size check after the loop covers that case.
                for (int i = 0; i < length; i++) {
                    JSONObject json = responseArr.optJSONObject(i);
                    String phone = json.optString("phone");
                    if(TextUtils.isEmpty(phone)){
                        continue;
                    }
                    AddressBean bean = new AddressBean();
                    bean.addJsonData(json);
                    addressList.add(bean);
                }

                if(addressList.size()==0){
                    noDataView.setText("暂无地址,点击添加",false);
                }
                // Called even when every row was skipped; on the first non-empty load this is what
                // creates the adapter.
                setAdapter();
                mSwipeRefresh.setRefreshing(false);
            }
        };
        OKHttpUtils.getAddressList(token, callback);

    }

    /**
     * Creates the adapter once over addressList and afterwards only notifies it, so addressList
     * must be changed in place. If the first load returns nothing, the adapter is only created
     * when a later load reaches this method.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new AddressAdapter(this, addressList,isSelect);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the form without a "bean" extra, so it opens in create mode.
     */
    private void toAddAddress() {
        startActivity(new Intent(this, AddAddressActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClick(position);
    }

    /**
     * position is used directly as an index into addressList. In select mode the starting intent
     * itself is reused as the result, so any extras the caller put in come back along with the
     * address.
     */
    public void itemClick(int position) {
        AddressBean bean = addressList.get(position);
        if (isSelect) {
            Intent intent = getIntent();
            intent.putExtra(RESULT_NAME, bean);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, AddAddressActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        }
    }

    //删除地址提示
    public void deleteAddress(final int position) {
        // Public and takes a row position into addressList. The dialog cannot be cancelled by back
        // or an outside touch; only the confirm button sends the delete, and both buttons dismiss
        // it.
        final TitleMsgDialog dialog = new TitleMsgDialog(this, R.style.loadingDialog);
        dialog.setCancelable(false);
        dialog.getTitleTV().setText("您确定删除该地址么？");
        dialog.getLeftBtn(null).setText("取消");
        dialog.getRightBtn(null).setText("确定");
        dialog.getLeftBtn(null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightBtn(null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDelAddress(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The position is turned into an address id when the request is sent. On success the list is
     * reloaded from the server rather than edited locally.
     */
    private void handleDelAddress(final int position) {
        AddressBean bean = addressList.get(position);
        String token = SPManager.getInstance().getUserToken();
        String address_id = bean.getId();//地址id

        OKHttpUtils.deleteAddress(token, address_id, new MyResultCallback<JSONObject>(this, "请稍后…") {

            @Override
            public void onResponse(JSONObject response) {
                ToastUtil.showShortText("删除成功");
                onRefresh();
            }

            @Override
            public void onFail(JSONObject response, int error_code, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }

    //设置默认地址
    public void defaultAddress(final int position) {
        // Skips the request when the row is already default. Otherwise it resends all stored
        // fields of the address with its id, and reloads the list on success so every row's flag
        // is read again from the server.
        AddressBean bean = addressList.get(position);
        if (bean.getIsDefault() == 1) {
            ToastUtil.showShortText("当前地址已是默认地址");
        } else {
            //设置默认地址
            String token = SPManager.getInstance().getUserToken();
            String address_id = bean.getId();//地址id
            String userName = bean.getName();
            String phoneNumber = bean.getPhone();
            String shengValue = bean.getProvince();
            String shiValue = bean.getCity();
            String quValue = bean.getArea();
            String details = bean.getAddress();


            OKHttpUtils.defaultAddress(token, address_id, userName, phoneNumber, shengValue, shiValue,
                    quValue, details, new MyResultCallback<JSONObject>(this, "请稍后…") {

                        @Override
                        public void onResponse(JSONObject response) {
                            ToastUtil.showShortText("设置默认地址成功");
                            onRefresh();
                        }

                        @Override
                        public void onFail(JSONObject response, int error_code, String msg) {
                            ToastUtil.showShortText(msg);
                        }
                    });

        }
    }

}
