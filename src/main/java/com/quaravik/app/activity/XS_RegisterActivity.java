/*
 * Collects a company's registration details and submits them together with a user id taken from
 * the intent. initProvinceData reads a bundled JSON list of provinces, cities and areas and links
 * three spinners in a chain: a province pick rebuilds the city adapter, a city pick rebuilds the
 * area adapter, and each pick stores its id in pid, cid or aid. submit() checks the required
 * fields and all three ids, then sends them and moves to the login screen on success.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaravik.app.R;
import com.quaravik.app.adapter.ASpinnerAdapter;
import com.quaravik.app.adapter.CSpinnerAdapter;
import com.quaravik.app.adapter.PSpinnerAdapter;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.bean.MeAreaBean;
import com.quaravik.app.bean.MeCityBean;
import com.quaravik.app.bean.MeProvinceBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.SpinnerView;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述：注册_提交信息的类
 */
public class XS_RegisterActivity extends XingShui_AutoBaseActivity implements View.OnClickListener {

	private PSpinnerAdapter pSpinnerAdapter;
	private CSpinnerAdapter cSpinnerAdapter;
	private ASpinnerAdapter aSpinnerAdapter;
	private Spinner pSpinner, cSpinner, aSpinner;

	private EditText edittext_company_name;
	private EditText edittext_company_detail_address;
	private EditText edittext_contact_name;
	private EditText edittext_contact_phone;
	private EditText edittext_email;
	private Button btn_submit_check;

	private String userId;
	Intent intent;

	/**
	 * Province tree parsed from the bundled JSON; each province holds its cities and each city its
	 * areas.
	 */
	List<MeProvinceBean> meProvinceBean;

	/**
	 * Selected region ids. A parent change clears the ids below it, so submit cannot send a child
	 * id from an earlier parent. They are set again when the new child spinner reports its
	 * selection.
	 */
	String pid;

	String cid;

	String aid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initProvinceData, because the latter sets adapters and
		// listeners on the spinner fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_xs_register);
		PushAgent.getInstance(this).onAppStart();
		//初始化控件
		initView();
		//初始化省市区的关联
		initProvinceData();


	}

	public void initView() {
		pSpinner = (Spinner) findViewById(R.id.spinner_province);
		cSpinner = (Spinner) findViewById(R.id.spinner_city);
		aSpinner = (Spinner) findViewById(R.id.spinner_area);

		edittext_company_name = (EditText) findViewById(R.id.edittext_company_name);
		edittext_company_detail_address = (EditText) findViewById(R.id.edittext_company_detail_address);
		edittext_contact_name = (EditText) findViewById(R.id.edittext_contact_name);
		edittext_contact_phone = (EditText) findViewById(R.id.edittext_contact_phone);
		edittext_email = (EditText) findViewById(R.id.edittext_email);
		btn_submit_check = (Button) findViewById(R.id.btn_submit_check);
		btn_submit_check.setOnClickListener(this);


		//获取传递过来的值
		intent = getIntent();
		// May be null if the launcher sent no id; it is passed to register as is.
		userId = intent.getStringExtra("userId");

	}

	public void initProvinceData() {
		try {
			// The JSON is read through the class loader at the path "assets/citys.json". Any
			// exception, from reading or parsing, is swallowed by the outer catch. The spinners
			// then get no adapters and the ids stay null, so submit can only show the
			// incomplete-info toast.
			InputStream is = getClass().getClassLoader().getResourceAsStream("assets/citys.json");
			byte[] buffer;
			try {
				int len = is.available();
				buffer = new byte[len];
				is.read(buffer);
			} finally {
				// The stream is closed in finally even when reading fails.
				is.close();
			}
			String result = new String(buffer, "utf-8"); 
			Log.e("TAG", "获取到的json数据是" + result);

			//返回来的地址列表
			meProvinceBean = SpinnerView.getJsonDates(result);

			pSpinnerAdapter = new PSpinnerAdapter(this, android.R.layout.simple_spinner_item);
			pSpinnerAdapter.addMore((ArrayList) meProvinceBean);
			pSpinner.setAdapter(pSpinnerAdapter);

			/** * 给省份下拉菜单设置监听器 */
			pSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Rebuilds the city list only when the item at this position is the very
					// object the spinner reports as selected. pid is set here, and the old city
					// and area ids are dropped until new selections arrive.
					if (pSpinnerAdapter.getItem(position) == pSpinner.getSelectedItem()) {
						pid = pSpinnerAdapter.getItem(position).getId();
						cid = null;
						aid = null;
						//创建适配器
						cSpinnerAdapter = new CSpinnerAdapter(XS_RegisterActivity.this, android.R.layout.simple_spinner_item);
						List<MeCityBean> list = pSpinnerAdapter.getItem(position).getMeCityBean();
						cSpinnerAdapter.addMore(list);
						cSpinner.setAdapter(cSpinnerAdapter);

					}

				}

				public void onNothingSelected(AdapterView<?> parent) {
				}

			});

			/** * 给城市下拉菜单设置监听器 */
			cSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (cSpinnerAdapter.getItem(position) == cSpinner.getSelectedItem()) {

						aid = null;
						aSpinnerAdapter = new ASpinnerAdapter(XS_RegisterActivity.this, android.R.layout.simple_spinner_item);

						List<MeAreaBean> list = cSpinnerAdapter.getItem(position).getMeAreaBean();
						aSpinnerAdapter.addMore(list);
						aSpinner.setAdapter(aSpinnerAdapter);

						// cid is set after the area adapter is installed; aid stays null until the
						// area spinner reports a selection.
						cid = cSpinnerAdapter.getItem(position).getId();

					}
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			/**  * 给区县下拉菜单设置监听器   */
			aSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					aid = aSpinnerAdapter.getItem(position).getId();
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit_check:
				submit();
				break;
		}
	}

	/**
	 * Company name and email are sent but not required. Address, contact name, phone and all three
	 * region ids must be non-empty, or a toast asks the user to complete the form.
	 */
	public void submit() {
		String uid = userId;
		String cname = edittext_company_name.getText().toString().trim();
		String provinceId = pid;
		String cityId = cid;
		String areaId = aid;
		String address = edittext_company_detail_address.getText().toString().trim();
		String uname = edittext_contact_name.getText().toString().trim();
		String telphone = edittext_contact_phone.getText().toString().trim();
		String email = edittext_email.getText().toString().trim();

		if (TextUtils.isEmpty(address) || TextUtils.isEmpty(uname) || TextUtils.isEmpty(telphone)
				|| TextUtils.isEmpty(cityId) || TextUtils.isEmpty(areaId) || TextUtils.isEmpty(provinceId)) {
			ToastUtil.showShortText("请完善信息!");
			return;
		}

		// The arguments are positional and must keep the order of OKHttpUtils.register's
		// parameters.
		OKHttpUtils.register(uid,cname,provinceId,cityId,areaId,address,uname,telphone,email,
				new MyResultCallback<JsonBean<String>>(this, "正在提交…") {

					@Override
					public void onResponse(JsonBean<String> response) {
						super.onResponse(response);
						Log.e("TAG", "data" + response);
						// Only a success flag of 0 counts as failure and shows the server's error.
						// Any other value is treated as accepted, opens the login screen and
						// closes this one.
						if (response.getSuccess() == 0) {
							ToastUtil.showShortText(response.getError());
						} else {
							ToastUtil.showShortText("提交成功");
							startActivity(new Intent(XS_RegisterActivity.this,XS_LoginActivity.class));
							finish();

						}
					}
				});
	}
}
