/*
 * Runs a QR scan loop over the camera preview. The camera is opened in onResume and released in
 * onPause, and the preview starts only once both the camera and the preview surface exist. Frames
 * are asked for one at a time with a one-shot callback and decoded off the main thread by
 * DecodeTask. The next frame is requested only after a decode finds nothing or the server rejects
 * the code. A found code goes to scanCode; success opens RegisterInfoActivity and closes this
 * page.
 */
package com.quaravik.app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.quaravik.app.activity.RegisterInfoActivity;
import com.quaravik.app.camera.DefaultOpenCameraInterface;
import com.quaravik.app.executor.AsyncTaskExecInterface;
import com.quaravik.app.executor.AsyncTaskExecManager;
import com.quaravik.app.executor.ResultHandler;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描注册二维码: shows the camera preview and decodes preview frames, one at a time, on a
 * background task. A decoded text is checked by the server (helper/qr-code); a valid code opens
 * the registration agreement with the distributor and member it names, otherwise the server's
 * message is shown and scanning goes on. Without a camera the page shows a message and closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Holder of the preview surface; startPreview attaches the camera to it with
     * setPreviewDisplay.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume and surfaceCreated can come in
     * either order, so each checks for the other's part, and whichever runs second starts the
     * preview.
     */
    private boolean hasSurface;
    /**
     * Open only between onResume and onPause and null otherwise, which is what requestFrame
     * checks, so a decode finishing after onPause asks for no frame.
     */
    private Camera camera;
    private AsyncTaskExecInterface taskExec;
    /**
     * One reader reused for every frame: onCreate limits it to QR codes with setHints, and
     * DecodeTask resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        // 48 dp in pixels; for example, a density of 3 gives a bottom margin of 144 px.
        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = margin;
        root.addView(hint, hintParams);
        setContentView(root);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        taskExec = new AsyncTaskExecManager().build();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Only QR_CODE is listed, so other barcode kinds in a frame are not decoded.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A thrown RuntimeException is turned into null, so the single check below handles it
        // together with a null result.
        try {
            camera = new DefaultOpenCameraInterface().open();
        } catch (RuntimeException e) {
            // 相机被占用或无权限
            camera = null;
        }
        if (camera == null) {
            ToastUtil.showShortText("无法打开相机");
            finish();
            return;
        }
        // Rotates only the displayed preview by 90 degrees; the frames handed to onPreviewFrame
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        // If the surface already exists, surfaceCreated has already run, so the preview starts
        // here; otherwise surfaceCreated starts it once the surface appears.
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The pending one-shot callback is cleared before the camera is stopped and released.
            // camera is then nulled, so a requestFrame that comes later does nothing.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /**
     * Needs a non-null camera and a created surface; both callers check these first. If the
     * surface cannot be attached, the page closes the same way as after a failed open.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            ToastUtil.showShortText("无法打开相机");
            finish();
            return;
        }
        camera.startPreview();
        // Starts the decode loop with its first frame request.
        requestFrame();
    }

    /** Asks the camera for the next preview frame, which arrives in onPreviewFrame. */
    private void requestFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // camera is null until onResume opens it; in that case onResume starts the preview
        // instead.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera is stopped and released in onPause.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Uses the camera passed in, which shadows the field. Its preview size gives the frame's
        // width and height for the luminance source.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A new DecodeTask is made for each frame, because an AsyncTask instance can run only
        // once.
        taskExec.execute(new DecodeTask(size.width, size.height), data);
    }

    /**
     * Decodes one preview frame (NV21: its first width*height bytes are the luminance) off the
     * main thread. Gives null when the frame holds no QR code.
     */
    private class DecodeTask extends AsyncTask<byte[], Void, Result> {
        private final int width;
        private final int height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... frames) {
            // Nothing is cropped: the window starts at 0,0 and spans the whole width and height.
            // false means the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height, 0, 0, width, height, false);
            try {
                // HybridBinarizer turns the luminance into black and white, and decodeWithState
                // reuses the hints set in onCreate instead of taking new ones.
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // ReaderException covers frames with no code and codes that fail to read; both
                // lead to trying the next frame.
                return null;
            } finally {
                // Reset in finally, so nothing from this attempt carries into the next frame's
                // decode, whether it succeeded or not.
                reader.reset();
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            // Runs on the main thread. No code means the next frame is asked for; a code stops the
            // loop until the server answers.
            if (result == null) {
                requestFrame();
            } else {
                handleDecode(result);
            }
        }
    }

    /** 校验二维码，成功后进入注册协议页面 */
    private void handleDecode(Result rawResult) {
        // The decoded result is parsed, and its display text is what is sent to the server as the
        // code.
        String code = new ResultHandler(ResultParser.parseResult(rawResult)).getDisplayContents().toString();
        OKHttpUtils.scanCode(code, new MyResultCallback<JSONObject>(this, "请稍后…") {
            @Override
            public void onResponse(JSONObject response) {
                Intent intent = new Intent(CaptureActivity.this, RegisterInfoActivity.class);
                // optString gives an empty string when a key is absent, so these extras are never
                // null.
                intent.putExtra("distributor", response.optString("distributor"));
                intent.putExtra("member", response.optString("member"));
                startActivity(intent);
                // The scanner is finished, so going back from registration does not return to it.
                finish();
            }

            @Override
            public void onFail(JSONObject response, int error, String msg) {
                // An invalid code shows the server's message and the loop resumes, so the same
                // code can be scanned and sent again right away.
                ToastUtil.showShortText(msg);
                requestFrame();
            }
        });
    }
}
