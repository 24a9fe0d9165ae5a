/*
 * Login screen: on creation it registers the device with the push agent, jumps straight to the
 * first page when a stored login flag is set, and otherwise wires the form and pre-fills it from
 * SPManager. Pressing login checks that both trimmed fields are non-empty, then login() sends the
 * account, password and device token through OKHttpUtils. The response callback branches on the
 * returned audit type: one value sends the user to registration, another blocks them, and any
 * other stores the profile and delivery address, sets the flag that isLogin() reads on later
 * launches, and opens the first page.
 */
package com.quaravik.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.bean.XS_RegisterBean;
import com.quaravik.app.core.CaptureActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;

public class XS_LoginActivity extends XingShui_AutoBaseActivity implements View.OnClickListener {
  private Button           btn_login;
  private TextView         textView_forget_pwd,textView_register_code;
  private EditText         editText_login_phone,editText_login_pwd;
  /**
   * Assigned to this at the start of onCreate, before initPushUmeng and initView read it.
   */
  private Context          mContext;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ys_xs_login_layout);
    mContext = this;

    //友盟推送
    initPushUmeng();
    //判断是否登录
    isLogin();
    // initView still runs when isLogin() has called finish(), because finish() only schedules the
    // activity to close.
    initView();
  }

  /**
   * The registration id fetched here is only logged; login() sends a separate token from
   * AppUtils.getPhoneToken.
   */
  private void initPushUmeng() {
    PushAgent mPushAgent = PushAgent.getInstance(mContext);
    mPushAgent.enable();
    PushAgent.getInstance(mContext).onAppStart();
    // 获取Token
    String device_token = UmengRegistrar.getRegistrationId(mContext);
    Log.e("设备号token", device_token);
  }

  /**
   * Reads the flag that a successful login() sets; when it is set, the first page opens and this
   * activity finishes so back does not return to the form.
   */
  private void isLogin() {
    boolean isLogin = SPManager.getInstance(this).isLogin();
    if (isLogin) {
      startActivity(new Intent(this, XS_FirstPageActivity.class));
      finish();
    }
  }


  public void initView() {
    btn_login = (Button) findViewById(R.id.btn_login);
    textView_forget_pwd = (TextView) findViewById(R.id.textView_forget_pwd);
    textView_register_code = (TextView) findViewById(R.id.textView_register_code);
    editText_login_phone = (EditText) findViewById(R.id.editText_login_phone);
    editText_login_pwd = (EditText) findViewById(R.id.editText_login_pwd);

    textView_forget_pwd.setOnClickListener(this);
    textView_register_code.setOnClickListener(this);
    btn_login.setOnClickListener(this);


        // Restores the stored name and password into the form; a successful login stores the
        // account name and passes null to setPwd.
        String loginName = SPManager.getInstance(mContext).getLoginName();
        String loginPwd = SPManager.getInstance(mContext).getLoginPwd();
            editText_login_phone.setText(loginName);
            editText_login_pwd.setText(loginPwd);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.textView_forget_pwd:
        startActivity(new Intent(this, XS_ForgetPwdActivity.class));
        break;
      case R.id.textView_register_code:
        startActivity(new Intent(this, CaptureActivity.class));
        break;
      case R.id.btn_login:
        // Inputs are trimmed, so whitespace-only entries count as empty and are rejected with a
        // toast before any request; e.g. "  138  " is sent as "138".
        String account = editText_login_phone.getText().toString().trim();
        String password = editText_login_pwd.getText().toString().trim();
        if(account.equals("")){
          ToastUtil.showShortText("用户名不能为空");
          return;
        }
        if(password.equals("")){
          ToastUtil.showShortText("密码不能为空");
          return;
        }
        login(account,password);
        break;
    }
  }



  /**
   * 登录
   */
  public void login(final String account, final String password) {
    // The callback gets this activity and a progress message; onResponse receives the parsed
    // JsonBean wrapping an XS_RegisterBean.
    OKHttpUtils.login(account, password, AppUtils.getPhoneToken(mContext), new MyResultCallback<JsonBean<XS_RegisterBean>>(this, "正在登陆…") {
      @Override
      public void onResponse(JsonBean<XS_RegisterBean> response) {
        super.onResponse(response);
        Log.e("TAG", "" + response);
        // Missing data or a success value of 0 counts as failure and shows the server's error
        // text; otherwise the audit type decides the outcome.
        if (response.getData()==null||response.getSuccess()==0) {
          ToastUtil.showShortText(response.getError());
        } else {
          XS_RegisterBean xs_registerBean = response.getData();
          // Audit type "1" shows the server's audit message and opens registration with the user
          // id, saving nothing and not finishing, so the login screen stays on the back stack.
          if (xs_registerBean.getAuditType().equals("1")) {
            ToastUtil.showShortText(""+xs_registerBean.getAuditContent());
            Intent it =new Intent(XS_LoginActivity.this, XS_RegisterActivity.class);
            it.putExtra("userId",xs_registerBean.getId());
            startActivity(it);
          } else if(xs_registerBean.getAuditType().equals("3")){
            ToastUtil.showShortText("您已被加入黑名单");
          }else {


            // Any audit type other than "1" and "3" counts as success.
            ToastUtil.showShortText("登陆成功");
            //保存登录的基本信息
            SPManager.getInstance(XS_LoginActivity.this).saveUserID(xs_registerBean.getId());
            SPManager.getInstance(XS_LoginActivity.this).saveUserType(xs_registerBean.getUser_type());
            SPManager.getInstance(XS_LoginActivity.this.mContext).setLoginName(account); //用户名
            SPManager.getInstance(XS_LoginActivity.this.mContext).setPwd(null); //密码不保存，清掉以前存下的

            SPManager.getInstance(XS_LoginActivity.this.mContext).setAddAddress(xs_registerBean.getAdd_address()); //详细街道地址
            SPManager.getInstance(XS_LoginActivity.this.mContext).setAddAreaId(xs_registerBean.getAdd_area_id());  //县级ID
            SPManager.getInstance(XS_LoginActivity.this.mContext).setAddCityId(xs_registerBean.getAdd_city_id());  //城市ID
            SPManager.getInstance(XS_LoginActivity.this.mContext).setAddName(xs_registerBean.getAdd_usern_ame()); //收货人姓名
            SPManager.getInstance(XS_LoginActivity.this.mContext).setAddPhone(xs_registerBean.getAdd_phone());   //联系电话
            SPManager.getInstance(XS_LoginActivity.this.mContext).setAddProvinceId(xs_registerBean.getAdd_province_id()); //省级ID
            SPManager.getInstance(XS_LoginActivity.this.mContext).setAddressId(xs_registerBean.getAdd_id());  //地址ID

            SPManager.getInstance(XS_LoginActivity.this.mContext).saveAuditType(xs_registerBean.getAuditType());


            // The flag is set only after the profile fields above are saved, so when isLogin()
            // sees it on this path the data is already in place.
            SPManager.getInstance(XS_LoginActivity.this.mContext).setIsLogin(true);
            Log.i("TAG", "登陆返回的数据" + response.getData());
            startActivity(new Intent(XS_LoginActivity.this, XS_FirstPageActivity.class));
            finish();
          }
        }
      }

      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);
      }
    });


  }


  /**
   * Requests one page of goods filtered by activity, brand and type; isShowDialog is handed to the
   * callback along with the loading message.
   */
  private void getGoods(String activity, String brand, String goods_type, String pageNum, boolean isShowDialog) {
    OKHttpUtils.getGoodLists(activity, brand, goods_type, pageNum, new MyResultCallback<JsonBean<ArrayList<GoodsBean>>>(mContext, "加载中", isShowDialog) {
      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);
      }

      @Override
      public void onError(Request request, Exception e) {
        super.onError(request, e);
      }

      @Override
      public void onResponse(JsonBean<ArrayList<GoodsBean>> response) {
        super.onResponse(response);
        if (response.getSuccess() == 1) {
        }
      }
    });
  }


}
