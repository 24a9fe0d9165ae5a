/*
 * Collects the extra card details a payment needs and submits them to bankCardConfirm. setInfo
 * stores the trade and card identifiers and uses the pay_elements string to decide which input
 * rows show. submitClick validates only the inputs those rows ask for, and payWithConfirm builds
 * the request from the non-empty values. On success the same parameter map goes to the activity's
 * fromInfoToCode; on failure the server message is written into tipsTV rather than toasted.
 * creatView must run before setInfo, because setInfo writes to the views it looks up.
 */
package com.quaravik.app.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.UmfPayActivity;
import com.quaravik.app.base.BaseViewModel;
import com.quaravik.app.dialog.InfoShowDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BankCardInfoVM extends BaseViewModel {
    private View contentView;
    private EditText phoneEdit, nameEdit, idnumEdit, cvvEdit, validEdit;
    private UmfPayActivity act;
    private TextView tipsTV;
    /**
     * Set by setInfo. pay_elements is an element list such as valid_date,cvv2, and both the row
     * visibility and the validation test it with contains.
     */
    private String trade_no, card_id, card_no, pay_elements;

    public BankCardInfoVM(Context mcon) {
        super(mcon);
    }

    public View creatView(UmfPayActivity act) {
        this.act = act;
        contentView = LayoutInflater.from(act).inflate(R.layout.act_umy_pay_cardinfo, null);
        View btnView = contentView.findViewById(R.id.btn_confirm);
        btnView.setVisibility(View.VISIBLE);

        btnView.setOnClickListener(clickListener);
        phoneEdit = (EditText) contentView.findViewById(R.id.edit00);
        nameEdit = (EditText) contentView.findViewById(R.id.edit01);
        idnumEdit = (EditText) contentView.findViewById(R.id.edit02);
        cvvEdit = (EditText) contentView.findViewById(R.id.edit03);
        validEdit = (EditText) contentView.findViewById(R.id.edit04);
        tipsTV = (TextView) contentView.findViewById(R.id.tv00);

        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * pay_elements must be non-null, since every check calls contains on it. Clearing tipsTV first
     * stops an error from an earlier submit from showing.
     */
    public void setInfo(String trade_no, String pay_elements, String card_no, String card_id) {
        tipsTV.setText(null);
        this.card_id = card_id;
        this.card_no = card_no;
        this.trade_no = trade_no;
        this.pay_elements = pay_elements;

        // These are substring tests on the element list. Each call shows the rows it asks for,
        // hides the others and clears every field.
        if (pay_elements.contains("card_holder")) {
            contentView.findViewById(R.id.view0).setVisibility(View.VISIBLE);
            nameEdit.setText(null);
        } else {
            contentView.findViewById(R.id.view0).setVisibility(View.GONE);
            nameEdit.setText(null);
        }
        if (pay_elements.contains("identity_code")) {
            contentView.findViewById(R.id.view2).setVisibility(View.VISIBLE);
            idnumEdit.setText(null);
        } else {
            contentView.findViewById(R.id.view2).setVisibility(View.GONE);
            idnumEdit.setText(null);
        }
        if (pay_elements.contains("cvv2")) {
            contentView.findViewById(R.id.view3).setVisibility(View.VISIBLE);
            // The help icon gets its listener only when the cvv row shows. Setting it again on a
            // later call just replaces the same listener.
            contentView.findViewById(R.id.img0).setOnClickListener(clickListener);
            cvvEdit.setText(null);
        } else {
            contentView.findViewById(R.id.view3).setVisibility(View.GONE);
            cvvEdit.setText(null);
        }
        if (pay_elements.contains("valid_date")) {
            contentView.findViewById(R.id.view4).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.img1).setOnClickListener(clickListener);
            validEdit.setText(null);
        } else {
            contentView.findViewById(R.id.view4).setVisibility(View.GONE);
            validEdit.setText(null);
        }
        // The phone row is hidden only when the list is exactly these two elements, in either
        // order. Any other list shows it: "cvv2,valid_date" hides it, while
        // "card_holder,cvv2,valid_date" shows it.
        if ("valid_date,cvv2".equals(pay_elements) || "cvv2,valid_date".equals(pay_elements)) {
            contentView.findViewById(R.id.view1).setVisibility(View.GONE);
            phoneEdit.setText(null);
        } else {
            contentView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            phoneEdit.setText(null);
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img0:
                    showInfoDialog(true);
                    break;
                case R.id.img1:
                    showInfoDialog(false);
                    break;
                case R.id.btn_confirm:
                    submitClick();
                    break;
            }
        }
    };


    /**
     * Optional values are added only when non-empty, so rows that are hidden, whose fields setInfo
     * cleared, add no key. identity_type is set to 1 only together with identity_code. The map is
     * final because the success callback hands this same object to act.fromInfoToCode.
     */
    private void payWithConfirm(String mobile, String name, String idNum, String valid, String cvv) {
        String token = SPManager.getInstance(act).getUserToken();
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("trade_no", trade_no);
        if (!TextUtils.isEmpty(card_id)) params.put("card_id", card_id);
        if (!TextUtils.isEmpty(card_no)) params.put("card_no", card_no);
        if (!TextUtils.isEmpty(mobile)) params.put("bank_mobile_id", mobile);
        if (!TextUtils.isEmpty(name)) params.put("card_holder", name);
        if (!TextUtils.isEmpty(idNum)) {
            params.put("identity_code", idNum);
            params.put("identity_type", "1");
        }
        if (!TextUtils.isEmpty(valid)) params.put("valid_date", valid);
        if (!TextUtils.isEmpty(cvv)) params.put("cvv2", cvv);

        MyResultCallback<JSONObject> callback = new MyResultCallback<JSONObject>(act, "提交信息中") {
            @Override
            public void onFail(JSONObject response, int errorNum, String msg) {
                tipsTV.setText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                tipsTV.setText(null);
                act.fromInfoToCode(params);
            }
        };
        // The activity is told nothing on failure; the user stays on this form with the message in
        // tipsTV and can submit again.
        OKHttpUtils.bankCardConfirm(params, callback);
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast. The phone check keys
     * on the row's visibility while the others key on pay_elements; these agree because setInfo
     * set both from the same string.
     */
    private void submitClick() {
        String bank_mobile_id = phoneEdit.getText().toString().trim();
        if (contentView.findViewById(R.id.view1).getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(bank_mobile_id)) {
                ToastUtil.showShortText("请填写您银行预留的手机号码");
                return;
            } else if (!AppUtils.isValidMobileInChina(bank_mobile_id)) {
                ToastUtil.showShortText("请输入正确的手机号码");
                return;
            }
        }

        String card_holder = nameEdit.getText().toString().trim();
        if (pay_elements.contains("card_holder") && TextUtils.isEmpty(card_holder)) {
            ToastUtil.showShortText("请填写您银行卡的户名");
            return;
        }

        String identity_code = idnumEdit.getText().toString().trim();
        if (pay_elements.contains("identity_code") && TextUtils.isEmpty(identity_code)) {
            ToastUtil.showShortText("请填写您的身份证号");
            return;
        }

        // Only the trimmed length is checked: a cvv must be exactly 3 characters and a validity
        // exactly 4, so "1226" passes and "12/26" (5) fails. This code does not check that they
        // are digits.
        String cvv = cvvEdit.getText().toString().trim();

        if (pay_elements.contains("cvv2")) {
            if (TextUtils.isEmpty(cvv)) {
                ToastUtil.showShortText("请填写您信用卡的安全码");
                return;
            } else if (cvv.length() != 3) {
                ToastUtil.showShortText("请填写三位安全码");
                return;
            }
        }

        String valid = validEdit.getText().toString().trim();

        if (pay_elements.contains("valid_date")) {
            if (TextUtils.isEmpty(valid)) {
                ToastUtil.showShortText("请填写您信用卡的有效期");
                return;
            } else if (valid.length() != 4) {
                ToastUtil.showShortText("请检查有效期的四位数字");
                return;
            }
        }

        payWithConfirm(bank_mobile_id, card_holder, identity_code, valid, cvv);
    }


    /**
     * isCvv picks which help content the dialog shows: true comes from the cvv icon, false from
     * the validity icon.
     */
    private void showInfoDialog(boolean isCvv) {
        InfoShowDialog dialog = new InfoShowDialog(act);
        dialog.showWithType(isCvv);
    }

}
