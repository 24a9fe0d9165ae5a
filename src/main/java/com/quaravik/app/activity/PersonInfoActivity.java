/*
 * Account-settings screen that loads the signed-in user's profile from the server each time it
 * resumes and fills in the name, phone, avatar, company name and address. It caches the address
 * parts and push flags from that response so they can be passed to the edit screens it opens.
 * Changing the avatar goes through a chooser dialog, a runtime-permission check, then the camera
 * or gallery, and finally a two-step upload: the file is sent first, then the returned name is
 * saved as the user's image. Logout clears web cache, the stored session, open activities and the
 * cart before opening the login screen.
 */
package com.quaravik.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 个人中心
 */

public class PersonInfoActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView textView_contact_name;
    private TextView textView_contact_phone;
    private ImageView imageView_contact_icon;
    private TextView textView_company_name;
    private TextView textView_company_address;
    private TextView push_tv;
    private Button exit_account;
    private Button del_account;

    /**
     * Shared by the contact-name click and sel_pictures; other branches use local intents instead.
     */
    private Intent intent;
    /**
     * Address parts from the last profile load that had a non-empty address object, passed to the
     * address editor; null until such a load succeeds.
     */
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    protected static final int TAKE_PHOTO = 101;
    protected static final int SELECT_PHOTO = 102;
    /**
     * File the camera writes into, created in take_pictures and read back in onActivityResult for
     * TAKE_PHOTO.
     */
    private File takePicFile;

    /**
     * Path of the latest picked or captured image, set in onActivityResult and passed to
     * upLoadImg.
     */
    private String picturePath;
    /**
     * Camera capture needs storage and camera; gallery picking needs storage only.
     */
    private final String[] permissionsSTORAGECAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final String[] permissionsSTORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Refilled on every check with just the permissions not yet granted, so only those are
     * requested.
     */
    private ArrayList<String> permissionsList = new ArrayList<>();
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Which action follows the permission check: 1 means take a photo, 2 means pick from the
     * gallery; set by the selPic dialog buttons.
     */
    private int permissionNextStep;
    /**
     * Push flags default to 1 until a profile response with a non-empty push_set replaces them;
     * they are forwarded to the push settings screen.
     */
    private int push_act = 1;
    private int push_order = 1;
    private int push_coupon = 1;

    @Override
    public int getBaseLayout() {
        return R.layout.act_account_setting;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume so the label matches the system notification setting after the
        // user comes back from changing it.
        push_tv.setText(AppUtils.isNotificationEnabled(getApplicationContext()) ? "已开启" : "未开启");

        // Reloads without a progress dialog on each resume, so edits made in the child screens
        // show up when the user returns here.
        LoadData(false);
    }

    public void initView() {
        setTitle("账户设置");
        addBackListener(this);
        textView_company_name = (TextView) findViewById(R.id.tv00);
        textView_company_address = (TextView) findViewById(R.id.tv01);
        push_tv = (TextView) findViewById(R.id.tv02);

        textView_contact_name = (TextView) findViewById(R.id.tv_name);
        textView_contact_phone = (TextView) findViewById(R.id.phoneNumber);
        imageView_contact_icon = (ImageView) findViewById(R.id.head_view);
        del_account = (Button) findViewById(R.id.del_account);
        exit_account = (Button) findViewById(R.id.exit_account);

        textView_contact_name.setOnClickListener(this);
        imageView_contact_icon.setOnClickListener(this);
        findViewById(R.id.view3).setOnClickListener(this);
        findViewById(R.id.view4).setOnClickListener(this);
        findViewById(R.id.view5).setOnClickListener(this);

        exit_account.setOnClickListener(this);
        del_account.setOnClickListener(this);

        // These two views are made visible unconditionally.
        findViewById(R.id.view0).setVisibility(View.VISIBLE);
        findViewById(R.id.img0).setVisibility(View.VISIBLE);
        textView_company_name.setOnClickListener(this);
        textView_company_address.setOnClickListener(this);

    }

    public void LoadData(boolean showDialog) {

        String token = SPManager.getInstance(this).getUserToken();
        // The loading message is shown only when showDialog is true; onResume always passes false.
        OKHttpUtils.userinfo(token, 0, new MyResultCallback<JSONObject>(this, "正在获取个人信息…", showDialog) {
            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {

                // optString returns an empty string for a missing key, so absent fields show as
                // blank text.
                textView_company_name.setText(response.optString("title"));
                textView_contact_name.setText(response.optString("name"));
                textView_contact_phone.setText(response.optString("account"));
                String avatar = response.optString("img_url");

                AppUtils.imageShowRound(PersonInfoActivity.this, avatar,R.mipmap.head, imageView_contact_icon);

                JSONObject addressJson = response.optJSONObject("address");
                // When the address object is missing or empty, the cached parts and the displayed
                // address keep their previous values.
                if (addressJson != null && addressJson.length() > 0) {
                    province = addressJson.optString("province");
                    city = addressJson.optString("city");
                    area = addressJson.optString("area");
                    address = addressJson.optString("address");
                    String lCity = city;
                    // City and province are joined only when they differ: province P with city C
                    // gives "PC", while a province equal to its city shows the city once; area and
                    // street are then appended.
                    if (province != null && !province.equals(city)) {
                        lCity = province + city;
                    }
                    textView_company_address.setText(lCity + area + address);

                }
                JSONObject pushJson = response.optJSONObject("push_set");
                if (pushJson != null && pushJson.length() > 0) {
                    // optInt yields 0 for a key missing from push_set, overwriting the default of
                    // 1.
                    push_act = pushJson.optInt("activity");
                    push_order = pushJson.optInt("order");
                    push_coupon = pushJson.optInt("coupon");

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            // Edit mode 1 asks PersonInfoEditActivity for the company name; mode 2 (below) asks
            // for the address, with the cached parts prefilled.
            case R.id.tv00: {
                String comname = textView_company_name.getText().toString().trim();
                Intent intent = new Intent(this, PersonInfoEditActivity.class);
                intent.putExtra("name", comname);
                intent.putExtra("edit", 1);
                startActivity(intent);
            }
            break;
            case R.id.tv01: {
                Intent intent = new Intent(this, PersonInfoEditActivity.class);
                intent.putExtra("province", this.province);
                intent.putExtra("city", this.city);
                intent.putExtra("area", this.area);
                intent.putExtra("address", this.address);
                intent.putExtra("edit", 2);
                startActivity(intent);

            }
            break;
            // Opens the photo-source chooser; the upload follows only after permission, capture or
            // pick, and onActivityResult.
            case R.id.head_view:
                selPic(this);

                break;
            case R.id.tv_name:

                String contactName = textView_contact_name.getText().toString().trim();
                intent = new Intent();
                intent.setClass(this, ContactNameActivity.class);
                intent.putExtra("contactName", contactName);
                startActivity(intent);

                break;

            case R.id.view3:
                // Opens the password screen with fromIndex 1.
                Intent intent1 = new Intent(this, ForgetPwdActivity.class);
                intent1.putExtra("fromIndex", 1);
                startActivity(intent1);

                break;
            case R.id.view4:
                startActivity(new Intent(this, AddressActivity.class));
                break;
            case R.id.view5: {
                Intent intent2 = new Intent(this, PushSetttingActivity.class);

                // Forwards the flags from the last profile load so the push settings screen starts
                // from the server's values.
                intent2.putExtra("activity", push_act);
                intent2.putExtra("order", push_order);
                intent2.putExtra("coupon", push_coupon);

                startActivity(intent2);
            }
            break;
            // Confirmation dialog whose confirm button runs logout(), the same action as the
            // exit-account dialog below.
            case R.id.del_account:
                final AlertDialog dDialog = new AlertDialog.Builder(this).create();
                dDialog.setCanceledOnTouchOutside(true);
                final View dview = LayoutInflater.from(this).inflate(R.layout.del_accout_dialog, null);
                // show() comes before setContentView because AlertDialog builds its own content on
                // first show, which would replace a view set earlier.
                dDialog.show();
                dDialog.setContentView(dview);
                dDialog.getWindow().setGravity(Gravity.CENTER);
                // Dialog width is the screen width minus 100 pixels, e.g. 1080 becomes 980, with
                // height wrapping the content.
                dDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button btn_cancel_d = (Button) dview.findViewById(R.id.btn_cancel);
                Button btn_sure_d = (Button) dview.findViewById(R.id.btn_confirm);

                btn_cancel_d.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dDialog.dismiss();
                    }
                });

                btn_sure_d.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
                break;
            // 退出登录
            case R.id.exit_account:
                final AlertDialog mDialog = new AlertDialog.Builder(this).create();
                mDialog.setCanceledOnTouchOutside(true);
                final View view = LayoutInflater.from(this).inflate(R.layout.exit_accout_dialog, null);
                mDialog.show();
                mDialog.setContentView(view);
                mDialog.getWindow().setGravity(Gravity.CENTER);
                mDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                Button btn_sure = (Button) view.findViewById(R.id.btn_confirm);

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

                btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void logout() {
        // A throwaway WebView from the imported SDK is created only to clear its cache, including
        // disk files, and then destroyed.
        WebView webView = new WebView(this);
        webView.clearCache(true);
        webView.destroy();
        // Order matters: session cleared, every tracked activity finished, cart emptied, then the
        // login screen started before this activity finishes.
        SPManager.getInstance(this).userLogout();
        AppManager.getAppManager().finishAllActivity();
        ShoppingManager.getInstance(this).clearGouwuChe();

        Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();

    }

    private void checkPermission() {
        // Runtime permissions exist from API 23; on older versions they are granted at install, so
        // the action runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            checkRequiredPermission(this);
            if (permissionsList.size() > 0) {
                // Only missing permissions are requested; the answer arrives in
                // onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                permissionNextStep();
            }
        } else {
            permissionNextStep();
        }
    }

    /**
     * Dispatches on the value stored by the selPic dialog; any other value does nothing.
     */
    private void permissionNextStep() {
        if (1 == permissionNextStep) {
            take_pictures();
        } else if (2 == permissionNextStep) {
            sel_pictures();
        }
    }

    private void checkRequiredPermission(final Activity activity) {
        // Cleared first so entries from an earlier check are not requested again.
        permissionsList.clear();
        String[] permissionsArray = null;
        // Chooses the permission set from permissionNextStep: storage plus camera for 1, storage
        // only for 2.
        if (1 == permissionNextStep) {
            permissionsArray = permissionsSTORAGECAMERA;
        } else if (2 == permissionNextStep) {
            permissionsArray = permissionsSTORAGE;
        }

        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                this.permissionsList.add(permission);
            }
        }
    }

    private void sel_pictures() {
        // Lets the user pick any image; the content URI comes back in onActivityResult under
        // SELECT_PHOTO.
        intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    private void take_pictures() {
        // The capture file lives on external storage, so nothing happens beyond a toast unless it
        // is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String saveDir = Environment.getExternalStorageDirectory()
                    + "/xingshui";
            File dir = new File(saveDir);
            if (!dir.exists()) {
                // mkdir creates only this last directory level.
                dir.mkdir(); // 创建文件夹
            }
            // A fixed file name is reused: any earlier capture is deleted and an empty file is
            // created so the camera always writes into a fresh file.
            takePicFile = new File(saveDir, "temp.jpg");
            if (takePicFile.exists()) {
                takePicFile.delete();
            }
            try {
                takePicFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showShortText("创建图片文件失败");
                return;
            }

            // 跳转到调用系统相机
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "com.quaravik.app.fileprovider", takePicFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else {
                uri = Uri.fromFile(takePicFile);
            }

            // With EXTRA_OUTPUT the camera writes the full image to this URI, so the result is
            // read from takePicFile, not from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            ToastUtil.showShortText("存储设备暂不可用");
        }
    }

    /**
     * Bottom-anchored, full-width chooser; each option dismisses the dialog, records the next step
     * and starts the permission check.
     */
    public void selPic(Activity activity) {
        final AlertDialog mDialog = new AlertDialog.Builder(activity).create();
        mDialog.setCanceledOnTouchOutside(true);
        final View view = LayoutInflater.from(activity).inflate(R.layout.select_photo_dialog, null);
        mDialog.show();
        mDialog.setContentView(view);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(activity.getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tv_phone_photo = (TextView) view.findViewById(R.id.tv_phone_photo);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Must be set before checkPermission, which reads it to pick the permissions and
                // the follow-up action.
                permissionNextStep = 1;
                checkPermission();
            }
        });


        tv_phone_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                permissionNextStep = 2;
                checkPermission();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored without any message.
        if (resultCode == RESULT_OK) {
            if (SELECT_PHOTO == requestCode && data != null) {
                // AppUtils.getPath turns the picked content URI into a file path; an empty result
                // leads to the failure toast below.
                picturePath = AppUtils.getPath(this, data.getData());
            } else if (TAKE_PHOTO == requestCode) {
                // Uses the file prepared in take_pictures, because EXTRA_OUTPUT was set for the
                // capture.
                picturePath = takePicFile.getPath();
            }

            if (TextUtils.isEmpty(picturePath)) {
                ToastUtil.showShortText("选择或拍照失败");
            } else {
                upLoadImg(picturePath);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // An empty grantResults array means the request was interrupted, so nothing happens.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length > 0) {
            boolean requestResult = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    requestResult = false;
                }
            }
            // Every requested permission granted, so the stored step (camera or gallery) runs now.
            if (requestResult) {
                permissionNextStep();
            } else {
                // If rationale is still offered for every denied permission, the user only denied, so
                // asking again can work. Otherwise at least one permission can no longer be
                // requested from here, and only the app settings page can grant it.
                boolean allShouldShowRationale = true;
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        allShouldShowRationale = false;
                    }
                }
                if (allShouldShowRationale) {
                    showAlertDialog("为了使用相机,需要开启存储和相机权限", "取消", "开启授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asking again reruns the whole check with the same
                            // permissionNextStep.
                            checkPermission();
                        }
                    });
                } else {
                    showAlertDialog("请在-应用设置-权限-中，允许冰团e购使用相机和存储权限", "取消", "手动授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's system details page, where the user can grant
                            // permissions by hand.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }


    //上传文件
    private void upLoadImg(String filePath) {
        String token = SPManager.getInstance(this).getUserToken();
        // First step of the avatar change: the file is uploaded and the server answers with a file
        // object holding a name and a small image URL.
        OKHttpUtils.uploadFile(token, filePath, new MyResultCallback<JSONObject>(this, "上传图片…") {
            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {

                JSONObject jsonObject = response.optJSONObject("file");
                String fileName = jsonObject.optString("name");

                // Only a non-empty name moves on to saving it as the user's image; otherwise a
                // failure toast is shown.
                if (!TextUtils.isEmpty(fileName)) {
                    upLoadImgFid(fileName, jsonObject.optString("small"));
                } else {
                    ToastUtil.showShortText("上传图片失败");

                }
            }
        });

    }

    //修改用户头像
    private void upLoadImgFid(String fid, final String imgUrl) {
        String token = SPManager.getInstance(this).getUserToken();
        // Second step: the uploaded file name is sent as fid with null as the other field.
        OKHttpUtils.updateUserInfo(token, null, fid, new MyResultCallback<JSONObject>(this, "修改用户头像…") {
            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {

               // Shows the small URL from the upload response straight away instead of reloading
               // the profile.
               AppUtils.imageShowRound(PersonInfoActivity.this, imgUrl,R.mipmap.head, imageView_contact_icon);

            }
        });
    }

}
