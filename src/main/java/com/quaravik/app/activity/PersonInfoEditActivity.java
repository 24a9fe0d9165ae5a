/*
 * Lets the user change either the shop name or the shop address, chosen by the integer "edit"
 * extra: 1 edits the name, 2 edits the address, and any other value shows an error toast and
 * finishes. In address mode the province, city and district are kept in three fields, seeded from
 * intent extras and replaced whenever the picker dialog confirms a choice. submit reads only the
 * input that matches editType, checks it, and passes either the name or an address JSON string,
 * with the stored user token, to OKHttpUtils.updateEntityInfo. A successful name change also
 * rewrites the local database row for the logged-in phone before the screen closes.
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
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.DataBaseHelper;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.AddressPickerView;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoEditActivity extends MyBaseActivity {

    /**
     * Set once in onCreateData and read again in submit, so it decides which input is validated
     * and sent.
     */
    private int editType;
    private EditText nameEdit, addressEdit;
    private TextView shengshiqutv;
    private String shengValue;
    private String shiValue;
    private String quValue;

    @Override
    public int getBaseLayout() {
        return R.layout.act_edit_info;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // A missing extra gives 0, which falls into the default branch and closes the screen.
        editType = intent.getIntExtra("edit", 0);
        switch (editType) {
            case 1://修改店铺名字
                showEditName(intent);
                break;
            case 2://修改地址
                showEditAddress(intent);
                break;
            default:
                ToastUtil.showShortText("未知错误");
                finish();
                break;
        }
        // The back button and submit share one listener; view1 is only registered in address mode,
        // by showEditAddress.
        addBackListener(clickListener);
        findViewById(R.id.submit).setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.view1:
                    showAddressPickerDialog();
                    break;
                case R.id.submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * nameEdit is only assigned here, so submit's name branch depends on this having run.
     */
    private void showEditName(Intent intent) {
        setTitle("修改店铺名称");
        nameEdit = (EditText) findViewById(R.id.edit00);
        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setText(intent.getStringExtra("name"));
        nameEdit.requestFocus();
        showKeyboardNotDelay(nameEdit);
    }

    private void showEditAddress(Intent intent) {
        setTitle("修改店铺地址");
        final View view1 = findViewById(R.id.view1);
        View view2 = findViewById(R.id.view2);
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        view1.setOnClickListener(clickListener);
        shengshiqutv = (TextView) findViewById(R.id.tv00);
        addressEdit = (EditText) findViewById(R.id.edit01);
        //获取省、市、区
        shengValue = intent.getStringExtra("province");
        shiValue = intent.getStringExtra("city");
        quValue = intent.getStringExtra("area");
        final String detail = intent.getStringExtra("address");

        // Builds the label from the pieces, with null treated as empty and the province dropped
        // when it equals the city: ("P","C","D") shows "PCD", ("X","X","D") shows "XD", and a null
        // city with province "P" shows just "P" plus the district.
        String lCity = shiValue == null ? "" : shiValue;
        if (shengValue != null) {
            if (!shengValue.equals(shiValue)) {
                lCity = shengValue + lCity;
            }
        }
        shengshiqutv.setText(lCity + (quValue == null ? "" : quValue));
        addressEdit.setText(detail);
        addressEdit.requestFocus();
        showKeyboardNotDelay(addressEdit);
    }

    /**
     * At most one of the two values is filled, according to editType, and the other is sent as
     * null.
     */
    private void submit() {
        String sales_entity_name = null, addressJsonStr = null;
        switch (editType) {
            case 1://修改店铺名字
                sales_entity_name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(sales_entity_name)) {
                    ToastUtil.showShortText("请输入终端名称");
                    return;
                }
                break;
            case 2:
                String address = addressEdit.getText().toString().trim();
                // Blocks only when all three parts are empty; one non-empty part is enough to go
                // on.
                if (TextUtils.isEmpty(shengValue) &&
                        TextUtils.isEmpty(shiValue) && TextUtils.isEmpty(quValue)) {
                    ToastUtil.showShortText("请选择所属省市区");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.showShortText("请输入终端详细地址");
                    return;
                }

                JSONObject termjsonObject = null;
                try {
                    termjsonObject = new JSONObject();
                    // Nulls become empty strings so the JSON always has all three keys; the fields
                    // themselves keep the replaced values afterwards.
                    if (shengValue == null) {
                        shengValue = "";
                    }
                    if (shiValue == null) {
                        shiValue = "";
                    }
                    if (quValue == null) {
                        quValue = "";
                    }
                    termjsonObject.put("province", shengValue);
                    termjsonObject.put("city", shiValue);
                    termjsonObject.put("area", quValue);
                    termjsonObject.put("address", address);
                    addressJsonStr = termjsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Reached when neither value was built, such as an unknown editType or a failed JSON
        // build.
        if (TextUtils.isEmpty(sales_entity_name) &&
                TextUtils.isEmpty(addressJsonStr)) {
            ToastUtil.showShortText("修改内容错误");
            return;
        }
        // Final copy so the anonymous callback can read the submitted name.
        final String entity_name = sales_entity_name;
        String token = SPManager.getInstance(this).getUserToken();
        OKHttpUtils.updateEntityInfo(token, sales_entity_name, addressJsonStr,
                new MyResultCallback<JSONObject>(this, "更新中…") {
                    @Override
                    public void onFail(JSONObject response, int error, String msg) {
                        ToastUtil.showShortText(msg);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        ToastUtil.showShortText("信息更新成功");
                        // Only a name change touches the database; an address change just shows
                        // the toast and closes.
                        if (!TextUtils.isEmpty(entity_name)) {
                            DataBaseHelper dbHelper = new DataBaseHelper(PersonInfoEditActivity.this);
                            dbHelper.deleteWhereTokenNull();
                            // Reads the phone and the token again from SPManager at response time
                            // rather than reusing the token captured before the request.
                            SPManager mSPManager = SPManager.getInstance(PersonInfoEditActivity.this);
                            String phone = mSPManager.getLoginPhone();
                            dbHelper.addNewfromOld(phone, mSPManager.getUserToken(), entity_name);
                        }
                        finish();
                    }
                });
    }

    /**
     * Bottom sheet style dialog holding an AddressPickerView, preset to the current province, city
     * and district.
     */
    private void showAddressPickerDialog() {
        final Dialog dialog = new Dialog(this);
        LayoutInflater lay = LayoutInflater.from(this);
        View rootView = lay.inflate(R.layout.pop_address_picker, null, false);
        AddressPickerView addressView = (AddressPickerView) rootView.findViewById(R.id.apvAddress);
        addressView.setPCAposition(shengValue, shiValue, quValue);
        addressView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String address, String provinceCode, String cityCode,
                                    String districtCode) {
                // Applies the same merge rule as showEditAddress, but without replacing null
                // pieces, then makes the picked values the ones submit will send.
                String lCity = cityCode;
                if (provinceCode != null) {
                    if (!provinceCode.equals(cityCode)) {
                        lCity = provinceCode + cityCode;
                    }
                }
                shengshiqutv.setText(lCity + districtCode);
                shengValue = provinceCode;
                shiValue = cityCode;
                quValue = districtCode;
                dialog.dismiss();
            }
        });
        dialog.setContentView(rootView);
        // A transparent window background, full screen width and bottom gravity make the dialog
        // sit across the bottom edge.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth(this);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
}
