/*
 * Shows a pull-to-refresh list of coupons or vouchers for the caller to pick from, and hands the
 * picked set back. onCreateData reads the goods list, amount and mode flag from the launching
 * intent, wires the list, button and refresh layout, then calls onRefresh for the first load.
 * onRefresh clears the selection and fetches either coupons for the given goods and amount or
 * vouchers for the stored user, replacing data when the response succeeds. The adapter binds each
 * row from data and selected. Toggling a row's checkbox or radio button goes through
 * onCheckedChanged, which edits selected and redraws. The button returns selected and the mode
 * flag with RESULT_OK.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.CouponsBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.okhttputil.OkHttpClientManager;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 选择优惠券
 */
public class XS_SelectCouponActivity extends XingShui_BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Extra keys read from the launching intent and written back with the result.
     * INPUT_PARAMETER_NAME3 and RESULT_NAME2 are both "isCoupons", so the returned flag overwrites
     * the incoming one under the same key.
     */
    public static final String INPUT_PARAMETER_NAME = "goods_arr";
    public static final String INPUT_PARAMETER_NAME2 = "goods_amount";
    public static final String INPUT_PARAMETER_NAME3 = "isCoupons";
    public static final String RESULT_NAME = "couponList";
    public static final String RESULT_NAME2 = "isCoupons";
    private ListView listView;
    /**
     * Rows shown by the adapter. onRefresh replaces the whole list on each successful non-null
     * response, and onCheckedChanged looks entries up here by the position stored in a row
     * control's tag.
     */
    private ArrayList<CouponsBean> data = new ArrayList();
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean setting = true;
    /**
     * Beans currently picked. The set is emptied on every refresh and returned as-is by onClick,
     * and it decides which row controls getView draws as checked.
     */
    private HashSet<CouponsBean> selected = new HashSet();
    private String goods_arr, goods_amount;
    private Button btn;
    private boolean isCoupons;//isCoupons   true 是优惠券 false 是代金券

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
        return R.layout.ys_xs_select_coupon;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        PushAgent.getInstance(this).onAppStart();
        goods_arr = getIntent().getStringExtra(INPUT_PARAMETER_NAME);
        goods_amount = getIntent().getStringExtra(INPUT_PARAMETER_NAME2);
        // A missing flag falls back to coupon mode.
        isCoupons = getIntent().getBooleanExtra(INPUT_PARAMETER_NAME3, true);
        getTitleBarView().setTitle(isCoupons ? "可用优惠券" : "可用代金券");
        // Both extras are required even in voucher mode, where the request does not send them.
        // Without them the screen closes before any view is wired.
        if (TextUtils.isEmpty(goods_arr) || TextUtils.isEmpty(goods_amount)) {
            ToastUtil.showShortText("参数异常");
            finish();
            return;
        }
        listView = (ListView) findViewById(R.id.listView);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipeRefresh));
        swipeRefreshLayout.setOnRefreshListener(this);
        // First load; the same method also serves later pull-to-refresh gestures.
        onRefresh();
    }

    /**
     * Created as a field initializer, so the adapter exists before onCreateData attaches it to the
     * list.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponsBean bean = (CouponsBean) getItem(position);
            ViewHolder holder;
            // Rows are recycled: listeners are attached once when a row is inflated, and
            // everything below is re-bound on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(XS_SelectCouponActivity.this, R.layout.item_coupons, null);
                holder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
                holder.goodsname1 = (TextView) convertView.findViewById(R.id.goodsname1);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.num1 = (TextView) convertView.findViewById(R.id.num1);
                holder.num2 = (TextView) convertView.findViewById(R.id.num2);
                holder.setting = convertView.findViewById(R.id.setting);
                holder.setting_cb = (CheckBox) convertView.findViewById(R.id.setting_cb);
                holder.setting_cb.setOnCheckedChangeListener(XS_SelectCouponActivity.this);
                holder.setting_rb = (RadioButton) convertView.findViewById(R.id.setting_rb);
                holder.setting_rb.setOnCheckedChangeListener(XS_SelectCouponActivity.this);
                holder.bg = convertView.findViewById(R.id.bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Stays 0 when parsing fails. In coupon mode that makes an unused coupon show the
            // expired background, because 0 is earlier than the current time.
            long endTimeL = 0;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

                String startTimeS = bean.getStart_time();
                // Start and end times are epoch milliseconds held as strings. A non-numeric value
                // skips setting the time text for this row.
                long startTimeL = Long.parseLong(startTimeS);
                Date startTimeD = new Date(startTimeL);
                String endTimeS = bean.getEnd_time();
                endTimeL=Long.parseLong(endTimeS);
                Date endTimeD = new Date(endTimeL);

                startTimeS = formatter.format(startTimeD);
                endTimeS = formatter.format(endTimeD);

                holder.time.setText("有效时间 : " + startTimeS + "-" + endTimeS);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TGA", "时间转换异常!!!!");
            }
            String typenum = bean.getType_num();
            // Splits the amount at the decimal point for two-part display. "15.5" shows "15" and
            // ".5" followed by the type name; "20" has no fraction and shows "20" and ".00" plus
            // the type name.
            String[] typenums = typenum.split("\\.");
            holder.num1.setText(typenums[0]);
            holder.num2.setText("." + (typenums.length < 2 ? "00" : typenums[1]) + bean.getType_name());
            holder.goodsname.setText(bean.getName());
            holder.goodsname1.setText("使用条件 : 仅限购买" + bean.getGoods_name() + "使用");

            // Tags are set before the setChecked calls below because setChecked on a recycled
            // control can fire onCheckedChanged, which reads this tag to find the bean.
            holder.setting_cb.setTag(Integer.valueOf(position));
            holder.setting_rb.setTag(Integer.valueOf(position));
            // Vouchers are described as usable on all goods and get no expiry check. Coupons name
            // their goods, and an unused one past its end time gets the expired background.
            if (!isCoupons) {//代金券
                holder.goodsname.setText(bean.getName());
                holder.goodsname1.setText("使用条件 : 全场商品通用");
                switch (bean.getState()) {
                    case "0":
                        holder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        break;
                    case "1":
                        holder.bg.setBackgroundResource(R.mipmap.daijinquan_yishiyong);
                        break;
                }
            } else {
                holder.goodsname.setText(bean.getName());
                holder.goodsname1.setText("使用条件 : 仅限购买" + bean.getGoods_name() + "使用");
                switch (bean.getState()) {//0 待使用  1 已使用
                    case "0":
                        if (endTimeL< System.currentTimeMillis()){
                            holder.bg.setBackgroundResource(R.mipmap.youhuiquan_yiguoqi);
                        } else {
                            holder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        }
                        break;
                    case "1":
                        holder.bg.setBackgroundResource(R.mipmap.youhuiquan_yishiyong);
                        break;
                    default:
                        holder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
                        break;
                }
            }
            // Coupons use a checkbox so several can be held, and vouchers use a radio button. The
            // checked state is taken from selected, not from whatever the recycled view last
            // showed.
            if (setting) {
                if (isCoupons) { //优惠券
                    holder.setting.setVisibility(View.VISIBLE);
                    holder.setting_cb.setVisibility(View.VISIBLE);
                    holder.setting_rb.setVisibility(View.GONE);
                    holder.setting_cb.setChecked(selected.contains(bean));
                } else {//代金券
                    holder.setting.setVisibility(View.VISIBLE);
                    holder.setting_rb.setVisibility(View.VISIBLE);
                    holder.setting_cb.setVisibility(View.GONE);
                    holder.setting_rb.setChecked(selected.contains(bean));
                }

            }

            return convertView;
        }

        class ViewHolder {
            TextView goodsname;
            TextView goodsname1;
            TextView num1;
            TextView num2;
            TextView time;
            CheckBox setting_cb;
            RadioButton setting_rb;
            View setting;
            View bg;
        }
    };

    @Override
    public void onRefresh() {
        // The selection is dropped before reloading, so nothing picked from the old list can be
        // returned against the new one.
        selected.clear();
        adapter.notifyDataSetChanged();
        OkHttpClientManager.ResultCallback<BaseBean<ArrayList<CouponsBean>>> myResultCallback = new MyResultCallback<BaseBean<ArrayList<CouponsBean>>>(this, false) {
            @Override
            public void onResponse(BaseBean<ArrayList<CouponsBean>> response) {
                super.onResponse(response);
                // On failure the old data stays and only the error is shown. A success with null
                // data also keeps the old list.
                if (response.getSuccess() != 1) {
                    ToastUtil.showShortText(response.getError());
                } else {
                    if (response.getData() != null)
                        data = response.getData();
                }
                // Posted to the UI thread so the adapter and the refresh spinner are updated there
                // whatever thread delivers the callback. The spinner is stopped on both success
                // and failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        };
        if (isCoupons) {
            OKHttpUtils.getCouponsListByOrderId(goods_arr, goods_amount, myResultCallback);
        } else {
            // Voucher mode lists the stored user's vouchers instead of filtering by the goods and
            // amount.
            OKHttpUtils.getCouponsList(SPManager.getInstance(this).getUserID(), "12306", myResultCallback);
        }

    }

    /**
     * Checking a voucher radio button clears the whole selection, so at most one voucher is kept.
     * Checking a coupon replaces any selected coupon that shares a goods id with it. Every
     * overlapping entry is removed. A coupon with no goods list never conflicts.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position tag was set in getView on the row that owns this control.
        int position = (Integer) buttonView.getTag();
        CouponsBean bean = data.get(position);
        if (isChecked) {
            if (buttonView.getId()==R.id.setting_rb)
                selected.clear();
            //取出当前bean对应的goods_id进行比对  如果已有相同的添加  移除旧的
            Iterator<CouponsBean> iterator = selected.iterator();
            // The label lets the inner loops jump straight to the next selected entry once the
            // current one is removed. Calling iterator.remove a second time for the same entry
            // would throw IllegalStateException.
            loop:
            while (iterator.hasNext()) {
                CouponsBean couponsBean = iterator.next();
                ArrayList<String> goods = couponsBean.getGoods_id();
                ArrayList<String> goods2 = bean.getGoods_id();
                if (goods != null && goods2 != null) {
                    for (int i = 0; i < goods.size(); i++) {
                        for (int j = 0; j < goods2.size(); j++) {
                            if (TextUtils.equals(goods.get(i), goods2.get(j))) {
                                // Removal goes through the iterator so the set can be edited while
                                // it is being walked. Example: with A holding goods g1 and g2
                                // selected, checking B with goods g2 and g3 removes A at the g2
                                // match, leaving only B.
                                iterator.remove();
                                continue loop;
                            }
                        }
                    }
                }
            }
            // Added after the scan so the new bean is never compared with itself.
            selected.add(bean);
        } else {
            selected.remove(bean);
        }
        // Redraws every row so entries removed as conflicts show as unchecked. Rebinding sets each
        // control from selected; CompoundButton fires its listener only on a real change, so
        // matching states cause no further calls.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // The launching intent is reused, so its input extras travel back along with the result.
        Intent intent = getIntent();
        // HashSet is Serializable, so the selection goes through the Serializable overload of
        // putExtra.
        intent.putExtra(RESULT_NAME, selected);
        intent.putExtra(RESULT_NAME2, isCoupons);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggling the row's control fires onCheckedChanged just as a direct tap would, so row
        // taps and control taps share one path.
        if (isCoupons) {
            CheckBox checkBox = ((CheckBox) view.findViewById(R.id.setting_cb));
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            RadioButton radioButton = ((RadioButton) view.findViewById(R.id.setting_rb));
            radioButton.setChecked(!radioButton.isChecked());
        }
    }

}
