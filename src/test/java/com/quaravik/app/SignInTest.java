/*
 * Robolectric tests that drive the app's sign-in paths screen by screen: splash and deep link,
 * privacy prompt, password, SMS and WeChat login, QR-code registration, password reset, multiple
 * accounts, logout, server choice and update offers. Each test starts activities itself, then
 * follows each Intent a screen emits by starting it with the helper start(Intent). It reads
 * results from toasts, dialogs, SPManager and DataBaseHelper. The base class supplies the test
 * server and the helpers: start, click, type, settle, advance, latestToast, latestDialog and
 * nextStarted. Tests change the server's account state (review, expireTokens, publishVersion)
 * between steps to steer which branch the app takes.
 */
package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaravik.app.activity.AccountAddActivity;
import com.quaravik.app.activity.AccountManageActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.ForgetPwdActivity;
import com.quaravik.app.activity.LanuchActivity;
import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.activity.PersonInfoActivity;
import com.quaravik.app.activity.RegisterInfoActivity;
import com.quaravik.app.activity.RegisterMsgActivity;
import com.quaravik.app.activity.RegisterPhoneActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.core.CaptureActivity;
import com.quaravik.app.dialog.CustomDialog;
import com.quaravik.app.dialog.ServerChocieDialog;
import com.quaravik.app.dialog.SingleDialog;
import com.quaravik.app.dialog.UpdateProDialog;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.CheckUserTypeChangeUtil;
import com.quaravik.app.util.DataBaseHelper;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class SignInTest extends AppTestBase {

	/**
	 * Phones the test server treats differently, as the tests assert: an approved shop, one whose
	 * review state tests change, a locked one, and one without shop info. All share PWD.
	 */
	private static final String SHOP = "13800000001", NEW_SHOP = "13800000002", LOCKED = "13800000003",
			NO_SHOP_INFO = "13800000004", PWD = "abc123";

	/** Starts the activity an Intent names, as the host would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) {
		// Lets a test follow whatever screen an activity launched without knowing its class in
		// advance.
		try {
			// The component class name is resolved by reflection, and the base-class start(Class,
			// Intent) is called with the Intent's extras intact; the cast to Class<T> is
			// unchecked, so a wrong T fails at the caller.
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			// A class the Intent names but the test classpath lacks fails the test instead of
			// being skipped.
			throw new AssertionError(e);
		}
	}

	/** The login screen with the privacy prompt agreed to. */
	private static LoginActivity loginScreen() {
		// Starting LoginActivity shows the privacy prompt at once, so latestDialog() here is that
		// prompt.
		LoginActivity login = start(LoginActivity.class);
		latestDialog().findViewById(R.id.tv_agree).performClick();
		// Lets work queued by the agree click run before the caller types anything.
		settle();
		return login;
	}

	/** Password login on the login screen (tv01, then btn_login). */
	private static LoginActivity passwordLogin(String phone, String password) {
		LoginActivity login = loginScreen();
		// Without this tv01 click the same pwd field takes an SMS code, as smsCodeLogin shows.
		click(login, R.id.tv01);
		type(login, R.id.editText_login_phone, phone);
		type(login, R.id.editText_login_pwd, password);
		click(login, R.id.btn_login);
		return login;
	}

	private static String signedIn(String phone) {
		passwordLogin(phone, PWD);
		// Fails early if login did not succeed, so the returned token belongs to this phone's
		// session.
		assertEquals("登录成功", latestToast());
		return spManager().getUserToken();
	}

	// ---------------------------------------------------------------- startup and session

	@Test
	public void tappingTheSplashAdOpensItsLinkOnTheFirstPage() {
		loginAs(SHOP);
		LanuchActivity splash = start(LanuchActivity.class);
		// 600 ms on the clock is enough for the skip label to appear while the countdown still
		// reads 3.
		advance(600);
		settle();
		TextView skip = (TextView) splash.findViewById(R.id.text);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals("跳过(3)", skip.getText().toString());
		click(splash, R.id.imageView);
		// Tapping the ad goes through FirstPageActivity first, carrying the ad link as h5_url; the
		// first page then forwards it to WebViewActivity with the stored token.
		Intent first = nextStarted(splash);
		assertEquals(FirstPageActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(server.url() + "app/h5/ad.html", first.getStringExtra("h5_url"));
		Intent web = nextStarted(start(first));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url() + "app/h5/ad.html", web.getStringExtra("url"));
		assertEquals(spManager().getUserToken(), web.getStringExtra("token"));
	}

	@Test
	public void aGoodsDeepLinkOpensTheGoodsPage() {
		// The link carries no session, so the splash screen opens the goods page itself.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quaravik://type=goods&value=101"));
		LanuchActivity splash = start(LanuchActivity.class, link);
		// Advances 200 ms, which is already enough for the splash screen to hand the deep link on.
		advance(200);
		Intent web = nextStarted(splash);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		// Goods id 101 from the link becomes goods_id=101 with activity_id=0; only the prefix is
		// checked because the token that follows is not fixed.
		assertTrue(url, url.startsWith(server.url() + "h5/vue/index.html#/goods?goods_id=101&activity_id=0&token="));
	}

	@Test
	public void firstPageResumeSendsAChangedOrExpiredAccountToLogin() {
		loginAs(NEW_SHOP);
		FirstPageActivity first = start(FirstPageActivity.class);
		assertFalse(first.isFinishing());
		// The stored check-pass state differs from the server's after this call, which is what the
		// next resume detects.
		server.review(NEW_SHOP, "check_pass");
		first = start(FirstPageActivity.class);
		assertEquals("您的用户身份已变更,请重新登录.", latestToast());
		assertTrue(first.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStartedClassName(first));
		// The logout path still saves the server's new review state.
		assertEquals("check_pass", spManager().getUserCheckPass());
		// the same check before an order (CheckUserTypeChangeUtil)
		server.review(NEW_SHOP, "check_waiting");
		final AtomicBoolean changed = new AtomicBoolean();
		// The callback runs when the stored and server review states differ, here after the change
		// to check_waiting.
		CheckUserTypeChangeUtil.check(first, new Runnable() {
			public void run() {
				changed.set(true);
			}
		});
		settle();
		assertTrue(changed.get());
		assertEquals(LoginActivity.class.getName(), nextStartedClassName(first));
		// An expired token also sends the first page back to login, on resume like a changed
		// review state.
		server.expireTokens(NEW_SHOP);
		first = start(FirstPageActivity.class);
		assertTrue(first.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStartedClassName(first));
	}

	// ---------------------------------------------------------------- authentication

	@Test
	public void privacyPromptAgreeCancelAndPolicyLink() {
		LoginActivity login = start(LoginActivity.class);
		Dialog prompt = latestDialog();
		TextView text = (TextView) prompt.findViewById(R.id.tv_1);
		// The policy link is a ClickableSpan inside the prompt text, so it is fired directly;
		// links[0] is the first span in the text.
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		links[0].onClick(text);
		Intent web = nextStarted(login);
		assertEquals(server.url() + "app/h5/privacypolicy.html", web.getStringExtra("url"));
		prompt.findViewById(R.id.tv_agree).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(login.isFinishing());

		// A fresh LoginActivity shows the prompt again, since the earlier agreement was on another
		// instance.
		LoginActivity declined = start(LoginActivity.class);
		latestDialog().findViewById(R.id.tv_cancel).performClick();
		assertTrue(declined.isFinishing());
	}

	@Test
	public void passwordLoginStoresTheSessionAndOpensTheFirstPage() {
		LoginActivity login = passwordLogin(SHOP, PWD);
		assertEquals("登录成功", latestToast());
		assertEquals(FirstPageActivity.class.getName(), nextStartedClassName(login));
		assertTrue(login.isFinishing());
		SPManager sp = spManager();
		assertFalse(sp.getUserToken().isEmpty());
		assertEquals("张三", sp.getUserName());
		assertEquals(SHOP, sp.getLoginPhone());
		assertEquals("check_pass", sp.getUserCheckPass());
		assertNotNull(sp.getAddressInfo());
		// The login is also saved as a row in the local account table, which AccountManageActivity
		// lists later.
		assertEquals(sp.getUserToken(), new DataBaseHelper(app()).getAllUser().get(0).getToken());
	}

	@Test
	public void passwordLoginChecksAndRefusals() {
		LoginActivity login = loginScreen();
		click(login, R.id.tv01);
		// The checks run in order: phone, then password, then the server's answer.
		type(login, R.id.editText_login_phone, "");
		click(login, R.id.btn_login);
		assertEquals("登录号码不能为空", latestToast());
		type(login, R.id.editText_login_phone, SHOP);
		click(login, R.id.btn_login);
		assertEquals("密码不能为空", latestToast());
		type(login, R.id.editText_login_pwd, "wrong1");
		// Three wrong passwords each give only a toast; the fourth attempt shows the
		// forgot-password dialog instead.
		for (int i = 0; i < 3; i++) {
			click(login, R.id.btn_login);
			assertEquals("账号或密码错误", latestToast());
		}
		click(login, R.id.btn_login);
		CustomDialog forgot = (CustomDialog) latestDialog();
		assertEquals("账号或密码错误\n您是否忘记了密码？", forgot.getMsgTextView().getText().toString());
		// getRightBtn takes the label to set on the right button and returns that button, which
		// then opens the reset screen.
		forgot.getRightBtn("忘记密码").performClick();
		assertEquals(ForgetPwdActivity.class.getName(), nextStartedClassName(login));

		passwordLogin(LOCKED, PWD);
		SingleDialog locked = (SingleDialog) latestDialog();
		assertEquals("账号出现错误，请联系管理员", locked.getMsgTextView().getText().toString());

		login = passwordLogin(NO_SHOP_INFO, PWD);
		assertEquals("去补充店铺信息", latestToast());
		assertEquals(RegisterMsgActivity.class.getName(), nextStartedClassName(login));

		// A failed review sends the user back to the shop form, while a blacklisted account stays
		// on the login screen with no next screen.
		server.review(NEW_SHOP, "check_fail");
		login = passwordLogin(NEW_SHOP, PWD);
		assertEquals("审核不通过", latestToast());
		assertEquals(RegisterMsgActivity.class.getName(), nextStartedClassName(login));
		server.review(NEW_SHOP, "check_black");
		login = passwordLogin(NEW_SHOP, PWD);
		assertEquals("您已被加入黑名单", latestToast());
		assertEquals(null, nextStarted(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void smsCodeLogin() {
		LoginActivity login = loginScreen();
		// Seven digits are too short to count as a phone number, so no code is requested.
		type(login, R.id.editText_login_phone, "1380000");
		click(login, R.id.btn_send_code);
		assertEquals("请输入正确的手机号码", latestToast());
		type(login, R.id.editText_login_phone, NEW_SHOP);
		click(login, R.id.btn_send_code);
		assertEquals("验证码发送成功", latestToast());
		TextView send = (TextView) login.findViewById(R.id.btn_send_code);
		assertFalse(send.isEnabled());
		assertEquals("重新发送(60)", send.getText().toString());
		// 61 s covers the 60-second countdown, after which the button is enabled and relabelled.
		advance(61000);
		assertTrue(send.isEnabled());
		assertEquals("获取验证码", send.getText().toString());
		click(login, R.id.btn_login);
		assertEquals("验证码不能为空", latestToast());
		String code = server.lastSmsCode(NEW_SHOP);
		// Picks a six-digit code sure to differ from the real one: 000000 unless the server sent
		// exactly that, then 111111.
		type(login, R.id.editText_login_pwd, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.btn_login);
		assertEquals("验证码错误", latestToast());
		type(login, R.id.editText_login_pwd, code);
		click(login, R.id.btn_login);
		assertEquals("登录成功", latestToast());
		assertEquals(FirstPageActivity.class.getName(), nextStartedClassName(login));
		assertEquals(NEW_SHOP, spManager().getLoginPhone());
	}

	/** WeChat hands its SendAuth answer to the app's WXEntryActivity (sent with the SDK's own MMessageActV2). */
	private static void weChatAnswers(String code) {
		// Builds the reply a successful WeChat authorisation returns; state must be the value the
		// app checks when it reads the reply back.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = code;
		resp.state = "bteglogin";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// The SDK checks this token key together with args.token, so both carry the same value.
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app().getPackageName();
		args.targetClassName = WXEntryActivity.class.getName();
		args.token = "com.tencent.mm.openapi.token";
		args.bundle = bundle;
		// The SDK call starts an Intent addressed to WXEntryActivity rather than calling the
		// activity, so the next started Intent is taken from the application.
		MMessageActV2.send(app(), args);
		Intent callback = shadowOf(app()).getNextStartedActivity();
		// WXEntryActivity finishes at once after handling the reply.
		assertTrue(start(callback).isFinishing());
	}

	@Test
	public void weChatLoginAndBind() {
		LoginActivity login = loginScreen();
		// The layout click starts WeChat login, which needs WeChat installed; none is installed
		// yet.
		click(login, R.id.layout);
		assertEquals("请下载安装微信", latestToast());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		// Registering a package named com.tencent.mm with the shadow PackageManager makes the app
		// see WeChat as installed.
		shadowOf(app().getPackageManager()).installPackage(weChat);
		click(login, R.id.layout);
		// An unknown WeChat code means no account is bound yet, so the app shows a bind dialog for
		// phone and SMS code.
		weChatAnswers("wxcode-new");
		assertEquals("您暂未绑定微信号", latestToast());
		Dialog bind = latestDialog();
		((TextView) bind.findViewById(R.id.edit00)).setText(NEW_SHOP);
		bind.findViewById(R.id.tv00).performClick();
		settle();
		assertEquals("验证码发送成功", latestToast());
		((TextView) bind.findViewById(R.id.edit01)).setText(server.lastSmsCode(NEW_SHOP));
		bind.findViewById(R.id.btn_ok).performClick();
		settle();
		assertFalse(bind.isShowing());

		// The same code is now bound to NEW_SHOP and logs in; the stored login phone becomes the
		// marker wxLogin instead of a number.
		weChatAnswers("wxcode-new");
		assertEquals("登录成功", latestToast());
		assertEquals(FirstPageActivity.class.getName(), nextStartedClassName(login));
		assertEquals("wxLogin", spManager().getLoginPhone());
	}

	/**
	 * The camera delivers a preview frame (NV21) showing the text as a QR code; the scanner decodes it on a
	 * background task and asks the server. Waits until the scan has been answered (a toast or a next screen).
	 */
	private static void scan(CaptureActivity capture, String text) throws Exception {
		// The size is written into the camera parameters so the scanner reads the frame with these
		// dimensions.
		int width = 320, height = 240;
		Camera camera = Camera.open();
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(width, height);
		camera.setParameters(p);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds a full luminance plane plus half as many chroma bytes: 320 × 240 × 3 / 2 =
		// 115200 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only the luminance plane is written: a dark module gives 0, a light one 255; the
				// chroma part stays zero.
				frame[y * width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		// Clears earlier toasts so an old one cannot end the wait below before this scan is
		// answered.
		ShadowToast.reset();
		capture.onPreviewFrame(frame, camera);
		// Settles up to 100 times, stopping as soon as a toast or a started activity shows the
		// scan was answered.
		for (int i = 0; i < 100 && latestToast() == null && shadowOf(capture).peekNextStartedActivity() == null; i++) {
			settle();
		}
	}

	@Test
	public void quickRegisterByQrCode() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.textView_register_code);
		assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
		// The permission request itself shows up as a started activity, so it is cleared before
		// looking for the scanner.
		shadowOf(login).clearNextStartedActivities(); // the system's permission request
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		// Robolectric does not call back on its own, so the grant is delivered to the activity by
		// hand.
		login.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent scan = nextStarted(login);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		CaptureActivity capture = start(CaptureActivity.class, scan);
		// The server maps this code to the distributor and member the registration screens carry
		// forward.
		scan(capture, "QKD001");
		Intent info = nextStarted(capture);
		assertEquals(RegisterInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("D001", info.getStringExtra("distributor"));
		assertEquals("M001", info.getStringExtra("member"));

		RegisterInfoActivity agreement = start(RegisterInfoActivity.class, info);
		click(agreement, R.id.btn_agree);
		// Agreeing needs the checkbox ticked first.
		assertEquals("请阅读注册协议并同意协议内容", latestToast());
		((CheckBox) agreement.findViewById(R.id.checkbox_agree)).setChecked(true);
		click(agreement, R.id.btn_agree);
		Intent phoneStep = nextStarted(agreement);
		assertEquals(RegisterPhoneActivity.class.getName(), phoneStep.getComponent().getClassName());

		String phone = "13900000009";
		RegisterPhoneActivity register = start(RegisterPhoneActivity.class, phoneStep);
		type(register, R.id.edit00, phone);
		click(register, R.id.btn_send_code);
		type(register, R.id.edit01, server.lastSmsCode(phone));
		// A three-letter password fails the 6–16 letters-and-digits rule before the confirmation
		// is compared.
		type(register, R.id.edit02, "abc");
		click(register, R.id.btn_register_submit);
		assertEquals("密码格式必须为6-16位的数字和字母组合", latestToast());
		type(register, R.id.edit02, "new123");
		type(register, R.id.edit03, "new124");
		click(register, R.id.btn_register_submit);
		assertEquals("两次输入的密码不一致", latestToast());
		type(register, R.id.edit03, "new123");
		click(register, R.id.btn_register_submit);
		Intent shopStep = nextStarted(register);
		assertEquals(RegisterMsgActivity.class.getName(), shopStep.getComponent().getClassName());

		RegisterMsgActivity shop = start(RegisterMsgActivity.class, shopStep);
		type(shop, R.id.edittext_contact_name, "李四");
		type(shop, R.id.edittext_contact_phone, phone);
		type(shop, R.id.edittext_company_name, "扫码小店");
		click(shop, R.id.btn_submit_check);
		// The region must be picked before the form is accepted, even with the other fields
		// filled.
		assertEquals("请选择省市区信息!", latestToast());
		click(shop, R.id.tv00);
		Dialog picker = latestDialog();
		// The region is picked through the picker dialog the tv00 click opened, and picking closes
		// it.
		pickRegion("北京市", "北京市", "东城区");
		assertFalse(picker.isShowing());
		type(shop, R.id.edittext_company_detail_address, "扫码路1号");
		click(shop, R.id.btn_submit_check);
		assertEquals("信息提交成功", latestToast());
		assertEquals(LoginActivity.class.getName(), nextStartedClassName(shop));
		String account = server.userInfo(phone);
		// After submitting, the new account is on the server with the shop name and waiting for
		// review.
		assertTrue(account, account.contains("扫码小店") && account.contains("check_waiting"));
	}

	@Test
	public void registrationRefusalsAndErrorPaths() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.textView_register_code);
		shadowOf(login).clearNextStartedActivities(); // the system's permission request
		// A denied camera permission starts no scanner and shows a dialog pointing to the app
		// settings.
		login.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		settle();
		assertEquals(null, nextStarted(login));
		TextView msg = (TextView) latestDialog().findViewById(android.R.id.message);
		assertEquals("请在-应用设置-权限-中，允许冰团e购使用存储相机权限扫描二维码", msg.getText().toString());

		// The scanner is started directly here, not through the login screen.
		CaptureActivity capture = start(CaptureActivity.class, new Intent(app(), CaptureActivity.class));
		scan(capture, "NOT-A-SHOP-CODE");
		assertEquals("无法识别的二维码", latestToast());
		assertEquals(null, nextStarted(capture));
		// An unknown code leaves the scanner open, so the user can scan again.
		assertFalse(capture.isFinishing());

		// a phone registered without shop info goes on to the shop form (110016)
		RegisterPhoneActivity register = start(RegisterPhoneActivity.class, new Intent(app(), RegisterPhoneActivity.class));
		type(register, R.id.edit00, NO_SHOP_INFO);
		click(register, R.id.btn_send_code);
		type(register, R.id.edit01, server.lastSmsCode(NO_SHOP_INFO));
		type(register, R.id.edit02, PWD);
		type(register, R.id.edit03, PWD);
		click(register, R.id.btn_register_submit);
		Intent shopStep = nextStarted(register);
		assertEquals(RegisterMsgActivity.class.getName(), shopStep.getComponent().getClassName());
		assertEquals("4", shopStep.getStringExtra("userId"));
	}

	@Test
	public void resetPassword() {
		LoginActivity login = loginScreen();
		click(login, R.id.textView_forget_pwd);
		Intent intent = nextStarted(login);
		assertEquals(ForgetPwdActivity.class.getName(), intent.getComponent().getClassName());
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, intent);
		type(forget, R.id.editText_forget_phone, NEW_SHOP);
		click(forget, R.id.btn_send_code);
		// 61 s covers the 60-second countdown, so the button is enabled again when the second half
		// uses it.
		advance(61000); // the countdown ends before the second screen sends again
		type(forget, R.id.editText_forget_auth_code, server.lastSmsCode(NEW_SHOP));
		type(forget, R.id.editText_forget_input_pwd, "xyz789");
		type(forget, R.id.editText_forget_confirm_pwd, "xyz780");
		click(forget, R.id.btn_forget_submit);
		assertEquals("两次输入的密码不一致", latestToast());
		type(forget, R.id.editText_forget_confirm_pwd, "xyz789");
		click(forget, R.id.btn_forget_submit);
		Dialog done = latestDialog();
		// The success dialog's text is found by searching its view tree.
		assertNotNull(viewWithText(done.getWindow().getDecorView(), "密码修改成功"));
		done.findViewById(R.id.I_know).performClick();
		assertTrue(forget.isFinishing());
		// Without fromIndex, closing the dialog only finishes the reset screen and starts nothing.
		assertEquals(null, nextStarted(forget));
		passwordLogin(NEW_SHOP, "xyz789");
		assertEquals("登录成功", latestToast());

		// changing the password from the person page (fromIndex=1) logs out afterwards
		FirstPageActivity first = start(FirstPageActivity.class);
		Intent change = new Intent(app(), ForgetPwdActivity.class).putExtra("fromIndex", 1);
		forget = start(ForgetPwdActivity.class, change);
		type(forget, R.id.editText_forget_phone, NEW_SHOP);
		click(forget, R.id.btn_send_code);
		type(forget, R.id.editText_forget_auth_code, server.lastSmsCode(NEW_SHOP));
		// Sets the password back to PWD.
		type(forget, R.id.editText_forget_input_pwd, PWD);
		type(forget, R.id.editText_forget_confirm_pwd, PWD);
		click(forget, R.id.btn_forget_submit);
		latestDialog().findViewById(R.id.I_know).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedClassName(forget));
		// Changing the password logs out every screen, including the first page started before
		// this change.
		assertTrue(first.isFinishing());
		// The stored token is cleared, as on logout.
		assertNull(spManager().getUserToken());
	}

	@Test
	public void addSwitchAndDeleteAccounts() {
		signedIn(SHOP);
		AccountManageActivity manage = start(AccountManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.listView);
		// The one account from signedIn is the only row in the list.
		assertEquals(1, list.getAdapter().getCount());
		click(manage, R.id.text);
		Intent add = nextStarted(manage);
		assertEquals(AccountAddActivity.class.getName(), add.getComponent().getClassName());
		AccountAddActivity adding = start(AccountAddActivity.class, add);
		type(adding, R.id.text1, SHOP);
		type(adding, R.id.text2, PWD);
		click(adding, R.id.btn);
		// A phone already in the local account table is refused before any login.
		assertEquals("该用户已被添加", latestToast());
		type(adding, R.id.text1, NEW_SHOP);
		// The password field still holds PWD from the refused attempt.
		click(adding, R.id.btn);
		assertTrue(adding.isFinishing());
		// Robolectric does not pass results between activities, so the add screen's result is
		// handed to the manage screen by hand.
		shadowOf(manage).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		assertEquals(2, list.getAdapter().getCount());
		// Adding an account also makes it the current session.
		assertEquals(NEW_SHOP, spManager().getLoginPhone());

		// switch back to the first account
		list.performItemClick(null, 0, 0);
		settle();
		assertEquals("登录成功", latestToast());
		assertEquals(SHOP, spManager().getLoginPhone());
		assertEquals(FirstPageActivity.class.getName(), nextStartedClassName(manage));

		// the current one cannot be deleted, the other can
		manage = start(AccountManageActivity.class);
		list = (ListView) manage.findViewById(R.id.listView);
		// A long press asks for confirmation in an AlertDialog; its positive button performs the
		// delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Position 0 is now the current account, so deleting it is refused and the list keeps both
		// rows.
		assertEquals("当前登录账户不允许删除", latestToast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Deleting the other account removes it from the list and from the local table.
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new DataBaseHelper(app()).isExistWithPhone(NEW_SHOP));
	}

	@Test
	public void switchingToAnExpiredAccountRemovesItAndOffersToAddItAgain() {
		signedIn(NEW_SHOP);
		signedIn(SHOP);
		AccountManageActivity manage = start(AccountManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		server.expireTokens(NEW_SHOP);
		// The table order of the two accounts is not fixed, so the other account's position is
		// taken from the first stored row.
		int other = NEW_SHOP.equals(new DataBaseHelper(app()).getAllUser().get(0).getPhone()) ? 0 : 1;
		list.performItemClick(null, other, other);
		settle();
		assertEquals("该账号已过期,请重新登录", latestToast());
		assertEquals(1, list.getAdapter().getCount());
		// An expired account is removed from the list, and the add screen opens so it can be added
		// again.
		assertEquals(AccountAddActivity.class.getName(), nextStartedClassName(manage));
	}

	@Test
	public void logoutClearsTheSessionAndClosesEveryScreen() {
		loginAs(SHOP);
		FirstPageActivity first = start(FirstPageActivity.class);
		PersonInfoActivity person = start(PersonInfoActivity.class);
		click(person, R.id.exit_account);
		assertNotNull(viewWithText(latestDialog().getWindow().getDecorView(), "确定要退出当前账号吗？"));
		// Confirming clears the token and finishes every open screen, not only the person page.
		latestDialog().findViewById(R.id.btn_confirm).performClick();
		settle();
		assertNull(spManager().getUserToken());
		assertTrue(first.isFinishing());
		assertTrue(person.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStartedClassName(person));
	}

	@Test
	public void serverChoiceFromTheVersionLabel() {
		LoginActivity login = loginScreen();
		// Tapping the version label opens the server choice dialog, whose title shows the URL in
		// use.
		click(login, R.id.tv03);
		Dialog choice = latestDialog();
		assertTrue(choice instanceof ServerChocieDialog);
		assertEquals("注意喔,当前使用的是\n" + server.url(), text(choice, R.id.title_textView));
		choice.findViewById(R.id.right_btn2).performClick();
		assertFalse(choice.isShowing());
		// The button's server index, 4 here, is saved in the app's local preferences, and its URL
		// under BASEURL.
		assertEquals(4, app().getSharedPreferences(AppUtils.getLocalSpName(), Context.MODE_PRIVATE).getInt(OKHttpUtils.Serverindex, 0));
		assertEquals(server.url(), app().getSharedPreferences("BASEURL", Context.MODE_PRIVATE).getString("BASEURL", null));
	}

	private static Dialog updateOffer() {
		// Walks every dialog shown so far and keeps the last UpdateProDialog still on screen, or
		// null when there is none.
		Dialog offer = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UpdateProDialog && d.isShowing()) {
				offer = d;
			}
		}
		return offer;
	}

	@Test
	public void updateCheckOffersANewerVersion() {
		loginAs(SHOP);
		// Publishes a newer version with the second argument at 1, which makes the offer have no
		// cancel button and not cancelable.
		server.publishVersion(2, 1);
		start(FirstPageActivity.class);
		Dialog offer = updateOffer();
		assertEquals("发现新版本 V1.1", text(offer, R.id.updatePro_title_tv));
		assertEquals("新增满赠活动的赠品选择，修复已知问题", text(offer, R.id.updatePro_msg_tv));
		assertEquals(View.GONE, offer.findViewById(R.id.updatePro_cancel_btn).getVisibility());
		assertFalse(shadowOf(offer).isCancelable());

		// With 0 as the second argument the same offer can be cancelled.
		server.publishVersion(2, 0);
		FirstPageActivity first = start(FirstPageActivity.class);
		offer = updateOffer();
		assertEquals(View.VISIBLE, offer.findViewById(R.id.updatePro_cancel_btn).getVisibility());
		offer.findViewById(R.id.updatePro_cancel_btn).performClick();
		assertFalse(offer.isShowing());

		server.publishVersion(1, 0);
		// bomview3 opens the tab whose updateText runs a manual update check.
		click(first, R.id.bomview3);
		click(first, R.id.updateText);
		// With version 1 published there is nothing newer, so the manual check only shows a toast.
		assertEquals("当前已经是最新版本", latestToast());
		server.publishVersion(2, 0);
		click(first, R.id.updateText);
		// Publishing version 2 again makes the same manual check show the offer dialog.
		assertNotNull(updateOffer());
	}
}
