package com.quaravik.app.okhttputil;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends every request of the app on one OkHttpClient and hands the outcome to a ResultCallback on
 * the main thread. A null value in a parameter map is sent as an empty string.
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;
	private Gson mGson;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mDelivery = new Handler(Looper.getMainLooper());
		mGson = new Gson();
	}

	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	/**
	 * GET with params as the query string; params may be null.
	 */
	public static void getAsyn(String url, Map<String, String> params, ResultCallback callback) {
		getAsyn(url, params, callback, false);
	}

	/**
	 * selfHandleLogin: the caller handles error 1002 itself, so no login broadcast is sent.
	 */
	public static void getAsyn(String url, Map<String, String> params, ResultCallback callback,
							   boolean selfHandleLogin) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
				sep = '&';
			}
		}
		Request request = new Request.Builder().url(sb.toString()).build();
		getInstance().deliverResult(request, callback, selfHandleLogin);
	}

	/**
	 * POST with params as form fields.
	 */
	public static void postAsyn(String url, Map<String, String> params, ResultCallback callback) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.add(entry.getKey(), value(entry.getValue()));
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		getInstance().deliverResult(request, callback, false);
	}

	/**
	 * Multipart POST: params as plain parts, each fileParams entry as a file part named by its key
	 * (e.g. "file") holding the file at its local path.
	 */
	public static void postAsyn(String url, Map<String, String> params, Map<String, String> fileParams,
								ResultCallback callback) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addFormDataPart(entry.getKey(), value(entry.getValue()));
			}
		}
		if (fileParams != null) {
			for (Map.Entry<String, String> entry : fileParams.entrySet()) {
				File file = new File(value(entry.getValue()));
				String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
				builder.addFormDataPart(entry.getKey(), file.getName(),
						RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		getInstance().deliverResult(request, callback, false);
	}

	private static String value(String value) {
		return value == null ? "" : value;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private void deliverResult(final Request request, final ResultCallback callback,
							   final boolean selfHandleLogin) {
		if (callback != null) {
			mDelivery.post(new Runnable() {
				@Override
				public void run() {
					callback.onBefore(request);
				}
			});
		}
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request failed, IOException e) {
				sendFailedCallback(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				final String body;
				try {
					if (!response.isSuccessful()) {
						response.body().close();
						throw new IOException("HTTP " + response.code() + " " + response.message());
					}
					body = response.body().string();
				} catch (IOException e) {
					sendFailedCallback(request, e, callback);
					return;
				}
				if (callback == null) {
					return;
				}
				mDelivery.post(new Runnable() {
					@Override
					public void run() {
						callback.onAfter();
						callback.onBody(request, body, selfHandleLogin);
					}
				});
			}
		});
	}

	private void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
		if (callback == null) {
			return;
		}
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onAfter();
				callback.onError(request, e);
			}
		});
	}

	/**
	 * All methods run on the main thread. T is read from the type argument of the (anonymous)
	 * subclass: String gets the raw body, any other type the body read by Gson.
	 */
	public static abstract class ResultCallback<T> {
		Type mType;

		public ResultCallback() {
			Type superclass = getClass().getGenericSuperclass();
			if (superclass instanceof Class) {
				throw new RuntimeException("Missing type parameter.");
			}
			mType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
		}

		/** Before the request is sent. */
		public void onBefore(Request request) {
		}

		/** Once the request has ended, before onResponse / onError. */
		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);

		/** The raw body of a response, before onResponse. */
		public abstract void onSuccess(String response);

		@SuppressWarnings("unchecked")
		protected void onBody(Request request, String body, boolean selfHandleLogin) {
			T data;
			try {
				data = mType == String.class ? (T) body : (T) getInstance().mGson.fromJson(body, mType);
			} catch (RuntimeException e) {
				onError(request, e);
				return;
			}
			onSuccess(body);
			onResponse(data);
		}
	}
}
