/*
 * Shows the user's messages in tabs, one list per message type, with an edit mode for marking
 * several messages read or deleting them at once. Each inner adapter pages its list through
 * getMessageList. A refresh replaces the list and a load-more appends to it. Opening a row marks
 * that message read and then starts a detail screen. The activity-level selectData is shared by
 * every tab and is cleared whenever edit mode toggles or the page changes. The read and delete
 * buttons send the selection as JSON and then leave edit mode, and both result callbacks reload
 * the current tab.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.MessageBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.VPagerIndicator;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息
 */
public class XS_MessagesActivity extends XingShui_BaseActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    private VPagerIndicator mVPager;
    private CheckBox title_cb;
    private View title_bottom;
    private View setting_bottom;

    /**
     * Handles read requests from both the read button and a row tap. It is assigned in
     * onCreateData; myResultCallbackdel handles delete requests the same way.
     */
    MyResultCallback<BaseBean<String>> myResultCallback;
    MyResultCallback<BaseBean<String>> myResultCallbackdel;
    /**
     * True while edit mode is on; getView reads it to show or hide each row's checkbox.
     */
    boolean isSetting;
    /**
     * Messages ticked in edit mode. Page changes clear it, so in practice it holds beads of the
     * current tab only; contains and remove go through MessageBean equality.
     */
    private ArrayList<MessageBean> selectData = new ArrayList<MessageBean>();

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("消息");
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBarView().setRightButtonEvent("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right title button flips edit mode, and each flip also drops any selection.
                setting(!isSetting);

            }
        });

        // Hidden at start; onPageSelected shows it again when the newly selected tab already has
        // rows.
        findViewById(R.id.zhuxiao_btn).setVisibility(View.GONE);
    }

    /**
     * Enters or leaves edit mode, empties the selection, and shows or hides both the select-all
     * strip and the read/delete bar together.
     */
    private void setting(boolean b) {
        isSetting = b;
        selectData.clear();
        title_bottom.setVisibility(isSetting ? View.VISIBLE : View.GONE);
        setting_bottom.setVisibility(isSetting ? View.VISIBLE : View.GONE);
        // If the box was checked, this fires onCheckedChanged with false. selectData is already
        // empty at that point.
        title_cb.setChecked(false);
    }

    @Override
    public int getBaseLayout() {
        return R.layout.ys_xs__my_message_activity;
    }


    @Override
    public void onCreateData(Bundle savedInstanceState) {
        //设置ViewPager
        mVPager = (VPagerIndicator) findViewById(R.id.vPager);

        //初始化友盟推送
        PushAgent.getInstance(this).onAppStart();


        // Inflated without a parent and handed to the pager as its title-bottom view; setting()
        // later toggles its visibility.
        title_bottom = View.inflate(this, R.layout.vpager_title_bottom, null);
        title_cb = (CheckBox) title_bottom.findViewById(R.id.title_cb);
        title_cb.setOnCheckedChangeListener(this);

        setting_bottom = findViewById(R.id.setting_bottom);
        findViewById(R.id.read).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);

        mVPager.setmTitleBottom(title_bottom);
        mVPager.setOnPageChangeListener(this);

        // User type 1 gets three tabs, without the bill tab; any other type gets four. Each
        // adapter pairs a tab title with the type code that its refresh sends to the server.
        int userType = SPManager.getInstance(this).getUserType();
        if (userType == 1) {
            mVPager.setAdapters(new MyAdapter("全部消息", "0"), new MyAdapter("订单消息", "1"), new MyAdapter("官方消息", "3"));

        } else {
            mVPager.setAdapters(new MyAdapter("全部消息", "0"), new MyAdapter("订单消息", "1"), new MyAdapter("账单消息", "2"), new MyAdapter("官方消息", "3"));
        }

        // A failure flag shows the server error. Success or failure, the current tab reloads so
        // read markers reflect the server.
        myResultCallback = new MyResultCallback<BaseBean<String>>(this, false) {
            @Override
            public void onResponse(BaseBean<String> response) {
                super.onResponse(response);
                if (response.getSuccess() != 1) {
                    ToastUtil.showShortText(response.getError());
                }
                mVPager.getCurrentItemListAdapter().onRefresh();
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);

            }
        };
        // Unlike the read callback, this one also toasts the server's data string on success
        // before reloading the tab.
        myResultCallbackdel = new MyResultCallback<BaseBean<String>>(this, false) {
            @Override
            public void onResponse(BaseBean<String> response) {
                super.onResponse(response);
                if (response.getSuccess() != 1) {
                    ToastUtil.showShortText(response.getError());
                }else {
                    ToastUtil.showShortText(response.getData());
                }
                mVPager.getCurrentItemListAdapter().onRefresh();
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);

            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the pager has not been assigned yet, nothing is refreshed.
        if (mVPager != null) {
            mVPager.getCurrentItemListAdapter().onRefresh();
        }
    }

    /**
     * One adapter per tab. It keeps its own loaded messages and a footer whose text reports the
     * paging state.
     */
    private class MyAdapter extends VPagerIndicator.MyListViewAdapter<MessageBean> {

        private TextView footerView;
        ArrayList<MessageBean> data = new ArrayList<MessageBean>() {
        };

        String title;
        String type;

        public MyAdapter(String title, String type) {
            super(XS_MessagesActivity.this);
            this.title = title;
            this.type = type;

        }

        @Override
        public String getPageTitle() {
            return title;
        }

        @Override
        public ArrayList<MessageBean> getData() {
            return data;
        }

        @Override
        protected View getFooterView() {
            // The footer is built once and then reused, so refresh can set its text later.
            if (footerView == null) {
                footerView = new TextView(XS_MessagesActivity.this);
                footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                footerView.setGravity(Gravity.CENTER);
                footerView.setTextColor(0xff808080);
            }
            return footerView;
        }

        @Override
        protected void getMore(MessageBean messageBean) {
            // Passes the given bean's id as the cursor for the next page. With no swipe layout,
            // there is no spinner to stop.
            refresh(null, messageBean.getId());
        }

        @Override
        public void onRefresh(SwipeRefreshLayout sw) {
            // A lastid of "0" marks a reload from the start; refresh only clears data for that
            // value.
            refresh(sw, "0");
        }

        /**
         * Fetches one page for this tab's type. lastid is either "0" for the first page or the id
         * to continue after.
         */
        private void refresh(final SwipeRefreshLayout sw, final String lastid) {
            Log.e("TGA", "刷新");

            SPManager sp = SPManager.getInstance(XS_MessagesActivity.this);
            OKHttpUtils.getMessageList(sp.getUserID(), sp.getUserType() + "", type, lastid, new MyResultCallback<BaseBean<ArrayList<MessageBean>>>(XS_MessagesActivity.this, false) {
                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sw != null) {
                                sw.setRefreshing(false);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(final BaseBean<ArrayList<MessageBean>> response) {
                    super.onResponse(response);
                    if (response.getSuccess() != 1) {
                        ToastUtil.showShortText(response.getError());
                    } else {
                        final ArrayList<MessageBean> list = response.getData();
                        final int listSize = list.size();
                        // Only a first-page load clears the list, so load-more pages append behind
                        // what is already shown.
                        if ("0".equals(lastid)) {
                            data.clear();
                        }
                        boolean add = data.addAll(list);

                        //改变底部的文字
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getListView();
                                // Example: a first page with 0 items shows the empty text. Any
                                // page with 7 items shows "no more", and one with 10 shows
                                // "loading more".
                                if ("0".equals(lastid) && listSize == 0) {
                                    footerView.setText("您暂时没有任何消息");
                                } else {
                                    footerView.setText(listSize < 10 ? "没有更多" : "正在加载更多");
                                }
                                if (sw != null) {
                                    sw.setRefreshing(false);
                                }

                            }
                        });
                        // A first-page reload always notifies, so a refresh that returns nothing
                        // still clears rows that were shown before.
                        if (add || "0".equals(lastid)) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        class ViewHolder {
            TextView title;
            TextView content;
            TextView type;
            TextView create_time;
            View status;
            CheckBox cb;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(XS_MessagesActivity.this, R.layout.item_message, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
                holder.status = convertView.findViewById(R.id.status);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                // Every row checkbox reports to the activity, which finds the message through the
                // tag set below.
                holder.cb.setOnCheckedChangeListener(XS_MessagesActivity.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MessageBean bean = getItem(position);
            holder.title.setText(bean.getTitle());
            holder.content.setText(bean.getContent());
            // Status "1" hides the status marker; any other value, including null, shows it.
            if ("1".equals(bean.getStatus())) {
                holder.status.setVisibility(View.INVISIBLE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
            }
            String type = null;
            try {
                // Codes 3 and 4 share the same label. A non-numeric type throws, and is caught
                // below, so the label stays null and the view is cleared.
                switch (Integer.parseInt(bean.getType())) {
                    case 1: {
                        type = "订单消息";
                        break;
                    }
                    case 2: {
                        type = "账单消息";
                        break;
                    }
                    case 3: {
                        type = "官方消息";
                        break;
                    }
                    case 4: {
                        type = "官方消息";
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.type.setText(type);
            holder.create_time.setText(fromatTime(bean.getCreate_time(), "yyyy-MM-dd"));
            // The tag is set before setChecked because setChecked can fire onCheckedChanged on a
            // recycled row. That listener must see this row's bean. Since the checked state equals
            // selectData.contains(bean), the resulting add or remove changes nothing.
            holder.cb.setTag(bean);
            if (isSetting) {
                holder.cb.setVisibility(View.VISIBLE);
                holder.cb.setChecked(selectData.contains(bean));
            } else {
                holder.cb.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            position -= ((ListView) parent).getHeaderViewsCount(); // the pull-to-refresh list's header row
            // Skips taps on rows past the data, such as the footer.
            if (position <= data.size() - 1) {
                MessageBean bean = data.get(position);

                Intent intent = null;
                // An unknown or non-numeric type yields 0. Then no intent is built, and the
                // message is neither opened nor marked read.
                switch (parseType(bean.getType())) {
                    case 1: {
                        intent = new Intent(XS_MessagesActivity.this, XS_OrderDetailsActivity.class);
                        intent.putExtra("orderId", bean.getParent_id());
                        break;
                    }
                    case 2: {
                        intent = new Intent(XS_MessagesActivity.this, XS_MyAccountOrderDetailsActivity.class);
                        intent.putExtra("id", bean.getParent_id());
                        break;
                    }
                    case 3: {
                        intent = new Intent(XS_MessagesActivity.this, XS_MessageOfficialAcitivity.class);
                        intent.putExtra("message", bean);
                        break;
                    }
                    case 4: {
                        intent = new Intent(XS_MessagesActivity.this, XS_MessageCouponsAcitivity.class);
                        intent.putExtra("message", bean);
                        break;
                    }
                }
                if (intent != null) {
                    // readMessage takes a JSON array, so the single message is wrapped in a list
                    // first.
                    ArrayList<MessageBean> list = new ArrayList<MessageBean>();
                    list.add(bean);
                    OKHttpUtils.readMessage(SPManager.getInstance(XS_MessagesActivity.this).getUserID(),
                            new Gson().toJson(list), myResultCallback);
                    startActivity(intent);
                }
            }
        }

        /**
         * Formats a timestamp given in seconds. If the text does not parse, for example when time
         * is null and becomes "null000", the fallback error string is returned.
         */
        public String fromatTime(String time, String pattern) {
            String format = "数据异常";
            try {
                // Appending "000" turns seconds into milliseconds; for example, "12" becomes 12000
                // ms.
                long create_time = Long.parseLong(time + "000");
                Date create_timeDate = new Date(create_time);
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                format = sdf.format(create_timeDate);
            } catch (Exception ignored) {
            }
            return format;
        }

        /**
         * Returns 0 for null or non-numeric text, so onItemClick falls through every case.
         */
        private int parseType(String type) {
            try {
                return Integer.parseInt(type);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The select-all box and every row checkbox share this listener. They are told apart by
        // reference.
        if (buttonView == title_cb) {
            //全选、全不选
            List data = mVPager.getCurrentItemListAdapter().getData();
            if (isChecked) {
                // Removing before adding keeps the current tab's messages from appearing twice.
                selectData.removeAll(data);
                selectData.addAll(data);
            } else {
                // Unchecking clears the selection only when every item of the tab is still
                // selected. When the box is unchecked programmatically with a partial selection,
                // the selection is kept.
                if (selectData.containsAll(data)) {
                    selectData.clear();
                }
            }
            mVPager.getCurrentItemListAdapter().notifyDataSetChanged();
        } else {
            // Row checkboxes carry their MessageBean as the tag, set in getView.
            MessageBean bean = (MessageBean) buttonView.getTag();
            if (isChecked) {
                if (!selectData.contains(bean)) {
                    selectData.add(bean);
                }
            } else {
                selectData.remove(bean);
            }
            mVPager.getCurrentItemListAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selection is dropped so the buttons never act on rows from another tab.
        selectData.clear();
        title_cb.setChecked(false);
        mVPager.getCurrentItemListAdapter().onRefresh();
        // The count is read right after onRefresh is started, so it reflects the rows loaded
        // before this refresh returns.
        findViewById(R.id.zhuxiao_btn).setVisibility(mVPager.getCurrentItemListAdapter().getCount() == 0 ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // With nothing selected, neither button sends a request.
        if (selectData.size() == 0) {
            ToastUtil.showShortText("未标记消息");
        } else {
            switch (v.getId()) {
                case R.id.read: {
                    // toJson runs before setting(false) clears selectData, so the request still
                    // carries the selection.
                    OKHttpUtils.readMessage(SPManager.getInstance(XS_MessagesActivity.this).getUserID(),
                            new Gson().toJson(selectData), myResultCallback);
                    setting(false);
                    break;
                }
                case R.id.delete: {
                    OKHttpUtils.deleteMessage(SPManager.getInstance(XS_MessagesActivity.this).getUserID(),
                            new Gson().toJson(selectData), myResultCallbackdel);
                    setting(false);
                    break;
                }
            }
        }
    }
}
