package com.quaravik.app.okhttputil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.quaravik.app.base.XingshuiApplication;
import com.quaravik.app.dialog.LoadingDialog;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.ToastUtil;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of the app's requests. The server answers {"success":1|0, "error":msg, "code":N,
 * "data":...}. A JSONObject / JSONArray / String callback gets only data: onResponse(data) on
 * success, onFail(data, code, error) otherwise; an absent data comes as an empty JSONObject,
 * JSONArray or "". Any other type (JsonBean, BaseBean...) gets the whole body through Gson in
 * onResponse. Error 1002 (token expired) also sends Constants.TO_LOGINPAGE_ACTION, unless the
 * request was made for a caller that handles 1002 itself. A failed request goes to onError, which
 * by default hands onFail the code -1 and "网络请求异常".
 */
public abstract class MyResultCallback<T> extends OkHttpClientManager.ResultCallback<T> {

	private Context mContext;
	private String mLoadingText;
	private boolean mShowLoading;
	private boolean mNotCancelable;
	private LoadingDialog mDialog;

	/** No loading dialog. */
	public MyResultCallback() {
		this(null, null, false, false);
	}

	/** showLoading: a loading dialog without text shows while the request runs. */
	public MyResultCallback(Context context, boolean showLoading) {
		this(context, null, showLoading, false);
	}

	/** A loading dialog with loadingText shows while the request runs. */
	public MyResultCallback(Context context, String loadingText) {
		this(context, loadingText, true, false);
	}

	/** showLoading: whether the loading dialog with loadingText shows. */
	public MyResultCallback(Context context, String loadingText, boolean showLoading) {
		this(context, loadingText, showLoading, false);
	}

	/**
	 * notCancelable: the user cannot close the loading dialog (back key) before the request ends,
	 * e.g. while paying or submitting.
	 */
	public MyResultCallback(Context context, String loadingText, boolean showLoading, boolean notCancelable) {
		mContext = context;
		mLoadingText = loadingText;
		mShowLoading = showLoading;
		mNotCancelable = notCancelable;
	}

	@Override
	public void onBefore(Request request) {
		Activity activity = getActivity();
		if (!mShowLoading || activity == null || activity.isFinishing()) {
			return;
		}
		if (mDialog == null) {
			mDialog = new LoadingDialog(mContext);
		}
		mDialog.setHintText(mLoadingText);
		mDialog.setCancelable(!mNotCancelable);
		mDialog.show();
	}

	@Override
	public void onAfter() {
		Activity activity = getActivity();
		if (mDialog != null && mDialog.isShowing() && activity != null && !activity.isDestroyed()) {
			mDialog.dismiss();
		}
	}

	private Activity getActivity() {
		Context context = mContext;
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	@Override
	protected void onBody(Request request, String body, boolean selfHandleLogin) {
		if (mType != JSONObject.class && mType != JSONArray.class && mType != String.class) {
			super.onBody(request, body, selfHandleLogin);
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (JSONException e) {
			onError(request, e);
			return;
		}
		T data = data(json.opt("data"));
		if (json.optInt("success") == 1) {
			onSuccess(body);
			onResponse(data);
			return;
		}
		int code = json.optInt("code");
		if (code == 1002 && !selfHandleLogin) {
			Context app = XingshuiApplication.getInstance();
			Intent intent = new Intent(Constants.TO_LOGINPAGE_ACTION);
			intent.setPackage(app.getPackageName());
			app.sendBroadcast(intent);
		}
		onFail(data, code, json.optString("error"));
	}

	@SuppressWarnings("unchecked")
	private T data(Object data) {
		if (mType == JSONObject.class) {
			return (T) (data instanceof JSONObject ? data : new JSONObject());
		}
		if (mType == JSONArray.class) {
			return (T) (data instanceof JSONArray ? data : new JSONArray());
		}
		if (mType == String.class) {
			return (T) (data == null || data == JSONObject.NULL ? "" : data.toString());
		}
		return null;
	}

	@Override
	public void onError(Request request, Exception e) {
		e.printStackTrace();
		onFail(data(null), -1, "网络请求异常");
	}

	@Override
	public void onResponse(T response) {
	}

	@Override
	public void onSuccess(String response) {
	}

	/**
	 * response: data of the answer (see the class comment), code: the server's error code, msg:
	 * the text to show.
	 */
	public void onFail(T response, int code, String msg) {
		ToastUtil.showShortText(msg);
	}
}
