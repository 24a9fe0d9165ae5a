/*
 * Hosts an account H5 page in a WebViewScroll that is built in code and placed under the layout's
 * other children. onCreatedData runs setup in order: views first, so initWebView has a WebView to
 * configure, then the first load. loadingRequest builds the page URL from the host and the saved
 * token. Pull-to-refresh reuses it when a local file page is showing, and so does the page's
 * JavaScript reloadpage call. The client swaps failed main loads for a bundled error page, serves
 * some image requests through Picasso and keeps link navigation from loading in this view, while
 * onDestroy detaches and destroys the WebView.
 */
package com.quaravik.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaravik.app.R;
import com.quaravik.app.base.BTBaseFragment;
import com.quaravik.app.base.JsInteration;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.WebViewScroll;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class MyAccountH5Fragment extends BTBaseFragment {

    /**
     * Created in initView rather than inflated from the layout, and set to null in onDestroy so a
     * second onDestroy skips the teardown.
     */
    private WebViewScroll mWebview;
    /**
     * Made visible only in initView, so once the first page finishes it stays hidden through later
     * reloads and refreshes.
     */
    private ProgressBar mProgressBar;
    /**
     * Also handed to the WebViewScroll constructor; onPageFinished clears its refreshing spinner
     * after each load.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_account_h5;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        // initView must run first because initWebView reads settings from the WebView that
        // initView creates, and the client has to be set before loadingRequest starts the first
        // load.
        initView();
        initWebView();
        //加载webview的数据
        loadingRequest();
    }

    private void initView() {

        RelativeLayout webParentView = (RelativeLayout) findViewById(R.id.layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // Built with the application context and the refresh layout; adding it at index 0 makes it
        // the first child of the parent, drawn beneath the progress bar and any other siblings.
        mWebview = new WebViewScroll(getActivity().getApplicationContext(), swipeRefreshLayout);
        mWebview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webParentView.addView(mWebview, 0);


        //手动定义下拉刷新的进度条的颜色变化
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //当前是本地file页面时重新请求服务器页面，否则直接刷新
                String url = mWebview.getUrl();
                if (!TextUtils.isEmpty(url) && url.startsWith("file")) {
                    loadingRequest();
                } else {
                    mWebview.reload();
                }
            }
        });

    }

    /**
     * With an empty token the method returns without loading anything, so no page finishes and
     * onPageFinished does not run.
     */
    private void loadingRequest() {
        String token = SPManager.getInstance(getActivity()).getUserToken();
        if (!TextUtils.isEmpty(token)) {
            // The host is followed directly by "app/h5/...", so it must already end with a slash;
            // the token goes in as the last query parameter as is.
            String url = String.format("%sapp/h5/registerprotocol.html?isApp=true&token=%s", OKHttpUtils.getHost(), token);

            // The logged string is the same URL with the token parameter left off.
            KbLog.e(String.format("%sapp/h5/registerprotocol.html?isApp=true", OKHttpUtils.getHost()));
            mWebview.loadUrl(url);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        //webview 配置
        WebSettings mWebSettings = mWebview.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // 扩大比例的缩放
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(1);

        String userAgent = mWebSettings.getUserAgentString();
        // Keeps the default user agent string and appends a space, an app tag and a fixed version
        // string after it.
        String appendVersion = String.format("%s BingtuanApp/%s", userAgent, "2.2.5.1");
        mWebSettings.setUserAgentString(appendVersion);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KbLog.d("开始加载了");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KbLog.d("结束加载了");
                // The visibility check matters only on the first finish; later finishes just stop
                // the refresh spinner.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels that load instead of letting it proceed.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The SDK check keeps this older callback to devices below API 23, where every
                // error reported here swaps in the bundled error page; from API 23 the
                // request-based overload below handles errors.
                if (Build.VERSION.SDK_INT < 23) {
                    mWebview.loadUrl("file:///android_asset/firsterror.html");
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error page, so a failed image or script
                // leaves the current page on screen.
                if (request.isForMainFrame()) {
                    mWebview.loadUrl("file:///android_asset/firsterror.html");
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                KbLog.d(KbLog.withoutToken(url));
                WebResourceResponse webResourceResponse;
                //阿里云及自家域名下的图片通过Picasso加载并返回
                if (TextUtils.isEmpty(url)) {
                    webResourceResponse = super.shouldInterceptRequest(view, url);
                } else if (url.contains("aliyuncs.com") || url.contains("aliyun.com") || url.contains("bingtuan")) {
                    // The MIME type is guessed only from the URL text, so a URL without a known
                    // image extension goes to the default handling.
                    String mime = URLConnection.guessContentTypeFromName(url);
                    KbLog.d(mime + " mine");
                    if (TextUtils.isEmpty(mime) || !mime.startsWith("image")) {
                        webResourceResponse = super.shouldInterceptRequest(view, url);
                    } else {
                        try {
                            // get() blocks until the bitmap is downloaded and decoded; an
                            // IOException from it falls back to the default request handling.
                            Bitmap image = Picasso.with(getContext()).load(url).get();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Example: a URL ending in ".jpg" guesses image/jpeg and is re-encoded
                            // as JPEG at quality 100, ".png" gives PNG, and ".gif" gives
                            // image/gif, which matches neither and returns the default response.
                            if (mime.endsWith("jpeg")) {
                                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            } else if (mime.endsWith("png")) {
                                image.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            } else {
                                return super.shouldInterceptRequest(view, url);
                            }
                            InputStream bais = new ByteArrayInputStream(baos.toByteArray());
                            // The WebView receives Picasso's decoded bitmap encoded again, not the
                            // original bytes from the server.
                            webResourceResponse = new WebResourceResponse(mime, "UTF-8", bais);
                        } catch (IOException e) {
                            webResourceResponse = super.shouldInterceptRequest(view, url);
                        }
                    }
                } else {
                    webResourceResponse = super.shouldInterceptRequest(view, url);
                }
                return webResourceResponse;
            }

            //拦截所有url跳转，不在当前webview中加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Nothing else is done with the URL, so tapping a link leaves the current page as
                // it is; the string overload below behaves the same.
                return true;
            }

            //拦截所有url跳转，不在当前webview中加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return true;
            }
        });

        // The "android" bridge is added only above API 17; on 17 and below the page still loads,
        // but without the bridge, and a short toast is shown.
        if (android.os.Build.VERSION.SDK_INT > 17) {
            mWebview.addJavascriptInterface(new MyJsInteration(getActivity()), "android");
        } else {
            ToastUtil.showShortText("您的系统版本过低");
        }
    }


    /**
     * The token is read once when the bridge is constructed in initWebView and passed to
     * JsInteration, so this instance keeps the token it was built with.
     */
    public class MyJsInteration extends JsInteration {

        public MyJsInteration(Activity mAct) {
            super(mAct, SPManager.getInstance(getContext()).getUserToken());
        }


        /**
         * Calls from page JavaScript arrive off the UI thread, so the reload is posted to the UI
         * thread before touching the WebView.
         */
        @JavascriptInterface
        public void reloadpage(String param) {
            //在UI线程刷新页面
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingRequest();
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Loading stops first, then the view is detached from its parent, its children are
        // cleared, and it is destroyed and dropped, so the null check skips all of this on a
        // repeated call.
        if (mWebview != null) {
            mWebview.stopLoading();
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.removeAllViews();
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
