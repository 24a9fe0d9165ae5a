package com.quaravik.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.SparseArray;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaravik.app.base.XingshuiApplication;
import com.quaravik.app.bean.ConfirmOrderGoodBean;
import com.quaravik.app.bean.ConfirmOrderShopBean;
import com.quaravik.app.listener.WxRespListener;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppUtils {

	/**
	 * Set by the version check when the server offers a newer version; the account page then
	 * shows its "new version" marker.
	 */
	public static boolean newVersion = false;

	/**
	 * The WeChat login request installs this before it is sent; the WeChat callback activity
	 * hands the response to it.
	 */
	public static WxRespListener mWxRespListener;

	/**
	 * Shops, goods and gifts of the order being confirmed, keyed by shop id; read by
	 * ConfirmListActivity and null until filled.
	 */
	public static ArrayList<ConfirmOrderShopBean> allShopList;
	public static SparseArray<ArrayList<ConfirmOrderGoodBean>> allGoodsArray;
	public static SparseArray<ArrayList<ConfirmOrderGoodBean>> allGiftArray;

	/**
	 * Name of the app's local preferences file (server index, search history), kept apart from
	 * SPManager's "xingshui" account file.
	 */
	public static String getLocalSpName() {
		return "xingshui_local";
	}

	/**
	 * The push device token (Umeng registration id); empty while the device is not registered.
	 */
	public static String getPhoneToken(Context context) {
		return UmengRegistrar.getRegistrationId(context);
	}

	/**
	 * versionCode of the installed app, or -1 when it cannot be read (callers then skip update
	 * checks).
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * H5 goods detail page on the app's server; the token rides in the hash part, for example
	 * ".../h5/vue/index.html#/goods?goods_id=12&activity_id=0&token=...".
	 */
	public static String goodsDetailUrl(String goodsId, String activity_id, String token) {
		return String.format("%sh5/vue/index.html#/goods?goods_id=%s&activity_id=%s&token=%s",
				OKHttpUtils.getHost(), goodsId, activity_id, token);
	}

	/**
	 * Detail page of a goods list row (no activity), naming the row's SKU item as well.
	 */
	public static String goodsDetailUrl(String requestDid, String token, int item_id, int item_type) {
		return goodsDetailUrl(requestDid, "0", token) + "&item_id=" + item_id + "&item_type=" + item_type;
	}

	/**
	 * The server sends order status in the app's codes (Constants.ORDER_UNPAY to ORDER_PAYING),
	 * so the value is used as it comes.
	 */
	public static int handleStatus(int status) {
		return status;
	}

	/**
	 * Seconds left as hours and minutes: 3725 gives "1小时2分".
	 */
	public static String formatTimeSF(long seconds) {
		return String.format("%d小时%d分", seconds / 3600, seconds % 3600 / 60);
	}

	/**
	 * Seconds left as days, hours and minutes: 90061 gives "1天1小时1分".
	 */
	public static String formatTimeDSF(long seconds) {
		return String.format("%d天%d小时%d分", seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60);
	}

	public static String formatDateTime(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * Password rule: 6-16 characters, letters and digits only, with at least one of each.
	 */
	public static boolean checkPass(String pass) {
		return pass != null && pass.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
	}

	/**
	 * Mainland China mobile number: 11 digits starting with 1 and a second digit of 3 to 9.
	 */
	public static boolean isValidMobileInChina(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Opens the system page where the user turns this app's notifications on.
	 */
	public static void toNotiPage(Activity activity) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
		}
		activity.startActivity(intent);
	}

	/**
	 * File path behind a picked image: the path of a file URI, otherwise the media store's DATA
	 * column; null when the provider does not know it.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * The app's cache path, a slash and sub, so getMyDefaultCacheDir("images/") + name names a file
	 * in cache/images. That directory is created if missing.
	 */
	public static String getMyDefaultCacheDir(String sub) {
		File cacheDir = XingshuiApplication.getInstance().getCacheDir();
		new File(cacheDir, sub).mkdirs();
		return cacheDir.getPath() + "/" + sub;
	}

	public static void imageShow(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, ImageOptionUtil.getDisplayImageNoDefaultOptions());
	}

	/**
	 * Shows defaultRes while loading and when the url is empty or fails.
	 */
	public static void imageShow(Context context, String url, int defaultRes, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView,
				withDefault(ImageOptionUtil.getDisplayImageNoDefaultOptions(), defaultRes));
	}

	/**
	 * With isCache false the image is neither taken from nor kept in the caches, so a changed
	 * image behind the same url is shown.
	 */
	public static void imageShow(Context context, String url, ImageView imageView, boolean isCache) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(isCache).cacheOnDisc(isCache).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * Round avatar; defaultRes shows while loading and when the url is empty or fails.
	 */
	public static void imageShowRound(Context context, String url, int defaultRes, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, withDefault(ImageOptionUtil.getRoundImageOptions(), defaultRes));
	}

	/** The options given, showing defaultRes while loading and when the url is empty or fails. */
	private static DisplayImageOptions withDefault(DisplayImageOptions options, int defaultRes) {
		return new DisplayImageOptions.Builder().cloneFrom(options)
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
				.build();
	}

	/**
	 * For recycled list rows: the view is cleared first, so a row never shows the image of the
	 * item it showed before.
	 */
	public static void imageShowFragment(Context context, String url, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(ImageOptionUtil.getDisplayImageNoDefaultOptions())
				.resetViewBeforeLoading(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
