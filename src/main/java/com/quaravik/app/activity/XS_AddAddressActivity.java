/*
 * Form for adding or editing a shipping address. A province, city and district tree is read from
 * the asset citys.json into three cascading spinners. Passing a "bean" extra switches the screen
 * to edit mode, which prefills the fields, shows a delete button and queues the saved spinner
 * positions for the cascade to apply. Submit requires all six values to be non-empty before it
 * calls addAddress.
 */
package com.quaravik.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.CitysBean;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.okhttputil.OkHttpClientManager;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.dialog.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class XS_AddAddressActivity extends XingShui_BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	private EditText mUserName;
	private EditText mPhoneNumber;
	private Spinner mSheng;
	private Spinner mShi;
	private Spinner mQu;
	private EditText mDetails;
	private Button mSubmit;

	/**
	 * Non-null only in edit mode. Its id goes to addAddress and to deleteAddress.
	 */
	private AddressBean addressBean;

	/**
	 * Each adapter holds one level of the tree. The city and district adapters get their data
	 * replaced as the selection above them changes.
	 */
	private MySpinnerAdapter shengAdapter = new MySpinnerAdapter();
	private MySpinnerAdapter shiAdapter = new MySpinnerAdapter();
	private MySpinnerAdapter quAdapter = new MySpinnerAdapter();
	/**
	 * Created on the first valid submit and reused after that.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public void onClick(View v) {
		// 收货人
		String userName = mUserName.getText().toString();
		// 手机号
		String phoneNumber = mPhoneNumber.getText().toString();
		// 省
		String shengId = ((CitysBean) mSheng.getSelectedItem()).getId();
		// 市
		String shiId = ((CitysBean) mShi.getSelectedItem()).getId();
		// 区
		String quId = ((CitysBean) mQu.getSelectedItem()).getId();
		// 详细地址
		String details = mDetails.getText().toString();
		// All six values must be non-empty; if any is empty, a toast asks for the form to be
		// completed and no request is sent.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phoneNumber)
				&& !TextUtils.isEmpty(shengId) && !TextUtils.isEmpty(shiId) && !TextUtils.isEmpty(quId)
				&& !TextUtils.isEmpty(details)) {
			if (loadingDialog == null)
				loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			String userId = SPManager.getInstance(this).getUserID();
			// Passes the existing address id when editing and null when adding.
			OKHttpUtils.addAddress(addressBean != null ? addressBean.getId() : null, userId, userName, phoneNumber, shengId, shiId, quId, details,
					new OkHttpClientManager.ResultCallback<BaseBean<String>>() {

						@Override
						public void onError(Request request, Exception e) {
							loadingDialog.dismiss();
							ToastUtil.showShortText(request.toString());
						}

						@Override
						public void onResponse(BaseBean<String> response) {
							loadingDialog.dismiss();
							// Success flag 1 closes the screen. Any other value shows the server
							// error and keeps the form open.
							if (response.getSuccess() != 1)
								ToastUtil.showShortText(response.getError());
							else {
								ToastUtil.showShortText("提交成功");
								finish();
							}
						}

						@Override
						public void onSuccess(String response) {

						}
					});
		} else {
			ToastUtil.showShortText("请完整填写");
		}
	}



	@Override
	public void initTitleBar() {
		getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBarView().setTitle("添加地址");
	}

	@Override
	public int getBaseLayout() {
		return R.layout.ys_xs__add_address;
	}


	@Override
	public void onCreateData(Bundle savedInstanceState) {
		addressBean = (AddressBean) getIntent().getSerializableExtra("bean");
		PushAgent.getInstance(this).onAppStart();

		mUserName = (EditText) findViewById(R.id.userName);
		mPhoneNumber = (EditText) findViewById(R.id.phoneNumber);
		mSheng = (Spinner) findViewById(R.id.sheng);
		mShi = (Spinner) findViewById(R.id.shi);
		mQu = (Spinner) findViewById(R.id.qu);
		mDetails = (EditText) findViewById(R.id.details);
		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		BufferedReader read = null;
		StringBuilder builder = new StringBuilder();
		try {
			// Reads the asset as UTF-8 line by line and joins the lines without separators, which
			// leaves valid JSON intact.
			read = new BufferedReader(new InputStreamReader(getAssets().open("citys" + ".json"), "UTF-8"));
			String line = "";
			while ((line = read.readLine()) != null) {
				builder.append(line);
			}
			System.out.println(builder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				read.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each province holds its cities in getSon, and each city holds its districts the same
		// way.
		BaseBean<ArrayList<CitysBean>> bean = new Gson().fromJson(builder.toString(), new TypeToken<BaseBean<ArrayList<CitysBean>>>() {
		}.getType());
		mSheng.setOnItemSelectedListener(this);
		mShi.setOnItemSelectedListener(this);
		mQu.setOnItemSelectedListener(this);
		// Only provinces are loaded here; city and district lists are filled by onItemSelected as
		// selections happen.
		shengAdapter.setData(bean.getData());
		mSheng.setAdapter(shengAdapter);
		mShi.setAdapter(shiAdapter);
		mQu.setAdapter(quAdapter);
		if (addressBean != null) {
			getTitleBarView().setTitle("编辑地址");
			getTitleBarView().setRightImgeButtonEvent(R.mipmap.deltet, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OKHttpUtils.deleteAddress(addressBean.getId(), new OkHttpClientManager.ResultCallback<BaseBean<String>>() {

						@Override
						public void onError(Request request, Exception e) {
							ToastUtil.showShortText(request.toString());
						}

						@Override
						public void onResponse(BaseBean<String> response) {
							if (response.getSuccess() != 1)
								ToastUtil.showShortText(response.getError());
							else {
								ToastUtil.showShortText(response.getData());
								finish();
							}
						}

						@Override
						public void onSuccess(String response) {

						}
					});

				}
			});
			mUserName.setText(addressBean.getUser_name());
			mPhoneNumber.setText(addressBean.getPhone());
			mDetails.setText(addressBean.getAddress());
			// getCityById returns 0 for an unknown id, so a missing saved id falls back to the
			// first entry.
			int shengPosition = getCityById(bean.getData(), addressBean.getProvince_id());
			ArrayList<CitysBean> shis = shengAdapter.getItem(shengPosition).getSon();
			shiAdapter.setData(shis);
			int shiPosition = getCityById(shis, addressBean.getCity_id());
			// These positions cannot be applied yet, because the city and district adapters are
			// refilled by the selection events. setSelection on the province starts the chain: its
			// event selects initShi, the city event selects initQu, and the district event clears
			// initQu.
			initShi = shiPosition;
			ArrayList<CitysBean> qus = shiAdapter.getItem(shiPosition).getSon();
			int quPosition = getCityById(qus, addressBean.getArea_id());
			initQu = quPosition;
			mSheng.setSelection(shengPosition);
		}
	}

	/**
	 * Zero means no pending position. A saved index of 0 needs nothing pending, because the
	 * cascade selects 0 anyway.
	 */
	private int initShi;
	private int initQu;

	/**
	 * Linear search that returns the index of the first entry whose id equals the given id, or 0
	 * if none matches.
	 */
	private int getCityById(ArrayList<CitysBean> bean, String id) {
		for (int i = 0; i < bean.size(); i++) {
			if (bean.get(i).getId().equals(id)) {
				System.out.print(id);
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.sheng: {
			shiAdapter.setData(shengAdapter.getItem(position).getSon());
			// There are three cases. A pending edit position is applied once. A city not at 0 is
			// moved to 0, which fires the city event that reloads districts. A city already at 0
			// fires no event, so districts are loaded here directly.
			if (initShi != 0) {
				mShi.setSelection(initShi);
				initShi = 0;
			} else if (mShi.getSelectedItemPosition() != 0) {
				mShi.setSelection(0);
			} else {
				quAdapter.setData(shiAdapter.getItem(0).getSon());
				mQu.setSelection(0);
			}
			break;
		}
		case R.id.shi: {
			quAdapter.setData(shiAdapter.getItem(position).getSon());
			// initQu is not cleared here; the district event that follows clears it.
			if (initQu != 0)
				mQu.setSelection(initQu);
			else mQu.setSelection(0);
			break;
		}
		case R.id.qu: {
			// The pending district position has now taken effect, so later city changes reset the
			// district to 0.
			if (initQu != 0) {
				initQu = 0;
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		switch (parent.getId()) {
		// With no break, this case falls through, so losing the province empties both the city and
		// district lists.
		case R.id.sheng: {
			shiAdapter.setData(new ArrayList<CitysBean>());
		}
		case R.id.shi: {
			quAdapter.setData(new ArrayList<CitysBean>());
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Spinner adapter over a CitysBean list. Each row is a centered black-on-white TextView
	 * showing the name.
	 */
	class MySpinnerAdapter extends BaseAdapter {
		private ArrayList<CitysBean> data = new ArrayList<>();

		public void setData(ArrayList<CitysBean> data) {
			// Stores the given list reference and redraws the spinner.
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CitysBean getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one; a new TextView is built only when
			// convertView is null.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(XS_AddAddressActivity.this);
				textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER);
			}
			textView.setText(data.get(position).getName());
			return textView;
		}
	}

}
