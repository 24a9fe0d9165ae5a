/*
 * Turns each backend call of the shop app into a parameter map and hands it, with the path
 * appended to the base URL from getServerUrl, to OkHttpClientManager's asynchronous getAsyn or
 * postAsyn; results arrive only through the callback passed in. One family keys the user by a
 * token and takes a MyResultCallback; the XS family goes through xsGet or xsPost, where xsParams
 * puts the stored user_id first and then the caller's key/value pairs. The static Server_Url is
 * the only shared state, read on every call and reassigned by changeServerUrl. No call order is
 * required, because getServerUrl re-resolves an empty base URL itself.
 */
package com.quaravik.app.okhttputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quaravik.app.base.XingshuiApplication;
import com.quaravik.app.bean.BalanceJson;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers never create an instance; each public method builds a fresh
 * HashMap, so calls share nothing but Server_Url.
 */
public class OKHttpUtils {

	private static  String Server_Url = System.getProperty("server.url", "https://api.mall-backend.example/");
	/**
	 * Key under which the server index is stored in the app's local SharedPreferences;
	 * getServerUrl and getHost read it with a default of 6.
	 */
	public static String Serverindex = "Serverindex";

	/**
	 * Returns Server_Url, first rebuilding it through changeServerUrl when it is empty, so callers
	 * never need to initialise it beforehand.
	 */
	public static String getServerUrl() {
		if (TextUtils.isEmpty(Server_Url)) {
			SharedPreferences sp = XingshuiApplication.getInstance()
					.getSharedPreferences(AppUtils.getLocalSpName(),
							Context.MODE_PRIVATE);
			// A missing entry yields 6; the index is only forwarded to changeServerUrl.
			int index = sp.getInt(Serverindex, 6);
			// Reassigns the static field, so the return below sees the rebuilt value.
			OKHttpUtils.changeServerUrl(index);
		}
		return Server_Url;
	}

	/**
	 * Follows the same steps as getServerUrl and returns the same value, the full base URL with
	 * scheme and trailing slash.
	 */
	public static String getHost() {
		if (TextUtils.isEmpty(Server_Url)) {
			SharedPreferences sp = XingshuiApplication.getInstance()
					.getSharedPreferences(AppUtils.getLocalSpName(),
							Context.MODE_PRIVATE);
			int index = sp.getInt(Serverindex, 6);
			OKHttpUtils.changeServerUrl(index);
		}
		return Server_Url;
	}

	// Every index currently maps to the same server
	public static void changeServerUrl(int num) {
		// Re-reads the server.url system property with the same fallback as the field initialiser;
		// num does not take part in the result.
		Server_Url = System.getProperty("server.url", "https://api.mall-backend.example/");
	}

	/**
	 * Only non-empty token, push and device_t are sent; push_enable always goes, as "1" for true
	 * and "0" for false.
	 */
	public static void getStartAd(String token, String push, String device_t, boolean push_enable,
								  final MyResultCallback CallBack) {
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(token)) {
			params.put("token", token);
		}
		if (!TextUtils.isEmpty(push)) {
			params.put("push", push);
		}
		if (!TextUtils.isEmpty(device_t)) {
			params.put("device_t", device_t);
		}
		params.put("push_enable", push_enable?"1":"0");
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "helper/app-start-ad", params, CallBack);
	}

	public static void updateVersion(String token,
									 final MyResultCallback CallBack) {

		// The map stays null when the token is empty, so getAsyn then receives null instead of an
		// empty map.
		Map<String, String> params = null;
		if (!TextUtils.isEmpty(token)) {
			params = new HashMap<String, String>();
			params.put("token", token);
		}

		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "helper/version", params, CallBack);
	}

	/**
	 * The token is put unchecked, so a null or empty token is passed on as is.
	 */
	public static void getMainPageAds(String token,
									  final MyResultCallback CallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "helper/main_page_ad", params, CallBack);
	}

	/**
	 * Text fields and files travel in separate maps: the file map holds the local path under
	 * "file", which the four-argument postAsyn sends with the token.
	 */
	public static void uploadFile(String token, String filePath,
								  final MyResultCallback CallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		Map<String, String> filePrams = new HashMap<String, String>();
		filePrams.put("file", filePath);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "helper/put-img", params, filePrams, CallBack);
	}

	/**
	 * Sends the scanned QR text unchanged under qr_string; the map is sized for that one entry.
	 */
	public static void scanCode(String screen,
			final MyResultCallback CallBack) {
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("qr_string", screen);
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "helper/qr-code", params, CallBack);
	}

	/**
	 * Token-family code request with a numeric type; the XS overload further down sends the phone
	 * alone to the same path.
	 */
	public static void sendCode(int type,String phonenumber,
			final MyResultCallback CallBack) {
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("phone", phonenumber);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "helper/send-code", params, CallBack);
	}

	/**
	 * user/login serves three login kinds told apart by the type field: "1" password here, "2"
	 * verification code in vcodelogin, "3" WeChat in wxLogin.
	 */
	public static void login(String phonenumber, String password,
			String devicetoken, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>(4);
		params.put("type", "1");
		params.put("device_token", devicetoken);
		params.put("account", phonenumber);
		params.put("password", password);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl() + "user/login",
				params, callback);

	}

	/**
	 * Same as login but with type "2" and the code under vcode instead of password.
	 */
	public static void vcodelogin(String phonenumber, String vcode,
			String devicetoken, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>(4);
		params.put("type", "2");
		params.put("device_token", devicetoken);
		params.put("account", phonenumber);
		params.put("vcode", vcode);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl() + "user/login",
				params, callback);

	}

	/**
	 * Type "3"; the openid argument is sent under the key code, not openid.
	 */
	public static void wxLogin(String openid, String devicetoken,
			final MyResultCallback callback) {

		Map<String, String> params = new HashMap<String, String>(3);
		params.put("type", "3");
		params.put("device_token", devicetoken);
		params.put("code", openid);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl() + "user/login",
				params, callback);

	}

	/**
	 * The token path asks user/info with token and type; the fallback goes through xsGet, which
	 * adds the stored user_id.
	 */
	public static void userinfo(String token, int ran,
			final MyResultCallback callback) {
		// When the token is empty, a user signed in on the XS screens is asked for by user_id;
		// otherwise nothing is sent and the callback is never invoked.
		if (!TextUtils.isEmpty(token)) {

			Map<String, String> params = new HashMap<String, String>(2);
			params.put("token", token);
			params.put("type", String.valueOf(ran));
			OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
					+ "user/info", params, callback);
		} else if (SPManager.getInstance().isLogin()) {
			xsGet("user/info", callback, "type", String.valueOf(ran));
		}

	}

	/**
	 * Like userinfo but passes true as a fourth argument to getAsyn and has no user_id fallback,
	 * so an empty token sends nothing and the callback is not invoked.
	 */
	public static void userinfocheck(String token, int ran,
			final MyResultCallback callback) {
		if (!TextUtils.isEmpty(token)) {

			Map<String, String> params = new HashMap<String, String>(2);
			params.put("token", token);
			params.put("type", String.valueOf(ran));
			OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
					+ "user/info", params, callback, true);
		}

	}

	/**
	 * Binds a WeChat openid to a phone account, confirmed by the verification code.
	 */
	public static void wxBind(String phone, String openid, String vcode,
			final MyResultCallback callback) {

		Map<String, String> params = new HashMap<String, String>(3);
		params.put("account", phone);
		params.put("openid", openid);
		params.put("vcode", vcode);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/weixin-bind", params, callback);

	}

	/**
	 * The single pwd is sent as both password and confirm_password, so the two always match;
	 * disCode goes as distributor and invCode as member.
	 */
	public static void register(String account, String vcode, String pwd,
			String disCode, String invCode,
			final MyResultCallback callback) {

		Map<String, String> params = new HashMap<String, String>(6);
		params.put("phone", account);
		params.put("vcode", vcode);
		params.put("password", pwd);
		params.put("confirm_password", pwd);
		params.put("distributor", disCode);
		params.put("member", invCode);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/register", params, callback);

	}

	/**
	 * Second registration step for the uid returned earlier; the keys shop_name, province, city,
	 * area, contact and contact_phone differ from the XS register overload, which posts to the
	 * same path.
	 */
	public static void registerComplete(String uid, String cname, String provinceId,
			String cityId, String areaId, String address, String uname,
			String telephone, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>(8);
		params.put("uid", uid);
		params.put("shop_name", cname);
		params.put("province", provinceId);
		params.put("city", cityId);
		params.put("area", areaId);
		params.put("address", address);
		params.put("contact", uname);
		params.put("contact_phone", telephone);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/complete-terminal", params, callback);
	}

	/**
	 * Resets the password through the phone's verification code; no token is sent.
	 */
	public static void updatePassword(String account, String verify,
			String newPwd, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", account);
		params.put("vcode", verify);
		params.put("password", newPwd);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/update-password", params, callback);
	}

	/**
	 * Fetches the category tree for the token holder.
	 */
	public static void getTypeLists(String token,
			final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "goods/taxonomy", params, callback);
	}

	/**
	 * page_id is sent under search, not as a page id, and only when non-empty; page size comes
	 * from Constants.PAGESIZE while page_number is taken as given.
	 */
	public static void getGoodLists(String token, String page_id,
			String page_number, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (!TextUtils.isEmpty(page_id)) {
			params.put("search", page_id);
		}

		params.put("page_number", page_number);
		params.put("page_size", String.valueOf(Constants.PAGESIZE));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "goods/list", params, callback);
	}

	/**
	 * Identical parameters to getGoodLists; only the path goods/list-new differs.
	 */
	public static void getGoodListsNew(String token, String page_id,
									String page_number, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (!TextUtils.isEmpty(page_id)) {
			params.put("search", page_id);
		}

		params.put("page_number", page_number);
		params.put("page_size", String.valueOf(Constants.PAGESIZE));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "goods/list-new", params, callback);
	}

	/**
	 * Always asks the first page ("0"); the caller sets how many results that page holds through
	 * PageSize.
	 */
	public static void searchGoodLists(String token, String searchString,
			String PageSize, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (!TextUtils.isEmpty(searchString)) {
			params.put("search", searchString);
		}
		params.put("page_number", "0");
		params.put("page_size", PageSize);
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "goods/search", params, callback);
	}

	/**
	 * goodNum below 1 is raised to 1, so 0 or -3 sends item_number "1" and 5 sends "5"; type is
	 * passed through as a string.
	 */
	public static void addGoods(String type, String token, String goodId,
			int goodNum, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("item_type", type);
		params.put("item_id", goodId);
		if (1 > goodNum) {
			params.put("item_number", "1");
		} else {
			params.put("item_number", String.valueOf(goodNum));
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "cart-item/add", params, callback);
	}

	/**
	 * Same clamping as addGoods; here type is an int converted with String.valueOf before sending.
	 */
	public static void updateGoods(int type, String token, String goodId,
			int goodNum, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("item_type", String.valueOf(type));
		params.put("item_id", goodId);
		if (1 > goodNum) {
			params.put("item_number", "1");
		} else {
			params.put("item_number", String.valueOf(goodNum));
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "cart-item/update", params, callback);
	}

	/**
	 * goodId goes under ids, so a caller can pass several ids in one string; the format is left to
	 * the caller.
	 */
	public static void deleteGoods(String token, String goodId,
			final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("ids", goodId);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "cart-item/delete", params, callback);
	}

	/**
	 * With an empty token nothing is sent and the callback is not invoked; acmpid is sent as items
	 * and coupon only when non-empty.
	 */
	public static void getShoppingList(String token, String acmpid,
			String coupon, final MyResultCallback callback) {
		if (!TextUtils.isEmpty(token)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			if (!TextUtils.isEmpty(acmpid)) {
				params.put("items", acmpid);
			}
			if (!TextUtils.isEmpty(coupon)) {
				params.put("coupon", coupon);
			}
			OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
					+ "cart-item/list", params, callback);
		}
	}

	/**
	 * acmpid is sent as activity and cpinfo as coupon, each only when non-empty; the token is not
	 * checked here.
	 */
	public static void preAddOrder(String token, String acmpid,
			String cpinfo, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (!TextUtils.isEmpty(acmpid)) {
			params.put("activity", acmpid);
		}
		if (!TextUtils.isEmpty(cpinfo)) {
			params.put("coupon", cpinfo);
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "cart-item/settlement", params, callback);
	}

	/**
	 * page_number is the caller's int and page_size comes from Constants.PAGESIZE.
	 */
	public static void getCoupon(String token, int type, int page_number,
			final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", String.valueOf(type));
		params.put("page_size", String.valueOf(Constants.PAGESIZE));
		params.put("page_number", String.valueOf(page_number));

		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "user/coupon-list", params, callback);
	}

	/*************************** 收货地址 *********************************/

	public static void getAddressList(String token,
			final MyResultCallback callback) {
		// Map sized for the single token entry.
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("token", token);
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "user/receving-address-list", params, callback);

	}

	/**
	 * Create and edit share one path: id is left out when empty, and isdefault becomes default "1"
	 * or "0".
	 */
	public static void addAddress(String token, String id, String name, String phone,
			String provinceId, String cityId, String areaId, String address,
			boolean isdefault, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (!TextUtils.isEmpty(id)) {
			params.put("id", id);
		}
		params.put("name", name);
		params.put("phone", phone);
		params.put("province", provinceId);
		params.put("city", cityId);
		params.put("area", areaId);
		params.put("address", address);
		if (isdefault) {
			params.put("default", "1");
		} else {
			params.put("default", "0");
		}

		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/receving-address-update", params, callback);
	}

	/**
	 * Deletes the address whose id is sent as address_id.
	 */
	public static void deleteAddress(String token, String aId,
			final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("address_id", aId);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/receving-address-delete", params, callback);

	}

	/**
	 * Same request as addAddress with default fixed to "1", so the saved address becomes the
	 * default one.
	 */
	public static void defaultAddress(String token, String id, String name,
			String phone, String provinceId, String cityId, String areaId,
			String address, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (!TextUtils.isEmpty(id)) {
			params.put("id", id);
		}
		params.put("name", name);
		params.put("phone", phone);
		params.put("province", provinceId);
		params.put("city", cityId);
		params.put("area", areaId);
		params.put("address", address);
		params.put("default", "1");

		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/receving-address-update", params, callback);
	}

	/**
	 * Moves the account to a new phone, confirmed by the vcode sent to that phone.
	 */
	public static void changeUserPhone(String token, String phone, String vcode,
			final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("phone", phone);
		params.put("vcode", vcode);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/user_phone_edit", params, callback);
	}

	/**
	 * Each of name and img_url is left out when empty, so a call may change just one of them; with
	 * both empty only the token is posted.
	 */
	public static void updateUserInfo(String token, String name, String img_url,
									  final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("token", token);
		if (!TextUtils.isEmpty(name)) {
			params.put("name", name);
		}
		if (!TextUtils.isEmpty(img_url)) {
			params.put("img_url", img_url);
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/update-user", params, callback);

	}

	/**
	 * Shares the user/update-user path with updateUserInfo but sends sales_entity_name and
	 * address, each only when non-empty.
	 */
	public static void updateEntityInfo(String token, String name, String address,
										final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("token", token);
		if (!TextUtils.isEmpty(name)) {
			params.put("sales_entity_name", name);
		}
		if (!TextUtils.isEmpty(address)) {
			params.put("address", address);
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/update-user", params, callback);

	}

	/**
	 * pay_method, postscript, device_token and address are always put, even when null; activity
	 * and coupon only when non-empty.
	 */
	public static void addOrder(String token, String deviceToken,
								String activity, String paymethod, String memo, String address,
								String coupon, final MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("pay_method", paymethod);
		params.put("postscript", memo);
		params.put("device_token", deviceToken);
		params.put("address", address);
		if (!TextUtils.isEmpty(activity)) {
			params.put("activity", activity);
		}
		if (!TextUtils.isEmpty(coupon)) {
			params.put("coupon", coupon);
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/add", params, callback);
	}


	/***************************二次支付 *****************************/
	public static void payInfo(String token, String orderId, int orderType,
			final MyResultCallback callback) {
		// Requests the payment details of an existing order; type is the caller's order type as a
		// decimal string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "order/pay-info", params, callback);
	}

	/**
	 * balancePay, monthPay, quotaPay and creditPay send the same three fields as GET and differ
	 * only in path.
	 */
	public static void balancePay(String token, String orderId, int orderType,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "order/balance-pay", params, callback);
	}

	public static void monthPay(String token, String orderId, int orderType,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "order/monthly-pay", params, callback);
	}

	public static void quotaPay(String token, String orderId, int orderType,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "order/quota-pay", params, callback);
	}

	public static void creditPay(String token, String orderId, int orderType,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "order/credit-pay", params, callback);
	}

	/**
	 * The WeChat, Alipay and tai payments post the same three fields instead of using GET.
	 */
	public static void buyWeixin(String token, String orderId, int orderType,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/wechat-pay", params, callback);

	}

	public static void buyAlipay(String token, String orderId, int orderType,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/alipay", params, callback);

	}

	public static void taiPay(String token, String orderId, int orderType,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/tai-pay", params, callback);

	}

	/****************************
	 * 退换货
	 *****************************/
	public static void getOrderList(int pageNum, String token, String status,
			final MyResultCallback callback) {
		// This endpoint reads the page as page_num, unlike the page_number key used by the goods
		// and coupon lists; size comes from Constants.PAGESIZE.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("status", status);
		params.put("page_num", String.valueOf(pageNum));
		params.put("page_size", String.valueOf(Constants.PAGESIZE));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "order/order-list", params, callback);
	}

	/**
	 * The order actions below all send token, order_id and type; orderCance adds reason.
	 */
	public static void getOrderDetails(String token, String oid, int type,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "order/order-detail", params, callback);
	}

	public static void orderExtensionReceive(String token, String oid,
			int type, MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/order-extend", params, callback);
	}

	public static void orderReBuy(String token, String oid, int type,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/rebuy", params, callback);
	}

	public static void orderClose(String token, String oid, int type,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/close", params, callback);
	}

	public static void orderCance(String token, String oid, int type,
			String reason, MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("reason", reason);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/cancel-order", params, callback);
	}

	public static void orderDelete(String token, String oid, int type,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/delete-order", params, callback);
	}

	public static void orderConfirm(String token, String oid, int type,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/confirm-receive", params, callback);
	}

	public static void orderRemindSend(String token, String oid, int type,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", oid);
		params.put("type", String.valueOf(type));
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/remind", params, callback);
	}

	/**
	 * Asks the refundable price for the items of an order before ticketAdd submits the claim.
	 */
	public static void ticketPrice(String token, String oid, String gioods,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("items", gioods);
		params.put("order_id", oid);
		OkHttpClientManager.getAsyn(OKHttpUtils.getServerUrl()
				+ "ticket/ticket-price", params, callback);
	}

	/**
	 * images and description are optional and left out when empty; items, reason and type always
	 * go.
	 */
	public static void ticketAdd(String token, String oid, int type,
			String gioods, String reason, String imgs, String des,
			MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("items", gioods);
		params.put("order_id", oid);
		params.put("reason", reason);
		params.put("type", String.valueOf(type));
		if (!TextUtils.isEmpty(imgs)) {
			params.put("images", imgs);
		}
		if (!TextUtils.isEmpty(des)) {
			params.put("description", des);
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "ticket/refund-order", params, callback);
	}

	/****************************
	 * 银行卡快捷支付
	 *****************************/
	public static void bankCardList(String token,
			MyResultCallback callback) {
		// Lists the saved bank cards of the token holder; uses POST although it only reads.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "umfintech/card-list", params, callback);
	}

	/**
	 * Either cardNo for a new card or cardId for a saved one may be sent; both are optional here,
	 * and pre_order_id always goes.
	 */
	public static void bankCardPay(String token, String order, String cardNo,
			String cardId, MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("pre_order_id", order);
		if (!TextUtils.isEmpty(cardNo)) {
			params.put("card_no", cardNo);
		}
		if (!TextUtils.isEmpty(cardId)) {
			params.put("card_id", cardId);
		}
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "umfintech/quick-order", params, callback);
	}

	public static void bankCardConfirm(Map<String, String> params,
			MyResultCallback callback) {
		// The caller builds the whole map, token included; nothing is added here.
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "umfintech/verify-code", params, callback);
	}

	public static void bankCardCodePay(Map<String, String> params,
			MyResultCallback callback) {
		// Like bankCardConfirm, the map is posted as given, to the confirm step.
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "umfintech/confirm", params, callback);
	}


	/*********************************** 其他 ****************************************/
	public static void setPushSet(String token, String push,
			MyResultCallback callback) {
		// push carries the whole settings list as one string under set_list.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("set_list", push);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "user/push-set", params, callback);
	}


	/**
	 * Unlike the other pay calls, orderType is already a string and is sent unconverted.
	 */
	public static void buyCloudPay(String token, String orderId, String orderType,
								   MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("type", orderType);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/up-pay", params, callback);
	}


	/**
	 * Queries the state of the payment that buyCloudPay started for the same order.
	 */
	public static void checkCloudPay(String token, String orderId,
								   MyResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		OkHttpClientManager.postAsyn(OKHttpUtils.getServerUrl()
				+ "order/query-up-pay", params, callback);
	}

	/*********************************** XS (older screens) ****************************************/
	// The XS_* screens read the whole answer ({success, error, data}) through an
	// OkHttpClientManager.ResultCallback. They send no token: the user is the user_id, taken from
	// SPManager.getUserID() unless the caller passes it.

	private static Map<String, String> xsParams(String... keysAndValues) {
		// user_id is put first so a pair with the key user_id replaces it: personInfo("42", cb)
		// sends 42, not the stored id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SPManager.getInstance().getUserID());
		// Walks the varargs two at a time as key then value; an odd count throws
		// ArrayIndexOutOfBoundsException when reading the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	private static void xsGet(String path, OkHttpClientManager.ResultCallback callback, String... keysAndValues) {
		// With no pairs, as in getTypeLists, only user_id is sent.
		OkHttpClientManager.getAsyn(getServerUrl() + path, xsParams(keysAndValues), callback);
	}

	private static void xsPost(String path, OkHttpClientManager.ResultCallback callback, String... keysAndValues) {
		// Same map as xsGet, sent as a POST body.
		OkHttpClientManager.postAsyn(getServerUrl() + path, xsParams(keysAndValues), callback);
	}

	/**
	 * The XS code request sends the phone and user_id, with no type field.
	 */
	public static void sendCode(String phone, OkHttpClientManager.ResultCallback callback) {
		xsPost("helper/send-code", callback, "phone", phone);
	}

	public static void sendForgetCode(String phone, OkHttpClientManager.ResultCallback callback) {
		// sendForgetCode and sendChangeNumCode reuse sendCode, so all three produce the same
		// request.
		sendCode(phone, callback);
	}

	public static void sendChangeNumCode(String phone, OkHttpClientManager.ResultCallback callback) {
		sendCode(phone, callback);
	}

	/** data of the answer is the new user_id. */
	public static void RegisterThree(String account, String vcode, String password, String repassword,
			String qrcode, OkHttpClientManager.ResultCallback callback) {
		// Goes through xsPost like the other XS calls, so the stored user_id is sent alongside the
		// new account.
		xsPost("user/register", callback, "account", account, "vcode", vcode, "password", password,
				"repassword", repassword, "qrcode", qrcode);
	}

	public static void register(String uid, String cname, String provinceId, String cityId, String areaId,
			String address, String uname, String telphone, String email,
			OkHttpClientManager.ResultCallback callback) {
		// The XS keys cname, province_id, city_id, area_id, uname, telphone and email differ from
		// those of the token-family registerComplete on this path.
		xsPost("user/complete-terminal", callback, "uid", uid, "cname", cname, "province_id", provinceId,
				"city_id", cityId, "area_id", areaId, "address", address, "uname", uname,
				"telphone", telphone, "email", email);
	}

	public static void forgetCommit(String phone, String vcode, String pwd, String confirm_pwd,
			OkHttpClientManager.ResultCallback callback) {
		// XS reset; the two passwords go separately, so a mismatch is left to the server.
		xsPost("user/update-password", callback, "phone", phone, "vcode", vcode, "pwd", pwd,
				"confirm_pwd", confirm_pwd);
	}

	public static void personInfo(String user_id, OkHttpClientManager.ResultCallback callback) {
		// The explicit user_id replaces the stored one in xsParams.
		xsGet("user/info", callback, "user_id", user_id);
	}

	public static void changeContactName(String user_id, String name, OkHttpClientManager.ResultCallback callback) {
		// Only name is changed; the path is shared with updateUserInfo.
		xsPost("user/update-user", callback, "user_id", user_id, "name", name);
	}

	public static void sendChangePhoneNum(String user_id, String phone, String vcode,
			OkHttpClientManager.ResultCallback callback) {
		xsPost("user/user_phone_edit", callback, "user_id", user_id, "phone", phone, "vcode", vcode);
	}

	public static void sendChangePwd(String user_id, String oldpwd, String newpwd, String rnewpwd,
			OkHttpClientManager.ResultCallback callback) {
		// Changes the password knowing the old one; oldpwd, newpwd and rnewpwd are sent as given.
		xsPost("user/change-password", callback, "user_id", user_id, "oldpwd", oldpwd, "newpwd", newpwd,
				"rnewpwd", rnewpwd);
	}

	/** data of the answer is the URL of the uploaded avatar, which becomes the user's avatar. */
	public static void uploadImg(String user_id, File file, OkHttpClientManager.ResultCallback callback) {
		// The file is sent by its path string; a null file throws NullPointerException before any
		// request starts.
		Map<String, String> filePrams = new HashMap<String, String>();
		filePrams.put("file", file.getPath());
		// The caller's user_id overrides the stored one; text and file maps go to the
		// four-argument postAsyn.
		OkHttpClientManager.postAsyn(getServerUrl() + "helper/put-img", xsParams("user_id", user_id),
				filePrams, callback);
	}

	/** type "1".."4": position of the ads. */
	public static void getAdList(String type, OkHttpClientManager.ResultCallback callback) {
		// type is passed through as a string, not checked against the four positions.
		xsGet("helper/ad-list", callback, "type", type);
	}

	public static void getAdGoodLists(String ad_id, String pageNum, String pageSize,
			OkHttpClientManager.ResultCallback callback) {
		// Paging keys here are camel-cased pageNum and pageSize.
		xsGet("helper/ad-goods", callback, "ad_id", ad_id, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static void getTypeLists(OkHttpClientManager.ResultCallback callback) {
		// No pairs, so the request carries user_id alone.
		xsGet("goods/taxonomy", callback);
	}

	/** activity_id "0" none, "1" gift, "2" flash sale, "3" brand; page counts from 1. */
	public static void getGoodLists(String activity_id, String brand_id, String goods_type_id, String page,
			OkHttpClientManager.ResultCallback callback) {
		// The four filters are sent even when null or empty; the map keeps null values.
		xsGet("goods/list", callback, "activity_id", activity_id, "brand_id", brand_id,
				"goods_type_id", goods_type_id, "page", page);
	}

	public static void getSearchGoodLists(String keyword, OkHttpClientManager.ResultCallback callback) {
		xsGet("goods/search", callback, "keyword", keyword);
	}

	/** activity_id "0" when the goods is in no offer. */
	public static void getGoodInfo(String goods_id, String activity_id, OkHttpClientManager.ResultCallback callback) {
		xsGet("goods/detail", callback, "goods_id", goods_id, "activity_id", activity_id);
	}

	/** kind "0" online, "1" offline, "12306" vouchers, "2" unusable. */
	public static void getCouponsList(String user_id, String kind, OkHttpClientManager.ResultCallback callback) {
		xsGet("user/coupon-list", callback, "user_id", user_id, "kind", kind);
	}

	/** Coupons usable for goods_arr (goods ids joined by ",") worth goods_amount (yuan). */
	public static void getCouponsListByOrderId(String goods_arr, String goods_amount,
			OkHttpClientManager.ResultCallback callback) {
		// Sends no order id despite the name: eligibility is asked from the goods list and amount.
		xsGet("order/usable-coupons", callback, "goods_arr", goods_arr, "goods_amount", goods_amount);
	}

	public static void addCoupons(String user_id, String couponCode, OkHttpClientManager.ResultCallback callback) {
		// Redeems a coupon code for the given user.
		xsPost("user/coupon-add", callback, "user_id", user_id, "couponCode", couponCode);
	}

	public static void getAddressList(String user_id, OkHttpClientManager.ResultCallback callback) {
		xsGet("user/receving-address-list", callback, "user_id", user_id);
	}

	/** id is null for a new address. */
	public static void addAddress(String id, String user_id, String name, String phone, String provinceId,
			String cityId, String areaId, String address, OkHttpClientManager.ResultCallback callback) {
		// id is put even when null, unlike the token-family addAddress, which leaves it out.
		xsPost("user/receving-address-update", callback, "id", id, "user_id", user_id, "name", name,
				"phone", phone, "province_id", provinceId, "city_id", cityId, "area_id", areaId,
				"address", address);
	}

	public static void deleteAddress(String address_id, OkHttpClientManager.ResultCallback callback) {
		xsPost("user/receving-address-delete", callback, "address_id", address_id);
	}

	/** Makes the address the default one; callback may be null. */
	public static void choiceAddress(String user_id, String address_id, OkHttpClientManager.ResultCallback callback) {
		// A separate path from the update call; the token family sets the default through default
		// "1" instead.
		xsPost("user/receving-address-default", callback, "user_id", user_id, "address_id", address_id);
	}

	/**
	 * couponId and voucher_id: ids joined by ","; pay_id "1" WeChat, "2" Alipay, "3" POS. The
	 * goods lines go as a JSON array under goods.
	 */
	public static void balance(String user_id, String postscript, String address_id, String couponId,
			String voucher_id, String pay_id, ArrayList<BalanceJson> balanceLists,
			OkHttpClientManager.ResultCallback callback) {
		// Gson serializes the whole list into one JSON string, so the order lines travel as a
		// single form field.
		xsPost("order/add", callback, "user_id", user_id, "postscript", postscript, "address_id", address_id,
				"couponId", couponId, "voucher_id", voucher_id, "pay_id", pay_id,
				"goods", new Gson().toJson(balanceLists));
	}

	/**
	 * WXPay's request for XS users: the prepay parameters of an order, by user_id. An order that
	 * is already paid fails with the error "该订单已支付!".
	 */
	public static void buyWeixin(String order_id, int orderType, OkHttpClientManager.ResultCallback callback) {
		// The type int is converted to a decimal string before it is paired.
		xsPost("order/wechat-pay", callback, "order_id", order_id, "type", String.valueOf(orderType));
	}

	public static void buyAlipay(String order_id, OkHttpClientManager.ResultCallback callback) {
		// No type is sent, unlike the XS buyWeixin.
		xsPost("order/alipay", callback, "order_id", order_id);
	}

	/** status "0" all, else the order state of the page. */
	public static void getGoodsList(String user_id, String status, OkHttpClientManager.ResultCallback callback) {
		// Order list by user and status, with no paging.
		xsGet("order/order-list", callback, "user_id", user_id, "status", status);
	}

	public static void getOrderDetails(String order_id, OkHttpClientManager.ResultCallback callback) {
		xsGet("order/order-detail", callback, "order_id", order_id);
	}

	public static void goodsClose(String order_id, OkHttpClientManager.ResultCallback callback) {
		// The XS order actions below send only order_id plus the stored user_id; goodsCloseDeal
		// also takes an explicit user_id.
		xsPost("order/close", callback, "order_id", order_id);
	}

	public static void goodsCance(String order_id, OkHttpClientManager.ResultCallback callback) {
		xsPost("order/cancel-order", callback, "order_id", order_id);
	}

	public static void goodsCloseDeal(String user_id, String order_id, OkHttpClientManager.ResultCallback callback) {
		xsPost("order/delete-order", callback, "user_id", user_id, "order_id", order_id);
	}

	public static void goodsReceiving(String order_id, OkHttpClientManager.ResultCallback callback) {
		xsPost("order/confirm-receive", callback, "order_id", order_id);
	}

	public static void goodsRemindSend(String order_id, OkHttpClientManager.ResultCallback callback) {
		xsPost("order/remind", callback, "order_id", order_id);
	}

	/** type "0" all, "1" order, "2" bill, "3" official; lastid "0" for the first page, else the last id shown. */
	public static void getMessageList(String user_id, String user_type, String type, String lastid,
			OkHttpClientManager.ResultCallback callback) {
		// Both user_type and type are sent as given; paging moves by lastid rather than a page
		// number.
		xsGet("user/message-list", callback, "user_id", user_id, "user_type", user_type, "type", type,
				"lastid", lastid);
	}

	/** messages: JSON array of the MessageBean to mark read. */
	public static void readMessage(String user_id, String messages, OkHttpClientManager.ResultCallback callback) {
		// readMessage and deleteMessage take the same JSON array string under messages and differ
		// only in path.
		xsPost("user/message-read", callback, "user_id", user_id, "messages", messages);
	}

	public static void deleteMessage(String user_id, String messages, OkHttpClientManager.ResultCallback callback) {
		xsPost("user/message-delete", callback, "user_id", user_id, "messages", messages);
	}

	public static void getmyAccountOrderList(String user_id, String year, OkHttpClientManager.ResultCallback callback) {
		// year is passed through as a string.
		xsGet("user/bill-list", callback, "user_id", user_id, "year", year);
	}

	public static void getAccountOrderDetails(String bill_id, OkHttpClientManager.ResultCallback callback) {
		// The detail is asked by bill_id, with the stored user_id added.
		xsGet("user/bill-detail", callback, "bill_id", bill_id);
	}

}
