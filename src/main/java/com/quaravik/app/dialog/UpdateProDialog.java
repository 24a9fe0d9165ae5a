/*
 * Shows an update offer in a dialog, then downloads the new apk to external storage and hands it
 * to the system installer. init inflates the layout once and keeps its views in fields.
 * showWithNewVersion fills those views and stores the url and the forced flag, which startDownApp
 * and its completion step read later. startDownApp runs download on a new thread, and every view
 * change from that thread is posted through mHandler to the main looper. showWithNewVersion must
 * run before startDownApp; with no url stored, new URL throws, download returns null and the
 * failure toast appears.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version. The caller attaches its own click handling to getBtn_ok (it settles the
 * storage permission first) and then calls startDownApp, which downloads the apk from the url
 * given to showWithNewVersion and opens the installer. A forced update has no cancel button and
 * cannot be dismissed.
 */
public class UpdateProDialog extends Dialog {

    private Context mContext;
    private TextView titleTV, msgTV, progressTV;
    private ProgressBar progressBar;
    private Button btn_ok, btn_cancel;
    private boolean mustUpdate;
    private String url;
    /**
     * Bound to the main looper, so progress and completion posted from the download thread touch
     * views only on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateProDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The view is inflated without a parent, so its root's XML size is not applied; the width
        // is set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_pro, null);
        titleTV = (TextView) view.findViewById(R.id.updatePro_title_tv);
        msgTV = (TextView) view.findViewById(R.id.updatePro_msg_tv);
        progressTV = (TextView) view.findViewById(R.id.updatePro_progress_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.updatePro_progressBar);
        btn_ok = (Button) view.findViewById(R.id.updatePro_ok_btn);
        btn_cancel = (Button) view.findViewById(R.id.updatePro_cancel_btn);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // The panel is 80% of the screen width, for example 1080 * 8 / 10 = 864 px; multiplying
        // before dividing keeps integer precision.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10;
        layout.setLayoutParams(layoutParams);

        setContentView(view);
        // Replaces the theme's window background, so only the inflated layout is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public Button getBtn_ok() {
        return btn_ok;
    }

    /**
     * Shows the offer for versionName with its description. With mustUpdate the cancel button is
     * hidden and back or an outside tap does not close the dialog.
     */
    public void showWithNewVersion(boolean mustUpdate, String versionName, String msg, String url) {
        this.mustUpdate = mustUpdate;
        this.url = url;
        // A null or empty version name gives the title without the " V" suffix.
        titleTV.setText(TextUtils.isEmpty(versionName) ? "发现新版本" : "发现新版本 V" + versionName);
        msgTV.setText(msg);
        btn_cancel.setVisibility(mustUpdate ? View.GONE : View.VISIBLE);
        // Both flags are set on every call, so a reused dialog becomes closable again when a later
        // offer is not forced.
        setCancelable(!mustUpdate);
        setCanceledOnTouchOutside(!mustUpdate);
        show();
    }

    /**
     * Downloads the apk on a worker thread with the progress shown in the dialog, then opens the
     * installer. The update button stays disabled while the download runs.
     */
    public void startDownApp() {
        // A disabled button keeps a second tap from starting another download that writes the same
        // file.
        btn_ok.setEnabled(false);
        btn_ok.setText("正在下载");
        progressBar.setVisibility(View.VISIBLE);
        progressTV.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressTV.setText("0%");
        // The url is copied for the worker thread, so a later showWithNewVersion does not change a
        // download already running.
        final String downUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apkFile = download(downUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The button is re-enabled on either outcome, so the user can retry after
                        // a failure, or install again after leaving the installer during a forced
                        // update.
                        btn_ok.setEnabled(true);
                        btn_ok.setText("立即更新");
                        if (apkFile == null) {
                            progressBar.setVisibility(View.GONE);
                            progressTV.setVisibility(View.GONE);
                            ToastUtil.showShortText("下载失败,请重试");
                        } else {
                            // A forced update keeps the dialog up, so the old version stays
                            // unusable if the install is left.
                            if (!mustUpdate) {
                                dismiss();
                            }
                            installApk(apkFile);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the downloaded file, or null when the download failed.
     */
    private File download(String downUrl) {
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The result of mkdirs is not checked; if the directory cannot be made,
            // FileOutputStream throws and the catch returns null.
            File dir = new File(Environment.getExternalStorageDirectory() + "/xingshui");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is fixed, so each download overwrites the previous apk.
            File apkFile = new File(dir, "update.apk");
            connection = (HttpURLConnection) new URL(downUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 counts as a failure; finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength is -1 when the length is unknown; the bytes are still saved, but
            // the bar stays at 0.
            final int total = connection.getContentLength();
            is = connection.getInputStream();
            fos = new FileOutputStream(apkFile);
            byte[] buffer = new byte[8192];
            int len;
            long done = 0;
            int lastPercent = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // done is a long, so done * 100 cannot overflow on large files; 2,500,000 of
                    // 10,000,000 bytes gives 25. Posting only on a change caps the posts at about
                    // 101.
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(percent);
                                progressTV.setText(percent + "%");
                            }
                        });
                    }
                }
            }
            fos.flush();
            // finally closes both streams before this value reaches the installer.
            return apkFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close failures are only logged; the result is already decided.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N, file uris passed to other apps are refused, so a FileProvider content
        // uri is used; its authority must match a declared provider or getUriForFile throws. The
        // read grant lets the installer open the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.quaravik.app.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
