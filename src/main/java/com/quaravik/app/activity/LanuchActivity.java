/*
 * Runs the splash screen as a small state machine on one Handler. A message at 111 ms reads any
 * deep link from the launch intent and sets up logging, and a second at 555 ms requests a startup
 * ad. A missing network, a failed request, an empty image URL or the 5-second TIMEOUT send the
 * user straight on. A shown ad starts a per-second countdown that ends in the same place, and
 * tapping skip or the ad ends it early. Every path converges on checkLogin, which opens login when
 * no token is stored and the main page otherwise.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.datacolapi.DataColApi;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.NetWorkUtil;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ShoppingManager;

import org.json.JSONObject;

public class LanuchActivity extends MyBaseActivity{
    
	/**
	 * Seconds left on the skip countdown; replaced by the ad's delay_time when that is positive,
	 * otherwise set back to 7.
	 */
	private int timePass = 7;
	private TextView tvPass;
	private final int NEXTSTEPT = 100;
	private final int TIMEOUT = 101;
	private final int REQUESTAD = 102;
	private final int ACTINIT = 103;
	/**
	 * Ad landing page from the response; forwarded only when the ad image itself is tapped.
	 */
	private String h5_url;
	
	@Override
	public int getBaseLayout() {
		return R.layout.activity_lanuch;
	}

	@Override
	public void onCreateData(Bundle savedInstanceState) {
		// Both steps are delayed messages, so they run after onCreateData returns, deep-link
		// handling first and the ad request second.
		myHandler.sendEmptyMessageDelayed(ACTINIT, 111);
		myHandler.sendEmptyMessageDelayed(REQUESTAD, 555);
		TextView verTv = (TextView) findViewById(R.id.tv00);
		String ver = String.format("冰团v%s", "2.2.5.1");
		verTv.setText(ver);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initScheme();
	}

	private void initLog() {
		DataColApi.newInstance().setLogEnabled(false);//关闭log
		DataColApi.newInstance().init(this, null, "helloAndroid", SPManager.getInstance(this).getUserToken());
	}
	
	/**
	 * 处理外部scheme跳转属性
	 * example quaravik://type=goods&value=0
	 */
	private void initScheme() {
		Intent intent = getIntent();
		String dataString = intent.getDataString();
		if (!TextUtils.isEmpty(dataString) && dataString.contains("quaravik")) {
			// For the example above the split gives an empty string and "type=goods&value=0",
			// hence the length-2 check; a link where the prefix is missing or appears twice is
			// ignored.
			String[] dataArr = dataString.split("quaravik://");
			if (dataArr != null && dataArr.length == 2) {
				String params = dataArr[1];
				// type and value start as their own key names and change only when a matching
				// key=value pair is found, so a link without type= never matches goods. Pairs such
				// as value= or a=b=c do not split into exactly two parts and are skipped.
				String type = "type";
				String value = "value";
				String[] splitArr = params.split("&");
				for (String s:splitArr) {
					if (!TextUtils.isEmpty(s)) {
						String[] params_ = s.split("=");
						if (params_ != null && 2 == params_.length) {
							if (type.equals(params_[0])) {
								type = params_[1];
							} else if (value.equals(params_[0])) {
								value = params_[1];
							}
						}
					}
				}
				if ("goods".equals(type)) {
					Intent i = new Intent(this,WebViewActivity.class);
					String token = SPManager.getInstance(this).getUserToken();
					// value is passed as goodsDetailUrl's first argument, and the stored token
					// both goes into the URL call and is handed to the web view.
					String url = AppUtils.goodsDetailUrl(value, "0", token);
					i.putExtra("token", token);
					i.putExtra("url", url);
					startActivity(i);
				}
			}
		}
	}
	
	private Handler myHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Each tick lowers the count and schedules the next one. For 7 the
			// button shows 6 down to 0, and checkLogin runs on the tick that shows 0.
			if (msg.what == NEXTSTEPT) {
				timePass --;
				// A null ad response counts down too, but without an ad the skip button was never set up.
				if (tvPass != null) {
					tvPass.setText(String.format("跳过(%d)", timePass));
				}
				myHandler.sendEmptyMessageDelayed(NEXTSTEPT,1000);
				if (timePass < 1) {
					checkLogin(null);
				}
			} else if (msg.what == TIMEOUT) {
				checkLogin(null);
			} else if (msg.what == ACTINIT) {
				initScheme();
				initLog();
			} else {
				requestStartAd();
			}
		}
	};
	
	private void requestStartAd() {
		// Without a network no request is made and no TIMEOUT is scheduled.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			checkLogin(null);
			return;
		}
		String token = SPManager.getInstance(this).getUserToken();
		String push = "umeng";
		String device_t = AppUtils.getPhoneToken(this);
		boolean pushEnable = AppUtils.isNotificationEnabled(getApplicationContext());
		OKHttpUtils.getStartAd(token, push, device_t, pushEnable, new MyResultCallback<JSONObject>() {
            @Override
            public void onFail(JSONObject errMg, int cdoe, String msg) {
            	checkLogin(null);
            }

			@Override
			public void onResponse(JSONObject response) {
				// A null response starts the countdown but leaves TIMEOUT queued, so whichever
				// fires first, TIMEOUT 5 s after the request or the countdown reaching 0, calls
				// checkLogin.
				if (response == null) {
					myHandler.sendEmptyMessageDelayed(NEXTSTEPT,1000);
					return;
				}
				// Cancelling TIMEOUT here lets a shown ad run its full countdown.
				myHandler.removeMessages(TIMEOUT);
				handAdResponse(response);
			}
        });
		// Queued after the asynchronous request is issued; a non-null response that arrives in
		// time removes it.
		myHandler.sendEmptyMessageDelayed(TIMEOUT,5000);
	}
	
	private void handAdResponse(JSONObject response) {
		String imgUrl = response.optString("img_url");
		if (TextUtils.isEmpty(imgUrl)) {
			checkLogin(null);
		} else {
			h5_url = response.optString("h5_url");
			int delay_time = response.optInt("delay_time");
			if (delay_time > 0) {
				timePass = delay_time;
			} else {
				timePass = 7;
			}
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			int screenWidth = ScreenSizeUtil.getScreenWidth(this);
			int screenHeight = ScreenSizeUtil.getScreenHeight();
			float rate = (float)screenWidth/ screenHeight;
			// 0.5625 is 9/16. A 1080x1920 screen (exactly 0.5625) or a taller one such as
			// 1080x2340 (about 0.46) uses FIT_START, keeping the image's aspect ratio against the
			// top. A wider one such as 1200x1920 (0.625) stretches it with FIT_XY.
			if (rate <= 0.5625) { // 宽：高 = 9：16
				imageView.setScaleType(ScaleType.FIT_START);
			} else {
				imageView.setScaleType(ScaleType.FIT_XY);
			}
			imageView.setOnClickListener(clickListener );
			imageView.setVisibility(View.VISIBLE);
			// INVISIBLE hides the default splash view but keeps its layout space.
			findViewById(R.id.view).setVisibility(View.INVISIBLE);
			tvPass = (TextView) findViewById(R.id.text);
			tvPass.setOnClickListener(clickListener );
			tvPass.setVisibility(View.VISIBLE);
			tvPass.setText(String.format("跳过(%d)", timePass));
			
			AppUtils.imageShow(this, imgUrl, imageView, false );
			// The first tick comes one second after the ad appears, so the label starts at
			// timePass and drops by one each second.
			myHandler.sendEmptyMessageDelayed(NEXTSTEPT,1000);
		}
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text:
				myHandler.removeMessages(NEXTSTEPT);
				// Skipping clears the ad link, so the main page opens without an h5_url extra.
				h5_url = null;
				checkLogin(h5_url);
				break;
			case R.id.imageView:
				myHandler.removeMessages(NEXTSTEPT);
				checkLogin(h5_url);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reached from the timeout, a failure, the countdown and both taps. The isFinishing guard
	 * stops a second path from starting another screen. TIMEOUT and the countdown are removed even
	 * when the guard returns.
	 */
	private void checkLogin(String h5Url) {
		myHandler.removeMessages(TIMEOUT);
		myHandler.removeMessages(NEXTSTEPT);
		if (isFinishing()) {
			return;
		}
		SPManager spManager = SPManager.getInstance(this);
        String token = spManager.getUserToken();
        if (TextUtils.isEmpty(token)) {
        	Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		} else {
			ShoppingManager.getInstance(this);
			Intent intent = new Intent(this,FirstPageActivity.class);
			if (!TextUtils.isEmpty(h5Url)) {
				intent.putExtra("h5_url", h5Url);
			}
			startActivity(intent);
		}
		// Zero resources turn off the transition animation for the switch away from the splash.
		overridePendingTransition(0, 0);
		finish();
	}
}
