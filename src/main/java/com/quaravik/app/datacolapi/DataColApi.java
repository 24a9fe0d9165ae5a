/*
 * Singleton front end for collecting usage data. init stores the app key, queues an upload through
 * NetFunc and creates the DeviceLog with a session id. Activity, page and custom-event calls each
 * build an InfoEvent from the device's token, id and client info and queue it for
 * CommonFunc.addLog. Uploads and log writes are posted to one static Handler on its own looper
 * thread, so they run one at a time in the order they were posted. Until init or another call
 * creates mCurrentDevice, event calls record nothing.
 */
package com.quaravik.app.datacolapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 数据收集api
 */
public class DataColApi {
	/**
	 * Created on the first newInstance call; later calls return the same object.
	 */
	private static DataColApi instance = null;
	// 当前设备日志对象
	private DeviceLog mCurrentDevice;
	/**
	 * Time of the last onPause. It starts at 0, so the first onResume always starts a new session.
	 */
	private long lastMills;
	/**
	 * Weak reference to the latest context passed in. Queued tasks read it when they run, so they
	 * see whatever context was stored last, or null if it was collected.
	 */
	private WeakReference<Context> contextWR;
	private String sessionID;
	private static Handler handler;
	private DataColApi() {
	};
	static{
		// Started once when the class loads; every queued task runs on this thread.
		HandlerThread ht  = new HandlerThread("DataColApi");
		ht.start();
		handler = new Handler(ht.getLooper());
	}
	public static DataColApi newInstance() {
		if (instance == null)
			instance = new DataColApi();
		return instance;
	}

	/**
	 * 测试debug的时候，可以输出一些log信息
	 */
	public void setLogEnabled(boolean b) {
		DataConfig.logEnabled = b;
	}

	public void init(final Context context, final String baseUrl, String appkey,
	        String token) {
		// 设置basic信息
		if (TextUtils.isEmpty(appkey)) {
			// A null or empty appkey is rejected before any state changes.
			throw new IllegalArgumentException("valid appKey is required");
		}
		updateContent(context);
		DataConfig.appKey = appkey;

		// The Thread object serves only as a Runnable: the handler runs it on the DataColApi
		// looper thread, and the upload reads contextWR only then.
		Thread posr = new Thread(new Runnable() {
			
			@Override
			public void run() {
				NetFunc nf = new NetFunc();
				try {
					nf.postData(contextWR.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		handler.post(posr);
		
		// The device is created only once, so a later init call does not replace the token set
		// here.
		if (mCurrentDevice == null) {
			mCurrentDevice = new DeviceLog(contextWR.get());
			// 初始化设备数据,都应该有session
			mCurrentDevice.sessionId = getSeesionId();
			if (!TextUtils.isEmpty(token)) {
				// 设置用户数据
				mCurrentDevice.setUserData(context, token);
			}
		}

	}

	public void onResume(final Activity context) {

		updateContent(context);
		// A pause at time t followed by a resume at t + 6 minutes gives 360000 ms, which is over
		// the 300000 ms limit, so a new session id is made.
		if (System.currentTimeMillis() - lastMills > 5 * 60 * 1000) {
			// 如果距离上次离开页面超过五分钟
			updateSeesionId();
		}
		if (mCurrentDevice != null) {
			InfoEvent mEvent = new InfoEvent();
			// Using the activity's simple class name as event_id lets this "in" entry pair with
			// the "out" entry written by onPause.
			mEvent.event_id = context.getClass().getSimpleName();
			mEvent.time = String.valueOf(System.currentTimeMillis());
			mEvent.token = mCurrentDevice.usertoken;
			mEvent.deviceId = mCurrentDevice.deviceid;

			try {
				mEvent.clientInfo = mCurrentDevice.jsonObject();
			} catch (JSONException e) {
				mEvent.clientInfo = null;
			}
			mEvent.sessionId = getSeesionId();
			mEvent.label = "in";
			addLog("page", mEvent);
		}
	}

	public void onPause(final Context context) {
		updateContent(context);
		if (mCurrentDevice != null) {
			InfoEvent mEvent = new InfoEvent();
			mEvent.event_id = context.getClass().getSimpleName();
			mEvent.time = String.valueOf(System.currentTimeMillis());
			mEvent.token = mCurrentDevice.usertoken;
			mEvent.deviceId = mCurrentDevice.deviceid;

			try {
				mEvent.clientInfo = mCurrentDevice.jsonObject();
			} catch (JSONException e) {
				mEvent.clientInfo = null;
			}
			mEvent.sessionId = getSeesionId();
			mEvent.label = "out";
			addLog("page", mEvent);
			// lastMills is set only when an event was logged, so pauses before the device exists
			// do not affect the session timeout.
			lastMills = System.currentTimeMillis();
		}
	}

	/**
	 * 页面事件，记录什么时候进入 和什么时候离开
	 */
	public void onPageStart(String fragmentName) {
		// Unlike onResume, this does not store a new context, so the queued write uses the context
		// stored last.
		if (mCurrentDevice != null) {
			InfoEvent mEvent = new InfoEvent();
			mEvent.event_id = fragmentName;
			mEvent.time = String.valueOf(System.currentTimeMillis());
			mEvent.token = mCurrentDevice.usertoken;
			mEvent.deviceId = mCurrentDevice.deviceid;

			try {
				mEvent.clientInfo = mCurrentDevice.jsonObject();
			} catch (JSONException e) {
				mEvent.clientInfo = null;
			}
			mEvent.sessionId = getSeesionId();
			mEvent.label = "in";
			addLog("page", mEvent);
		}

	}

	/**
	 * 页面事件，记录什么时候进入 和什么时候离开
	 */
	public void onPageEnd(String fragmentName) {
		if (mCurrentDevice != null) {
			InfoEvent mEvent = new InfoEvent();
			mEvent.event_id = fragmentName;
			mEvent.time = String.valueOf(System.currentTimeMillis());
			mEvent.token = mCurrentDevice.usertoken;
			mEvent.deviceId = mCurrentDevice.deviceid;

			try {
				mEvent.clientInfo = mCurrentDevice.jsonObject();
			} catch (JSONException e) {
				mEvent.clientInfo = null;
			}
			mEvent.sessionId = getSeesionId();
			mEvent.label = "out";
			addLog("page", mEvent);
		}

	}

	/**
	 * 注册用户数据
	 * 
	 * @param userToken
	 */
	public void onProfileSignIn(String userToken) {
		// Needs a context stored earlier, through init or an event call, because the device is
		// built from contextWR.
		if (mCurrentDevice == null) {
			mCurrentDevice = new DeviceLog(contextWR.get());
			mCurrentDevice.sessionId = getSeesionId();
		}
		mCurrentDevice.setUserData(contextWR.get(), userToken);
	}

	/**
	 * 事件，记录事件，示例，当搜索的时候,当你点击了搜索框,就调用onEvent(context,"search");
	 */
	public void onEvent(Context context, String eventId) {
		onEventValue(context, eventId, null, null);
	}

	/**
	 * 记录带参数的事件 参数可以用Map的方式传进来 比如 HashMap<String,String> map = new
	 * HashMap<String,String>(); map.put("m1","2"); 调用参数 onEvent(context,"123456",map);
	 *
	 * @param context
	 * @param eventId
	 * @param map
	 */
	@SuppressWarnings("rawtypes")
	public void onEvent(Context context, String eventId, HashMap map) {
		onEventValue(context, eventId, null, map);
	}

	/**
	 * 记录带标签的事件,不带参数的 标签的值一般有in/out/view等，以该值进行统计pv
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 */
	public void onEvent(Context context, String eventId, String label) {
		onEventValue(context, eventId, label, null);
	}

	/**
	 * 记录带标签的事件,带参数的 标签的值一般有in/out/view等，以该值进行统计pv
	 * 
	 * @param context
	 * @param id
	 * @param label
	 * @param m
	 */
	public void onEventValue(Context context, String id, String label,
	        HashMap<String, String> m) {
		updateContent(context);
		if (mCurrentDevice != null) {
			InfoEvent mEvent = new InfoEvent();
			mEvent.event_id = id;
			mEvent.time = String.valueOf(System.currentTimeMillis());
			mEvent.token = mCurrentDevice.usertoken;
			mEvent.deviceId = mCurrentDevice.deviceid;

			try {
				mEvent.clientInfo = mCurrentDevice.jsonObject();
			} catch (JSONException e) {
				mEvent.clientInfo = null;
			}
			// The map is stored as its toString form, e.g. {m1=2}.
			if (m != null) {
				mEvent.args = m.toString();
			}
			mEvent.sessionId = getSeesionId();
			// An empty label leaves InfoEvent's own label value in place.
			if (!TextUtils.isEmpty(label)) {
				mEvent.label = label;
			}
			// Custom events are logged under the key "event", while the lifecycle and page calls
			// use "page".
			addLog("event", mEvent);
		}
	}

	/**
	 * 记录view事件，在view的click事件那里调用
	 * 
	 * @param context
	 * @param viewMask
	 *            通过view构造
	 */
	public void onViewEvent(Context context, String viewMask) {
		onEventValue(context, viewMask, null, null);
	}

	/**
	 * 记录view事件，在view的click事件那里调用
	 * 
	 * @param context
	 * @param viewMask
	 *            通过view构造
	 * @param map
	 */
	@SuppressWarnings("rawtypes")
	public void onViewEvent(Context context, String viewMask, HashMap map) {
		onEventValue(context, viewMask, null, map);
	}

	/**
	 * 设置当前的定位信息
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public void setLoaction(String latitude, String longitude) {
		// Creates the device if needed, with the same dependence on a previously stored context as
		// onProfileSignIn.
		if (mCurrentDevice == null) {
			mCurrentDevice = new DeviceLog(contextWR.get());
			mCurrentDevice.sessionId = getSeesionId();
		}
		mCurrentDevice.latitude = latitude;
		mCurrentDevice.longitude = longitude;

	}

	private void updateContent(Context context) {
		contextWR = new WeakReference<Context>(context);
	}

	/**
	 * 获取seesionId,要求sessionId的组成规则： sessionid = md5(deviceid+timestamp)
	 */
	private String getSeesionId() {
		// Created on the first request; later it changes only through updateSeesionId.
		if (sessionID == null) {
			updateSeesionId();
		}
		return sessionID;
	}

	@SuppressWarnings("rawtypes")
	private void addLog(final String key, final LogData data) {
		// The event is appended to the cache file on the handler thread, using the context held in
		// contextWR at that moment.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				CommonFunc.addLog(contextWR.get(), key, data);
			}
		});
		
		handler.post(t);
	}

	private void updateSeesionId() {
		StringBuilder sb = new StringBuilder();
		sb.append(DeviceLog.getDeviceId(contextWR.get()))
				.append(String.valueOf(System.currentTimeMillis()));
		// The session id is the MD5 string of the device id followed by the current time in
		// milliseconds.
		sessionID = DeviceLog.getMD5Str(sb.toString());
	}

}
