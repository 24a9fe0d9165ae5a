/*
 * Collects the company, contact and region details that complete a registration, then sends them
 * to the server together with the user id passed in by the previous screen. The incoming intent
 * may carry a JSON string that pre-fills the form and the three region ids. The region can be
 * changed in a bottom dialog whose AddressPickerView writes its choice back into the shared
 * pvalue, cvalue and avalue fields. submit reads those fields, checks them and the form, and calls
 * OKHttpUtils.registerComplete; on success it opens LoginActivity and closes this screen.
 */
package com.quaravik.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.AddressPickerView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMsgActivity extends MyBaseActivity implements View.OnClickListener {

	private EditText edittext_company_name;
	private EditText edittext_company_detail_address;
	private EditText edittext_contact_name;
	private EditText edittext_contact_phone;
	private Button btn_submit_check;
	private String userId;
	private TextView bigAddressTv;
	/**
	 * pvalue, cvalue and avalue are the province, city and area ids. They are set by setExam_info
	 * or the picker dialog, read back by the dialog as its starting position, and submit requires
	 * all three to be non-empty.
	 */
	private String pvalue;
	private String cvalue;
	private String avalue;

	@Override
	public int getBaseLayout() {
		return R.layout.activity_register;
	}

	@Override
	public void onCreateData(Bundle savedInstanceState) {
		setTitle("注册新账号");
		changeBackVisibility(View.INVISIBLE);
		initView();
		Intent intent = getIntent();
		// Null if the extra is absent; it is forwarded unchanged to registerComplete.
		this.userId = intent.getStringExtra("userId");
		String exam_info = intent.getStringExtra("exam_info");
		// Must run after initView, because it writes into the views that initView looks up.
		setExam_info(exam_info);
		showKeyboardNotDelay(edittext_company_name);
	}

	public void initView() {
		edittext_company_name = (EditText) findViewById(R.id.edittext_company_name);
		edittext_company_detail_address = (EditText) findViewById(R.id.edittext_company_detail_address);
		edittext_contact_name = (EditText) findViewById(R.id.edittext_contact_name);
		edittext_contact_phone = (EditText) findViewById(R.id.edittext_contact_phone);
		btn_submit_check = (Button) findViewById(R.id.btn_submit_check);
		btn_submit_check.setOnClickListener(this);

		bigAddressTv = (TextView) findViewById(R.id.tv00);
		bigAddressTv.setOnClickListener(this);
	}

	private void setExam_info(String exam_info) {
		// A null or empty string skips pre-filling. Malformed JSON only throws in the constructor,
		// so no field is touched in that case.
		if (!TextUtils.isEmpty(exam_info)) {
			try {
				JSONObject jsonObject = new JSONObject(exam_info);
				edittext_company_name.setText(jsonObject.optString("cname"));
				edittext_company_detail_address.setText(jsonObject
						.optString("address"));
				edittext_contact_name.setText(jsonObject.optString("uname"));
				edittext_contact_phone.setText(jsonObject.optString("telephone"));
				// optString returns "" for a missing key, so a missing id leaves submit blocked
				// until a region is picked.
				pvalue = jsonObject.optString("province_id");
				cvalue = jsonObject.optString("city_id");
				avalue = jsonObject.optString("area_id");
				// Shows the raw ids joined by spaces, not a place name; for example "11", "1101",
				// "110101" become "11 1101 110101".
				bigAddressTv.setText(pvalue + " " + cvalue + " " + avalue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv00:
			showAddressPickerDialog();
			break;
		case R.id.btn_submit_check:
			submit();
			break;
		}

	}

	private void showAddressPickerDialog() {
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_address_picker, null, false);
		AddressPickerView apvAddress = (AddressPickerView) view
				.findViewById(R.id.apvAddress);
		// Passes the current ids, which are still null when nothing was pre-filled or picked yet.
		apvAddress.setPCAposition(pvalue, cvalue, avalue);
		apvAddress
				.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
					@Override
					public void onSureClick(String address, String pvalue,
							String cvalue, String avalue) {
						bigAddressTv.setText(address);
						// The callback parameters shadow the fields, so the outer instance is
						// named explicitly.
						RegisterMsgActivity.this.pvalue = pvalue;
						RegisterMsgActivity.this.cvalue = cvalue;
						RegisterMsgActivity.this.avalue = avalue;
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		// A transparent background plus full screen width and bottom gravity make the dialog
		// appear as a full-width sheet at the bottom.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ScreenSizeUtil.getScreenWidth(this);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * 提交
	 */
	public void submit() {

		// 联系人姓名
		String uname = edittext_contact_name.getText().toString().trim();
		// Checks run in a fixed order: contact name, phone, company name, region, detail address.
		// The first failure shows one toast and stops; the phone is only checked for being
		// non-empty.
		if (TextUtils.isEmpty(uname)) {
			ToastUtil.showShortText("请完善联系人姓名!");
			return;
		}

		// 联系人电话
		String telphone = edittext_contact_phone.getText().toString().trim();
		if (TextUtils.isEmpty(telphone)) {
			ToastUtil.showShortText("请输入联系电话!");
			return;
		}

		// 公司名称
		String cname = edittext_company_name.getText().toString().trim();
		if (TextUtils.isEmpty(cname)) {
			ToastUtil.showShortText("请输入您店铺的名称!");
			return;
		}

		// 选择地区
		if (!TextUtils.isEmpty(pvalue) && !TextUtils.isEmpty(cvalue)
				&& !TextUtils.isEmpty(avalue)) {
			// 详细地址
			String address = edittext_company_detail_address.getText()
					.toString().trim();
			if (TextUtils.isEmpty(address)) {
				ToastUtil.showShortText("请输入详细地址!");
				return;
			}
			// The request is sent only after every check has passed. A failure shows the server's
			// message and leaves the form as it is.
			OKHttpUtils.registerComplete(userId, cname, pvalue, cvalue, avalue,
					address, uname, telphone,
					new MyResultCallback<JSONObject>(this, "正在提交…") {
						@Override
						public void onFail(JSONObject error_obj, int error_no,
								String msg) {
							ToastUtil.showShortText(msg);
						}

						@Override
						public void onResponse(JSONObject resultJson) {
							ToastUtil.showShortText("信息提交成功");
							startActivity(new Intent(RegisterMsgActivity.this,
									LoginActivity.class));
							// Finishing removes the registration form from the back stack once
							// LoginActivity is opened.
							RegisterMsgActivity.this.finish();
						}
					});
		} else {
			ToastUtil.showShortText("请选择省市区信息!");
		}

	}
}
