/*
 * Shows the signed-in user's profile, sends the user to other screens to edit the name, phone or
 * password, replaces the avatar with a camera shot or a gallery image, and logs the user out.
 * onCreate binds the views and fills the audit-status label from stored preferences. onResume
 * fetches the profile from the server each time. Tapping the avatar opens a chooser dialog. The
 * photo result comes back through onActivityResult, which resolves a file path and hands it to
 * UpLoadImg. The one mDialog field holds whichever dialog is open, either the logout confirmation
 * or the photo chooser.
 */
package com.quaravik.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.bean.PersonInfoBean;
import com.quaravik.app.bean.personList;
import com.quaravik.app.util.ImageOptionUtil;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.SP_HotSearchManager;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.util.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;

/**
 * 名称：我的个人信息
 */
public class XS_MyPersonInfoActivity extends XingShui_AutoBaseActivity implements View.OnClickListener {
    private TextView textView_company_name;
    private TextView textView_contact_name;
    private TextView textView_contact_phone;
    private TextView textView_contact_pwd;
    private ImageView imageView_contact_icon;
    private Button exit_account;
    protected String dic = AppUtils.getMyDefaultCacheDir("") + "/TextilesImage/";
    protected String pic_name = "img_head";
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell a camera result from a gallery result.
     */
    protected static final int TAKE_PHOTO = 101;
    protected static final int SELECT_PHOTO = 201;
    /**
     * Set by the camera branch to the temp.jpg capture target.
     */
    File file;
    private ImageView back_imgview;
    /**
     * Shared by the logout dialog and the photo chooser; each builds a new dialog into this field,
     * and its buttons dismiss whatever the field holds at that moment.
     */
    private AlertDialog mDialog;
    private TextView shenhe_text;
    String photo_path;
    Intent intent;
    private String name;
    /**
     * Written in onActivityResult: first a fallback path, then the gallery path or the camera file
     * when one is found.
     */
    private String picturePath;//要上传的图片路径
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_xs_account_setting);
        PushAgent.getInstance(this).onAppStart();
        initView();
        initShenhe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refetches the profile each time the screen returns
        // to the foreground, for example after the name or phone edit screens close.
        LoadData();
    }

    /**
     * 控件初始化
     */
    public void initView() {
        textView_company_name = (TextView) findViewById(R.id.textView_company_name);
        textView_contact_name = (TextView) findViewById(R.id.textView_contact_name);
        textView_contact_phone = (TextView) findViewById(R.id.textView_contact_phone);
        textView_contact_pwd = (TextView) findViewById(R.id.textView_contact_pwd);
        imageView_contact_icon = (ImageView) findViewById(R.id.imageView_contact_icon);
        shenhe_text = (TextView) findViewById(R.id.textView_contact_shenhezhuangtai);
        exit_account = (Button) findViewById(R.id.exit_account);
        back_imgview = (ImageView) findViewById(R.id.back_imgview);
        // 设置点击监听
        textView_contact_name.setOnClickListener(this);
        textView_contact_phone.setOnClickListener(this);
        textView_contact_pwd.setOnClickListener(this);
        imageView_contact_icon.setOnClickListener(this);
        exit_account.setOnClickListener(this);
        back_imgview.setOnClickListener(this);
    }

    /**
     * The user id is read from preferences on every call, so the request always uses the currently
     * stored login.
     */
    public void LoadData() {
        String user_id = SPManager.getInstance(this).getUserID();
        OKHttpUtils.personInfo(user_id, new MyResultCallback<JsonBean<personList>>(this, "正在获取个人信息…") {
            @Override
            public void onResponse(JsonBean<personList> response) {
                super.onResponse(response);
                Log.e("TAG", "" + response);
                // Null data counts as a failure; every other response is read as a profile.
                if (response.getData() == null) {
                    ToastUtil.showShortText(response.getError());
                } else {
                    personList data = response.getData();
                    // Company, contact name and account fields all come from the single
                    // PersonInfoBean returned by getList().
                    textView_company_name.setText(data.getList().getComName());
                    textView_contact_name.setText(data.getList().getUserName());
                    textView_contact_phone.setText(data.getList().getAccount());

                    Log.e("TAG", "获取个人数据成功" + data.getList());
                    PersonInfoBean personInfo = data.getList();
                    // The avatar URL from the profile is loaded with the no-cache round-image
                    // options, so a newly uploaded avatar is fetched again rather than served from
                    // cache.
                    ImageLoader.getInstance().displayImage(personInfo.getAvatar(), imageView_contact_icon,
                            ImageOptionUtil.getRoundImageNoCacheOptions());
                    Log.e("TAG", "头像" + personInfo.getAvatar());
                }
            }
        });
    }

    /**
     * A user type of 0 is labelled as a guest without reading the audit value. Any other type
     * needs the stored audit value to be a numeric string, since Integer.parseInt throws on
     * anything else. Codes 0 to 3 map to a label, and any other number leaves the label empty.
     */
    private void initShenhe() {
        int usertype = SPManager.getInstance(this).getUserType();
        if (usertype == 0) {
            shenhe_text.setText("游客");
        } else {
            String audittype = SPManager.getInstance(this).getAudittype();//审核状态
            String type = "";
            switch (Integer.parseInt(audittype)) {
                case 0:
                    type = "正在审核中";
                    break;
                case 1:
                    type = "审核不通过";
                    break;
                case 2:
                    type = "审核通过";
                    break;
                case 3:
                    type = "账号被拉黑";
                    break;
                default:
                    break;
            }
            shenhe_text.setText(type);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back image and the title-left id close the screen.
            case R.id.back_imgview:
                finish();
                break;
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.textView_contact_name:
                // The shown name, trimmed, is passed as the "contactName" extra so the edit screen
                // can start from the current value.
                String contactName = textView_contact_name.getText().toString().trim();
                intent = new Intent();
                intent.setClass(XS_MyPersonInfoActivity.this, XS_ContactNameActivity.class);
                intent.putExtra("contactName", contactName);
                startActivity(intent);
                break;
            case R.id.textView_contact_phone:
                startActivity(new Intent(XS_MyPersonInfoActivity.this, XS_ContactPhoneActivity.class));
                break;
            case R.id.imageView_contact_icon:
                selPic(XS_MyPersonInfoActivity.this);
                break;
            case R.id.textView_contact_pwd:
                startActivity(new Intent(XS_MyPersonInfoActivity.this, XS_ContactPwdActivity.class));
                break;
            case R.id.exit_account:
                mDialog = new AlertDialog.Builder(XS_MyPersonInfoActivity.this).create();
                mDialog.setCanceledOnTouchOutside(true);
                View view = LayoutInflater.from(XS_MyPersonInfoActivity.this).inflate(R.layout.exit_accout_dialog,
                        null);
                mDialog.show();
                // The custom layout is set after show(), once the dialog's own layout has been
                // installed, so it replaces that layout instead of being overwritten by it.
                mDialog.setContentView(view);
                mDialog.getWindow().setGravity(Gravity.CENTER);
                // The dialog is 100 px narrower than the screen; on a 1080 px wide display it is
                // 980 px wide.
                mDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - 100,
                        LayoutParams.WRAP_CONTENT);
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
                        // The login screen is started first, then the stored id, user type and
                        // login flag are reset. After that the shopping and hot-search stores and
                        // all WebView cookies are cleared, and every activity tracked by
                        // AppManager is finished before this one.
                        Intent intent = new Intent(XS_MyPersonInfoActivity.this, XS_LoginActivity.class);
                        startActivity(intent);
                        SPManager.getInstance(XS_MyPersonInfoActivity.this).saveUserID("");
                        SPManager.getInstance(XS_MyPersonInfoActivity.this).saveUserType(0);
                        SPManager.getInstance(XS_MyPersonInfoActivity.this).setIsLogin(false);
                        SP_ShoppingManager.getInstance(XS_MyPersonInfoActivity.this).clearGouwuChe();
                        SP_HotSearchManager.getInstance(XS_MyPersonInfoActivity.this).clearGouwuChe();
                        // createInstance is called before CookieManager is used.
                        CookieSyncManager.createInstance(getApplicationContext());
                        CookieManager.getInstance().removeAllCookie();
                        mDialog.dismiss();
                        AppManager.getAppManager().finishAllActivity();
                        finish();
                    }
                });
                break;
        }
    }

    public void selPic(Activity activity) {
        mDialog = new AlertDialog.Builder(activity).create();
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.select_photo_dialog, null);
        mDialog.show();
        mDialog.setContentView(view);
        // Unlike the logout dialog, the chooser is pinned to the bottom and spans the full screen
        // width.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(activity.getWindowManager().getDefaultDisplay().getWidth(),
                LayoutParams.WRAP_CONTENT);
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
                take_pictures();
            }

            protected void take_pictures() {
                // 调用相机
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String file_name = Environment.getExternalStorageDirectory() + "/xingshui";
                    File file_path = new File(file_name);
                    if (!file_path.exists()) {
                        // mkdir creates only the last directory level, which is enough here
                        // because the parent is the external storage root.
                        file_path.mkdir();
                    }
                    // A fixed name means each capture replaces the previous one; the same path is
                    // rebuilt when the TAKE_PHOTO result arrives.
                    file = new File(file_name, "temp.jpg");
                    // The old capture is deleted and an empty file is recreated, so the camera
                    // writes into a fresh file. If createNewFile throws, the method returns
                    // without launching the camera.
                    file.delete();
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Intent intent_take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to this file, so the
                    // result intent itself is not read for the camera case.
                    intent_take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent_take_photo, TAKE_PHOTO);
                }
            }
        });

        tv_phone_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The GET_CONTENT picker, restricted to image MIME types, returns a content Uri
                // that onActivityResult turns into a file path.
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PHOTO);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消选择或拍照时不上传
        if (resultCode != RESULT_OK) {
            return;
        }
        // Fallback path; a gallery result that still holds it is not uploaded.
        String fallbackPath = AppUtils.getMyDefaultCacheDir("images/") + name;
        picturePath = fallbackPath;
        //从相册返回时，通过查询取得图片的真实文件路径
        if (SELECT_PHOTO == requestCode && data != null) {
            Uri uri = data.getData();
            try {
                String[] pojo = {MediaStore.Images.Media.DATA};
                // Queries the DATA column for the picked Uri to get a file-system path. A null
                // cursor or any exception leaves picturePath at the fallback.
                Cursor cursor = managedQuery(uri, pojo, null, null, null);
                if (cursor != null) {
                    getContentResolver();
                    int colunm_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(colunm_index);
                    // Only paths ending in jpg or png are accepted. For example, a gallery pick of
                    // "/sdcard/a.gif" or "/sdcard/a.jpeg" keeps the fallback, shows the failure
                    // toast and uploads nothing.
                    if (path.endsWith("jpg") || path.endsWith("png")) {
                        picturePath = path;
                    }
                }
            } catch (Exception e) {
                Log.e("TAG", "获取图片路径失败", e);
            }
        }
        if (TAKE_PHOTO == requestCode) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            // The camera result always uses the same temp.jpg path the capture wrote to, whatever
            // the result intent contains.
            picturePath = new File(Environment.getExternalStorageDirectory() + "/xingshui", "temp.jpg").getPath();
        }

        // Runs for both request codes once a usable path is found.
        if (SELECT_PHOTO == requestCode && picturePath.equals(fallbackPath)) {
            ToastUtil.showShortText("图片获取失败");
            return;
        }
        UpLoadImg(new File(picturePath));
    }

    /**
     * 个人信息头像修改
     */
    private void UpLoadImg(final File file) {
        // The id is read from preferences at upload time and stored in the field before the
        // request is built.
        user_id = SPManager.getInstance(XS_MyPersonInfoActivity.this).getUserID();
        OKHttpUtils.uploadImg(user_id, file, new MyResultCallback<JsonBean<String>>(this, "正在修改…") {
            @Override
            public void onResponse(JsonBean<String> response) {
                super.onResponse(response);
                Log.e("TAG", "" + response);
                // Only null data together with success 0 counts as an error.
                if (response.getData() == null && response.getSuccess() == 0) {
                    ToastUtil.showShortText(response.getError());
                } else {
                    //把服务器返回的头像地址显示到控件中
                    ToastUtil.showShortText("上传成功！");
                    // The data string in the response is used directly as the image URI for the
                    // avatar view.
                    ImageLoader.getInstance().displayImage(response.getData(), imageView_contact_icon,
                            ImageOptionUtil.getRoundImageNoCacheOptions());
                }
            }
        });


    }
}
