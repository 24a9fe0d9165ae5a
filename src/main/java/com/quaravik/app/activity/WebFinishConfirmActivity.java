/*
 * Hosts a web page in a WebView built in code, wraps it in a native title bar and a smoothly
 * animated progress bar, and registers a JavaScript bridge under the name "android". Calls run in
 * both directions: the page calls bridge methods to restyle the bar, reload, pick a product
 * variant or request a photo upload, and native code answers by loading javascript: URLs such as
 * payResult, addResult and uploadResult. The back key and the back button do not finish the
 * activity; they only call the page's finishPage function. Photo upload is a chain over shared
 * state: permissionNextStep is set, checkPermission asks for any missing permissions,
 * permissionNextStep starts the camera or the gallery, onActivityResult turns the reply into a
 * file path, and upLoadImg posts that file with the token.
 */
package com.quaravik.app.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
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
 * getStatusBarHeight and showAlert are inherited and not defined here; the bridge also relies on
 * getJSONObject from its JsInteration base.
 */
public class WebFinishConfirmActivity extends BTBaseActivity {
    private WebView mWebview;
    private WebSettings mWebSettings;
    private ImageView backImageView;
    private ImageView titleImage;
    private View titleView;

    private View headView;
    private TextView titleTv;
    /**
     * Starts as the "token" intent extra and is filled from preferences by getToken when empty. On
     * API levels above 17 the bridge constructor calls getToken during initWebView, so upLoadImg,
     * which reads this field directly, normally sees the stored value even when the intent had
     * none.
     */
    private String token;

    private ProgressBar mProgressBar;
    /**
     * Start value for the next progress animation, re-read from the bar on every progress
     * callback.
     */
    private int currentProgress;
    /**
     * True while the fade-out animation runs, so repeated reports of 100 percent do not start a
     * second fade; onAnimationEnd resets it.
     */
    private boolean isAnimStart;

    private String loadfailUrl;

    /**
     * 1 means camera, 2 means gallery. It must be set before checkPermission, because that value
     * decides both which permissions are checked and what runs once they are granted.
     */
    private int permissionNextStep;

    /**
     * Shared by the back image and the centre title image. The title image only gets it after
     * navicenterimg runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left: {
                    confirmBack();
                    break;
                }
                case R.id.titleImg: {
                    // The title image click has no native action; it is handed to the page's
                    // titleImgClick function.
                    mWebview.loadUrl("javascript:titleImgClick()");
                    break;
                }
            }
        }
    };


    @Override
    public int getBaseLayout() {
        return R.layout.act_webview;
    }

    /**
     * Creates the WebView with the application context and inserts it at child index 0, so the
     * title bar and progress bar views later in the RelativeLayout draw over it.
     */
    @Override
    public void onCreateData(Bundle savedInstanceState) {
        RelativeLayout webParentView = (RelativeLayout) findViewById(R.id.layout);
        mWebview = new WebView(getApplicationContext());
        mWebview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webParentView.addView(mWebview, 0);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        headView = findViewById(R.id.head_view);
        titleView = findViewById(R.id.title);
        titleTv = (TextView) findViewById(R.id.titletv);

        backImageView = (ImageView) findViewById(R.id.left);
        titleImage = (ImageView) findViewById(R.id.titleImg);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        token = intent.getStringExtra("token");
        // Defaults to true, so the title bar is shown unless the caller passes show=false. In that
        // case the title view keeps its layout visibility.
        boolean show = intent.getBooleanExtra("show", true);

        // Settings, clients and the bridge must be installed before the first loadUrl, or the
        // first request would run without them.
        initWebView();
        loadUrl(url);

        if (show) {
            String title = intent.getStringExtra("title");
            titleTv.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        backImageView.setOnClickListener(clickListener);

        // When the reported status bar height is above 10 px, headView is resized to exactly that
        // height as a spacer; for example, 72 px gives a 72 px head view. Otherwise the layout
        // height is kept.
        int statusHeight = getStatusBarHeight();
        if (statusHeight > 10) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headView.getLayoutParams();
            params.height = statusHeight;
            headView.setLayoutParams(params);
        }
    }

    /**
     * The static flag is consumed once. It is cleared before refreshData is sent, so every later
     * resume sends actionPage(1) until some other code sets the flag again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.needRefreshWebViewData) {
            Constants.needRefreshWebViewData = false;
            KbLog.e("onResume--needRefreshWebViewData");
            mWebview.loadUrl("javascript:refreshData()");
        }else {
            mWebview.loadUrl("javascript:actionPage(1)");
        }
    }

    /**
     * Enables JavaScript, DOM storage and wide viewport with overview mode, turns off zoom, and
     * appends an app marker to the user agent before attaching the clients and the bridge.
     */
    private void initWebView() {
        mWebSettings = mWebview.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);

        String userAgent = mWebSettings.getUserAgentString();

        //在原有 user-agent 后追加 " BingtuanApp/" + 版本号
        String appMark = String.format("%s BingtuanApp/%s", userAgent, "2.2.5.1");
        mWebSettings.setUserAgentString(appMark);

        mWebview.setWebChromeClient(new WebChromeClient() {
            // The page title reported by the WebView overwrites any title passed in the intent.
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                titleTv.setText(title);
            }

            // Progress is smoothed in steps. Reports of 10 and 50 each animate from the bar's
            // current value over 300 ms. The first 100 sets the bar and starts the fade. A further
            // 100 while the fade runs fails the isAnimStart test and only animates progress toward
            // 100 again.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    currentProgress = mProgressBar.getProgress();
                    if (newProgress >= 100 && !isAnimStart) {
                        // 防止调用多次动画
                        isAnimStart = true;
                        mProgressBar.setProgress(newProgress);
                        // 开启属性动画让进度条平滑消失
                        startDismissAnimation(mProgressBar.getProgress());
                    } else {
                        //开启属性动画让进度平滑
                        startProgressAnimation(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            }
        });

        mWebview.setWebViewClient(new WebViewClient() {

            // Makes the bar visible at the start of every navigation, including loads of the error
            // page.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                KbLog.d("开始加载了" + url);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                KbLog.d("结束加载了" + url);

                // The bundled error page is never recorded, so loadfailUrl keeps pointing at the
                // last real page.
                if (!url.startsWith("file://")) {
                    loadfailUrl = url;
                }
                // Hides the bar as soon as the page finishes, whether or not the fade animation is
                // still running.
                mProgressBar.setVisibility(View.GONE);
            }


            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error aborts that load; it never proceeds over a certificate problem.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback handles errors only below API 23, and the request-based
                // overload handles them from 23 up, so one error is not handled twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleError(view);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String webUrl = view.getUrl();
                String requestUrl = request.getUrl().toString();
                // Only a main-frame failure for the URL currently shown triggers the error page.
                // Failed images, scripts or sub-frames are ignored.
                if (request.isForMainFrame() && !TextUtils.isEmpty(requestUrl) && requestUrl.equals(webUrl)) {
                    handleError(view);
                }
            }

            private void handleError(WebView view) {
                KbLog.e("handleError");
                WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
                //如果有记录，并且记录有上一条
                if (mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() > 0) {
                    // Only the entry directly before the current one is checked.
                    if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl().startsWith("file://")) {
                        view.goBackOrForward(-1);
                    } else {
                        view.loadUrl("file:///android_asset/error.html");
                    }
                } else {
                    view.loadUrl("file:///android_asset/error.html");
                }
            }

            // Returning true stops the WebView from loading the request, and nothing else handles
            // it. Empty URLs and URLs starting with one fixed prefix are dropped; everything else
            // loads in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                return TextUtils.isEmpty(requestUrl) || requestUrl.startsWith("zhihu");
            }

            // The string overload never intercepts, so every navigation reaching it loads in the
            // WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            // This callback runs off the main thread, which is what allows the blocking Picasso
            // get() below. Image requests to matching hosts are answered from a bitmap that
            // Picasso loads and re-encodes. Every other case returns the default so the WebView
            // fetches normally.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                KbLog.d(KbLog.withoutToken(url));
                if (TextUtils.isEmpty(url)) {
                    return super.shouldInterceptRequest(webView, url);
                } else {
                    // Only URLs containing one of three fixed host substrings are considered for
                    // interception.
                    if (url.contains("aliyuncs.com") || url.contains("aliyun.com") || url.contains("bingtuan")) {
                        // The MIME type is guessed from the file name alone. For example,
                        // ".../a.png" gives "image/png", while a URL with no known extension gives
                        // null and falls through to the default.
                        String mime = URLConnection.guessContentTypeFromName(url);
                        KbLog.d(mime + " mine");
                        if (!TextUtils.isEmpty(mime) && mime.startsWith("image")) {
                            try {
                                Bitmap image = Picasso.with(WebFinishConfirmActivity.this).load(url).get();
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                Bitmap.CompressFormat format = null;
                                // Only JPEG and PNG are re-encoded, at quality 100. Other image
                                // types such as "image/gif" fall back to normal loading, as does
                                // an IOException while fetching.
                                if (mime.endsWith("jpeg")) {
                                    format = Bitmap.CompressFormat.JPEG;
                                } else if (mime.endsWith("png")) {
                                    format = Bitmap.CompressFormat.PNG;
                                } else {
                                    return super.shouldInterceptRequest(webView, url);
                                }
                                image.compress(format, 100, out);
                                InputStream content = new ByteArrayInputStream(out.toByteArray());
                                return new WebResourceResponse(mime, "UTF-8", content);
                            } catch (IOException e) {
                                return super.shouldInterceptRequest(webView, url);
                            }
                        } else {
                            return super.shouldInterceptRequest(webView, url);
                        }
                    } else {
                        return super.shouldInterceptRequest(webView, url);
                    }
                }
            }
        });

        // The bridge is only registered above API 17. On older versions the page finds no
        // "android" object, and only a toast is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebview.addJavascriptInterface(new MyJsInteration(WebFinishConfirmActivity.this), "android");
        } else {
            ToastUtil.showShortText("您的系统版本过低");
        }
    }

    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (isOwnHost(url) && !url.contains("token=")) {
                String mToken = getToken();
                if (url.contains("?")) {
                    url = String.format("%s&token=%s", url, mToken);
                } else {
                    url = String.format("%s?token=%s", url, mToken);
                }
            }
            // Logged through withoutToken so the appended token is kept out of the log line.
            KbLog.e(KbLog.withoutToken(url));
            mWebview.loadUrl(url);
        }
    }


    /**
     * Decides by the second-to-last host label. For example, "M.Shop.Example.com" is lowercased
     * and split into [m, shop, example, com], and "example" is compared against the two accepted
     * labels. URLs with no host, or a single-label host, return false.
     */
    private boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String[] labels = host.toLowerCase().split("\\.");
        if (labels.length < 2) {
            return false;
        }
        String domain = labels[labels.length - 2];
        return domain.equals("bingtuanwang") || domain.equals("quaravik");
    }

    /**
     * Caches the token in the field. Preferences are read only while the field is empty, and the
     * result stays null if nothing is stored under "userToken".
     */
    private String getToken() {
        if (TextUtils.isEmpty(token)) {
            SharedPreferences preferences = getSharedPreferences("xingshui", Context.MODE_PRIVATE);
            token = preferences.getString("userToken", null);
        }
        return token;
    }

    /**
     * Inner class so the bridge methods can reach the activity's views and fields. Bridge methods
     * are invoked off the UI thread, so each one posts its view changes with runOnUiThread.
     */
    public class MyJsInteration extends JsInteration {
        /**
         * The token is resolved once, when the bridge is constructed, and passed to the base
         * class.
         */
        public MyJsInteration(Activity mAct) {
            super(mAct, getToken());
        }

        /**
         * There is no matching method to show the bar again, so it stays hidden for the rest of
         * this activity.
         */
        @JavascriptInterface
        public void hideTitleBar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Expects {"title": "..."}. An empty or missing title leaves the right-hand view
         * untouched.
         */
        @JavascriptInterface
        public void showright(String jsonStr) {
            KbLog.e(jsonStr);
            final JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String title = jsonObject.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView rightTv = (TextView) findViewById(R.id.right);
                            rightTv.setVisibility(View.VISIBLE);
                            rightTv.setText(title);
                            // Each call replaces the listener, and a tap is forwarded to the
                            // page's rightClick function.
                            rightTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
            final JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String url = jsonObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(url);
                        }
                    });
                }else {
                    // A recorded loadfailUrl is always non-file by construction; the startsWith
                    // check repeats that guard.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KbLog.e(loadfailUrl);
                            if (TextUtils.isEmpty(loadfailUrl)) {
                                String webUrl = mWebview.getUrl();
                                if (!webUrl.startsWith("file://")) {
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

        /**
         * "spu_info" is a JSON object carried as a string and parsed a second time here. The parse
         * happens on the UI thread, and a JSONException is only printed.
         */
        @JavascriptInterface
        public void skudialog(String jsonStr) {
            KbLog.e(jsonStr);
            final JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String spuInfo = jsonObject.optString("spu_info");
                if (TextUtils.isEmpty(spuInfo)) {
                    ToastUtil.showShortText("参数错误");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject spuJson = new JSONObject(spuInfo);
                                GoodsSpuBean spuBean = new GoodsSpuBean();
                                spuBean.handleData(spuJson);
                                // With no SKU array there is nothing to choose, so an in-stock
                                // product is added directly with quantity 1. A stock of 0 or less
                                // shows a toast instead.
                                if (spuBean.getSkuArray() == null) {
                                    int stock = spuBean.getStock();
                                    if (stock > 0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("id", spuBean.getItem_id());
                                        intent.putExtra("type", spuBean.getItem_type());
                                        intent.putExtra("num", 1);
                                        intent.putExtra("index", 2);
                                        intent.setAction("com.quaravik.app.web_broadcast_action");
                                        // The broadcast is limited to this app's package, so only
                                        // receivers inside the app get it. The extras carry id,
                                        // type, num and index.
                                        intent.setPackage("com.quaravik.app");
                                        sendBroadcast(intent);
                                    } else {
                                        ToastUtil.showShortText("该商品库存不足");
                                    }
                                } else {
                                    // When variants exist, the dialog reports the chosen item and
                                    // quantity through IntsResultListener. Each result both
                                    // notifies the page and sends the same broadcast, using the
                                    // chosen quantity.
                                    SkuSelectDialog skuSelectDialog = new SkuSelectDialog(WebFinishConfirmActivity.this);
                                    skuSelectDialog.showWithSpu(spuBean);
                                    skuSelectDialog.addListener(new IntsResultListener() {
                                        @Override
                                        public void result(int itemId, int itemType, int num) {
                                            try {
                                                JSONObject resultObject = new JSONObject();
                                                resultObject.put("id", String.valueOf(itemId));
                                                resultObject.put("type", String.valueOf(itemType));
                                                // The payload is embedded in a single-quoted JS
                                                // string. The two numeric strings cannot contain
                                                // quotes, so {"id":"12","type":"3"} becomes
                                                // addResult('{"id":"12","type":"3"}').
                                                mWebview.loadUrl("javascript:addResult('" + resultObject.toString() + "')");

                                                Intent intent = new Intent();
                                                intent.putExtra("id", itemId);
                                                intent.putExtra("type", itemType);
                                                intent.putExtra("num", num);
                                                intent.putExtra("index", 2);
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

        /**
         * Only the title bar colour comes from the page. The head view, text colour and back icon
         * switch to fixed resources as soon as any non-empty colour is given.
         */
        @JavascriptInterface
        public void navicolor(String jsonStr) {
            KbLog.e(jsonStr);
            final JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String color = jsonObject.optString("color");
                if (!TextUtils.isEmpty(color)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headView.setBackgroundColor(getResources().getColor(R.color.viewfinder_mask));
                            // Color.parseColor accepts forms such as "#FF8800" or "#80FF8800".
                            titleView.setBackgroundColor(Color.parseColor(color));
                            titleTv.setTextColor(getResources().getColor(R.color.text_323232));
                            backImageView.setImageResource(R.mipmap.backblack);
                        }
                    });
                }
            }
        }

        /**
         * Loads the image given by "imgurl" into the centre title view. Only after that does the
         * view get a click listener.
         */
        @JavascriptInterface
        public void navicenterimg(String jsonStr) {
            KbLog.e(jsonStr);
            final JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject != null) {
                final String imgurl = jsonObject.optString("imgurl");
                if (!TextUtils.isEmpty(imgurl)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.imageShow(WebFinishConfirmActivity.this, imgurl, titleImage, false);
                            // Attaching the listener here is what makes titleImgClick reachable.
                            titleImage.setOnClickListener(clickListener);
                        }
                    });
                }
            }
        }

        /**
         * A JSON "type" of 1 goes straight to the camera and 2 to the gallery. Any other value,
         * including a missing key (optInt returns 0), opens the chooser dialog.
         */
        @JavascriptInterface
        public void uploadImage(String jsonStr) {
            KbLog.e(jsonStr);
            final JSONObject jsonObject = getJSONObject(jsonStr);
            if (jsonObject == null) {
                ToastUtil.showShortText("参数错误");
            } else {
                // optInt is read before posting to the UI thread, so the Runnable only needs the
                // final int.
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
                            selPic(WebFinishConfirmActivity.this);
                        }
                    }
                });
            }
        }
    }



    /**
     * Does not finish the activity; it only asks the page to run finishPage.
     */
    private void confirmBack() {
        mWebview.loadUrl("javascript:finishPage()");
    }

    /**
     * Back is always consumed and routed to the page, so the system never finishes the activity
     * from this key. Other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmBack();
            return true;

        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Detaches the WebView from its parent before destroying it. The null check matters because
     * finish() has usually already torn it down and set the field to null.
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

    /**
     * Tears the WebView down before super.finish() and nulls the field, so the later onDestroy
     * skips its own teardown.
     */
    @Override
    public void finish() {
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
     * Animates the "progress" property from currentProgress to the new value over 300 ms with
     * deceleration; for example, 30 to 60.
     */
    private void startProgressAnimation(int newProgress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Fades alpha from 1 to 0 over 1500 ms while pushing progress the rest of the way to 100.
     * Starting at 90, the offset is 10, so at fraction 0.5 the bar shows 90 + 10 * 0.5 = 95.
     */
    private void startDismissAnimation(final int progress) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
        anim.setDuration(1500);  // 动画时长
        anim.setInterpolator(new DecelerateInterpolator());      // 减速
        // 关键, 添加动画进度监听器
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();      // 0.0f ~ 1.0f
                // offset is fixed at the start from the value passed in, so the bar reaches
                // exactly 100 when the fraction reaches 1.
                int offset = 100 - progress;
                if (mProgressBar != null) {
                    mProgressBar.setProgress((int) (progress + offset * fraction));
                }
            }
        });

        // On end, the bar is reset to 0 and hidden, and isAnimStart is cleared so the next full
        // load can fade again.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                isAnimStart = false;
            }
        });
        anim.start();
    }


//======================调用拍照选中图片==========================================//

    protected final int TAKE_PHOTO = 101;
    /**
     * These request codes (101, 102) are separate from the permission request code 123, so
     * onActivityResult and onRequestPermissionsResult never confuse them.
     */
    protected final int SELECT_PHOTO = 102;

    /**
     * Only RESULT_OK is handled; cancelled results are ignored in every branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.PayResult) {
                String result = "cancel";
                // With no result intent, the page receives "cancel". The value is inserted inside
                // single quotes in the payResult call.
                if (data != null) {
                    result = data.getStringExtra("result");
                }
                mWebview.loadUrl("javascript:payResult('" + result + "')");
            } else if (SELECT_PHOTO == requestCode) {
                if (data != null) {
                    // The gallery returns a content URI, which AppUtils.getPath turns into a file
                    // path. An empty path is reported by upLoadImg.
                    String picturePath = AppUtils.getPath(WebFinishConfirmActivity.this, data.getData());
                    upLoadImg(picturePath);
                }
            } else if (TAKE_PHOTO == requestCode) {
                // The camera writes straight to takePicFile through EXTRA_OUTPUT, so the result
                // intent is not read.
                String picturePath = takePicFile.getPath();
                upLoadImg(picturePath);
            }
        }
    }
    //选择照片和权限设定
    public void selPic(Activity activity) {
        // The dialog is shown first, then given its custom content, anchored at the bottom and
        // stretched to the display width. Each option dismisses it before starting the permission
        // flow.
        final AlertDialog mDialog = new AlertDialog.Builder(activity).create();
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.select_photo_dialog, null);
        mDialog.show();
        mDialog.setContentView(view);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(activity.getWindowManager()
                .getDefaultDisplay().getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tv_phone_photo = (TextView) view.findViewById(R.id.tv_phone_photo);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                //拍照
                permissionNextStep = 1;
                checkPermission();
            }
        });

        tv_phone_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                //手机相册
                permissionNextStep = 2;
                checkPermission();
            }
        });
    }

    /**
     * Below API 23 permissions are granted at install, so it goes straight to the next step.
     * Otherwise only the missing permissions are requested, all together under code 123.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkRequiredPermission(WebFinishConfirmActivity.this);
            // An empty list means everything is already granted, so no request is made.
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(WebFinishConfirmActivity.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                permissionNextStep();
            }
        } else {
            permissionNextStep();
        }
    }

    // 1: 拍照, 2: 手机相册
    private void permissionNextStep() {
        // Values other than 1 and 2 do nothing.
        if (1 == permissionNextStep) {
            take_pictures();
        } else if (2 == permissionNextStep) {
            sel_pictures();
        }
    }

    /**
     * The camera path needs storage as well, because the photo is written to a file on external
     * storage.
     */
    private final String[] permissionsSTORAGECAMERA = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    private final String[] permissionsSTORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Rebuilt by every checkRequiredPermission call, and read right after it by checkPermission.
     */
    private ArrayList<String> permissionsList = new ArrayList<String>();
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Picks the permission set from permissionNextStep, then keeps only the permissions not yet
     * granted.
     */
    private void checkRequiredPermission(Activity activity) {
        permissionsList.clear();
        String[] permArray = null;
        if (1 == permissionNextStep) {
            permArray = permissionsSTORAGECAMERA;
        } else if (2 == permissionNextStep) {
            permArray = permissionsSTORAGE;
        }
        for (String perm : permArray) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(perm);
            }
        }
    }

    /**
     * If every permission was granted, continues with permissionNextStep. An empty grantResults
     * array, as after an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0) {

                boolean result = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }

                if (result) {
                    permissionNextStep();
                } else {
                    // The flag turns false if any denied permission gets no rationale, as happens
                    // after "don't ask again". For example, with CAMERA denied permanently and
                    // storage granted, the user is sent to the settings dialog.
                    boolean canShowRationale = true;
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            canShowRationale = false;
                        }
                    }

                    // When a rationale can still be shown, the dialog's action re-runs
                    // checkPermission, which asks for the permissions that are still missing.
                    if (canShowRationale) {
                        showAlert("为了使用相机,需要开启存储和相机权限", "取消", "开启授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        });
                    } else {
                        // Opens this app's system details page, where the permissions can be
                        // changed by hand.
                        showAlert("请在-应用设置-权限-中，允许冰团e购使用相机和存储权限", "取消", "手动授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Asks any app that handles ACTION_PICK for an image; the reply arrives with code
     * SELECT_PHOTO.
     */
    private void sel_pictures() {
        Intent imgIntent = new Intent(Intent.ACTION_PICK);
        imgIntent.setType("image/*");
        startActivityForResult(imgIntent, SELECT_PHOTO);
    }

    /**
     * Fixed target for camera output, shared between take_pictures and onActivityResult.
     */
    private File takePicFile;

    /**
     * Needs mounted external storage. mkdir creates only the last directory level.
     */
    private void take_pictures() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String saveDir = Environment.getExternalStorageDirectory() + "/xingshui";
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The same temp.jpg is deleted and recreated each time, so a new capture always
            // replaces the previous one.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.quaravik.app.fileprovider", takePicFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(takePicFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            ToastUtil.showShortText("存储设备暂不可用");
        }
    }


    /**
     * 上传图片
     */
    private void upLoadImg(final String filepath) {
        // An empty path covers both a failed gallery lookup and a camera result with no file.
        if (TextUtils.isEmpty(filepath)) {
            ToastUtil.showShortText("选择或拍照失败");
        } else {
            if (TextUtils.isEmpty(token)) {
                ToastUtil.showShortText("登录信息丢失");
            } else {
                // The token field is checked directly, without calling getToken. The callback
                // shows the given loading message while the upload runs.
                OKHttpUtils.uploadFile(token, filepath, new MyResultCallback<JSONObject>(this, "上传图片中…") {

                    @Override
                    public void onFail(JSONObject jsonObject, int errorNo, String strMsg) {
                        upLoadFail(strMsg, filepath);
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONObject fileJSON = jsonObject.optJSONObject("file");
                        // Only the "file" object of the response is passed on. A missing object
                        // leads to the failure dialog.
                        String jsonstring = fileJSON == null ? null : fileJSON.toString();
                        if (!TextUtils.isEmpty(jsonstring)) {
                            // JSONObject.quote turns the JSON text into a JS string literal;
                            // {"url":"a"} becomes uploadResult("{\"url\":\"a\"}").
                            mWebview.loadUrl("javascript:uploadResult(" + JSONObject.quote(jsonstring) + ")");
                        } else {
                            upLoadFail("服务器返回错误", filepath);
                        }
                    }
                });
            }
        }
    }


    /**
     * Appends a retry question to the server or local message. A retry uploads the same path
     * again, going back through upLoadImg's checks.
     */
    private void upLoadFail(String strMsg, final String filepath) {
        showAlert(strMsg + "是否重试?", "取消", "重试", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 equals DialogInterface.BUTTON_POSITIVE. That value only dismisses the dialog,
                // and any other value retries the upload.
                if (which == -1) {
                    dialog.dismiss();
                } else {
                    upLoadImg(filepath);
                }
            }
        });
    }

}
