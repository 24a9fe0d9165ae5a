package com.quaravik.app.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.BTBaseActivity;
import com.quaravik.app.base.JsInteration;
import com.quaravik.app.bean.newV.GoodsSpuBean;
import com.quaravik.app.dialog.SkuSelectDialog;
import com.quaravik.app.listener.IntsResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.ToastUtil;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getBaseLayout and onCreateData are overrides of BTBaseActivity; showAlert and getStatusBarHeight
 * are inherited, since neither is declared here.
 */
public class WebViewActivity extends BTBaseActivity {
    private WebView mWebview;
    private ProgressBar mProgressBar;
    /**
     * Progress the bar showed just before the latest WebView progress callback, used as the start
     * value of the next progress animation so the bar moves on from where it is.
     */
    private int currentProgress;
    /**
     * True from the first 100% callback until the fade-out animation ends; onAnimationEnd clears
     * it so the next page load can fade out again.
     */
    private boolean isAnimStart;
    private TextView titleTv;
    private View titleView;
    private ImageView backImageView;
    private ImageView titleImage;
    private View headView;

    private WebSettings mWebSettings;
    /**
     * Comes from the "token" extra; if that is empty, getToken fills it lazily from preferences
     * and keeps the result here.
     */
    private String token;
    private String loadfailUrl;

    @Override
    public int getBaseLayout() {
        return R.layout.act_webview;
    }

    /**
     * Reads the extras "url", "token", "show" (default true), "title" and "isPopular" (default
     * false); it builds the WebView before it loads anything and sizes the head view to the status
     * bar.
     */
    @Override
    public void onCreateData(Bundle savedInstanceState) {
        RelativeLayout webParentView = (RelativeLayout) findViewById(R.id.layout);
        // 创建一个WEBview
        mWebview = new WebView(getApplicationContext());
        mWebview.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Index 0 puts the WebView first among the RelativeLayout's children, so it is drawn under
        // the progress bar and title views that come after it.
        webParentView.addView(mWebview, 0);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        headView = findViewById(R.id.head_view);
        titleView = findViewById(R.id.title);
        titleTv = (TextView) findViewById(R.id.titletv);
        backImageView = (ImageView) findViewById(R.id.left);
        titleImage = (ImageView) findViewById(R.id.titleImg);

        Intent in = getIntent();
        String url = in.getStringExtra("url");
        token = in.getStringExtra("token");
        boolean show = in.getBooleanExtra("show", true);
        boolean isPopular = in.getBooleanExtra("isPopular", false);//是否帖子，
        // initWebView has to run before loadUrl, so the clients, user agent and bridge are already
        // in place for the first request.
        initWebView();
        loadUrl(url);
        // The title from the extras is shown only until the page reports its own title, which
        // onReceivedTitle writes into the same TextView.
        if (show) {
            String title = in.getStringExtra("title");
            titleTv.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (isPopular) {
            Drawable headViewBg = getResources().getDrawable(R.drawable.head_wv_color);
            // setBackground exists only from API 16, so on older devices the head and title views
            // keep their layout backgrounds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                headView.setBackground(headViewBg);
                titleView.setBackground(headViewBg);
            }
        }
        backImageView.setOnClickListener(clickListener);
        int statusHeight = getStatusBarHeight();
        // The head view takes the status bar height only when that height is above 10; otherwise
        // it keeps its layout height.
        if (statusHeight > 10) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headView.getLayoutParams();
            params.height = statusHeight;
            headView.setLayoutParams(params);
        }

    }

    /**
     * Constants.needRefreshWebViewData is a global flag that is reset here, so refreshData() runs
     * once for each time it is set; every other resume, the first one after onCreate included,
     * calls actionPage(1) instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.needRefreshWebViewData) {
            Constants.needRefreshWebViewData = false;
            KbLog.e("onResume--needRefreshWebViewData");
            mWebview.loadUrl("javascript:refreshData()");
        } else {//从其他页面返回，加载该页面保存的数据
            mWebview.loadUrl("javascript:actionPage(1)");
        }
    }

    /**
     * Turns on JavaScript, DOM storage and wide viewport, and installs the chrome client (title
     * and progress), the view client (errors, navigation, image interception) and the JS bridge.
     */
    private void initWebView() {
        mWebSettings = mWebview.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptEnabled(true); //设置WebView属性,运行执行js脚本
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js可以打开新窗口
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setSupportZoom(false); //不支持缩放
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        mWebSettings.setDomStorageEnabled(true);// DOM  Storage
        // The default user agent is kept, and an app marker with a fixed version follows after a
        // space, so pages can tell when they run inside the app.
        String userAgent = mWebSettings.getUserAgentString();
        String appMark = String.format("%s BingtuanApp/%s", userAgent, "2.2.5.1");
        mWebSettings.setUserAgentString(appMark);

        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (null != mProgressBar) {
                    currentProgress = mProgressBar.getProgress();
                    // Once isAnimStart is true, any later 100 callback takes the else branch and
                    // only animates the progress toward 100, without starting a second fade.
                    if (newProgress >= 100 && !isAnimStart) {
                        // 防止调用多次动画
                        isAnimStart = true;
                        mProgressBar.setProgress(newProgress);
                        // 开启属性动画让进度条平滑消失
                        startDismissAnimation(mProgressBar.getProgress());
                    } else {
                        // 开启属性动画让进度条平滑递增
                        startProgressAnimation(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            }
        });
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KbLog.d("开始加载了" + url);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KbLog.d("结束加载了" + url);
                if (!url.startsWith("file://")) {
                    loadfailUrl = url;
                }
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < 23) {
                    KbLog.e("code" + errorCode);
                    handleError(view);
                }
            }

            // Only a main-frame request whose URL equals the view's current URL counts as a page
            // failure, so failing images, scripts or frames do not replace the page with the error
            // page.
            @TargetApi(value = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String webUrl = view.getUrl();
                String requestUrl = request.getUrl().toString();
                if (request.isForMainFrame() && !TextUtils.isEmpty(requestUrl) && requestUrl.equals(webUrl)) {
                    handleError(view);
                }
            }

            private void handleError(WebView view) {
                KbLog.e("handleError");
                WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
                if (null != mWebBackForwardList && mWebBackForwardList.getCurrentIndex() > 0) {
                    String lastUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                    if (lastUrl.startsWith("file://")) {
                        view.goBackOrForward(-1);
                    } else {
                        view.loadUrl("file:///android_asset/error.html");
                    }
                } else {
                    view.loadUrl("file:///android_asset/error.html");
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                return (TextUtils.isEmpty(requestUrl) || (requestUrl.startsWith("zhihu")));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                KbLog.d(KbLog.withoutToken(url));
                WebResourceResponse response;
                if (TextUtils.isEmpty(url)) {
                    response = super.shouldInterceptRequest(view, url);
                } else if (url.contains("aliyuncs.com") || url.contains("aliyun.com") || url.contains("bingtuan")) {
                    String mine = URLConnection.guessContentTypeFromName(url);
                    KbLog.d(mine + " mine");
                    if (!TextUtils.isEmpty(mine) && mine.startsWith("image")) {
                        try {
                            Bitmap image = Picasso.with(WebViewActivity.this).load(url).get();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Only JPEG and PNG are re-encoded; a name like "a.gif" guesses
                            // "image/gif" and goes back to the default loading path, and the
                            // bitmap that was fetched is left unused.
                            if (mine.endsWith("jpeg")) {
                                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } else if (mine.endsWith("png")) {
                                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } else {
                                return super.shouldInterceptRequest(view, url);
                            }
                            InputStream in = new ByteArrayInputStream(out.toByteArray());
                            response = new WebResourceResponse(mine, "UTF-8", in);
                        } catch (IOException e) {
                            response = super.shouldInterceptRequest(view, url);
                        }
                    } else {
                        response = super.shouldInterceptRequest(view, url);
                    }
                } else {
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }
        });

        // The bridge is registered only above API 17; on older systems pages get no "android"
        // object and the user sees a toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebview.addJavascriptInterface(new MyJsInteration(this), "android");
        } else {
            ToastUtil.showShortText("您的系统版本过低");
        }
    }

    /**
     * 加载页面，url 的域名为 bingtuanwang 或 quaravik 且未带 token 时，带上 token
     *
     * @param url
     */
    private void loadUrl(String url) {
        // An empty or null URL is ignored; a URL that has "token=" anywhere is left alone.
        // Example: a matching "…/list?id=1" becomes "…/list?id=1&token=T", and "…/list" becomes
        // "…/list?token=T".
        if (!TextUtils.isEmpty(url)) {
            if (isAppHost(url) && !url.contains("token=")) {
                String mToken = getToken();
                if (url.contains("?")) {
                    url = String.format("%s&token=%s", url, mToken);
                } else {
                    url = String.format("%s?token=%s", url, mToken);
                }
            }
            KbLog.e(KbLog.withoutToken(url));
            mWebview.loadUrl(url);
        }
    }

    private static boolean isAppHost(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        String[] labels = host.toLowerCase().split("\\.");
        if (labels.length < 2) {
            return false;
        }
        String domain = labels[labels.length - 2];
        return "bingtuanwang".equals(domain) || "quaravik".equals(domain);
    }

    /**
     * Reads "userToken" from the app's private preferences only while the field is empty, then
     * caches it; the result stays null when neither the Intent nor preferences hold one.
     */
    private String getToken() {
        if (TextUtils.isEmpty(token)) {
            SharedPreferences preferences = getSharedPreferences("xingshui", MODE_PRIVATE);
            token = preferences.getString("userToken", null);
        }
        return token;
    }

    /**
     * Called only when the WebView can go back. Traces: [A, error] at index 1 with size 2 finishes
     * the activity; [A, error, C] at index 2 goes back two to A; [A, B, error] at index 2 goes
     * back two to A; [A, B] at index 1 goes back once.
     */
    private void checkBack() {
        WebBackForwardList mWebBackForwardList = mWebview.copyBackForwardList();
        if (null != mWebBackForwardList && mWebBackForwardList.getCurrentIndex() > 0) {
            if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl().startsWith("file://") && 2 == mWebBackForwardList.getSize()) { //当前为错误页面 且只存在 错误页面和跳转之前页面两张
                finish();
            } else {
                String lastUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                // An error page stands on the page that failed, so back skips that page too.
                boolean onErrorPage = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl().startsWith("file://");
                // The index > 1 test keeps a two-step jump inside the history; [A, error, X] at
                // index 1 falls through to a single goBack onto A.
                if (lastUrl.startsWith("file://") || (onErrorPage && mWebBackForwardList.getCurrentIndex() > 1)) {
                    mWebview.goBackOrForward(-2);
                } else {
                    mWebview.goBack();
                }

            }

        }
    }

    /**
     * 监听物理按键  返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != mWebview && mWebview.canGoBack()) {
                checkBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After finish() has run, mWebview is already null, so this teardown is skipped; the null
     * check makes it safe for both paths.
     */
    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            mWebview.stopLoading();
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.removeAllViews();
            mWebview.clearCache(false);
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The WebView is taken out of its parent before destroy() and the field is nulled, so
        // onDestroy does not repeat the teardown.
        if (mWebview != null) {
            mWebview.stopLoading();
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.removeAllViews();
            mWebview.clearCache(false);
            mWebview.destroy();
            mWebview = null;
        }
        super.finish();
    }

    /**
     * Each call starts a new 300 ms decelerating animator from currentProgress to newProgress, and
     * does not cancel those already running.
     */
    private void startProgressAnimation(int newProgress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Fades the bar's alpha from 1 to 0 over 1500 ms while filling progress to 100. Example:
     * starting at 80, halfway (fraction 0.5) gives 80 + 20 × 0.5 = 90; the progress callback
     * passes 100, so the offset there is 0.
     */
    private void startDismissAnimation(final int progress) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
        anim.setDuration(1500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                int offset = 100 - progress;
                if (null != mProgressBar) {
                    mProgressBar.setProgress((int) (progress + offset * fraction));
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            // Progress goes back to 0 and the bar is hidden, then isAnimStart is cleared so the
            // next completed load can start a fade.
            @Override
            public void onAnimationEnd(Animator animation) {

                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                isAnimStart = false;
            }
        });
        anim.start();
    }

    /**
     * Acts only on RESULT_OK. A pay result with no data is sent to the page as "cancel"; a gallery
     * pick turns its content Uri into a path; a camera shot is read from takePicFile, which
     * take_pictures set before the camera started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.PayResult) {
                String result = "cancel";
                if (data != null) {
                    result = data.getStringExtra("result");
                }
                mWebview.loadUrl("javascript:payResult('" + result + "')");
            } else if (SELECT_PHOTO == requestCode && null != data) {
                String picturePath = AppUtils.getPath(this, data.getData());
                upLoadImg(picturePath);
            } else if (TAKE_PHOTO == requestCode) {
                String picturePath = takePicFile.getPath();
                upLoadImg(picturePath);
            }
        }
    }

    /**
     * Shared by the back arrow (set in onCreateData) and the title image (set in navicenterimg);
     * the back arrow walks the web history through checkBack and finishes only when there is none.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    if (mWebview != null && mWebview.canGoBack()) {
                        checkBack();
                    } else {
                        finish();
                    }
                    break;
                case R.id.titleImg:
                    mWebview.loadUrl("javascript:titleImgClick()");
                    break;
                default:
                    break;
            }
        }
    };
    //拍照
    protected final int TAKE_PHOTO = 101;
    //选择图片
    protected final int SELECT_PHOTO = 102;

    /**
     * Shows a bottom sheet with camera, gallery and cancel; camera sets permissionNextStep to 1
     * and gallery to 2, then both go through checkPermission.
     */
    public void selPic(Activity activity) {
        final AlertDialog mDialog = new AlertDialog.Builder(activity).create();
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.select_photo_dialog, null);
        // show() comes before setContentView because AlertDialog builds its own content when it is
        // first shown, which would replace a view set earlier.
        mDialog.show();
        mDialog.setContentView(view);
        //注意下面两句的顺序
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The window is stretched to the full display width and wraps its content in height.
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

    //    支持 相册和相机请求权限
    private int permissionNextStep;

    /**
     * Below API 23 permissions come with installation, so the next step runs at once; from 23, any
     * missing permissions are requested with REQUEST_CODE_ASK_PERMISSIONS and the flow continues
     * in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkRequiredPermission(this);
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[0]), REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                permissionNextStep();
            }
        } else {
            permissionNextStep();
        }
    }

    /**
     * 1 opens the camera and 2 the gallery; any other value does nothing.
     */
    private void permissionNextStep() {
        if (1 == permissionNextStep) {
            take_pictures();
        } else if (2 == permissionNextStep) {
            sel_pictures();
        }
    }

    //    拍照传参 或者图库
    private final String[] permissionsSTORAGECAMERA = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//SD卡写入权限
            Manifest.permission.CAMERA//拍照权限
    };
    /**
     * The gallery path needs only storage write, while the camera path also needs CAMERA.
     */
    private final String[] permissionsSTORAGE = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//SD卡写入权限
    };
    /**
     * Rebuilt on every check and holds only the permissions not yet granted, so an empty list
     * means the action can run at once.
     */
    private ArrayList<String> permissionsList = new ArrayList<>();
    /**
     * Request code matched in onRequestPermissionsResult to tell this request from others.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Clears the list first so permissions left over from an earlier check are not requested
     * again, then picks the array by permissionNextStep.
     */
    private void checkRequiredPermission(Activity activity) {
        permissionsList.clear();
        String[] permissionsArray = null;
        if (1 == permissionNextStep) {
            permissionsArray = permissionsSTORAGECAMERA;
        } else if (2 == permissionNextStep) {
            permissionsArray = permissionsSTORAGE;
        }
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
    }

    /**
     * Set by take_pictures and read in onActivityResult for TAKE_PHOTO; the camera writes the
     * image into this file rather than returning it in the result Intent.
     */
    private File takePicFile;

    /**
     * The picked image comes back as the result Intent's data Uri, handled under SELECT_PHOTO.
     */
    private void sel_pictures() {
        Intent imgIntent = new Intent(Intent.ACTION_PICK);
        imgIntent.setType("image/*");
        startActivityForResult(imgIntent, SELECT_PHOTO);
    }

    /**
     * Each capture reuses one temp.jpg in a folder on external storage, deleting and recreating it
     * so the camera writes into a fresh empty file; if storage is not mounted, only a toast is
     * shown.
     */
    private void take_pictures() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String saveDir = Environment.getExternalStorageDirectory() + "/xingshui";
            File dir = new File(saveDir);
            if (!dir.exists()) {
                // mkdir creates only the last folder level, and its result is not checked.
                dir.mkdir();
            }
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
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            // From API 24 a content Uri from FileProvider is used, whose authority must match a
            // provider the app declares, and the read grant is added; older versions use a plain
            // file Uri.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //如果在Android7.0以上,使用FileProvider获取Uri
                uri = FileProvider.getUriForFile(this, "com.quaravik.app.fileprovider", takePicFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                //否则使用Uri.fromFile(file)方法获取Uri
                uri = Uri.fromFile(takePicFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            ToastUtil.showShortText("存储设备暂不可用");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length > 0) {
            boolean requestResult = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    requestResult = false;
                }
            }
            if (requestResult) {
                permissionNextStep();
            } else {
                // 是否还能弹出系统授权窗口，勾选不再提醒后为 false
                boolean before = true;
                // Example: camera denied once and storage granted gives a rationale of true for
                // the camera, so before stays true and a retry dialog is shown; if a denied
                // permission returns false (don't ask again), the dialog opens app settings
                // instead.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        before = false;
                    }
                }
                if (before) {//弹窗
                    showAlert("为了使用相机,需要开启存储和相机权限", "取消", "开启授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPermission();
                        }
                    });
                } else {
                    showAlert("请在-应用设置-权限-中，允许冰团e购使用相机和存储权限", "取消", "手动授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads with the token field; on success the response's "file" object is turned into text
     * and passed to uploadResult through JSONObject.quote, so it reaches the page as one
     * JavaScript string literal.
     */
    private void upLoadImg(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showShortText("选择或拍照失败");
        } else {
            OKHttpUtils.uploadFile(token, filePath, new MyResultCallback<JSONObject>(WebViewActivity.this, "上传图片中…") {
                @Override
                public void onFail(JSONObject response, int status, String msg) {
                    upLoadFail(msg, filePath);
                }

                @Override
                public void onResponse(JSONObject response) {
                    JSONObject jsonObject = response.optJSONObject("file");
                    // A missing "file" object gives null here, which is reported as a server error
                    // through the retry dialog.
                    String json = jsonObject == null ? null : jsonObject.toString();
                    if (!TextUtils.isEmpty(json)) {
                        mWebview.loadUrl("javascript:uploadResult(" + JSONObject.quote(json) + ")");
                    } else {
                        upLoadFail("服务器返回错误", filePath);
                    }
                }
            });
        }
    }

    /**
     * BUTTON_POSITIVE only closes the dialog; any other button value runs upLoadImg again with the
     * same path.
     */
    private void upLoadFail(String msg, final String filePath) {
        showAlert(msg + "是否重试?", "取消", "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (DialogInterface.BUTTON_POSITIVE == i) {
                    dialogInterface.dismiss();
                } else {
                    upLoadImg(filePath);
                }
            }
        });
    }

    /**
     * Registered as the page's "android" object; the base class gets the activity and the token as
     * getToken resolves it at construction time.
     */
    public class MyJsInteration extends JsInteration {

        public MyJsInteration(Activity mAct) {
            super(mAct, WebViewActivity.this.getToken());
        }


        @JavascriptInterface
        public void hideTitleBar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showright(String jsonStr) {
            KbLog.e(jsonStr);
            JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String title = jsonObject.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView rightTv = (TextView) findViewById(R.id.right);
                            rightTv.setVisibility(View.VISIBLE);
                            rightTv.setText(title);
                            rightTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mWebview.loadUrl("javascript:rightClick()");
                                }
                            });
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void reloadpage(String jsonStr) {
            KbLog.e(jsonStr);
            JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String url = jsonObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebViewActivity.this.loadUrl(url);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KbLog.e(loadfailUrl);
                            if (TextUtils.isEmpty(loadfailUrl)) {
                                if (!mWebview.getUrl().startsWith("file://")) {
                                   mWebview.reload();
                                }
                            } else if (!loadfailUrl.startsWith("file://")) {
                                mWebview.loadUrl(loadfailUrl);
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void skudialog(String jsonStr) {
            KbLog.e(jsonStr);
            JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String spuInfo = jsonObject.optString("spu_info");
                if (TextUtils.isEmpty(spuInfo)) {
                    ToastUtil.showShortText("参数错误");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(spuInfo);
                                final GoodsSpuBean bean = new GoodsSpuBean();
                                bean.handleData(jsonObject);
                                // Without SKUs, one item is added to the cart by a broadcast when
                                // stock is above 0; setPackage limits delivery to receivers in the
                                // app's own package.
                                if (bean.getSkuArray() == null) {//没规格 直接添加
                                    int stock = bean.getStock();
                                    if (stock > 0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("id", bean.getItem_id());
                                        intent.putExtra("type", bean.getItem_type());
                                        intent.putExtra("num", 1);
                                        intent.putExtra("index", 2);//加入购物车
                                        intent.setAction("com.quaravik.app.web_broadcast_action");
                                        intent.setPackage("com.quaravik.app");
                                        sendBroadcast(intent);
                                    } else {
                                        ToastUtil.showShortText("该商品库存不足");
                                    }
                                } else {
                                    final SkuSelectDialog dialog = new SkuSelectDialog(WebViewActivity.this);
                                    dialog.showWithSpu(bean);
                                    dialog.addListener(new IntsResultListener() {
                                        @Override
                                        public void result(int result0, int result1, int result2) {
                                            try {
                                                JSONObject json = new JSONObject();
                                                json.put("id", String.valueOf(result0));
                                                json.put("type", String.valueOf(result1));
                                                mWebview.loadUrl("javascript:addResult('" + json.toString() + "')");
                                                Intent intent = new Intent();
                                                intent.putExtra("id", result0);
                                                intent.putExtra("type", result1);
                                                intent.putExtra("num", result2);
                                                intent.putExtra("index", 2);//加入购物车
                                                intent.setAction("com.quaravik.app.web_broadcast_action");
                                                intent.setPackage("com.quaravik.app");
                                                ToastUtil.showShortText("在购物车等你哟");
                                                sendBroadcast(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void navicolor(String jsonStr) {
            KbLog.e(jsonStr);
            JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String color = jsonObject.optString("color");
                if (!TextUtils.isEmpty(color)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headView.setBackgroundColor(getResources().getColor(R.color.viewfinder_mask));
                            titleView.setBackgroundColor(Color.parseColor(color));
                            titleTv.setTextColor(getResources().getColor(R.color.text_323232));
                            backImageView.setImageResource(R.mipmap.backblack);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void navicenterimg(String jsonStr) {
            KbLog.e(jsonStr);
            JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String imgurl = jsonObject.optString("imgurl");
                if (!TextUtils.isEmpty(imgurl)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.imageShow(WebViewActivity.this, imgurl, titleImage, false);
                            titleImage.setOnClickListener(clickListener);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void uploadImage(String jsonStr) {
            KbLog.e(jsonStr);
            JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject == null) {
                ToastUtil.showShortText("参数错误");
            } else {
                final int type = jsonObject.optInt("type");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == type) {
                            permissionNextStep = 1;
                            checkPermission();
                        } else if (2 == type) {
                            permissionNextStep = 2;
                            checkPermission();
                        } else {
                            selPic(WebViewActivity.this);
                        }
                    }
                });
            }
        }

    }

}
