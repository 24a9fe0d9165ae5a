/*
 * Runs the signed-in user's account page: it binds header, order-status, balance, coupon, VIP,
 * service-call, about and update entries, and sends most taps either to a native screen or to
 * WebViewActivity with a host-relative hash route that carries the user token. On each onResume it
 * fetches user info through OKHttpUtils.userinfo. The callback fills the header, coupon text,
 * badge counts and avatar, and stores fields that onClick reads later (balance flags, service
 * numbers, shop title). It also sends the user back to login when the stored check status no
 * longer matches. The update path compares server version codes with the installed one and shows
 * UpdateProDialog; on confirm it makes sure storage write permission is held on API 23+ before
 * download starts.
 */
package com.quaravik.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.AboutUsActivity;
import com.quaravik.app.activity.AccountManageActivity;
import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.activity.MyOrdersActivity;
import com.quaravik.app.activity.PersonInfoActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.base.BTBaseFragment;
import com.quaravik.app.dialog.UpdateProDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAccountFragment extends BTBaseFragment implements View.OnClickListener {
    /**
     * Refilled by checkRequiredPermission with only the permissions not yet granted;
     * checkDownPermission reads its size to choose between asking for permission and starting the
     * download.
     */
    private ArrayList<String> permissionsList = new ArrayList();
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * start or retry the download.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_DOWN = 124;
    /**
     * Set in onActivityCreated, or lazily by getAccountData if still null; navigateToMarket uses
     * it to resolve the market intent.
     */
    private Context context;
    private TextView mPhoneNumber;
    private TextView mCouponNumTV;//优惠券数量
    private TextView unpayNumTv, unPendingTv, undeliveredTv, refundTv, unReadMsgTv;
    private ImageView mIcon;
    private TextView mUserName;
    private UpdateProDialog mUpdateProDialog;
    /**
     * Filled from quota_account by each account response; the balance tap turns it into a 0/1
     * creditlimit flag.
     */
    private int quota_account;
    /**
     * Filled from month_account by each account response; the balance tap turns it into a 0/1
     * month flag.
     */
    private int month_account;
    /**
     * Non-null only when the host activity implements onShowRedNumListener, checked in onAttach.
     */
    private onShowRedNumListener listener;

    /**
     * Receives coupon_new_count after every successful account load, so the host can show a red
     * number.
     */
    public interface onShowRedNumListener {
        void onShowRedNum(int num);
    }

    public interface onMessageCountChangeListener {
        void onMessageCountChange(int count);
    }

    @Override
    public int getRootViewLayout() {
        return R.layout.fragment_account;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Looks up views, registers this fragment as click listener and seeds the name and phone from
     * SPManager, so the header is not blank until getAccountData replaces them with server values.
     */
    private void initView() {
        mIcon = (ImageView) findViewById(R.id.icon);
        mIcon.setOnClickListener(this);
        mUserName = (TextView) findViewById(R.id.username);
        mPhoneNumber = (TextView) findViewById(R.id.number);
        mCouponNumTV = (TextView) findViewById(R.id.tv05);
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.view).setOnClickListener(this);
        findViewById(R.id.view0).setOnClickListener(this);
        findViewById(R.id.view1).setOnClickListener(this);
        findViewById(R.id.view2).setOnClickListener(this);
        findViewById(R.id.view3).setOnClickListener(this);
        findViewById(R.id.updateText).setOnClickListener(this);
        findViewById(R.id.lv_balance).setOnClickListener(this);
        findViewById(R.id.services_phone).setOnClickListener(this);
        findViewById(R.id.aboutUs).setOnClickListener(this);
        findViewById(R.id.coupon).setOnClickListener(this);
        unpayNumTv = (TextView) findViewById(R.id.tv00);
        unPendingTv = (TextView) findViewById(R.id.tv01);
        undeliveredTv = (TextView) findViewById(R.id.tv02);
        refundTv = (TextView) findViewById(R.id.tv03);
        unReadMsgTv = (TextView) findViewById(R.id.tv04);
        // AppUtils.newVersion is set by checkUpdate when a newer build exists; it is read only
        // here, so the marker appears only on views created after that.
        if (AppUtils.newVersion) {
            findViewById(R.id.tv06).setVisibility(View.VISIBLE);
        }
        View returnView = findViewById(R.id.view4);
        returnView.setVisibility(View.VISIBLE);
        returnView.setOnClickListener(this);
        findViewById(R.id.btn).setVisibility(View.INVISIBLE);
        View vipView = findViewById(R.id.vip);
        vipView.setVisibility(View.VISIBLE);
        vipView.setOnClickListener(this);
        View changeAccountView = findViewById(R.id.btn);
        changeAccountView.setVisibility(View.VISIBLE);
        changeAccountView.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mPhoneNumber.setOnClickListener(this);

        mUserName.setText(SPManager.getInstance(getContext()).getUserName());
        mPhoneNumber.setText(SPManager.getInstance(getContext()).getLoginPhone());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Caches the context for the network callbacks and navigateToMarket; getAccountData
        // repeats this assignment when the field is still null.
        context = this.getContext();
    }

    /**
     * The index extra selects the order list tab, following the case comments in onClick: 0 all, 1
     * awaiting payment, 2 awaiting shipment, 3 awaiting receipt, 4 awaiting review.
     */
    private void toOrderList(int index) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyOrdersActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Several ids share a branch: icon and left open PersonInfoActivity, and username, number
        // and btn open AccountManageActivity. Web pages get both the token extra and the token
        // inside the URL.
        switch (v.getId()) {
            case R.id.icon:
            case R.id.left:
                startActivity(new Intent(getContext(), PersonInfoActivity.class));
                break;
            case R.id.right://我的消息
                Intent in = new Intent(getContext(), WebViewActivity.class);
                String token = SPManager.getInstance(getContext()).getUserToken();
                // The push flag is 1 when notifications are enabled and 0 otherwise. For a host H
                // and token T this yields H + "app/index.html#/messagelist?token=T&push=1".
                int i = (AppUtils.isNotificationEnabled(getContext())) ? 1 : 0;
                String url = String.format("%sapp/index.html#/messagelist?token=%s&push=%d", OKHttpUtils.getHost(), token, i);
                in.putExtra("token", token);
                in.putExtra("url", url);
                startActivity(in);
                break;
            case R.id.view0://待付款
                toOrderList(1);
                break;
            case R.id.view3://待评价
                toOrderList(4);
                break;
            case R.id.view4://退货
                Intent in1 = new Intent(getContext(), WebViewActivity.class);
                String token1 = SPManager.getInstance(getContext()).getUserToken();
                String url1 = String.format("%sapp/index.html#/requirereturnlist?token=%s", OKHttpUtils.getHost(), token1);
                in1.putExtra("token", token1);
                in1.putExtra("url", url1);
                startActivity(in1);
                break;
            case R.id.view1://待发货
                toOrderList(2);
                break;
            case R.id.view://全部订单
                toOrderList(0);
                break;
            case R.id.username:
            case R.id.number:
            case R.id.btn://个人信息(账户管理)
                Intent intent6 = new Intent(getContext(), AccountManageActivity.class);
                // shoptitle stays null until the first account response arrives, so an early tap
                // passes a null name extra.
                intent6.putExtra("name", shoptitle);
                startActivity(intent6);
                break;
            case R.id.view2://待收货
                toOrderList(3);
                break;
            case R.id.lv_balance:
                Intent in6 = new Intent(getContext(), WebViewActivity.class);
                String token6 = SPManager.getInstance(getContext()).getUserToken();
                // Turns both amounts into 0/1 flags. With month_account 3 and quota_account 0, the
                // route is userbanlance with month=1&creditlimit=0; when both are 0 or below, the
                // prebanlance route is used instead.
                int month = 0;
                int quota = 0;
                if (month_account > 0) month = 1;
                if (quota_account > 0) quota = 1;
                String requestUrl = "";
                if (month_account <= 0 && quota_account <= 0) {
                    requestUrl = String.format("%sapp/index.html#/prebanlance?token=%s", OKHttpUtils.getHost(), token6);
                } else {
                    requestUrl = String.format("%sapp/index.html#/userbanlance?token=%s&month=%d&creditlimit=%d", OKHttpUtils.getHost(), token6, month, quota);
                }
                in6.putExtra("url", requestUrl);
                in6.putExtra("token", token6);
                startActivity(in6);
                break;
            case R.id.coupon://优惠券
                Intent in7 = new Intent(getContext(), WebViewActivity.class);
                String token7 = SPManager.getInstance(getContext()).getUserToken();
                String url7 = String.format("%sapp/index.html#/couponlist?token=%s", OKHttpUtils.getHost(), token7);
                in7.putExtra("token", token7);
                in7.putExtra("url", url7);
                startActivity(in7);
                break;
            case R.id.vip:
                Intent in8 = new Intent(getContext(), WebViewActivity.class);
                String token8 = SPManager.getInstance(getContext()).getUserToken();
                String url8 = String.format("%sapp/index.html#/vipindex?token=%s", OKHttpUtils.getHost(), token8);
                in8.putExtra("token", token8);
                in8.putExtra("url", url8);
                startActivity(in8);
                break;
            case R.id.services_phone:
                // serviceTel is null before the first account response and "" when the server
                // omits service_call, since optString returns "" for a missing key; both cases
                // show a toast and stop.
                if (TextUtils.isEmpty(serviceTel)) {
                    ToastUtil.showShortText("号码未知,无法拨打");
                    return;
                }
                // The dialog is built once and reused. Its message is reset on every tap because a
                // later account refresh can change serviceName and serviceTel; the positive button
                // also reads serviceTel at click time.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(getContext())
                            .setTitle("呼叫")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    // Dashes are removed before building the tel URI, so
                                    // "400-123-4567" becomes tel:4001234567. ACTION_DIAL only
                                    // opens the dialer with the number filled in and places no
                                    // call.
                                    intent.setData(Uri.parse("tel:" + serviceTel.replace("-", "")));
                                    startActivity(intent);
                                }
                            }).create();
                }

                dialog.setMessage("确定拨打" + serviceName + "配送服务电话" + serviceTel + "？");
                dialog.show();

                break;
            case R.id.aboutUs:
                Intent intent1 = new Intent(getContext(), AboutUsActivity.class);
                // btServiceTel comes from the bingtuan_call field of the account response and is
                // null before the first load.
                intent1.putExtra("service", btServiceTel);
                startActivity(intent1);
                break;
            case R.id.updateText:
                checkUpdate();
                break;
        }
    }

    /**
     * Requests the latest version info with the user token. The callback decides between an
     * up-to-date toast and the update dialog, and marks AppUtils.newVersion when a newer build
     * exists.
     */
    private void checkUpdate() {
        final Context mContext = getActivity();
        MyResultCallback<JSONObject> callback = new MyResultCallback<JSONObject>(mContext, false) {
            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {

                // optInt yields 0 for a missing key, so a response without version_lastest never
                // counts as newer for any installed code of 0 or above.
                int code = response.optInt("version_lastest");
                int versionCode = AppUtils.getVersionCode(mContext);
                //当前版本小于最新版本的时候,提示更新
                //当前版本是-1时,不提示更新
                if (code > versionCode&&versionCode!=-1) {
                    AppUtils.newVersion = true;
                    int version_require = response.optInt("version_require");
                    boolean mustUpdate = false;
                    // Equality counts as forced. With version_lastest 12, installed 10 and
                    // version_require 10, mustUpdate is true; with version_require 9 the update is
                    // optional.
                    if (versionCode <= version_require) {
                        mustUpdate = true;
                    }
                    showDialog(mustUpdate, response);
                } else {
                    ToastUtil.showShortText("当前已经是最新版本");
                }
            }
        };
        String token = SPManager.getInstance(getContext()).getUserToken();
        OKHttpUtils.updateVersion(token, callback);
    }

    /**
     * Creates a fresh dialog on each call and stores it in mUpdateProDialog. checkDownPermission
     * and onRequestPermissionsResult start the download on that field, so it must be set before
     * the OK button can be pressed.
     */
    private void showDialog(boolean mustUpdate, JSONObject response) {
        String msg = response.optString("description");
        String url = response.optString("url");
        mUpdateProDialog = new UpdateProDialog(getContext(), R.style.loadingDialog);
        //新版本升级按钮监听事件
        mUpdateProDialog.getBtn_ok().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDownPermission();
            }
        });
        // The description, url and version_name fields become "" when missing, because they come
        // from optString.
        mUpdateProDialog.showWithNewVersion(mustUpdate, response.optString("version_name"), msg, url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads account data on every resume, so counts, names and the check-status test reflect
        // changes made on other screens.
        getAccountData();
    }

    private AlertDialog dialog;
    private String serviceTel;
    private String btServiceTel;
    private String serviceName;
    private String shoptitle;

    /**
     * Badge rules: a value of 0 or below hides the badge; 5 shows "5" at 12sp; 42 shows "42" at
     * 10sp; 150 shows "99+" at 8sp. setTextSize(float) uses sp units.
     */
    private void setNumTv(TextView tv, int num) {
        if (num < 1) {
            tv.setVisibility(View.GONE);
        } else if (num < 10) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(num));
            tv.setTextSize(12f);
        } else if (num < 100) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(num));
            tv.setTextSize(10f);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText("99+");
            tv.setTextSize(8f);
        }
    }

    /**
     * Fetches user info and applies it to views and fields in the callback. The fields filled here
     * are read later by onClick for the balance, account-manage, service-call and about-us
     * actions.
     */
    private void getAccountData() {
        if (context == null)
            context = this.getContext();
        MyResultCallback<JSONObject> callback = new MyResultCallback<JSONObject>(context, false) {
            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject result) {
                // The default address is cached as a JSON string only when present; when it is
                // absent, the previously saved address is kept.
                JSONObject jsonObject = result.optJSONObject("address_default");
                if (jsonObject != null) {
                    SPManager.getInstance().saveAddressInfo(jsonObject.toString());
                }
                // Missing keys give 0, which leads the balance tap to the prebanlance route.
                month_account = result.optInt("month_account");
                quota_account = result.optInt("quota_account");

                mUserName.setText(result.optString("name"));
                shoptitle = result.optString("title");
                mPhoneNumber.setText(result.optString("account"));

                // A coupon_count of 3 shows "3张"; 0 or a missing value shows the no-coupons text.
                int couponNum = result.optInt("coupon_count");
                if (couponNum > 0)
                    mCouponNumTV.setText(String.format("%d张", couponNum));
                else
                    mCouponNumTV.setText("无可用优惠券");

                // The variable is reused for the count of new coupons, which goes to the host
                // listener if one is attached.
                couponNum = result.optInt("coupon_new_count");
                if (listener != null)
                    listener.onShowRedNum(couponNum);

                btServiceTel = result.optString("bingtuan_call");

                serviceTel = result.optString("service_call");
                serviceName = result.optString("service_name");

                if (MyAccountFragment.this.context == null)
                    MyAccountFragment.this.context = MyAccountFragment.this.getContext();
                setNumTv(unpayNumTv, result.optInt("unpay_num"));
                setNumTv(unPendingTv, result.optInt("unPending_num"));
                setNumTv(undeliveredTv, result.optInt("undelivered_num"));
                setNumTv(refundTv, result.optInt("refund_num"));
                setNumTv(unReadMsgTv, result.optInt("un_read_msg_num"));
                String avatar = result.optString("img_url");
                // Falls back to the bundled head image when the avatar URL is empty or no context
                // is available; otherwise AppUtils loads the image rounded, with the same
                // placeholder.
                if (TextUtils.isEmpty(avatar) || MyAccountFragment.this.context == null) {
                    MyAccountFragment.this.mIcon.setImageResource(R.mipmap.head);
                } else {
                    AppUtils.imageShowRound(getActivity(), avatar, R.mipmap.head, mIcon);
                }
                // Runs only when a check status was stored earlier. On a mismatch it shows a
                // toast, opens LoginActivity, stores the new status so the next comparison
                // matches, clears the shopping cart and finishes the host activity.
                String checkPass = SPManager.getInstance(getContext()).getUserCheckPass();
                if (!TextUtils.isEmpty(checkPass)) {
                    String check_status = result.optString("check_status");
                    if (!checkPass.equals(check_status)) {
                        ToastUtil.showShortText("您的用户身份已变更,请重新登录.");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        SPManager.getInstance(getActivity()).saveUserCheckPass(check_status);
                        ShoppingManager.getInstance(getActivity()).clearGouwuChe();
                        getActivity().finish();
                    }
                }
            }
        };
        // The current token is sent with the request, and the results are handled by the callback
        // built above.
        OKHttpUtils.userinfo(SPManager.getInstance(getContext()).getUserToken(), 1, callback);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without onShowRedNumListener (XS_FirstPageActivity) gets no red-number calls.
        if (activity instanceof onShowRedNumListener)
            listener = (onShowRedNumListener) activity;
    }

    /**
     * Below API 23, permissions are granted at install time, so the download starts at once. On 23
     * and above it asks only for storage write permission that is missing, through the host
     * activity; otherwise it downloads directly.
     */
    private void checkDownPermission() {
        int versionCode = Build.VERSION.SDK_INT;
        if (versionCode >= 23) {
            String[] permissionsArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            checkRequiredPermission(getActivity(), permissionsArray);
            if (permissionsList.size() > 0) {
                getActivity().requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS_DOWN);
            } else {
                mUpdateProDialog.startDownApp();
            }
        } else {
            mUpdateProDialog.startDownApp();
        }
    }

    /**
     * Opens the unknown-sources settings screen for this package with request code 10086;
     * onActivityResult answers a RESULT_OK return from it by running checkDownPermission again.
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }

    /**
     * 检查权限,未授予的权限放入permissionsList
     */
    private void checkRequiredPermission(Activity activity, String[] permissionsArray) {
        // Clearing first stops permissions from an earlier check from being requested again after
        // they were granted.
        permissionsList.clear();
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as from a cancelled request, falls through and does nothing.
        if (grantResults.length > 0) {
            boolean have_permission = true;
            //判断是否已经赋予权限
            for (int re : grantResults) {
                if (re != PackageManager.PERMISSION_GRANTED) {
                    have_permission = false;
                }
            }
            if (have_permission) {
                switch (requestCode) {
                    case REQUEST_CODE_ASK_PERMISSIONS_DOWN:
                        mUpdateProDialog.startDownApp();  //开始下载app
                        break;
                }
            } else {
                /*用户拒绝了权限，提示用户打开被拒绝的权限*/
                boolean is_prohibit = true;
                // is_prohibit stays true only if the rationale should be shown for every
                // permission, meaning none was denied with do-not-ask-again. Then the dialog
                // offers a new request; otherwise it points the user to the app settings page.
                for (String permission : permissions) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        is_prohibit = false;
                    }
                }
                if (is_prohibit) {
                    switch (requestCode) {
                        case REQUEST_CODE_ASK_PERMISSIONS_DOWN:
                            showAlertDialog("为了下载新版本,需要开启文件读写", "取消", "开启授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkDownPermission();
                                }
                            });
                            break;
                    }
                } else {
                    String msg = "请在-应用设置-权限-中，允许冰团e购使用存储权限";
                    //用户或系统勾选了禁止权限后执行的操作，系统不会再次弹出权限提示框
                    showAlertDialog(msg, "取消", "手动授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转到APP应用页面,手动进行授权
                            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                            // Opens this app's system details page, where the user can grant
                            // storage permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }
                    });

                }
            }
        }
    }

    /**
     * 提示权限屏蔽需要去设置开启
     */
    private void showAlertDialog(String msg, String cancel, String ok, DialogInterface.OnClickListener listener) {
        // The negative button has a null listener, so pressing it only dismisses the dialog. The
        // positive button runs the supplied listener.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("系统提示");
        builder.setMessage(msg);
        builder.setPositiveButton(ok, listener);
        builder.setNegativeButton(cancel, null);
        builder.show();
    }

    /**
     * 跳转到对应的市场
     *
     * @param marketPkg 目标市场包名
     */
    public void navigateToMarket(String marketPkg) {
        try {
            Uri uri = Uri.parse("market://details?id=com.quaravik.app");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastUtil.showShortText("您未安装应用市场");
            }
        } catch (ActivityNotFoundException e) {
            KbLog.e("navigateToMarket: no market app installed");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled; request code 10086 matches the one used by
        // startInstallPermissionSettingActivity, and it reruns the permission check before the
        // download.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10086:  //从未知来源应用安装设置页返回
                    checkDownPermission();
                    break;
            }
        }
    }
}
