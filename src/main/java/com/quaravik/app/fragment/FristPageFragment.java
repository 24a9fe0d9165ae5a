/*
 * Shows a web page in a WebViewScroll placed under a SwipeRefreshLayout, loading an index URL
 * built from the server host and the stored user token. onCreatedData builds the view, configures
 * the web view, then loads the page, and each onResume pushes the shopping cart JSON into the page
 * through actionPage. Pull-to-refresh reloads the page, or rebuilds the remote URL when a local
 * file page is showing. The WebViewClient hides the progress indicators when a page finishes,
 * swaps in a local error page on main-frame errors, blocks link navigation, and re-serves some
 * image requests through Picasso. The page can call back into reloadpage through a JavaScript
 * interface named "android".
 */
package com.quaravik.app.fragment;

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
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.WebViewScroll;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class FristPageFragment extends BTBaseFragment {

  private WebViewScroll mWebview;
  private ProgressBar mProgressBar;
  private SwipeRefreshLayout swipeRefreshLayout;

  @Override protected int getRootViewLayout() {
    return R.layout.fragment_firstpage;
  }

  /**
   * The order matters: initView creates mWebview, which initWebView configures and loadingRequest
   * loads.
   */
  @Override protected void onCreatedData(Bundle savedInstanceState) {
    initView();
    initWebView();
    loadingRequest();
  }

  @Override public void onResume() {
    super.onResume();
    // The null check in jsActionPage skips this when the web view has not been created yet or has
    // been destroyed.
    jsActionPage();
  }

  public void jsActionPage() {
    if (null != mWebview) {
      String jsonStr = ShoppingManager.getInstance(getContext()).getGoodsJsonStr();
      KbLog.e("json" + jsonStr);
      // TextUtils.isEmpty treats null as empty, so a null cart string becomes "" here and the
      // isEmpty call below cannot fail.
      if (TextUtils.isEmpty(jsonStr)) jsonStr = "";
      // The cart JSON is spliced into the script unquoted, so it must be a valid JavaScript
      // literal; an empty cart omits the argument and yields "actionPage(1)".
      mWebview.loadUrl("javascript:actionPage(1" + (jsonStr.isEmpty() ? "" : "," + jsonStr) + ")");
    }
  }

  private void initView() {
    RelativeLayout webParentView = (RelativeLayout) findViewById(R.id.layout);
    mProgressBar = (ProgressBar) findViewById(R.id.progressBar);//进度控件
    mProgressBar.setVisibility(View.VISIBLE);
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
    // The web view is built in code with the application context and the refresh layout, then
    // inserted at index 0 so it is drawn beneath the layout's other children, such as the progress
    // bar.
    mWebview = new WebViewScroll(getActivity().getApplicationContext(), swipeRefreshLayout);
    mWebview.setLayoutParams(
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
    webParentView.addView(mWebview, 0);
    //设置Progress的颜色变化
    swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_light);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        String url = mWebview.getUrl();
        // A file URL means the local error page is showing, and reloading it would only show the
        // error again, so the remote URL is rebuilt instead.
        if (!TextUtils.isEmpty(url) && url.startsWith("file")) {
          loadingRequest();
        } else {
          mWebview.reload();
        }
      }
    });
  }

  //网络请求
  private void loadingRequest() {
    String token = SPManager.getInstance(getActivity()).getUserToken();
    // Without a stored token nothing is loaded.
    if (!TextUtils.isEmpty(token)) {
      long time = System.currentTimeMillis();
      // The same millisecond time goes into the query and the route, so with host H, token T and
      // time 1000 the URL is "Happ/index.html?time=1000#/first?isApp=true&token=T&time=1000". The
      // host must end with a slash because "app/" follows it directly.
      final String url =
          String.format("%sapp/index.html?time=%d#/first?isApp=true&token=%s&time=%d",
              OKHttpUtils.getHost(), time, token, time);
      mWebview.loadUrl(url);
    }
  }

  private void initWebView() {
    WebSettings mWebSettings;
    mWebSettings = mWebview.getSettings();
    mWebSettings.setUseWideViewPort(true);
    mWebSettings.setJavaScriptEnabled(true);
    mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    //不支持缩放
    mWebSettings.setSupportZoom(false);
    mWebSettings.setPluginState(WebSettings.PluginState.ON);
    mWebSettings.setLoadWithOverviewMode(true);
    mWebSettings.setDomStorageEnabled(true);
    // UserAgent
    String oldUserAgent = mWebSettings.getUserAgentString();
    // An app marker and version are appended to the default user agent string.
    String newUserAgent =
        String.format("%s BingtuanApp/%s", oldUserAgent, "2.2.5.1");
    mWebSettings.setUserAgentString(newUserAgent);
    mWebview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
        KbLog.d("开始加载了");
      }

      @Override public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
        KbLog.d("结束加载了");
        // The progress bar is only made visible in initView, so after the first finished page it
        // stays hidden.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
          mProgressBar.setVisibility(View.INVISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
      }

      @Override public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView,
          com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler,
          com.tencent.smtt.export.external.interfaces.SslError e) {
        // On any certificate error the load is cancelled rather than continued.
        sslErrorHandler.cancel();
      }

      @Override public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int i, String s,
          String s1) {
        super.onReceivedError(webView, i, s, s1);
        // Only API levels below 23 act here. The request-based overload below covers 23 and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          mWebview.loadUrl("file:///android_asset/firsterror.html");
        }
      }

      @TargetApi(Build.VERSION_CODES.M) @Override
      public void onReceivedError(com.tencent.smtt.sdk.WebView webView,
          com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest,
          com.tencent.smtt.export.external.interfaces.WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        String webUrl = webView.getUrl();
        String webResUrl = webResourceRequest.getUrl().toString();
        // Only a failure of the main-frame request for the page's current URL swaps in the error
        // page. Failed subresources are ignored.
        if (webResourceRequest.isForMainFrame() && !TextUtils.isEmpty(webResUrl) && webResUrl.equals(webUrl)) {
          mWebview.loadUrl("file:///android_asset/firsterror.html");
        }
      }

      @Override public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView,
          com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest) {
        // Returning true marks every link navigation as handled, so the page only changes through
        // loadUrl calls in this class.
        return true;
      }

      @Override
      public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
        return true;
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView webView,
          String s) {
        KbLog.d(s);
        WebResourceResponse wr;
        if (TextUtils.isEmpty(s)) return super.shouldInterceptRequest(webView, s);
        // Only URLs containing one of these three substrings are considered. Anything else loads
        // normally.
        if (!s.contains("aliyuncs.com") && !s.contains("aliyun.com") && !s.contains("bingtuan")) {
          return super.shouldInterceptRequest(webView, s);
        }
        // The type is guessed from the file name, so a URL ending in ".png" gives "image/png".
        // Non-image types fall back to the default load.
        String mine = URLConnection.guessContentTypeFromName(s);
        KbLog.d(mine + " mine");
        if (TextUtils.isEmpty(mine) || !mine.startsWith("image"))
          return super.shouldInterceptRequest(webView, s);
        try {
          InputStream inputStream;
          // Picasso's get() blocks until the bitmap is decoded. This is allowed here because this
          // callback does not run on the main thread.
          Bitmap bitmap = Picasso.with(getContext()).load(s).get();
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          // The decoded bitmap is re-encoded at quality 100. Types other than JPEG or PNG, such as
          // GIF, fall back to the default load.
          if (mine.endsWith("jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
          } else if (mine.endsWith("png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
          } else {
            return super.shouldInterceptRequest(webView, s);
          }
          inputStream = new ByteArrayInputStream(output.toByteArray());
          wr = new WebResourceResponse(mine, "UTF-8", inputStream);
        } catch (IOException e) {
          // If Picasso fails to fetch or decode the image, the web view loads it normally.
          return super.shouldInterceptRequest(webView, s);
        }
        return wr;
      }
    });
    // The interface is added only on API 18 and above. Older systems get a toast instead, and the
    // page gets no bridge.
    if (Build.VERSION.SDK_INT > 17) {
      mWebview.addJavascriptInterface(new MyJsInteration(getActivity()), "android");
    } else {
      ToastUtil.showShortText("您的系统版本过低");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onDestroy() {
    if (mWebview != null) {
      // Teardown goes in this order: stop, detach from the parent, remove children, destroy.
      // Setting the field to null then makes jsActionPage a no-op.
      mWebview.stopLoading();
      ((ViewGroup) mWebview.getParent()).removeView(mWebview);
      mWebview.removeAllViews();
      mWebview.destroy();
      mWebview = null;
    }
    super.onDestroy();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public class MyJsInteration extends JsInteration {
    public MyJsInteration(Activity mAct) {
      // The token is read once, when the interface is created, and handed to JsInteration.
      super(mAct, SPManager.getInstance(getContext()).getUserToken());
    }

    /**
     * JavaScript bridge calls arrive off the UI thread, so the reload is posted to the UI thread,
     * where web view methods must run.
     */
    @JavascriptInterface public void reloadpage(String str) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          loadingRequest();
        }
      });
    }
  }
}
