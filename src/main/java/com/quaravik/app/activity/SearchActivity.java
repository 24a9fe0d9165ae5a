/*
 * Lets the user search goods by keyword: the list view first shows the saved search history, and
 * after the first search it switches to the goods results. The search button and the keyboard
 * Enter key both take the typed text, or the hint passed in as the "value" extra when the box is
 * empty, move it to the end of the history list and call getSearchResult. Results come back
 * through an OKHttpUtils callback that fills dataLists and swaps the adapter, and a click on a
 * goods row opens its detail page in WebViewActivity. The history is read from local
 * SharedPreferences at creation and written back in onPause.
 */
package com.quaravik.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.CategoryGoodsAdapter;
import com.quaravik.app.adapter.SimpleStringAdapter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.newV.GoodsSpuBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.NoDataTipsWidget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends MyBaseActivity {

    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
                // An empty box falls back to the default value; if that is empty too, a toast is
                // shown and nothing is searched or recorded.
                case R.id.search_button:
                    String result = editText.getText().toString();
                    if (TextUtils.isEmpty(result)) {
                        if (TextUtils.isEmpty(defauleSearchValue)) {
                            ToastUtil.showShortText("请输入要搜索的商品");
                            return;
                        }
                        result = defauleSearchValue;
                    }
                    // Removing an existing copy first keeps each term once and moves a repeated
                    // term to the end, the most recent position.
                    if (historyStrs.contains(result)) {
                        historyStrs.remove(result);
                    }
                    // The oldest entry at index 0 is dropped only when more than 22 are held, so
                    // after the add the list holds at most 23: 23 entries become 22, then 23
                    // again.
                    if (historyStrs.size() > 22) {
                        historyStrs.remove(0);
                    }
                    historyStrs.add(result);
                    getSearchResult(result);
                    break;
            }
        }
    };

    /**
     * 输入框
     */
    private EditText editText;
    /**
     * 默认搜索值
     */
    private String defauleSearchValue;
    /**
     * 商品列表适配器
     */
    private CategoryGoodsAdapter adapter;
    /**
     * 商品列表
     */
    private ListView mListView;
    /**
     * 列表数据
     */
    private ArrayList<GoodsSpuBean> dataLists;
    /**
     * 空数据加载
     */
    private NoDataTipsWidget noDataView;
    /**
     * 历史搜索记录
     */
    private ArrayList<String> historyStrs;


    @Override
    public int getBaseLayout() {
        return R.layout.act_search;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        initView();
        initData();
        // Read after initView so editText exists; the value is only shown as a hint, and the click
        // and key handlers use it as the search term when the box is empty.
        defauleSearchValue = getIntent().getStringExtra("value");
        if (!TextUtils.isEmpty(defauleSearchValue)) {
            editText.setHint(defauleSearchValue);
        }
    }

    @Override
    protected void onPause() {
        // Saving on each pause writes the history before the activity goes to the background or
        // finishes.
        super.onPause();
        //保持搜索历史
        saveSearchList(historyStrs);
    }

    private void initView() {
        findViewById(R.id.left).setOnClickListener(clickListener);
        findViewById(R.id.search_button).setOnClickListener(clickListener);
        editText = (EditText) findViewById(R.id.edit);
        mListView = (ListView) findViewById(R.id.listView);
        noDataView = (NoDataTipsWidget) findViewById(R.id.no_data_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dataLists is null until the first search response arrives, so null means the
                // rows are history terms; afterwards it is only cleared, never set back to null,
                // so from then on rows map to goods.
                if (dataLists == null) {
                    //点击历史搜索记录
                    String value = historyStrs.get(historyStrs.size() - 1 - position);
                    editText.setText(value);
                    getSearchResult(value);
                } else {
                    //点击商品列表
                    String token = SPManager.getInstance(SearchActivity.this).getUserToken();
                    GoodsSpuBean item = dataLists.get(position);
                    // The detail URL is built from the stored user token and the item's request
                    // id, item id and item type, and the token is also passed to the web page
                    // activity separately.
                    String url = AppUtils.goodsDetailUrl(item.getRequestDid(), token, item.getItem_id(), item.getItem_type());
                    Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("token", token);
                    startActivity(intent);
                }
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                // Enter is handled on key release only; the matching press and every other key
                // return false so the EditText processes them as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //点击了键盘回车按钮
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(SearchActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Same empty-text fallback, history update and search as the search button.
                    String result = editText.getText().toString();
                    if (TextUtils.isEmpty(result)) {
                        if (TextUtils.isEmpty(defauleSearchValue)) {
                            ToastUtil.showShortText("请输入要搜索的商品");
                            return true;
                        }
                        result = defauleSearchValue;
                    }
                    if (historyStrs.contains(result)) {
                        historyStrs.remove(result);
                    }
                    if (historyStrs.size() > 22) {
                        historyStrs.remove(0);
                    }
                    historyStrs.add(result);
                    getSearchResult(result);
                    b = true;
                }
                return b;
            }
        });

        // The no-data widget's retry searches the box's current text as is, without the empty-text
        // check or a history update.
        noDataView.setTipsClickListener(new NoDataTipsWidget.TipsOnClickListener() {
            @Override
            public void OnClick() {
                String result = editText.getText().toString();
                getSearchResult(result);
            }
        });
    }

    private void initData() {
        //获取搜索历史
        historyStrs = getSearchList();
        SimpleStringAdapter simpleStringAdapter = new SimpleStringAdapter(this, historyStrs);
        mListView.setAdapter(simpleStringAdapter);
    }

    /**
     * 根据输入框的值搜索商品
     *
     * @param text 搜索内容
     */
    private void getSearchResult(String text) {
        String token = SPManager.getInstance().getUserToken();
        // Failures show the server message and the no-data widget but leave dataLists and the list
        // adapter as they were.
        MyResultCallback<JSONArray> resultCallback = new MyResultCallback<JSONArray>(SearchActivity.this, true) {

            @Override
            public void onFail(JSONArray response, int status, String msg) {
                ToastUtil.showShortText(msg);
                noDataView.showSelf();
            }

            @Override
            public void onResponse(JSONArray response) {
                // An empty result shows the no-data widget, and dataLists is still replaced by the
                // empty list below, so earlier results are cleared from the list.
                if (response.length() == 0) {
                    noDataView.showSelf();
                } else {
                    noDataView.hideSelf();
                }
                ArrayList<GoodsSpuBean> lists = handleGoodListData(response);
                // Reusing the same dataLists object keeps the reference handed to the adapter in
                // setAdapter; creating it on the first response is also what switches row clicks
                // from history to goods.
                if (dataLists == null) {
                    dataLists = new ArrayList<>();
                } else {
                    dataLists.clear();
                }
                dataLists.addAll(lists);
                setAdapter();
            }
        };

        OKHttpUtils.searchGoodLists(token, text, "100", resultCallback);
    }

    private void setAdapter() {
        // The first call replaces the history adapter on the list view with a goods adapter; later
        // calls only refresh that adapter.
        if (adapter == null) {
            adapter = new CategoryGoodsAdapter(this);
            adapter.setLists(dataLists);
            mListView.setAdapter(adapter);
        } else {
            adapter.setLists(dataLists);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 转换数据
     *
     * @param jsonArray 数据
     */
    private ArrayList<GoodsSpuBean> handleGoodListData(JSONArray jsonArray) {
        int size = jsonArray.length();
        ArrayList<GoodsSpuBean> lists = new ArrayList<>(size);
        // Each array index yields one bean, so the returned list has the same length as the array.
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            GoodsSpuBean bean = new GoodsSpuBean();
            bean.handleData(jsonObject);
            lists.add(bean);
        }
        return lists;
    }

    /**
     * 保持搜索字条
     */
    private void saveSearchList(ArrayList<String> lists) {
        // A null or empty list writes nothing, so an earlier stored value stays in place.
        if (lists != null && lists.size() != 0) {
            StringBuffer sb = new StringBuffer();
            if (lists != null && lists.size() > 0) {
                for (String str : lists) {
                    sb.append(str);
                    sb.append("##");
                }
                // Each term is followed by "##", so the last two characters are a trailing
                // separator: ["a", "b"] builds "a##b##" and is stored as "a##b".
                int index = sb.length();
                sb.delete(index - 2, index);
            }
            SharedPreferences localShp = getSharedPreferences(AppUtils.getLocalSpName(), Context.MODE_PRIVATE);
            // commit writes synchronously under the same key that getSearchList reads.
            localShp.edit().putString("searchStrKey", sb.toString()).commit();
        }
    }

    /**
     * （从local中读取） 获取搜索字条
     */
    private ArrayList<String> getSearchList() {
        ArrayList<String> lists = new ArrayList<>();
        SharedPreferences localShp = getSharedPreferences(AppUtils.getLocalSpName(), Context.MODE_PRIVATE);
        String str = localShp.getString("searchStrKey", null);
        // A missing or empty stored value gives an empty list; otherwise splitting on "##"
        // reverses the join in saveSearchList, so "a##b" yields ["a", "b"] in saved order.
        if (!TextUtils.isEmpty(str)) {
            String[] arryStr = str.split("##");
            for (String s : arryStr) {
                lists.add(s);
            }
        }
        return lists;
    }

}
