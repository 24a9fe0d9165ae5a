/*
 * Runs the sign-in screen, which offers three ways in: phone plus password, phone plus SMS code,
 * or WeChat authorization. Two tab labels set isPassLogin, and that flag decides whether the
 * shared second input is sent as a password or as a code when the login button is pressed. When a
 * server reply carries a login, it goes through handleLoginSuccess, which stores the credentials
 * and lets getUserInfo pick the registration page, a blacklist message or the home page. On
 * creation a privacy dialog that cannot be dismissed is shown; each resume resets the password
 * failure counter and schedules keyboard focus.
 */
package com.quaravik.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.core.CaptureActivity;
import com.quaravik.app.dialog.CustomDialog;
import com.quaravik.app.dialog.ServerChocieDialog;
import com.quaravik.app.dialog.SingleDialog;
import com.quaravik.app.dialog.WxBindDialog;
import com.quaravik.app.listener.BooleanResultListener;
import com.quaravik.app.listener.WxRespListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.payUtil.weixinpay.PayConstant;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.DataBaseHelper;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Handles its own clicks for every view that initView registers; see onClick.
 */
public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    private ImageView codeImg;
    private Button btn_send_code; // 获取验证码
    private IWXAPI mWeixinAPI;
    private View forgetView;
    private TextView vcodeLayout, passLayout;
    /**
     * Starts false, so submitLogin uses the SMS-code path until the password tab is tapped.
     */
    private boolean isPassLogin = false;//是否密码登录
    /**
     * Counts password-login failures in a row. It is reset in onResume and again when the
     * forgot-password prompt appears; the threshold is applied in login.
     */
    private int passLoginFailTimes = 0;

    /**
     * The second field is shared: it holds the password or the SMS code, depending on isPassLogin.
     */
    private EditText editText_login_phone, editText_login_auth_code; // 手机号，密码
    private Context mContext;
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to the camera permission
     * request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Disabled when tapped so a second WeChat request cannot start; it is enabled again only in
     * onResume.
     */
    private View wxLoginTV;//微信登陆

    @Override
    public int getBaseLayout() {
        return R.layout.act_login;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        mContext = this;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the count is reset here, failures toward the forgot-password prompt only add up
        // within one visit to the screen.
        passLoginFailTimes = 0;
        // Restores the WeChat entry that onClick disabled, for example after coming back from the
        // WeChat app.
        wxLoginTV.setEnabled(true);
        String loginName = SPManager.getInstance(mContext).getLoginPhone();
        if (TextUtils.isEmpty(loginName)) {
            myHandler.sendEmptyMessageDelayed(Handler_0, 555);
        } else {
            myHandler.sendEmptyMessageDelayed(Handler_1, 555);
        }
    }

    private ServerChocieDialog serverChocieDialog;

    /**
     * Opened by tapping the version label. Each tap builds a new dialog, and the field keeps only
     * the latest one.
     */
    private void showServerChoiceDialog() {
        serverChocieDialog = new ServerChocieDialog(this);
        serverChocieDialog.show();
    }

    /**
     * Called once from onCreateData. It binds views and listeners, prefills the last phone number,
     * then opens the privacy dialog.
     */
    public void initView() {
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        editText_login_phone = (EditText) findViewById(R.id.editText_login_phone);
        // The view id says pwd, but this field also carries the SMS code.
        editText_login_auth_code = (EditText) findViewById(R.id.editText_login_pwd);

        vcodeLayout = (TextView) findViewById(R.id.tv00);
        passLayout = (TextView) findViewById(R.id.tv01);
        codeImg = (ImageView) findViewById(R.id.img0);


        findViewById(R.id.textView_register_code).setOnClickListener(this);//快速注册
        forgetView = findViewById(R.id.textView_forget_pwd);
        forgetView.setOnClickListener(this);//忘记密码
        wxLoginTV = findViewById(R.id.layout);
        wxLoginTV.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        vcodeLayout.setOnClickListener(this);
        passLayout.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        TextView verTv = (TextView) findViewById(R.id.tv03);
        // The version shown is a fixed string here, not read from the package.
        verTv.setText(String.format("V:%s", "2.2.5.1"));
        verTv.setOnClickListener(this);

        // Prefilling the phone and putting the cursor at its end matches onResume, which then
        // sends focus to the second field.
        String loginName = SPManager.getInstance(mContext).getLoginPhone();
        if (!TextUtils.isEmpty(loginName)) {
            editText_login_phone.setText(loginName);
            editText_login_phone.setSelection(loginName.length());
        }

        //弹出隐私政策提示框
        startDialog();
    }

    @Override
    public void onClick(View v) {
        // Any clicked view whose id has no case below is ignored.
        switch (v.getId()) {
            case R.id.tv00:
                changeToVcodeType();
                break;
            case R.id.tv01:
                changeToPassType();
                break;
            case R.id.btn_send_code:
                // The phone is trimmed, so surrounding spaces do not make the mobile-number check
                // fail.
                String account1 = editText_login_phone.getText().toString().trim();
                sendCode(account1);
                break;
            case R.id.btn_login:
                submitLogin();
                break;
            case R.id.textView_register_code:
                checkPermission();
                break;
            case R.id.textView_forget_pwd:
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
                break;
            case R.id.layout:
                // Disabled before the request starts. If WeChat is missing, requestWxCode returns
                // early and the entry stays off until the next onResume.
                wxLoginTV.setEnabled(false);
                requestWxCode();
                break;
            case R.id.tv03:
                showServerChoiceDialog();
                break;
        }

    }

    /**
     * Puts the screen in SMS-code mode: shows the send button, hides the forgot-password link,
     * highlights the code tab and limits the shared field to digits. Clearing the field stops a
     * typed password from being submitted as a code.
     */
    private void changeToVcodeType() {
        isPassLogin = false;
        btn_send_code.setVisibility(View.VISIBLE);
        forgetView.setVisibility(View.GONE);
        vcodeLayout.setTextColor(getResources().getColor(R.color.c_title));
        passLayout.setTextColor(getResources().getColor(R.color.text_8C8C8C));
        editText_login_auth_code.setHint("输入验证码");
        codeImg.setBackgroundResource(R.mipmap.vcode);
        editText_login_auth_code.setText(null);
        int inputType = InputType.TYPE_CLASS_NUMBER;
        editText_login_auth_code.setInputType(inputType);
    }

    /**
     * Mirrors changeToVcodeType for password mode. Combining the text class with the password
     * variation masks the typed characters.
     */
    private void changeToPassType() {
        isPassLogin = true;
        btn_send_code.setVisibility(View.GONE);
        forgetView.setVisibility(View.VISIBLE);
        vcodeLayout.setTextColor(getResources().getColor(R.color.text_8C8C8C));
        passLayout.setTextColor(getResources().getColor(R.color.c_title));
        editText_login_auth_code.setHint("请输入密码");
        codeImg.setBackgroundResource(R.mipmap.password);
        editText_login_auth_code.setText(null);
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        editText_login_auth_code.setInputType(inputType);
    }

    /**
     * Both fields are trimmed before checking. An empty account is rejected first, then an empty
     * second field with a message that fits the current mode. Only after that is login or
     * vcodelogin called with the trimmed values.
     */
    private void submitLogin() {
        final String account, password;
        account = editText_login_phone.getText().toString().trim();
        password = editText_login_auth_code.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShortText("登录号码不能为空");
            return;
        }
        if (isPassLogin) {//密码登录
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showShortText("密码不能为空");
                return;
            }
            login(account, password);
        } else {//验证码登录
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showShortText("验证码不能为空");
                return;
            }
            vcodelogin(account, password);
        }
    }

    /*发送微信登录请求**/
    private void requestWxCode() {
        // Created lazily on the first tap and reused on later taps.
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(this, PayConstant.WENXIN_APPID, false);
        }
        // When the app is missing, no request is sent and no response listener is installed.
        boolean isInstalled = mWeixinAPI.isWXAppInstalled();
        if (!isInstalled) {
            ToastUtil.showShortText("请下载安装微信");
            return;
        }
        mWeixinAPI.registerApp(PayConstant.WENXIN_APPID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bteglogin";
        mWeixinAPI.sendReq(req);
        //监听微信请求
        AppUtils.mWxRespListener = new WxRespListener() {
            @Override
            public void onResp(BaseResp baseResp) {
                // The reply arrives later through the static listener in AppUtils, which is set
                // right after sendReq. Only ERR_OK with a non-empty code goes on to wxLogin; every
                // other outcome ends with a toast.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ToastUtil.showShortText("微信登录被拒绝");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        SendAuth.Resp wxRep = (SendAuth.Resp) baseResp;
                        String code = wxRep.code;
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.showShortText("微信登录发送未知错误");
                            break;
                        }
                        wxLogin(code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtil.showShortText("微信登录被取消");
                        break;
                    default:
                        ToastUtil.showShortText("微信登录发送未知错误");
                        break;
                }
                // Cleared after any outcome, so each listener serves a single request; the next
                // tap installs a new one.
                AppUtils.mWxRespListener = null;
            }
        };
    }

    /**
     * Guards the QR scanner, which the register link opens, behind the camera permission. On API
     * 23 and up without the grant, it asks and onRequestPermissionsResult continues the flow.
     * Below 23, permissions are granted at install, so the scanner opens directly.
     */
    private void checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String permission = android.Manifest.permission.CAMERA;
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                startActivity(new Intent(LoginActivity.this, CaptureActivity.class));
            }
        } else {
            //低于Android6.0的版本，不需要动态申请权限
            startActivity(new Intent(LoginActivity.this, CaptureActivity.class));
        }
    }

    /**
     * 发送账号密码到服务器，验证登录，成功后,保存登录标志和用户信息
     */
    public void login(final String account, final String password) {
        // Sends the account, the password and the phone token. The string passed to the callback
        // is the progress text. A null success body is ignored without any message.
        OKHttpUtils.login(account, password, AppUtils.getPhoneToken(mContext), new MyResultCallback<JSONObject>(this, "正在登录…") {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleLoginSuccess(response, account);
                }
            }

            @Override
            public void onFail(JSONObject response, int error, String msg) {
                // Trace: failures one to three see the counter at 0, 1 and 2, raise it to 3 and
                // toast the server message. The fourth sees 3 > 2, resets it to 0 and shows the
                // forgot-password dialog instead.
                if (passLoginFailTimes > 2) {//账号密码连续输入错误多次,提示忘记密码
                    passLoginFailTimes = 0;
                    loginFailDialog(msg);
                } else {
                    passLoginFailTimes++;
                    handleError(null, response, error, msg);
                }
            }
        });
    }

    /**
     * 验证码登录
     */
    public void vcodelogin(final String account, final String vcode) {
        // Same flow as login but with the SMS code. Failures here are not counted and never lead
        // to the forgot-password dialog.
        OKHttpUtils.vcodelogin(account, vcode, AppUtils.getPhoneToken(mContext), new MyResultCallback<JSONObject>(this, "正在登录…") {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleLoginSuccess(response, account);
                }
            }

            @Override
            public void onFail(JSONObject response, int error, String msg) {
                handleError(null, response, error, msg);
            }
        });
    }

    /*微信授权登录**/
    private void wxLogin(final String wxCode) {
        // Exchanges the WeChat authorization code, together with the phone token, for a login from
        // the server.
        OKHttpUtils.wxLogin(wxCode, AppUtils.getPhoneToken(mContext), new MyResultCallback<JSONObject>(this, "正在登录…") {
            public void onFail(JSONObject response, int error, String msg) {
                handleError(wxCode, response, error, msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // An empty openid means the reply is a login and goes to handleLoginSuccess. A
                    // non-empty openid means the WeChat account is not bound yet, and the openid
                    // is passed to the bind dialog.
                    String openId = response.optString("openid");
                    if (TextUtils.isEmpty(openId)) {//绑定过微信
                        handleLoginSuccess(response, "wxLogin");
                    } else {//未绑定过微信
                        ToastUtil.showShortText("您暂未绑定微信号");
                        final WxBindDialog dialog = new WxBindDialog(LoginActivity.this);
                        dialog.showWithWxCode(openId);
                        dialog.addListener(new BooleanResultListener() {
                            @Override
                            public void result(boolean result) {
                                // Whatever result the dialog reports, a new authorization request
                                // is started, which yields a new code.
                                requestWxCode();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Error code 3015 opens a dialog that must be acknowledged and tells the user to contact an
     * administrator. Any other error only shows the server message as a toast.
     */
    private void handleError(final String wxCode, JSONObject response, int error, String msg) {
        if (error == 3015) {
            final SingleDialog dialog = new SingleDialog(this);
            dialog.getMsgTextView().setText("账号出现错误，请联系管理员");
            dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            ToastUtil.showShortText(msg);
        }
    }

    /**
     * When store is 2, it opens RegisterMsgActivity with the uid and saves nothing. Otherwise it
     * starts getUserInfo with the token and, without waiting for that reply, saves token, name and
     * phone to preferences and the local database. For WeChat logins, phone is the literal
     * "wxLogin".
     */
    private void handleLoginSuccess(JSONObject response, String phone) {
        String uid = response.optString("uid");
        int store = response.optInt("store");
        if (2 == store) {//门店信息未维护
            ToastUtil.showShortText("去补充店铺信息");
            Intent intent = new Intent(LoginActivity.this, RegisterMsgActivity.class);
            intent.putExtra("userId", uid);
            startActivity(intent);
        } else {
            String token = response.optString("token");
            String name = response.optString("name");
            getUserInfo(uid, token);
            SPManager spManager = SPManager.getInstance(LoginActivity.this);
            spManager.saveLoginData(token, name, phone);
            DataBaseHelper dbH = new DataBaseHelper(LoginActivity.this);
            // Records the same account in the local database alongside the preferences entry.
            dbH.addNewIfExcite(phone, token, name, true);
        }
    }

    /**
     * Shown on the fourth password failure in a row. The question is appended to the server
     * message, or shown alone when the message is empty. The buttons are wired after show():
     * cancel only dismisses, and the other button opens ForgetPwdActivity.
     */
    private void loginFailDialog(String msg) {
        final CustomDialog dialog = new CustomDialog(LoginActivity.this);
        if (TextUtils.isEmpty(msg)) {
            dialog.getMsgTextView().setText("您是否忘记了密码？");
        } else {
            dialog.getMsgTextView().setText(msg + "\n您是否忘记了密码？");
        }
        dialog.show();
        dialog.getLeftBtn("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightBtn("忘记密码").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
            }
        });
    }

    /**
     * Fetches the profile with the new token, and check_status decides what happens next.
     * "check_fail" opens registration with the uid, and "check_black" only shows a toast; in both
     * cases the login screen stays. Any other value, including an empty one, saves the default
     * address if present and the status, opens FirstPageActivity and finishes this screen.
     */
    private void getUserInfo(final String uid, final String token) {
        MyResultCallback<JSONObject> mc = new MyResultCallback<JSONObject>(this, "获取用户信息") {
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject result) {
                String check_status = result.optString("check_status");//审核状态
                if ("check_fail".equals(check_status)) {//审核不通过，进入注册页
                    ToastUtil.showShortText("审核不通过");
                    Intent intent = new Intent(LoginActivity.this, RegisterMsgActivity.class);
                    intent.putExtra("userId", uid);
                    startActivity(intent);
                } else if ("check_black".equals(check_status)) {
                    ToastUtil.showShortText("您已被加入黑名单");
                } else {//跳转到主页面
                    ToastUtil.showShortText("登录成功");
                    SPManager spManager = SPManager.getInstance(LoginActivity.this);
                    JSONObject jsonObject = result.optJSONObject("address_default");
                    if (jsonObject != null) {
                        spManager.saveAddressInfo(jsonObject.toString());
                    }
                    spManager.saveUserCheckPass(check_status);
                    startActivity(new Intent(LoginActivity.this, FirstPageActivity.class));
                    finish();
                }
            }
        };
        OKHttpUtils.userinfo(token, 0, mc);
    }

    //发送验证码
    private void sendCode(String phone) {
        // The number is validated locally first; an invalid one shows a toast and sends no
        // request.
        if (!AppUtils.isValidMobileInChina(phone)) {
            ToastUtil.showShortText("请输入正确的手机号码");
        } else {
            OKHttpUtils.sendCode(1, phone, new MyResultCallback<JSONObject>(this, "正在发送…") {
                @Override
                public void onResponse(JSONObject response) {
                    // The countdown runs 1000 * 60 = 60000 ms. It starts only after a successful
                    // send, so a failed send leaves the button enabled.
                    CountdownHandler.start(LoginActivity.this, 1000 * 60, countdownHandlerCallBreak);
                    ToastUtil.showShortText("验证码发送成功");
                    editText_login_auth_code.requestFocus();
                    showKeyboard(editText_login_auth_code);
                }

                @Override
                public void onFail(JSONObject response, int error, String msg) {
                    ToastUtil.showShortText(msg);
                }
            });
        }
    }

    @Override
    protected void showAlertDialog(String msg, String cancel, String ok, DialogInterface.OnClickListener listener) {
        // Builds a titled alert with one positive button wired to the listener.
        // onRequestPermissionsResult uses it for both of its prompts.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);                 //先得到构造器
        builder.setTitle("系统提示");                                    //设置标题
        builder.setMessage(msg);                          //设置内容
        builder.setPositiveButton(ok, listener);   //设置确定按钮
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grant array leaves the screen as it is.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(LoginActivity.this, CaptureActivity.class));
                    } else {
                        // In this case the only way forward offered is the app's system settings
                        // page, opened with a package URI.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            showAlertDialog("请在-应用设置-权限-中，允许冰团e购使用存储相机权限扫描二维码", "取消", "手动授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                    startActivity(intent);
                                }
                            });
                        } else {//权限请求失败，但还没有勾选禁止后提示
                            showAlertDialog("需要扫描二维码,请开启相机权限", "取消", "开启授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Running checkPermission again repeats the runtime request.
                                    checkPermission();
                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the privacy dialog. Back and outside taps cannot close it. Cancel closes it and
     * finishes the activity, while agree only closes it. Nothing records the choice, so the dialog
     * appears each time the activity is created.
     */
    private void startDialog() {
        dialog = new AlertDialog.Builder(mContext).create();
        // 显示对话框必须写在设置内容之前
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) { // 必须在show()之后才能获取window
            window.setContentView(R.layout.dialog_intimate); //这一行必须在show()之后才能调用
            window.setGravity(Gravity.CENTER); //设置位置,这一行必须在show()之后才能调用
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;//让对话框宽度填充父窗体
            // Assigning flags replaces every flag already set in params with dim-behind alone;
            // together with dimAmount 0.5 this half-darkens the screen behind.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            TextView textView = window.findViewById(R.id.tv_1);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                }
            });
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            //dialog需要显示的内容
            String str = "请仔细阅读《隐私政策》内的所有条款，尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款; 2. 约定我们的限制责任、免责条款; 3.其他标粗的重要条款。如您对以上协议有任何疑问，可与客服联系。";

            textView.setText(str);

            // The spannable text set below replaces the plain text set just above.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(str);
            //找出点击字段在全局文本中位置
            int start = str.indexOf("《");
            //点击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showDevH5View("app/h5/privacypolicy.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //去掉超链接下划线
                    ds.setUnderlineText(false);
                }
            };
            // The span starts at the first 《 and covers six characters, which is exactly 《隐私政策》:
            // two brackets around four characters.
            ssb.setSpan(clickableSpan, start, start + 6, 0);
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Kept as a field so the button listeners created inside startDialog can cancel it.
     */
    AlertDialog dialog;


    /**
     * The relative path is appended directly to OKHttpUtils.getHost(), for example host +
     * "app/h5/privacypolicy.html", and the result is passed to WebViewActivity as "url".
     */
    private void showDevH5View(String url) {
        Intent in = new Intent(this, WebViewActivity.class);
        String requestUrl = String.format("%s%s", OKHttpUtils.getHost(), url);
        in.putExtra("url", requestUrl);
        startActivity(in);
    }

    /**延迟弹出软键盘**/
    private final int Handler_0 = 0;
    /**
     * These what values are posted by onResume: Handler_0 shows the keyboard on the phone field,
     * and Handler_1 moves focus to the second field and shows the keyboard there.
     */
    private final int Handler_1 = 1;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     * dispatchMessage runs the default dispatch first, then acts on msg.what.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case Handler_0:
                    showKeyboard(editText_login_phone);
                    break;
                case Handler_1:
                    editText_login_auth_code.requestFocus();
                    showKeyboard(editText_login_auth_code);
                    break;
            }
        }
    };

    /**验证码倒计时**/
    CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandler.CountdownHandlerCallBreak() {
        // The start and every tick grey out and disable the send button, so no second code can be
        // requested during the 60 seconds.
        @Override
        public void onCountdownStart() {
            btn_send_code.setTextColor(getResources().getColor(R.color.white));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_code_wait));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownUpData(long time) {
            // time is in milliseconds and is cut by integer division, for example 59500 shows as
            // 重新发送(59).
            btn_send_code.setText("重新发送(" + time / 1000 + ")");
            btn_send_code.setTextColor(getResources().getColor(R.color.white));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_code_wait));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownEnd() {
            // Restores the original label, colour, background and enabled state, so a new code can
            // be requested.
            btn_send_code.setText("获取验证码");
            btn_send_code.setTextColor(getResources().getColor(R.color.c_title));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_get_code));
            btn_send_code.setEnabled(true);
        }
    };
}
