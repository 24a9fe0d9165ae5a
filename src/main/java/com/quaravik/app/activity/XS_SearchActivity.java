/*
 * Search screen with a hot-search grid from XS_SearchAdapter and a result list that refreshes on
 * each keystroke or on the search button. Both views open goods details for request 10001, but
 * only list taps are added to SP_HotSearchManager. When details returns, this screen reports 10002
 * to its caller and closes. Results that arrive for text no longer in the field are dropped, so
 * slow replies cannot overwrite newer ones.
 */
package com.quaravik.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.XS_SearchAdapter;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SP_HotSearchManager;
import com.quaravik.app.util.ToastUtil;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * 搜索Activity
 */
public class XS_SearchActivity extends XingShui_BaseActivity {
    private EditText editText;
    private ImageButton seachBtn;
    private GridView gridView;
    private ListView listView;
    XS_SearchAdapter gAdapter;//gridView 适配器
    private SearchAdpater ladapter;//listview适配器
    private Context mContext;

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("搜索");
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.xs_search_layout;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        mContext = this;
        PushAgent.getInstance(this).onAppStart();
        gridView = (GridView) findViewById(R.id.xs_hotsearch_gridView);
        editText = (EditText) findViewById(R.id.xs_search_edit);
        listView = (ListView) findViewById(R.id.xs_search_listview);
        seachBtn = (ImageButton) findViewById(R.id.xs_search_btn);

        // Created before the listeners are set, because the list click handler reads rows through
        // ladapter.getItem.
        ladapter = new SearchAdpater();
        listView.setAdapter(ladapter);

        //展示热门搜索
        gAdapter = new XS_SearchAdapter(mContext);
        gridView.setAdapter(gAdapter);

        initListViewListener();
        initEdit();
    }

    /**
     * 添加lisview、gridView及搜索按钮监听
     */
    private void initListViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsBean bean = ladapter.getItem(position);
                // Only result-list taps are stored in the hot-search store; grid taps below open
                // details without adding anything.
                SP_HotSearchManager.getInstance(mContext).addGoodsBeans(bean);
                Intent intent = new Intent(mContext, XS_GoodsDetailsActivity.class);
                intent.putExtra("goodsbean", bean);
                // Request code 10001 is matched in onActivityResult to close this screen once
                // details returns.
                startActivityForResult(intent, 10001);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsBean bean = gAdapter.getItem(position);
                Intent intent = new Intent(mContext, XS_GoodsDetailsActivity.class);
                intent.putExtra("goodsbean", bean);
                startActivityForResult(intent, 10001);
            }
        });
        seachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so only a truly empty field gets the toast;
                // whitespace-only text is searched.
                String searchstr = editText.getText().toString();
                if (TextUtils.isEmpty(searchstr)) {
                    ToastUtil.showLongText("请输入搜索内容");
                } else {
                    getSearchResult(searchstr);
                }
            }
        });
    }

    /**
     * 监听输入框事件
     */
    private void initEdit() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field hides the list but leaves its rows in the adapter, so they
                // show again the next time the list becomes visible.
                if (s.length() == 0) {
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    // Each change in the text sends its own request; older replies are sorted out
                    // by the text check in getSearchResult.
                    getSearchResult(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * searchstr is final so the callback can compare it with the field when the reply arrives.
     */
    private void getSearchResult(final String searchstr) {
        OKHttpUtils.getSearchGoodLists(searchstr, new MyResultCallback<JsonBean<ArrayList<GoodsBean>>>(this, false) {
            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }

            @Override
            public void onResponse(JsonBean<ArrayList<GoodsBean>> response) {
                super.onResponse(response);
                // Only success 1 for the text still in the field replaces the rows. Any other
                // response leaves the previous results showing.
                if (response.getSuccess() == 1 && searchstr.equals(editText.getText().toString())) {
                    // Shows the list if it is still hidden when results land, so a button search
                    // also makes its results visible.
                    if (listView.getVisibility() == View.INVISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    // Example: typing "ab" then "abc" sends two requests; if the "ab" reply
                    // arrives while the field reads "abc", the equals check fails and it is
                    // ignored.
                    ArrayList<GoodsBean> datas = response.getData();
                    // setLists copies the rows into the adapter's own list, and null data just
                    // empties it.
                    ladapter.setLists(datas);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from details, whatever its resultCode, ends the search and passes 10002 back
        // to the activity that opened it.
        if (requestCode == 10001) {
            Intent intent = new Intent();
            setResult(10002, intent);
            finish();
        }
    }

    /**
     * Keeps one list for its whole life, only cleared and refilled by setLists, so getItem and
     * getView always read the current rows.
     */
    class SearchAdpater extends BaseAdapter {
        ArrayList<GoodsBean> lists;

        public SearchAdpater() {
            super();
            lists = new ArrayList<>();
        }

        public void setLists(ArrayList<GoodsBean> lis) {
            lists.clear();
            if (lis != null) {
                lists.addAll(lis);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public GoodsBean getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the list click handler finds items by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHodler viewHodler = null;
            // Inflates a row and its holder only when no recycled view is given; recycled rows
            // reuse the holder kept in the tag.
            if (convertView == null) {
                // Inflated with a null parent, so the row is not attached to the list here.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choosegood_adapter, null);
                viewHodler = new SearchViewHodler();
                viewHodler.textView = (TextView) convertView.findViewById(R.id.item_choosegood_textView);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (SearchViewHodler) convertView.getTag();
            }
            GoodsBean goodsBean = lists.get(position);
            viewHodler.textView.setText(goodsBean.getGoods_name());
            return convertView;
        }

        class SearchViewHodler {
            TextView textView;
        }
    }
}
