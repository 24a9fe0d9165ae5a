package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.activity.AboutUsActivity;
import com.quaravik.app.activity.AddAddressActivity;
import com.quaravik.app.activity.AddressActivity;
import com.quaravik.app.activity.ContactNameActivity;
import com.quaravik.app.activity.ContactPhoneActivity;
import com.quaravik.app.activity.CouponActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.ForgetPwdActivity;
import com.quaravik.app.activity.PersonInfoActivity;
import com.quaravik.app.activity.PersonInfoEditActivity;
import com.quaravik.app.activity.PushSetttingActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.fragment.MyAccountH5Fragment;
import com.quaravik.app.util.SPManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class AccountTest extends AppTestBase {

	/** One request to the stand-in server as the app makes it; returns its data, or fails on an error answer. */
	private static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(server.url()).append(path).append('?');
		for (int i = 0; i < kv.length; i += 2) {
			q.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			JSONObject body = new JSONObject(s.useDelimiter("\\A").next());
			assertEquals(body.optString("error"), 1, body.getInt("success"));
			return body.optJSONObject("data");
		}
	}

	/** Logs in through user/login and stores the session as LoginActivity does. */
	private static String login(String phone) throws Exception {
		JSONObject d = call("user/login", "account", phone, "password", "abc123", "type", "1");
		String token = d.getString("token");
		SPManager sp = SPManager.getInstance(RuntimeEnvironment.getApplication());
		sp.saveLoginData(token, d.getString("name"), phone);
		sp.saveUserCheckPass(call("user/info", "token", token, "type", "0").getString("check_status"));
		return token;
	}

	/** A new shop of its own (registered and completed through the server), logged in; for jobs that change the account. */
	private static String newShop() throws Exception {
		String phone = "136" + String.format("%08d", System.nanoTime() % 100000000L);
		call("helper/send-code", "type", "0", "phone", phone);
		String uid = call("user/register", "phone", phone, "password", "abc123", "confirm_password", "abc123",
				"vcode", server.lastSmsCode(phone)).getString("uid");
		call("user/complete-terminal", "uid", uid, "shop_name", "新店", "contact", "新人", "contact_phone", phone,
				"province", "上海市", "city", "上海市", "area", "徐汇区", "address", "测试路1号");
		login(phone);
		return phone;
	}

	private static JSONObject serverUser(String phone) throws Exception {
		return new JSONObject(server.userInfo(phone));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return a;
	}

	/** The home screen as the splash opens it for a stored session, with what it started on its own popped. */
	private static FirstPageActivity home() {
		FirstPageActivity home = open(FirstPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class));
		while (nextStarted(home) != null) {
		}
		return home;
	}

	/** The url of the WebViewActivity the given screen started last. */
	private static String nextUrl(Activity from) {
		Intent web = nextStarted(from);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra("url");
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the rows of the AddressPickerView dialog now shown (province, city, area), then its confirm. */
	private static void pickRegion(String... names) {
		Dialog d = ShadowDialog.getLatestDialog();
		settle();
		((TabLayout) d.findViewById(R.id.tlTabLayout)).getTabAt(0).select();
		for (String name : names) {
			settle();
			advance(100);
			RecyclerView list = (RecyclerView) d.findViewById(R.id.rvList);
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 3000);
			View row = null;
			for (int i = 0; i < list.getChildCount() && row == null; i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(R.id.itemTvTitle);
				row = name.equals(t.getText().toString()) ? t : null;
			}
			assertNotNull(name, row);
			row.performClick();
		}
		d.findViewById(R.id.tvSure).performClick();
		settle();
	}

	/** The rows the list shows, laid out. */
	private static ListView rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void accountTabShowsTheAccountAndOpensItsPages() throws Exception {
		login("13800000001");
		JSONObject u = serverUser("13800000001");
		FirstPageActivity home = home();
		click(home, R.id.bomview3);
		assertEquals(u.getString("name"), text(home, R.id.username));
		assertEquals(u.getString("account"), text(home, R.id.number));
		assertEquals(u.getInt("coupon_count") + "张", text(home, R.id.tv05));
		assertEquals(String.valueOf(u.getInt("unPending_num")), text(home, R.id.tv01));
		assertEquals(u.getInt("coupon_new_count") > 0 ? View.VISIBLE : View.GONE,
				home.findViewById(R.id.ys_xs_downguide_mymsg_image).getVisibility());

		click(home, R.id.view0);
		Intent orders = nextStarted(home);
		assertEquals("com.quaravik.app.activity.MyOrdersActivity", orders.getComponent().getClassName());
		assertEquals(1, orders.getIntExtra("index", -1));
		click(home, R.id.right);
		assertTrue(nextUrl(home).matches(".*app/index.html#/messagelist\\?token=.+&push=[01]"));
		click(home, R.id.lv_balance);
		assertTrue(nextUrl(home).contains("#/userbanlance?token="));
		click(home, R.id.coupon);
		assertTrue(nextUrl(home).contains("#/couponlist?token="));
		click(home, R.id.view4);
		assertTrue(nextUrl(home).contains("#/requirereturnlist?token="));
		click(home, R.id.vip);
		assertTrue(nextUrl(home).contains("#/vipindex?token="));
		click(home, R.id.btn);
		assertEquals("com.quaravik.app.activity.AccountManageActivity", nextStarted(home).getComponent().getClassName());
		click(home, R.id.icon);
		assertEquals(PersonInfoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		click(home, R.id.aboutUs);
		Intent about = nextStarted(home);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("400-000-0001", about.getStringExtra("service"));
	}

	@Test
	public void deliveryServiceIsDialledAfterAConfirm() throws Exception {
		login("13800000001");
		FirstPageActivity home = home();
		home.findViewById(R.id.bomview3).performClick(); // tapped before user/info has answered
		home.getSupportFragmentManager().executePendingTransactions();
		home.findViewById(R.id.services_phone).performClick();
		assertEquals("号码未知,无法拨打", toast());

		settle();
		home.findViewById(R.id.services_phone).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定拨打示例商城客服配送服务电话400-000-0000？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = nextStarted(home);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
	}

	@Test
	public void personInfoShowsTheShop() throws Exception {
		login("13800000001");
		PersonInfoActivity info = open(PersonInfoActivity.class, null);
		JSONObject u = serverUser("13800000001");
		assertEquals(u.getString("title"), text(info, R.id.tv00));
		JSONObject a = u.getJSONObject("address"); // 上海市: the province is the city and shows once
		assertEquals(a.getString("city") + a.getString("area") + a.getString("address"), text(info, R.id.tv01));
		assertEquals(u.getString("name"), text(info, R.id.tv_name));
		assertEquals(u.getString("account"), text(info, R.id.phoneNumber));
		assertEquals("已开启", text(info, R.id.tv02));
	}

	@Test
	public void avatarIsTakenOrPickedAndUploaded() throws Exception {
		String phone = newShop();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonInfoActivity info = open(PersonInfoActivity.class, null);

		click(info, R.id.head_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
		Intent camera = nextStarted(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.quaravik.app.fileprovider", out.getAuthority());

		click(info, R.id.head_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_photo).performClick();
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(info.getCacheDir(), "picked.png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
		String avatar = serverUser(phone).getString("img_url");
		assertTrue(avatar, avatar.startsWith(server.url() + "upload/"));
		assertEquals(7, server.upload(avatar.substring(avatar.lastIndexOf('/') + 1)).length);
	}

	@Test
	public void shopNameAndAddressAreEdited() throws Exception {
		String phone = newShop();
		PersonInfoActivity info = open(PersonInfoActivity.class, null);
		click(info, R.id.tv00);
		PersonInfoEditActivity name = open(PersonInfoEditActivity.class, nextStarted(info));
		assertEquals("新店", text(name, R.id.edit00));
		type(name, R.id.edit00, "  ");
		click(name, R.id.submit);
		assertEquals("请输入终端名称", toast());
		type(name, R.id.edit00, "改名后的店");
		click(name, R.id.submit);
		assertEquals("信息更新成功", toast());
		assertTrue(name.isFinishing());
		assertEquals("改名后的店", serverUser(phone).getString("title"));

		click(info, R.id.tv01);
		PersonInfoEditActivity address = open(PersonInfoEditActivity.class, nextStarted(info));
		assertEquals("上海市徐汇区", text(address, R.id.tv00));
		click(address, R.id.view1);
		pickRegion("广东省", "深圳市", "南山区");
		assertEquals("广东省深圳市南山区", text(address, R.id.tv00));
		type(address, R.id.edit01, "");
		click(address, R.id.submit);
		assertEquals("请输入终端详细地址", toast());
		type(address, R.id.edit01, "科技园1栋");
		click(address, R.id.submit);
		assertEquals("信息更新成功", toast());
		JSONObject a = serverUser(phone).getJSONObject("address");
		assertEquals("广东省|深圳市|南山区|科技园1栋", a.getString("province") + "|" + a.getString("city") + "|" + a.getString("area")
				+ "|" + a.getString("address"));
	}

	@Test
	public void contactNameIsChanged() throws Exception {
		String phone = newShop();
		PersonInfoActivity info = open(PersonInfoActivity.class, null);
		click(info, R.id.tv_name);
		ContactNameActivity contact = open(ContactNameActivity.class, nextStarted(info));
		type(contact, R.id.edittext_company_name, "");
		click(contact, R.id.btn_change_contact_submit);
		assertEquals("您未输入要修改的姓名", toast());
		type(contact, R.id.edittext_company_name, "新联系人");
		click(contact, R.id.btn_change_contact_submit);
		assertEquals("新联系人", serverUser(phone).getString("name"));
		ShadowDialog.getLatestDialog().findViewById(R.id.I_know).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void phoneIsChangedWithACode() throws Exception {
		String phone = newShop();
		String newPhone = "135" + phone.substring(3);
		ContactPhoneActivity screen = open(ContactPhoneActivity.class, null);
		type(screen, R.id.edittext_phone_num, newPhone);
		click(screen, R.id.btn_send_code);
		assertTrue(text(screen, R.id.btn_send_code).startsWith("重新发送("));
		type(screen, R.id.edittext_change_auth_code, server.lastSmsCode(newPhone));
		click(screen, R.id.btn_change_phone_num);
		assertEquals("成功", toast());
		assertTrue(screen.isFinishing());
		assertEquals(newPhone, serverUser(newPhone).getString("account"));
	}

	@Test
	public void passwordChangeOpensForgetPwdFromPersonInfo() throws Exception {
		login("13800000001");
		PersonInfoActivity info = open(PersonInfoActivity.class, null);
		click(info, R.id.view3);
		Intent next = nextStarted(info);
		assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("fromIndex", 0));
	}

	@Test
	public void pushSwitchesAreSentOnPause() throws Exception {
		String phone = newShop();
		PersonInfoActivity info = open(PersonInfoActivity.class, null);
		click(info, R.id.view5);
		ActivityController<PushSetttingActivity> c = Robolectric.buildActivity(PushSetttingActivity.class, nextStarted(info)).setup();
		PushSetttingActivity push = c.get();
		click(push, R.id.view1);
		click(push, R.id.view3);
		c.pause();
		settle();
		JSONObject set = serverUser(phone).getJSONObject("push_set");
		assertEquals("0,1,0", set.getInt("activity") + "," + set.getInt("order") + "," + set.getInt("coupon"));

		shadowOf((NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		c.resume();
		assertEquals("未开启", text(push, R.id.tv00));
		click(push, R.id.view0);
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(push).getAction());
	}

	@Test
	public void aboutUsShowsTheVersionDialsAndOpensThePrivacyPage() throws Exception {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)
				.putExtra("service", serverUser("13800000001").getString("bingtuan_call"));
		AboutUsActivity about = open(AboutUsActivity.class, intent);
		assertTrue(text(about, R.id.tv00).startsWith("示例商城 "));
		click(about, R.id.view0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定拨打客服电话：400-000-0001？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Uri.parse("tel:4000000001"), nextStarted(about).getData());
		click(about, R.id.tv03);
		assertEquals(server.url() + "app/h5/privacypolicy.html", nextUrl(about));
	}

	@Test
	public void addressIsAddedAndEdited() throws Exception {
		String phone = newShop();
		PersonInfoActivity info = open(PersonInfoActivity.class, null);
		click(info, R.id.view4);
		AddressActivity list = open(AddressActivity.class, nextStarted(info));
		assertEquals("暂无地址,点击添加", text(list, R.id.text0));
		click(list, R.id.btn0);
		AddAddressActivity add = open(AddAddressActivity.class, nextStarted(list));
		click(add, R.id.submit);
		assertEquals("请填写收件人姓名", toast());
		type(add, R.id.userName, "收货人");
		type(add, R.id.phoneNumber, "021-12345678-901");
		click(add, R.id.submit);
		assertEquals("收件人联系方式过长", toast());
		type(add, R.id.phoneNumber, phone);
		click(add, R.id.submit);
		assertEquals("请选择省市区", toast());
		click(add, R.id.tv00);
		pickRegion("北京市", "北京市", "朝阳区");
		type(add, R.id.details, "建国路1号");
		click(add, R.id.submit);
		assertEquals("地址创建成功", toast());
		assertTrue(add.isFinishing());

		list = open(AddressActivity.class, new Intent());
		ListView rows = rows(list);
		assertEquals(1, rows.getAdapter().getCount());
		rows.getChildAt(0).findViewById(R.id.btn0).performClick();
		AddAddressActivity edit = open(AddAddressActivity.class, nextStarted(list));
		assertEquals("北京市 北京市 朝阳区", text(edit, R.id.tv00));
		type(edit, R.id.details, "建国路2号");
		click(edit, R.id.submit);
		assertEquals("地址更新成功", toast());
		JSONObject a = serverUser(phone).getJSONObject("address_default");
		assertEquals("北京市朝阳区建国路2号", a.getString("city") + a.getString("area") + a.getString("address"));
	}

	@Test
	public void addressesArePickedMadeDefaultAndDeleted() throws Exception {
		String phone = newShop();
		String token = SPManager.getInstance(RuntimeEnvironment.getApplication()).getUserToken();
		call("user/receving-address-update", "token", token, "name", "甲", "phone", phone, "province", "上海市", "city", "上海市",
				"area", "徐汇区", "address", "一号", "default", "1");
		call("user/receving-address-update", "token", token, "name", "乙", "phone", phone, "province", "上海市", "city", "上海市",
				"area", "黄浦区", "address", "二号", "default", "0");
		AddressActivity list = open(AddressActivity.class, new Intent());
		ListView rows = rows(list);
		assertEquals(2, rows.getAdapter().getCount());
		rows.getChildAt(0).findViewById(R.id.btn2).performClick();
		assertEquals("当前地址已是默认地址", toast());
		rows.getChildAt(1).findViewById(R.id.btn2).performClick();
		settle();
		assertEquals("设置默认地址成功", toast());
		assertEquals("二号", serverUser(phone).getJSONObject("address_default").getString("address"));

		rows = rows(list);
		rows.getChildAt(0).findViewById(R.id.btn1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定删除该地址么？", ((TextView) confirm.findViewById(R.id.titleMsg_title_tv)).getText().toString());
		confirm.findViewById(R.id.titleMsg_right_btn).performClick();
		settle();
		assertEquals("删除成功", toast());
		assertEquals(1, rows(list).getAdapter().getCount());

		Intent select = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra(AddressActivity.INPUT_PARAMETER_NAME, true);
		AddressActivity picker = open(AddressActivity.class, select);
		rows(picker).getChildAt(0).findViewById(R.id.view0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		AddressBean picked = (AddressBean) shadowOf(picker).getResultIntent().getSerializableExtra(AddressActivity.RESULT_NAME);
		assertEquals("二号", picked.getAddress());
	}

	@Test
	public void couponsAreListedByTab() throws Exception {
		String token = login("13800000001");
		JSONObject u = serverUser("13800000001");
		int used = call("user/coupon-list", "token", token, "type", "3").getJSONArray("coupon_list").length();
		CouponActivity coupons = open(CouponActivity.class, null);
		advance(1100);
		assertEquals("未使用(" + u.getInt("coupon_count") + ")", text(coupons, R.id.tv00));
		assertEquals("已使用(" + used + ")", text(coupons, R.id.tv01));
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) coupons.findViewById(R.id.listView)).getRefreshableView();
		assertEquals(u.getInt("coupon_count"), ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		click(coupons, R.id.tv01);
		advance(1100);
		assertEquals(used, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void accountH5PageLoadsWithTheTokenAndReloadsFromItsBridge() throws Exception {
		String token = login("13800000001");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyAccountH5Fragment page = new MyAccountH5Fragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		ViewGroup layout = (ViewGroup) page.getView().findViewById(R.id.layout);
		com.tencent.smtt.sdk.WebView web = (com.tencent.smtt.sdk.WebView) layout.getChildAt(0);
		String url = server.url() + "app/h5/registerprotocol.html?isApp=true&token=" + token;
		assertEquals(url, web.getUrl());
		web.loadUrl("about:blank");
		android.webkit.WebView inner = (android.webkit.WebView) web.getView();
		((MyAccountH5Fragment.MyJsInteration) shadowOf(inner).getJavascriptInterface("android")).reloadpage("");
		settle();
		assertEquals(url, web.getUrl());
	}

	@Test
	public void accountTabReChecksTheIdentityAndOpensThePrepaidBalanceWithoutLedgers() throws Exception {
		login("13800000002");
		FirstPageActivity home = home();
		SPManager sp = SPManager.getInstance(RuntimeEnvironment.getApplication());
		sp.saveUserCheckPass("check_pass"); // the status stored before the shop's review changed it
		click(home, R.id.bomview3);
		assertEquals("您的用户身份已变更,请重新登录.", toast());
		assertEquals("com.quaravik.app.activity.LoginActivity", nextStarted(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals("check_waiting", sp.getUserCheckPass());

		click(home, R.id.lv_balance); // no monthly and no quota ledger
		assertTrue(nextUrl(home).contains("app/index.html#/prebanlance?token="));
	}

	@Test
	public void avatarNeedsStorageAndReportsAFailedUpload() throws Exception {
		newShop();
		PersonInfoActivity info = open(PersonInfoActivity.class, null);
		click(info, R.id.head_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_photo).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(info).getAction()); // no picker yet
		info.onRequestPermissionsResult(123, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		android.support.v7.app.AlertDialog denied = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请在-应用设置-权限-中，允许冰团e购使用相机和存储权限",
				((TextView) denied.findViewById(android.R.id.message)).getText().toString());
		denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(info).getAction());

		info.onRequestPermissionsResult(123, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File empty = new File(info.getCacheDir(), "empty.png");
		empty.createNewFile();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
		settle();
		assertEquals("请选择要上传的图片", toast());
	}
}
