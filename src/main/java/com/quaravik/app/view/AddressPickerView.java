/*
 * Shows a three-level address picker with one tab each for province, city and district above a
 * single list, plus a confirm button that reports the chosen names. setPCAposition builds the
 * views and then posts initData, which loads all three levels from the citys.json asset and tries
 * to match preset names to keys. Levels are linked only through integer keys: a city belongs to a
 * province when both keys give the same value divided by 10000, and a district belongs to a city
 * when both give the same value divided by 100. The tab listener refills the shared mRvData list
 * for each tab. Item clicks store that level's name and key, clear the deeper levels and move on
 * to the next tab.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.BtAddressBean;
import com.quaravik.app.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressPickerView extends RelativeLayout implements View.OnClickListener {
    private int defaultSelectedColor = Color.parseColor("#1ec0fb");
    private int defaultUnSelectedColor = Color.parseColor("#262626");
    private int defaultTabCount = 3;
    private final String defaultProvince = "省份";
    private final String defaultCity = "城市";
    private final String defaultDistrict = "区县";

    private OnAddressPickerSureListener mOnAddressPickerSureListener;
    private TabLayout mTabLayout;
    private RecyclerView mRvList;
    private AddressAdapter mAdapter;
    private TextView mTvSure;
    private Context mContext;


    /**
     * Rows shown by the adapter; every tab switch clears and refills this one list in place, so
     * each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<BtAddressBean> mRvData;
    /**
     * Full, unfiltered levels built by initData; the city and district tabs filter their rows out
     * of these by key.
     */
    private ArrayList<BtAddressBean> provinceList;
    private ArrayList<BtAddressBean> cityList;
    private ArrayList<BtAddressBean> districtList;
    /**
     * Chosen name per level; null or empty means the level is not picked, which sure() checks
     * before reporting.
     */
    private String pValue;
    private String cValue;
    private String aValue;
    /**
     * Keys of the chosen entries, with 0 meaning none; tab filtering and the adapter's highlight
     * rely on these keys, not on the names.
     */
    private int pKey;
    private int cKey;
    private int aKey;

    public AddressPickerView(Context context) {
        super(context);
        mContext = context;
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * 传入三种名字
     */
    public void setPCAposition(String p, String c, String a) {
        // Views, tabs and the adapter are created here, not in the constructors, so this must run
        // before anything touches mTabLayout, mRvList or mAdapter. Each call replaces the views of
        // the call before.
        init(mContext);
        pValue = p;
        cValue = c;
        aValue = a;
        // Keys are looked up again for these names, not kept from an earlier preset or pick.
        pKey = 0;
        cKey = 0;
        aKey = 0;
        //执行模拟数据点击
        mRvList.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    private void init(Context context) {
        mRvData = new ArrayList<>();
        // Removes the views left by an earlier call, then inflates the layout into this view
        // again.
        removeAllViews();
        View rootView = inflate(mContext, R.layout.address_picker_view, this);
        mTvSure = (TextView) rootView.findViewById(R.id.tvSure);
        mTvSure.setOnClickListener(this);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tlTabLayout);

        //动态设置了 Tab 配置
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultProvince));
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultCity));
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultDistrict));
        mTabLayout.setOnTabSelectedListener(tabSelectedListener);

        mRvList = (RecyclerView) rootView.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new AddressAdapter();
        mRvList.setAdapter(mAdapter);
    }

    /**
     * Reads the whole asset into one string and URL-decodes it as UTF-8 before parsing; an empty
     * result or a parse failure shows a toast and returns with the lists unset.
     */
    private void initData() {
        //读取文件中数据组装成标准的地址格式
        String jsonStr = null;

        try {
            StringBuilder jsonSB = new StringBuilder();
            BufferedReader addressJsonStream =
                    new BufferedReader(new InputStreamReader(mContext.getAssets().open("citys.json")));
            String line;
            while ((line = addressJsonStream.readLine()) != null) {
                jsonSB.append(line);
            }
            jsonStr = URLDecoder.decode(jsonSB.toString(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonStr)) {
            ToastUtil.showShortText("数据错误");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            ToastUtil.showShortText("数据错误");
            return;
        }
        // Each entry has an int key k and a name v; while copying, the entry whose name equals
        // pValue sets pKey, and with duplicate names the last match wins.
        JSONArray jsonArr = jsonObject.optJSONArray("province_list");
        int count = jsonArr.length();
        ArrayList<BtAddressBean> province = new ArrayList<>(count);
        BtAddressBean bean;
        JSONObject jsonObj;
        for (int i = 0; i < count; i++) {
            jsonObj = jsonArr.optJSONObject(i);
            bean = new BtAddressBean();
            bean.setK(jsonObj.optInt("k"));
            bean.setV(jsonObj.optString("v"));
            province.add(bean);
            if (!TextUtils.isEmpty(pValue)) {
                if (pValue.equals(bean.getV())) {
                    //满足条件 需要查找 key
                    pKey = bean.getK();
                }
            }
        }
        provinceList = province;
        //city 获取前两位的值 分别相同才是一个省市
        int pkey0 = pKey / 10000;
        jsonArr = jsonObject.optJSONArray("city_list");
        count = jsonArr.length();
        ArrayList<BtAddressBean> city = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            jsonObj = jsonArr.optJSONObject(i);
            bean = new BtAddressBean();
            bean.setK(jsonObj.optInt("k"));
            bean.setV(jsonObj.optString("v"));
            city.add(bean);
            if (!TextUtils.isEmpty(cValue)) {
                if (cValue.equals(bean.getV())) {
                    //满足条件 需要查找 key 先判断value
                    if (bean.getK() / 10000 == pkey0) {
                        //满足条件 省份值相同 才能确定是一个市
                        cKey = bean.getK();
                    }
                }
            }
        }
        cityList = city;
        // With cKey 110100, ckey0 is 1101, so a district with key 110105 (110105 / 100 = 1101)
        // counts as part of that city.
        int ckey0 = cKey / 100;
        jsonArr = jsonObject.optJSONArray("county_list");
        count = jsonArr.length();
        ArrayList<BtAddressBean> district = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            jsonObj = jsonArr.optJSONObject(i);
            bean = new BtAddressBean();
            bean.setK(jsonObj.optInt("k"));
            bean.setV(jsonObj.optString("v"));
            district.add(bean);
            if (!TextUtils.isEmpty(aValue)) {
                if (aValue.equals(bean.getV())) {
                    //满足条件 需要查找 key
                    if (bean.getK() / 100 == ckey0) {
                        //满足条件 写入key 先判断value
                        aKey = bean.getK();
                    }
                }
            }
        }
        districtList = district;
        //模拟数据
        if (pKey > 0 && cKey > 0 && aKey > 0) {
            mRvData.clear();
            mTabLayout.getTabAt(0).setText(pValue);
            mTabLayout.getTabAt(1).setText(cValue);
            mTabLayout.getTabAt(2).setText(aValue);
            mTabLayout.getTabAt(2).select();
        } else {
            //传入的地址不存在
            pValue = null;
            cValue = null;
            aValue = null;
            mRvData.clear();
            mRvData.addAll(provinceList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSure) {
            sure();
        }
    }

    /**
     * Requires a name at all three levels, else it shows a toast; the listener gets the names
     * joined by single spaces, e.g. A, B and C give "A B C", plus each name on its own.
     */
    private void sure() {
        if (TextUtils.isEmpty(pValue)) {
            ToastUtil.showShortText("地址还没有选完整哦");
            return;
        }
        if (TextUtils.isEmpty(cValue)) {
            ToastUtil.showShortText("地址还没有选完整哦");
            return;
        }
        if (TextUtils.isEmpty(aValue)) {
            ToastUtil.showShortText("地址还没有选完整哦");
            return;
        }

        if (mOnAddressPickerSureListener != null) {
            mOnAddressPickerSureListener.onSureClick(pValue + " " + cValue + " " + aValue, pValue, cValue, aValue);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        mOnAddressPickerSureListener = listener;
    }

    /**
     * 选中的地址
     */
    public interface OnAddressPickerSureListener {
        void onSureClick(String address, String province, String city, String district);
    }

    /**
     * Row index last picked on each tab, used only to scroll back to it; the deeper ones are reset
     * to 0 when a higher level changes.
     */
    private int mSelectProvicePosition = 0;
    private int mSelectCityPosition = 0;
    private int mSelectDistrictPosition = 0;

    /**
     * Fires on tab changes, including the select() calls from initData and item clicks; each case
     * rebuilds mRvData from the full lists and scrolls to the row last picked on that tab.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    mRvData.clear();
                    mRvData.addAll(provinceList);
                    mAdapter.notifyDataSetChanged();
                    mRvList.smoothScrollToPosition(mSelectProvicePosition);
                    break;
                case 1:
                    // The toast only warns; the list is still rebuilt and filtered by whatever
                    // pKey currently holds.
                    if (TextUtils.isEmpty(pValue)) {
                        ToastUtil.showShortText("请您先选择省份");
                    }
                    mRvData.clear();
                    int pkey0 = pKey / 10000;
                    for (BtAddressBean itemBean :
                            cityList) {
                        if (itemBean.getK() / 10000 == pkey0) {
                            //满足条件
                            mRvData.add(itemBean);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mRvList.smoothScrollToPosition(mSelectCityPosition);
                    break;
                case 2:
                    if (TextUtils.isEmpty(pValue)) {
                        ToastUtil.showShortText("请您先选择省份");
                    }
                    if (TextUtils.isEmpty(cValue)) {
                        ToastUtil.showShortText("请您先选择城市");
                    }
                    mRvData.clear();
                    int ckey0 = cKey / 100;
                    for (BtAddressBean itemBean :
                            districtList) {
                        if (itemBean.getK() / 100 == ckey0) {
                            //满足条件
                            mRvData.add(itemBean);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mRvList.smoothScrollToPosition(mSelectDistrictPosition);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    /**
     * Binds rows from the shared mRvData list, so its item count always follows the current tab's
     * filtered level.
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.item_address_text, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The tab is read at bind time and captured for the click handler; every tab change
            // calls notifyDataSetChanged, which rebinds the rows so the captured tab matches the
            // visible level.
            final int tabSelectPosition = mTabLayout.getSelectedTabPosition();
            final BtAddressBean bean = mRvData.get(position);
            holder.mTitle.setText(bean.getV());
            // The color is reset first because a recycled holder may still carry the highlight
            // from another row.
            holder.mTitle.setTextColor(defaultUnSelectedColor);
            switch (tabSelectPosition) {
                case 0:
                    if (bean != null && bean.getK() == pKey) {
                        holder.mTitle.setTextColor(defaultSelectedColor);
                    }
                    break;
                case 1:
                    if (bean != null && bean.getK() == cKey) {
                        holder.mTitle.setTextColor(defaultSelectedColor);
                    }
                    break;
                case 2:
                    if (bean != null && bean.getK() == aKey) {
                        holder.mTitle.setTextColor(defaultSelectedColor);
                    }
                    break;
                default:
                    break;
            }
            holder.mTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (tabSelectPosition) {
                        case 0:
                            //Select Province
                            BtAddressBean mBean = mRvData.get(position);
                            pValue = mBean.getV();
                            pKey = mBean.getK();
                            cValue = null;
                            aValue = null;
                            cKey = 0;
                            aKey = 0;
                            mSelectCityPosition = 0;
                            mSelectDistrictPosition = 0;
                            mTabLayout.getTabAt(1).setText(defaultCity);
                            mTabLayout.getTabAt(2).setText(defaultDistrict);
                            mTabLayout.getTabAt(0).setText(pValue);
                            mTabLayout.getTabAt(1).select();
                            mSelectProvicePosition = position;
                            break;
                        case 1:
                            //Select City
                            BtAddressBean cBean = mRvData.get(position);
                            cValue = cBean.getV();
                            cKey = cBean.getK();
                            aValue = null;
                            aKey = 0;
                            mSelectDistrictPosition = 0;
                            mTabLayout.getTabAt(2).setText(defaultDistrict);
                            mTabLayout.getTabAt(1).setText(cValue);
                            mTabLayout.getTabAt(2).select();
                            mSelectCityPosition = position;
                            break;
                        case 2:
                            //Select District
                            BtAddressBean dBean = mRvData.get(position);
                            aValue = dBean.getV();
                            aKey = dBean.getK();
                            mTabLayout.getTabAt(2).setText(aValue);
                            notifyDataSetChanged();
                            mSelectDistrictPosition = position;
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle;

            ViewHolder(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.itemTvTitle);
            }
        }
    }
}
