/*
 * Shows the registration agreement page in an X5 WebView and lets the user go on to phone
 * registration only after ticking the agreement checkbox. The WebView is built in code with the
 * application context, added at the bottom of the layout container, and removed and destroyed in
 * onDestroy. Pressing the agree button forwards the incoming intent, extras included, to
 * RegisterPhoneActivity and finishes this screen.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaravik.app.R;
import com.quaravik.app.base.BTBase2Activity;
import com.quaravik.app.util.ToastUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class RegisterInfoActivity extends BTBase2Activity implements View.OnClickListener {

    private ProgressBar progressBar;
    private CheckBox checkbox_agree;
    private Button btn_agree;
    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        RelativeLayout webParentView = (RelativeLayout) findViewById(R.id.layout);
        // Added at index 0 so it is drawn beneath the layout's other children, such as the
        // progress bar.
        mWebview = new WebView(getApplicationContext());
        mWebview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webParentView.addView(mWebview, 0);

        WebSettings mWebSettings = mWebview.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setLoadWithOverviewMode(true);

        // String.format without arguments returns the pattern unchanged.
        String url = String.format("https://api.shop-portal.example/app/h5/registerprotocol.html");
        mWebview.loadUrl(url);
        mWebview.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            /*
             * 证书错误时拒绝加载
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the page fail to load instead of showing content over an
                // invalid certificate.
                handler.cancel();
            }

            /**
             * 防止加载网页时调起系统浏览器
             */
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true without loading anything means links inside the page do nothing;
                // the two overloads cover the request-based and the string-based forms of the
                // callback.
                return true;
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        btn_agree = (Button) findViewById(R.id.btn_agree);
        // Stays disabled, with a gray background, until the checkbox is ticked.
        btn_agree.setEnabled(false);

        checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);
        checkbox_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the checkbox directly, which gives the same value as isChecked.
                if (!checkbox_agree.isChecked()) {
                    btn_agree.setEnabled(false);
                    btn_agree.setBackgroundResource(R.drawable.btn_gray_corner);
                } else {
                    btn_agree.setEnabled(true);
                    btn_agree.setBackgroundResource(R.drawable.btn_submit_check);
                }
            }
        });

        btn_agree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // Repeats the checkbox test, since the button's enabled state alone is relied on
                // nowhere else.
                if (!checkbox_agree.isChecked()) {
                    ToastUtil.showShortText("请阅读注册协议并同意协议内容");
                } else {
                    // Reusing the received intent carries its extras into the phone registration
                    // step.
                    Intent intent = getIntent();
                    intent.setClass(this, RegisterPhoneActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops loading, detaches and destroys the view before super.onDestroy, and nulls the
        // field so this runs only once.
        if (mWebview != null) {
            mWebview.stopLoading();
            ((RelativeLayout) findViewById(R.id.layout)).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }
}
