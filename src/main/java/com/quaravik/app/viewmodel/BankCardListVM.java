/*
 * Shows the user's saved bank cards as a selectable list for the payment activity, letting the
 * user pay with the selected card or go add a new one. showData first shows or hides the pay
 * button by mode, then either reuses the cached dataList or fetches cards through bankCardList.
 * The response is parsed into BankCardBean items and bound by setAdapter. curPoi holds the
 * selected row and is shared by the item click listener, the adapter and the pay button. creatView
 * must be called first, because every other method touches the views it sets up.
 */
package com.quaravik.app.viewmodel;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaravik.app.R;
import com.quaravik.app.activity.UmfPayActivity;
import com.quaravik.app.adapter.BankCardAdapter;
import com.quaravik.app.base.BaseViewModel;
import com.quaravik.app.bean.newV.BankCardBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardListVM extends BaseViewModel {
    private View contentView, cardConView, noCardConView;
    private UmfPayActivity act;
    private ListView mListView;
    private ArrayList<BankCardBean> dataList;
    private BankCardAdapter adapter;
    /**
     * Starts at 0, so the first card is preselected. The adapter is created with this value and
     * updated on each item click.
     */
    private int curPoi = 0;

    public BankCardListVM(Context mcon) {
        super(mcon);
    }

    public View creatView(UmfPayActivity act) {
        this.act = act;
        contentView = LayoutInflater.from(act).inflate(R.layout.act_umy_pay_cardlist, null);
        cardConView = contentView.findViewById(R.id.view0);
        noCardConView = contentView.findViewById(R.id.view1);
        mListView = (ListView) contentView.findViewById(R.id.listView);
        contentView.findViewById(R.id.btn0).setOnClickListener(clickListener);
        View addView = LayoutInflater.from(act).inflate(R.layout.act_umy_pay_cardlist_add, null);
        addView.findViewById(R.id.bomview).setOnClickListener(clickListener);
        mListView.addFooterView(addView);
        mListView.setOnItemClickListener(itemClickListener);

        return contentView;
    }


    public View getContentView() {
        return contentView;
    }

    /**
     * Mode 1 shows and wires the pay button; any other mode hides it. A missing or empty list is
     * fetched again, while a non-empty one is only rebound, so cards are not reloaded once
     * present.
     */
    public void showData(int mode) {
        if (mode == 1) {
            View btnView = contentView.findViewById(R.id.btn);
            btnView.setVisibility(View.VISIBLE);
            btnView.setOnClickListener(clickListener);

        } else {
            contentView.findViewById(R.id.btn).setVisibility(View.GONE);
        }


        if (dataList == null) {
            requestData();
        } else if (dataList.size() == 0) {
            requestData();
        } else {
            setAdapter();
        }
    }

    private void requestData() {
        String token = SPManager.getInstance(act).getUserToken();
        MyResultCallback<JSONArray> callback = new MyResultCallback<JSONArray>(act, "获取银行卡列表") {
            @Override
            public void onFail(JSONArray response, int errorNum, String msg) {
                // The server message is shown with a retry question. The button reported as
                // positive dismisses the dialog, and any other button calls requestData again.
                showAlert(String.format("%s,是否重试？", msg), "取消", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int pos) {
                        if (pos == DialogInterface.BUTTON_POSITIVE) {
                            dialogInterface.dismiss();
                        } else {
                            requestData();
                        }
                    }
                });
            }

            @Override
            public void onResponse(JSONArray response) {
                // A null or empty array shows the no-card view and leaves cardConView's visibility
                // as it was.
                if (response == null) {
                    noCardConView.setVisibility(View.VISIBLE);
                } else {
                    int count = response.length();
                    if (count == 0) {
                        noCardConView.setVisibility(View.VISIBLE);
                    } else {
                        noCardConView.setVisibility(View.GONE);
                        cardConView.setVisibility(View.VISIBLE);
                        // The list is cleared and refilled in place rather than replaced. The
                        // instance given to the adapter when it was first built is therefore the
                        // one updated here.
                        if (dataList == null) {
                            dataList = new ArrayList<>(count);
                        } else {
                            dataList.clear();
                        }
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject = response.optJSONObject(i);
                            BankCardBean bean = new BankCardBean();
                            // optString does not throw on a missing key, so a card lacking a field
                            // still gets added, with a default value.
                            bean.setBankIcon(jsonObject.optString("icon"));
                            bean.setBankName(jsonObject.optString("name"));
                            bean.setCardId(jsonObject.optString("id"));
                            bean.setCardNo(jsonObject.optString("last_four_cardid"));
                            dataList.add(bean);
                        }
                        setAdapter();
                    }
                }
            }
        };
        OKHttpUtils.bankCardList(token, callback);
    }


    /**
     * The adapter is built once, with the current selection. Later calls only notify it, which
     * relies on dataList staying the same list object.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new BankCardAdapter(act, dataList, curPoi);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn0:
                case R.id.bomview://添加银行卡
                    act.changeShow(2);
                    break;
                case R.id.btn:
                    //提交支付
                    if (dataList == null || curPoi >= dataList.size()) {
                        break;
                    }
                    BankCardBean bean = dataList.get(curPoi);
                    act.payWithBankId(bean.getCardId());
                    break;
            }
        }
    };

    /**
     * pos becomes the selection and is pushed to the adapter. notifyDataSetChanged then redraws
     * the rows so the highlight moves.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            curPoi = pos;
            adapter.setSecPoi(curPoi);
            adapter.notifyDataSetChanged();
        }
    };


}
