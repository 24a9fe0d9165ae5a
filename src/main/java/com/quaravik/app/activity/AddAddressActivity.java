/*
 * Collects a recipient name, phone, province/city/area and street address, validates them and
 * sends them to the server. It creates a new address, or updates an existing one when the starting
 * intent carries an AddressBean under "bean". onCreateData prefills the form from that bean, the
 * picker dialog replaces the three region values, and submit reads everything back. The default
 * switch keeps its state in the ImageView tag, where 0 means default (switch_on) and 1 means not
 * default; the click handler, onCreateData and submit all rely on that mapping.
 */
package com.quaravik.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.AddressPickerView;

import org.json.JSONObject;

public class AddAddressActivity extends MyBaseActivity {

    /**
     * Null in create mode; its id decides whether the request updates an existing address or
     * creates one.
     */
    private AddressBean addressBean;
    private EditText mUserName, mPhoneNumber;// 收件人姓名，联系方式
    private TextView bigAddress;
    private EditText mDetails;//详细地址
    private Button mSubmit;//提交
    private ImageView mSwitchImg;//设为默认地址
    /**
     * Filled only by prefilling from addressBean or by the picker's confirm callback; submit
     * refuses to send while any of the three is empty.
     */
    private String shengValue, shiValue, quValue;//省，市，区

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.tv00:
                    showAddressPickerDialog();
                    break;
                case R.id.btn0:
                    // Flips the tag between 0 and 1 and sets the image to match. The unboxing cast
                    // needs a tag to be present, which onCreateData sets before attaching this
                    // listener.
                    if ((Integer) mSwitchImg.getTag() == 0) {
                        mSwitchImg.setBackgroundResource(R.mipmap.switch_off);
                        mSwitchImg.setTag(1);
                    } else {
                        mSwitchImg.setBackgroundResource(R.mipmap.switch_on);
                        mSwitchImg.setTag(0);
                    }
                    break;
                case R.id.submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public int getBaseLayout() {
        return R.layout.act_add_address;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        addBackListener(clickListener);
        addressBean = (AddressBean) getIntent().getSerializableExtra("bean");
        mUserName = (EditText) findViewById(R.id.userName);
        mPhoneNumber = (EditText) findViewById(R.id.phoneNumber);
        bigAddress = (TextView) findViewById(R.id.tv00);
        mDetails = (EditText) findViewById(R.id.details);
        mSubmit = (Button) findViewById(R.id.submit);
        mSwitchImg = (ImageView) findViewById(R.id.btn0);
        // Set before the listener is attached so the Integer cast in the click handler and in
        // submit never meets a null tag; the real starting value is chosen further down.
        mSwitchImg.setTag(0);
        mSwitchImg.setOnClickListener(clickListener);


        mSubmit.setOnClickListener(clickListener);
        bigAddress.setOnClickListener(clickListener);
        if (addressBean != null) {
            setTitle("编辑收货地址");
            mUserName.setText(addressBean.getName());
            if (!TextUtils.isEmpty(addressBean.getName())) {
                // Puts the cursor after the prefilled name; skipped when the name is empty.
                mUserName.setSelection(addressBean.getName().length());
            }
            mPhoneNumber.setText(addressBean.getPhone());
            mDetails.setText(addressBean.getAddress());
            shengValue = addressBean.getProvince();
            shiValue = addressBean.getCity();
            quValue = addressBean.getArea();
            bigAddress.setText(shengValue + " " + shiValue + " " + quValue);
        } else {
            setTitle("添加收货地址");
        }

        findViewById(R.id.view0).setVisibility(View.VISIBLE);

        // Editing keeps the stored flag, so isDefault 1 shows the switch on with tag 0; a new
        // address starts as default.
        if (addressBean != null) {
            int isDefault = addressBean.getIsDefault();
            if(isDefault==1){
                mSwitchImg.setBackgroundResource(R.mipmap.switch_on);
                mSwitchImg.setTag(0);
            }else{
                mSwitchImg.setBackgroundResource(R.mipmap.switch_off);
                mSwitchImg.setTag(1);
            }
        }else{
            mSwitchImg.setBackgroundResource(R.mipmap.switch_on);
            mSwitchImg.setTag(0);
        }
        showKeyboardNotDelay(mUserName);

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast, so at most
     * one message shows per tap. The limits are 1–25 characters for the name, 1–15 for the phone
     * and 1–50 for the details, and all three region values must be non-empty. For example, a
     * 26-character name stops here even if the phone is blank.
     */
    private void submit() {
        String userName = mUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showShortText("请填写收件人姓名");
            return;
        }else{
            if(userName.length()>25){
                ToastUtil.showShortText("收件人最长为25个字");
                return;
            }
        }
        String phoneNumber = mPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showShortText("请填写收件人联系方式");
            return;
        }else{
            if(phoneNumber.length()>15){
                ToastUtil.showShortText("收件人联系方式过长");
                return;
            }
        }
        if (TextUtils.isEmpty(shengValue) || TextUtils.isEmpty(shiValue)
                || TextUtils.isEmpty(quValue)) {
            ToastUtil.showShortText("请选择省市区");
            return;
        }

        String details = mDetails.getText().toString();
        if (TextUtils.isEmpty(details)) {
            ToastUtil.showShortText("请填写收件人详细地址");
            return;
        }else{
            if(details.length()>50){
                ToastUtil.showShortText("收件人详细地址最长为50个字");
                return;
            }

        }
        String token = SPManager.getInstance(this).getUserToken();

        // 有地址id时为编辑模式，否则为创建地址
        boolean isDefault = ((Integer) mSwitchImg.getTag()) == 0 ? true : false;
        // Tag 0 maps to isDefault true, so a switch showing on sends true; the id argument is null
        // when creating.
        OKHttpUtils.addAddress(token, addressBean != null ? addressBean.getId() : null, userName, phoneNumber, shengValue, shiValue,
                quValue, details, isDefault, new MyResultCallback<JSONObject>(this, "请稍后…") {
                    @Override
                    public void onFail(JSONObject response, int error_code, String msg) {
                        ToastUtil.showShortText(msg);
                    }

                    // Closes the form only on success; on failure the form stays open with its
                    // input so the user can send again.
                    @Override
                    public void onResponse(JSONObject response) {
                        if (addressBean != null) {
                            ToastUtil.showShortText("地址更新成功");
                        } else {
                            ToastUtil.showShortText("地址创建成功");
                        }
                        AddAddressActivity.this.finish();
                    }
                });
    }


    /**
     * Opens a dialog whose picker is preselected at the current region values, which are null
     * before any choice. Confirming copies the joined address text to the label and the three
     * parts into the fields, then dismisses. Closing it any other way leaves the previous values.
     */
    private void showAddressPickerDialog() {

        final Dialog dialog = new Dialog(this);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.pop_address_picker, null, false);

        AddressPickerView addressView = (AddressPickerView) dialog_view.findViewById(R.id.apvAddress);
        addressView.setPCAposition(shengValue, shiValue, quValue);

        addressView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String address, String province, String city, String area) {
                bigAddress.setText(address);
                shengValue = province;
                shiValue = city;
                quValue = area;
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialog_view);
        // A transparent window background, full screen width and bottom gravity make the dialog
        // span the bottom edge of the screen.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth(this);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }


}
