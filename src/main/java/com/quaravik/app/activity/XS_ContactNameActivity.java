/*
 * Lets the user change the contact name on their account. The stored name arrives as the
 * "contactName" extra and fills the text field. On submit the name is trimmed, rejected if empty,
 * and sent with the stored user id through changeContactName. A non-zero success value opens a
 * confirmation dialog whose button closes both the dialog and the activity; a zero shows the
 * server's error and keeps the screen open for another try.
 */
package com.quaravik.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.umeng.message.PushAgent;

public class XS_ContactNameActivity extends XingShui_AutoBaseActivity implements View.OnClickListener {
    private ImageView back_imgview;
    private Button btn_change_contact_submit;
    private TextView edittext_company_name;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_xs_change_contactname);
        PushAgent.getInstance(this).onAppStart();
        back_imgview = (ImageView)findViewById(R.id.back_imgview);
        btn_change_contact_submit = (Button) findViewById(R.id.btn_change_contact_submit);
        edittext_company_name = (TextView) findViewById(R.id.edittext_company_name);


        back_imgview.setOnClickListener(this);
        btn_change_contact_submit.setOnClickListener(this);

        // A missing extra gives null, which TextView shows as an empty field.
        String contactName = getIntent().getStringExtra("contactName");
        edittext_company_name.setText(contactName);
     

    }

    /**
     * One listener serves both the back image and the submit button, which it tells apart by view
     * id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_imgview:
                finish();

                break;
            case R.id.btn_change_contact_submit:
                String user_id = SPManager.getInstance(this).getUserID();
                String user_name = edittext_company_name.getText().toString().trim();
                // The text is trimmed first, so a name made of spaces is rejected as empty.
                if(user_name.equals("")){
                    ToastUtil.showShortText("您未输入要修改的姓名");
                }else{
                    changeContactName(user_id,user_name);
                }
                break;

        }
    }

    
    public void changeContactName(String user_id,String user_name){
        // MyResultCallback receives this activity and the hint text. onResponse calls
        // super.onResponse first, so the base callback runs before this screen acts on the result.
        OKHttpUtils.changeContactName(user_id, user_name, new MyResultCallback<JsonBean<String>>(XS_ContactNameActivity.this,"正在修改…"){
            @Override
            public void onResponse(JsonBean<String> response) {
                super.onResponse(response);
                Log.e("TAG","" + response);
                // Success 0 is a failure whether or not data is present. Any other value shows
                // the confirmation dialog.
                if(response.getSuccess() == 0){
                    ToastUtil.showShortText(response.getError());
                }else{
                    showDialog();
                }
            }
        });
    }
    private AlertDialog mDialog;
    /**
     * Each call builds a new dialog and stores it in mDialog, so the button listener dismisses the
     * dialog that was just shown.
     */
    public void showDialog(){
        mDialog=new AlertDialog.Builder(this).create();
        // Touching outside closes only the dialog; the activity then stays open, even though the
        // name was already saved.
        mDialog.setCanceledOnTouchOutside(true);
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_change_contact_name, null);
        // show() comes before setContentView and the window calls, because showing an AlertDialog
        // installs its default layout, which would replace a custom view set earlier.
        mDialog.show();
        mDialog.setContentView(view);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        // The width is the screen width minus 100 pixels (for example, 980 on a display 1080
        // pixels wide), and the height wraps the content.
        mDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()-100, WindowManager.LayoutParams.WRAP_CONTENT);

        Button I_know = (Button)view.findViewById(R.id.I_know);

        I_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before finish, so it does not outlive the activity's
                // window.
                mDialog.dismiss();
                finish();
            }
        });


    }
}
