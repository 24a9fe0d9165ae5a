/*
 * Robolectric tests for the account screens. Each test logs in as a seeded phone number, opens a
 * screen, clicks views by id and types into fields. It then checks the screen's text, the toasts
 * and dialogs it shows, the intents it starts, and the user record the server holds after settle.
 * Values are read back from server.userInfo instead of being written as constants, so the checks
 * follow the seed data.
 */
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
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class AccountTest extends AppTestBase {
	/**
	 * SHOP starts with two saved addresses and a default one, as the later tests expect;
	 * NO_ADDRESS starts with none.
	 */
	private static final String SHOP = "13800000001", NO_ADDRESS = "13800000005";

	private static JSONObject serverUser(String phone) throws Exception {
		// The server's current record, so a check made after an edit sees the stored result.
		return new JSONObject(server.userInfo(phone));
	}

	/** The home screen as the splash opens it for a stored session, with what it started on its own popped. */
	private static FirstPageActivity home() {
		FirstPageActivity home = start(FirstPageActivity.class);
		// The empty loop pops every intent the home screen started on its own, so the next
		// nextStarted call returns what a later click started.
		while (nextStarted(home) != null) {
		}
		return home;
	}

	/** The url of the WebViewActivity the given screen started last. */
	private static String nextUrl(Activity from) {
		Intent web = nextStarted(from);
		// Fails the test when the last screen started is not the web view.
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra("url");
	}

	/** The rows the list shows, laid out. */
	private static ListView rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The shadow lays out the adapter's rows, so getChildAt returns real row views with their
		// buttons.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void accountTabShowsTheAccountAndOpensItsPages() throws Exception {
		loginAs(SHOP);
		JSONObject u = serverUser(SHOP);
		FirstPageActivity home = home();
		click(home, R.id.bomview3);
		assertEquals(u.getString("name"), text(home, R.id.username));
		assertEquals(u.getString("account"), text(home, R.id.number));
		// The coupon count is shown with the suffix 张.
		assertEquals(u.getInt("coupon_count") + "张", text(home, R.id.tv05));
		assertEquals(String.valueOf(u.getInt("unPending_num")), text(home, R.id.tv01));
		// The badge shows only while coupon_new_count is above zero.
		assertEquals(u.getInt("coupon_new_count") > 0 ? View.VISIBLE : View.GONE,
				home.findViewById(R.id.ys_xs_downguide_mymsg_image).getVisibility());

		click(home, R.id.view0);
		Intent orders = nextStarted(home);
		assertEquals("com.quaravik.app.activity.MyOrdersActivity", orders.getComponent().getClassName());
		// The orders screen is opened on index 1.
		assertEquals(1, orders.getIntExtra("index", -1));
		click(home, R.id.right);
		// The token must be non-empty and the push flag must be 0 or 1.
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
		assertEquals("com.quaravik.app.activity.AccountManageActivity", nextStartedClassName(home));
		click(home, R.id.icon);
		assertEquals(PersonInfoActivity.class.getName(), nextStartedClassName(home));
		click(home, R.id.aboutUs);
		Intent about = nextStarted(home);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		// The service number handed to AboutUs is the account's, the same value the later test
		// reads from bingtuan_call.
		assertEquals("400-000-0001", about.getStringExtra("service"));
	}

	@Test
	public void deliveryServiceIsDialledAfterAConfirm() throws Exception {
		loginAs(SHOP);
		FirstPageActivity home = home();
		// Tapped before settle, so the user info has not yet arrived and no phone number is known;
		// the toast says the number is unknown.
		home.findViewById(R.id.bomview3).performClick(); // tapped before user/info has answered
		home.getSupportFragmentManager().executePendingTransactions();
		home.findViewById(R.id.services_phone).performClick();
		assertEquals("号码未知,无法拨打", latestToast());

		// Once the pending work has run, the number is known and a confirm dialog shows it instead
		// of the toast.
		settle();
		home.findViewById(R.id.services_phone).performClick();
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertEquals("确定拨打示例商城客服配送服务电话400-000-0000？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = nextStarted(home);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialled uri has the dashes of the shown number removed.
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
	}

	@Test
	public void personInfoShowsTheShop() throws Exception {
		loginAs(SHOP);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		JSONObject u = serverUser(SHOP);
		assertEquals(u.getString("title"), text(info, R.id.tv00));
		// For 上海市 the province equals the city, so the expected text leaves the province out.
		JSONObject a = u.getJSONObject("address"); // 上海市: the province is the city and shows once
		assertEquals(a.getString("city") + a.getString("area") + a.getString("address"), text(info, R.id.tv01));
		assertEquals(u.getString("name"), text(info, R.id.tv_name));
		assertEquals(u.getString("account"), text(info, R.id.phoneNumber));
		assertEquals("已开启", text(info, R.id.tv02));
	}

	@Test
	public void avatarIsTakenOrPickedAndUploaded() throws Exception {
		loginAs(SHOP);
		// Both permissions are granted and storage is mounted, so the dialog's choices start the
		// camera or picker without a permission request.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonInfoActivity info = start(PersonInfoActivity.class);

		click(info, R.id.head_view);
		latestDialog().findViewById(R.id.tv_take_photo).performClick();
		Intent camera = nextStarted(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes into a FileProvider uri under the app's authority.
		assertEquals("com.quaravik.app.fileprovider", out.getAuthority());

		click(info, R.id.head_view);
		latestDialog().findViewById(R.id.tv_phone_photo).performClick();
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(info.getCacheDir(), "picked.png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			// Seven bytes starting like a PNG header; the size check at the end proves these exact
			// bytes reached the server.
			o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		}
		// Feeds the file back to the activity as the picker's result, which starts the upload.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
		String avatar = serverUser(SHOP).getString("img_url");
		// The new avatar must point into the server's upload folder; the file name is its last
		// path part.
		assertTrue(avatar, avatar.startsWith(server.url() + "upload/"));
		assertEquals(7, server.upload(avatar.substring(avatar.lastIndexOf('/') + 1)).length);
	}

	@Test
	public void shopNameAndAddressAreEdited() throws Exception {
		loginAs(SHOP);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		click(info, R.id.tv00);
		PersonInfoEditActivity name = start(PersonInfoEditActivity.class, nextStarted(info));
		assertEquals("示例便利店", text(name, R.id.edit00));
		// A name of only spaces is refused like an empty one.
		type(name, R.id.edit00, "  ");
		click(name, R.id.submit);
		assertEquals("请输入终端名称", latestToast());
		type(name, R.id.edit00, "改名后的店");
		click(name, R.id.submit);
		assertEquals("信息更新成功", latestToast());
		// A successful save closes the editor.
		assertTrue(name.isFinishing());
		assertEquals("改名后的店", serverUser(SHOP).getString("title"));

		click(info, R.id.tv01);
		PersonInfoEditActivity address = start(PersonInfoEditActivity.class, nextStarted(info));
		// As on PersonInfo, 上海市 shows once.
		assertEquals("上海市浦东新区", text(address, R.id.tv00));
		click(address, R.id.view1);
		pickRegion("广东省", "深圳市", "南山区");
		assertEquals("广东省深圳市南山区", text(address, R.id.tv00));
		type(address, R.id.edit01, "");
		click(address, R.id.submit);
		assertEquals("请输入终端详细地址", latestToast());
		type(address, R.id.edit01, "科技园1栋");
		click(address, R.id.submit);
		assertEquals("信息更新成功", latestToast());
		JSONObject a = serverUser(SHOP).getJSONObject("address");
		// The server keeps province, city, area and street as separate fields.
		assertEquals("广东省|深圳市|南山区|科技园1栋", a.getString("province") + "|" + a.getString("city") + "|" + a.getString("area")
				+ "|" + a.getString("address"));
	}

	@Test
	public void contactNameIsChanged() throws Exception {
		loginAs(SHOP);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		click(info, R.id.tv_name);
		ContactNameActivity contact = start(ContactNameActivity.class, nextStarted(info));
		type(contact, R.id.edittext_company_name, "");
		click(contact, R.id.btn_change_contact_submit);
		assertEquals("您未输入要修改的姓名", latestToast());
		type(contact, R.id.edittext_company_name, "新联系人");
		click(contact, R.id.btn_change_contact_submit);
		assertEquals("新联系人", serverUser(SHOP).getString("name"));
		// The success dialog is found by its text; I_know closes it and finishes the screen.
		assertNotNull(viewWithText(latestDialog().getWindow().getDecorView(), "联系人修改成功"));
		latestDialog().findViewById(R.id.I_know).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void phoneIsChangedWithACode() throws Exception {
		loginAs(SHOP);
		String newPhone = "13500000001";
		ContactPhoneActivity screen = start(ContactPhoneActivity.class);
		type(screen, R.id.edittext_phone_num, newPhone);
		click(screen, R.id.btn_send_code);
		// After a send, the button turns into a resend countdown.
		assertTrue(text(screen, R.id.btn_send_code).startsWith("重新发送("));
		// The code is the last SMS the server sent to the new number.
		type(screen, R.id.edittext_change_auth_code, server.lastSmsCode(newPhone));
		click(screen, R.id.btn_change_phone_num);
		assertEquals("成功", latestToast());
		assertTrue(screen.isFinishing());
		// The record is fetched by the new number, which proves the account moved to it.
		assertEquals(newPhone, serverUser(newPhone).getString("account"));
	}

	@Test
	public void passwordChangeOpensForgetPwdFromPersonInfo() throws Exception {
		loginAs(SHOP);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		click(info, R.id.view3);
		Intent next = nextStarted(info);
		assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
		// fromIndex 1 marks the password screen as opened from person info.
		assertEquals(1, next.getIntExtra("fromIndex", 0));
	}

	@Test
	public void pushSwitchesAreSentOnPause() throws Exception {
		loginAs(SHOP);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		click(info, R.id.view5);
		// The controller is kept so the test can drive pause and resume itself.
		ActivityController<PushSetttingActivity> c = Robolectric.buildActivity(PushSetttingActivity.class, nextStarted(info)).setup();
		PushSetttingActivity push = c.get();
		click(push, R.id.view1);
		click(push, R.id.view3);
		// The switch states reach the server only when the screen pauses, as the expected 0,1,0
		// after the two clicks shows.
		c.pause();
		settle();
		JSONObject set = serverUser(SHOP).getJSONObject("push_set");
		assertEquals("0,1,0", set.getInt("activity") + "," + set.getInt("order") + "," + set.getInt("coupon"));

		// With notifications switched off for the app, resume shows the not-enabled text and view0
		// sends the user to the system notification settings.
		shadowOf((NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		c.resume();
		assertEquals("未开启", text(push, R.id.tv00));
		click(push, R.id.view0);
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(push).getAction());
	}

	@Test
	public void aboutUsShowsTheVersionDialsAndOpensThePrivacyPage() throws Exception {
		loginAs(SHOP);
		Intent intent = new Intent(app(), AboutUsActivity.class)
				.putExtra("service", serverUser(SHOP).getString("bingtuan_call"));
		AboutUsActivity about = start(AboutUsActivity.class, intent);
		// The version line starts with the app name and a space.
		assertTrue(text(about, R.id.tv00).startsWith("示例商城 "));
		click(about, R.id.view0);
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertEquals("确定拨打客服电话：400-000-0001？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// As on the account tab, the dialled uri drops the dashes.
		assertEquals(Uri.parse("tel:4000000001"), nextStarted(about).getData());
		click(about, R.id.tv03);
		assertEquals(server.url() + "app/h5/privacypolicy.html", nextUrl(about));
	}

	@Test
	public void addressIsAddedAndEdited() throws Exception {
		loginAs(NO_ADDRESS);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		click(info, R.id.view4);
		AddressActivity list = start(AddressActivity.class, nextStarted(info));
		assertEquals("暂无地址,点击添加", text(list, R.id.text0));
		click(list, R.id.btn0);
		AddAddressActivity add = start(AddAddressActivity.class, nextStarted(list));
		click(add, R.id.submit);
		assertEquals("请填写收件人姓名", latestToast());
		type(add, R.id.userName, "收货人");
		// Sixteen characters, which the form refuses as too long before it checks the region.
		type(add, R.id.phoneNumber, "021-12345678-901");
		click(add, R.id.submit);
		assertEquals("收件人联系方式过长", latestToast());
		type(add, R.id.phoneNumber, NO_ADDRESS);
		click(add, R.id.submit);
		assertEquals("请选择省市区", latestToast());
		click(add, R.id.tv00);
		pickRegion("江苏省", "苏州市", "姑苏区");
		type(add, R.id.details, "建国路1号");
		click(add, R.id.submit);
		assertEquals("地址创建成功", latestToast());
		assertTrue(add.isFinishing());

		// A fresh list screen loads the saved address again from the server.
		list = start(AddressActivity.class, new Intent());
		ListView rows = rows(list);
		assertEquals(1, rows.getAdapter().getCount());
		// btn0 in a row opens that address for editing.
		rows.getChildAt(0).findViewById(R.id.btn0).performClick();
		AddAddressActivity edit = start(AddAddressActivity.class, nextStarted(list));
		// This form joins the region parts with spaces, unlike the person info editor.
		assertEquals("江苏省 苏州市 姑苏区", text(edit, R.id.tv00));
		type(edit, R.id.details, "建国路2号");
		click(edit, R.id.submit);
		assertEquals("地址更新成功", latestToast());
		JSONObject a = serverUser(NO_ADDRESS).getJSONObject("address_default");
		assertEquals("苏州市姑苏区建国路2号", a.getString("city") + a.getString("area") + a.getString("address"));
	}

	@Test
	public void addressesArePickedMadeDefaultAndDeleted() throws Exception {
		loginAs(SHOP);
		AddressActivity list = start(AddressActivity.class, new Intent());
		ListView rows = rows(list);
		assertEquals(2, rows.getAdapter().getCount());
		// btn2 makes a row the default; on the row that is already default it only shows a toast.
		rows.getChildAt(0).findViewById(R.id.btn2).performClick();
		assertEquals("当前地址已是默认地址", latestToast());
		rows.getChildAt(1).findViewById(R.id.btn2).performClick();
		settle();
		assertEquals("设置默认地址成功", latestToast());
		assertEquals("平江路8号", serverUser(SHOP).getJSONObject("address_default").getString("address"));

		// The list is read again because the rows are rebuilt after the change.
		rows = rows(list);
		// btn1 deletes a row, but only after the confirm dialog's right button is pressed.
		rows.getChildAt(0).findViewById(R.id.btn1).performClick();
		Dialog confirm = latestDialog();
		assertEquals("您确定删除该地址么？", text(confirm, R.id.titleMsg_title_tv));
		confirm.findViewById(R.id.titleMsg_right_btn).performClick();
		settle();
		assertEquals("删除成功", latestToast());
		assertEquals(1, rows(list).getAdapter().getCount());

		// With INPUT_PARAMETER_NAME set to true the list acts as a picker: tapping a row's view0
		// returns that AddressBean as the result. The one row left is the address made default
		// above.
		Intent select = new Intent(app(), AddressActivity.class).putExtra(AddressActivity.INPUT_PARAMETER_NAME, true);
		AddressActivity picker = start(AddressActivity.class, select);
		rows(picker).getChildAt(0).findViewById(R.id.view0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		AddressBean picked = (AddressBean) shadowOf(picker).getResultIntent().getSerializableExtra(AddressActivity.RESULT_NAME);
		assertEquals("平江路8号", picked.getAddress());
	}

	@Test
	public void deletingTheLastAddressEmptiesTheList() {
		loginAs(SHOP);
		AddressActivity list = start(AddressActivity.class, new Intent());
		// Two addresses, each removed from the first row; the row count goes 1, then 0.
		for (int left = 1; left >= 0; left--) {
			rows(list).getChildAt(0).findViewById(R.id.btn1).performClick();
			latestDialog().findViewById(R.id.titleMsg_right_btn).performClick();
			settle();
			assertEquals(left, rows(list).getChildCount());
		}
		// An empty list brings back the add-address prompt.
		assertEquals("暂无地址,点击添加", text(list, R.id.text0));
	}

	@Test
	public void couponsAreListedByTab() throws Exception {
		loginAs(SHOP);
		JSONObject u = serverUser(SHOP);
		CouponActivity coupons = start(CouponActivity.class);
		// Moves the clock 1100 ms so the delayed loading has run before the counts are read.
		advance(1100);
		assertEquals("未使用(" + u.getInt("coupon_count") + ")", text(coupons, R.id.tv00));
		// One used coupon in the seed data.
		assertEquals("已使用(1)", text(coupons, R.id.tv01)); // the seed's 无门槛5元券
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) coupons.findViewById(R.id.listView)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with a header, so the count is taken from the
		// wrapped adapter.
		assertEquals(u.getInt("coupon_count"), ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		// tv01 switches to the used tab, which loads one coupon.
		click(coupons, R.id.tv01);
		advance(1100);
		assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void accountH5PageLoadsWithTheTokenAndReloadsFromItsBridge() throws Exception {
		String token = loginAs(SHOP);
		// A bare FragmentActivity hosts the page, so only the fragment's own code runs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyAccountH5Fragment page = new MyAccountH5Fragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		ViewGroup layout = (ViewGroup) page.getView().findViewById(R.id.layout);
		com.tencent.smtt.sdk.WebView web = (com.tencent.smtt.sdk.WebView) layout.getChildAt(0);
		// The page url carries isApp=true and the session token.
		String url = server.url() + "app/h5/registerprotocol.html?isApp=true&token=" + token;
		assertEquals(url, web.getUrl());
		// Loading a blank page first means the final equality can only hold if the bridge loaded
		// the page again.
		web.loadUrl("about:blank");
		// The fragment registers its bridge under the name android on the system WebView inside
		// the X5 one; reloadpage is called on it as page script would.
		android.webkit.WebView inner = (android.webkit.WebView) web.getView();
		((MyAccountH5Fragment.MyJsInteration) shadowOf(inner).getJavascriptInterface("android")).reloadpage("");
		settle();
		assertEquals(url, web.getUrl());
	}

	@Test
	public void accountTabReChecksTheIdentityAndOpensThePrepaidBalanceWithoutLedgers() throws Exception {
		loginAs("13800000002");
		FirstPageActivity home = home();
		// The server now gives this user a different check state, which the account tab compares
		// with the stored one.
		server.review("13800000002", "check_pass");
		click(home, R.id.bomview3);
		assertEquals("您的用户身份已变更,请重新登录.", latestToast());
		assertEquals("com.quaravik.app.activity.LoginActivity", nextStartedClassName(home));
		assertTrue(home.isFinishing());
		// The new state is saved before the login screen opens.
		assertEquals("check_pass", spManager().getUserCheckPass());

		// This user has neither a monthly nor a quota ledger, so the balance entry opens the
		// prepaid page.
		click(home, R.id.lv_balance); // no monthly and no quota ledger
		assertTrue(nextUrl(home).contains("app/index.html#/prebanlance?token="));
	}

	@Test
	public void avatarNeedsStorageAndReportsAFailedUpload() throws Exception {
		loginAs(SHOP);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		click(info, R.id.head_view);
		latestDialog().findViewById(R.id.tv_phone_photo).performClick();
		// Nothing is granted here, so picking a photo first asks for storage and does not start
		// the picker.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(info).getAction()); // no picker yet
		// A denial brings up a dialog whose positive button opens the app's details settings.
		info.onRequestPermissionsResult(123, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		android.support.v7.app.AlertDialog denied = (android.support.v7.app.AlertDialog) latestDialog();
		assertEquals("请在-应用设置-权限-中，允许冰团e购使用相机和存储权限", text(denied, android.R.id.message));
		denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(info).getAction());

		// A grant for the same request starts the picker.
		info.onRequestPermissionsResult(123, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File empty = new File(info.getCacheDir(), "empty.png");
		// A zero-byte file is refused with the choose-an-image toast instead of being uploaded.
		empty.createNewFile();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
		settle();
		assertEquals("请选择要上传的图片", latestToast());
	}
}
