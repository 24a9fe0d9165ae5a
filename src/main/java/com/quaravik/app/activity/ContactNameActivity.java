/*
 * Lets the user change the contact name, starting from the value passed in the "contactName"
 * extra. After a trimmed, non-empty check, the name goes to the server through updateUserInfo.
 * Success opens a centred dialog whose button closes the page, and failure shows the server
 * message in a toast.
 */
package com.quaravik.app.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

/**
 * 修改联系人姓名
 */
public class ContactNameActivity extends MyBaseActivity implements View.OnClickListener {

    private Button btn_change_contact_submit;
    private EditText edittext_company_name;
    private AlertDialog mDialog;

    @Override
    public int getBaseLayout() {
        return R.layout.act_change_contactname;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {

        // The back view is handled in onClick's R.id.left case, which simply finishes.
        addBackListener(this);
        setTitle("修改联系人姓名");
        btn_change_contact_submit = (Button) findViewById(R.id.btn_change_contact_submit);
        edittext_company_name = (EditText) findViewById(R.id.edittext_company_name);
        btn_change_contact_submit.setOnClickListener(this);
        // The field is prefilled with the current name and focused, with the keyboard opened at
        // once for editing.
        String contactName = getIntent().getStringExtra("contactName");
        edittext_company_name.setText(contactName);
        edittext_company_name.requestFocus();
        showKeyboardNotDelay(edittext_company_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.btn_change_contact_submit:
                String user_name = edittext_company_name.getText().toString().trim();
                // The input is trimmed first, so a name made of spaces is rejected as empty.
                if (TextUtils.isEmpty(user_name)) {
                    ToastUtil.showShortText("您未输入要修改的姓名");
                    return;
                }

                /*
                 *  change contactName request
                  */
                changeContactName(user_name);
                break;
        }
    }

    /*
     * change UserInfo to Server
     */
    public void changeContactName(String user_name) {
        String token = SPManager.getInstance().getUserToken();
        // Only the name is sent; the second field is passed as null.
        OKHttpUtils.updateUserInfo(token, user_name, null, new MyResultCallback<JSONObject>(this, "正在修改…") {
            @Override
            public void onResponse(JSONObject response) {
                showDialog();
            }

            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }

    /*
     * change Complete show Dialog
     *
     */

    public void showDialog() {
        // The custom view and window size are set after show(), once the dialog's window and
        // content exist, so they are not replaced when the dialog is first shown.
        mDialog = new AlertDialog.Builder(this).create();
        // Tapping outside only dismisses the dialog and leaves the page open. Only the I_know
        // button also finishes it.
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_contact_name, null);
        mDialog.show();
        mDialog.setContentView(view);

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        //宽度为屏幕宽度减100，高度自适应
        dialogWindow.setLayout(getWindowManager().getDefaultDisplay().getWidth() - 100,
                WindowManager.LayoutParams.WRAP_CONTENT);

        /*
         点击后关闭对话框并退出当前页
         */
        Button I_know = (Button) view.findViewById(R.id.I_know);
        // For example, on a 1080-pixel-wide display the dialog is 980 pixels wide.
        I_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });

    }

}
