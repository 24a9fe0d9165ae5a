package com.quaravik.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;

public class AboutUsActivity extends MyBaseActivity {
    @Override
    public int getBaseLayout() {
        return R.layout.act_about_us;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("关于我们");
        TextView tv = (TextView) findViewById(R.id.tv00);
        tv.setText("示例商城 " + AppUtils.getVersionName(this));
        // tv00 has no case in the listener's switch, so tapping the version text matches nothing.
        tv.setOnClickListener(clickListener);
        TextView tv2 = (TextView) findViewById(R.id.tv01);
        tv2.setText("©示例商城");
        // Read once at creation; it may be null if the launching intent did not supply the extra.
        serviceTel = getIntent().getStringExtra("service");
        addBackListener(clickListener);
        findViewById(R.id.view0).setOnClickListener(clickListener);
        findViewById(R.id.tv03).setOnClickListener(clickListener);
    }

    private String serviceTel;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.view0:
                    // The confirmation dialog is built on first tap and reused afterwards, so its
                    // message text is fixed from the first build.
                    if (null == dialog) {
                        dialog = new AlertDialog.Builder(AboutUsActivity.this)
                                .setTitle("呼叫")
                                .setMessage("确定拨打客服电话：" + serviceTel + "？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        // Hyphens are stripped before building the URI, so
                                        // "400-123-4567" becomes "tel:4001234567"; ACTION_DIAL
                                        // only opens the dialer with the number filled in and does
                                        // not place the call.
                                        intent.setData(Uri.parse("tel:"
                                                + serviceTel.replace("-", "")));
                                        startActivity(intent);
                                    }
                                }).create();
                    }
                    dialog.show();
                    break;
                case R.id.tv03:
                    showDevH5View("app/h5/privacypolicy.html");
                    break;
            }
        }
    };
    private AlertDialog dialog;

    private void showDevH5View(String name) {
        Intent in = new Intent(this, WebViewActivity.class);
        // Host and path are joined with no separator, so the host value must already end with a
        // slash to give a URL like host/app/h5/privacypolicy.html.
        String url = String.format("%s%s", OKHttpUtils.getHost(), name);
        in.putExtra("url", url);
        startActivity(in);
    }
}
