package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quaravik.app.activity.ConfirmOrderActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.LanuchActivity;
import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.activity.OrderDetailsActivity;
import com.quaravik.app.activity.PayOrderActivity;
import com.quaravik.app.activity.SearchActivity;
import com.quaravik.app.activity.WebFinishConfirmActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.base.JsInteration;
import com.quaravik.app.dialog.PopViewEdit;
import com.quaravik.app.dialog.SkuSelectDialog;
import com.quaravik.app.dialog.UpdateProDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.umentservice.MyPushIntentService;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShareContent;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.UMShareAndLoginUtil;
import com.quaravik.app.view.XS_SharePopWindow;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** H5 pages and their JS bridge, analytics, push messages, share and the edit popup (issue 11). */
public class WebTest extends AppTestBase {

	private static final String PAGE = "https://m.quaravik.com/h5/act?from=home";

	private String token;

	/** Logs in through user/login and keeps the session as the login screen does. */
	private void login(String phone) {
		freshProcess();
		final JSONObject[] d = new JSONObject[1];
		OKHttpUtils.login(phone, "abc123", "", new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				d[0] = response;
			}
		});
		for (int i = 0; i < 20 && d[0] == null; i++) {
			settle();
		}
		token = d[0].optString("token");
		SPManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginData(token, d[0].optString("name"), phone);
	}

	/** Each test is a new app process: its singletons must not hold the previous test's application. */
	private static void freshProcess() {
		try {
			for (Class<?> c : new Class<?>[]{SPManager.class, ShoppingManager.class}) {
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Intent webIntent(Class<?> host, String url) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), host);
		in.putExtra("url", url);
		in.putExtra("title", "活动");
		return in;
	}

	private static <T extends Activity> T open(Class<T> host, Intent in) {
		T act = Robolectric.buildActivity(host, in).setup().get();
		settle();
		return act;
	}

	/** The system WebView the tbs WebView falls back to. */
	private static android.webkit.WebView sys(Activity act) {
		ViewGroup layout = (ViewGroup) act.findViewById(R.id.layout);
		return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) layout.getChildAt(0)).getView();
	}

	private static String loaded(Activity act) {
		return shadowOf(sys(act)).getLastLoadedUrl();
	}

	/** The object the page reaches as window.android. */
	private static <T extends JsInteration> T page(Activity act) {
		@SuppressWarnings("unchecked")
		T js = (T) shadowOf(sys(act)).getJavascriptInterface("android");
		return js;
	}

	/** Runs a bridge call on a thread of its own, as the WebView's JavaBridge thread makes it, then lets the main looper run. */
	private static void fromPage(Runnable call) throws InterruptedException {
		final Throwable[] failure = new Throwable[1];
		Thread bridge = new Thread(call, "JavaBridge");
		bridge.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		bridge.start();
		bridge.join();
		if (failure[0] != null) {
			throw new AssertionError("bridge call failed", failure[0]);
		}
		settle();
	}

	private static String toast() {
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	// ------------------------------------------------------------------ job 1: WebViewActivity

	@Test
	public void webPageLoadsWithTheTokenShowsErrorPageAndGoesBack() throws Exception {
		login("13800000001");
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		WebViewActivity act = c.create().get();
		assertEquals(PAGE + "&token=" + token, loaded(act));
		View title = act.findViewById(R.id.title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("活动", ((TextView) act.findViewById(R.id.titletv)).getText().toString());

		// the page fails to load: the host reports the error, the error page shows, its link reloads the page
		final android.webkit.WebView view = sys(act);
		ShadowWebView shadow = shadowOf(view);
		final String failed = view.getUrl();
		shadow.getWebViewClient().onPageStarted(view, failed, null);
		shadow.getWebViewClient().onPageFinished(view, failed);
		shadow.getWebViewClient().onReceivedError(view, request(failed), new WebResourceError() {
			@Override
			public int getErrorCode() {
				return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
			}

			@Override
			public CharSequence getDescription() {
				return "net::ERR_NAME_NOT_RESOLVED";
			}
		});
		assertEquals("file:///android_asset/error.html", loaded(act));
		fromPage(() -> ((WebViewActivity.MyJsInteration) page(act)).reloadpage("{}"));
		assertEquals(failed, loaded(act));
		c.start().resume();
		assertEquals("javascript:actionPage(1)", loaded(act));

		// back walks the page's history first, then closes the page
		shadow.pushEntryToHistory(PAGE);
		shadow.pushEntryToHistory("https://m.quaravik.com/h5/act/rule");
		act.findViewById(R.id.left).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(act.isFinishing());
		act.findViewById(R.id.left).performClick();
		assertTrue(act.isFinishing());
	}

	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return new java.util.HashMap<String, String>();
			}
		};
	}

	@Test
	public void pageDrivesTheTitleBarAndReloads() throws Exception {
		login("13800000001");
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		WebViewActivity.MyJsInteration js = page(act);

		fromPage(() -> js.showright("{\"title\":\"规则\"}"));
		TextView right = (TextView) act.findViewById(R.id.right);
		assertEquals("规则", right.getText().toString());
		right.performClick();
		assertEquals("javascript:rightClick()", loaded(act));

		fromPage(() -> js.navicenterimg("{\"imgurl\":\"" + server.url() + "img/logo.png\"}"));
		assertTrue(act.findViewById(R.id.titleImg).isShown());
		act.findViewById(R.id.titleImg).performClick();
		assertEquals("javascript:titleImgClick()", loaded(act));

		fromPage(() -> js.navicolor("{\"color\":\"#ff8800\"}"));
		assertEquals(0xffff8800, ((android.graphics.drawable.ColorDrawable) act.findViewById(R.id.title).getBackground()).getColor());

		fromPage(() -> js.reloadpage("{\"url\":\"https://m.quaravik.com/h5/act2\"}"));
		assertEquals("https://m.quaravik.com/h5/act2?token=" + token, loaded(act));

		fromPage(() -> js.hideTitleBar());
		assertEquals(View.GONE, act.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void skuDialogAddsAPlainGoodsDirectlyAndLetsTheUserPickASku() throws Exception {
		login("13800000001");
		Robolectric.buildActivity(FirstPageActivity.class).setup();
		settle();
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		WebViewActivity.MyJsInteration js = page(act);
		int before1021 = qty("1:1021");
		int before1011 = qty("1:1011");

		final String plain = new JSONObject().put("spu_info", spu("脆筒").toString()).toString();
		fromPage(() -> js.skudialog(plain));
		assertEquals(before1021 + 1, qty("1:1021"));

		final String withSkus = new JSONObject().put("spu_info", spu("香草冰淇淋").toString()).toString();
		fromPage(() -> js.skudialog(withSkus));
		SkuSelectDialog dialog = (SkuSelectDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.skuSelect_ok_btn).performClick();
		assertEquals("javascript:addResult('{\"id\":\"1011\",\"type\":\"1\"}')", loaded(act));
		assertEquals("在购物车等你哟", toast());
		assertEquals(before1011 + 1, qty("1:1011"));
	}

	private int qty(String key) {
		Integer n = server.cartOf(token).get(key);
		return n == null ? 0 : n;
	}

	/** The SPU a goods list of the shop server gives the page. */
	private JSONObject spu(String keyword) {
		final JSONArray[] rows = new JSONArray[1];
		OKHttpUtils.searchGoodLists(token, keyword, "10", new MyResultCallback<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				rows[0] = response;
			}
		});
		settle();
		return rows[0].optJSONObject(0);
	}

	@Test
	public void uploadImageSendsTheChosenPictureAndAnswersThePage() throws Exception {
		login("13800000001");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));

		// the camera writes the photo where the page asked it to (the device has its storage mounted)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		fromPage(() -> ((WebViewActivity.MyJsInteration) page(act)).uploadImage("{\"type\":1}"));
		ShadowActivity.IntentForResult shot = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertNotNull(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		write(new File(Environment.getExternalStorageDirectory(), "xingshui/temp.jpg"), 5);
		shadowOf(act).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals(5, uploaded(act).length);

		// the gallery hands back the picture the user picked
		fromPage(() -> ((WebViewActivity.MyJsInteration) page(act)).uploadImage("{\"type\":2}"));
		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = write(new File(app.getCacheDir(), "shelf.jpg"), 7);
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(7, uploaded(act).length);

		// other types offer camera or gallery
		fromPage(() -> ((WebViewActivity.MyJsInteration) page(act)).uploadImage("{\"type\":0}"));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo));
	}

	private static File write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	/** The bytes the server keeps under the name the page got in uploadResult. */
	private static byte[] uploaded(Activity act) throws Exception {
		settle();
		String js = loaded(act);
		assertTrue(js, js.startsWith("javascript:uploadResult('{"));
		return server.upload(new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1)).getString("name"));
	}

	@Test
	public void refreshPrePageRefreshesThePreviousPageWhenItShowsAgain() throws Exception {
		login("13800000001");
		ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE)).setup();
		first.pause().stop();
		WebViewActivity second = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE + "&page=2"));
		fromPage(() -> page(second).refreshPrePage());
		fromPage(() -> page(second).closeWebView());
		assertTrue(second.isFinishing());
		first.restart().start().resume();
		assertEquals("javascript:refreshData()", loaded(first.get()));
		first.pause().resume();
		assertEquals("javascript:actionPage(1)", loaded(first.get()));
	}

	// ------------------------------------------------------------------ job 2: WebFinishConfirmActivity

	@Test
	public void confirmPageAsksThePageBeforeItCloses() throws Exception {
		login("13800000001");
		WebViewActivity web = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		fromPage(() -> page(web).openconfirmwebpage("{\"url\":\"https://api.shop.example/h5/confirm\"}"));
		Intent in = nextStarted(web);
		assertEquals(WebFinishConfirmActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(token, in.getStringExtra("token"));

		ActivityController<WebFinishConfirmActivity> c = Robolectric.buildActivity(WebFinishConfirmActivity.class, in);
		WebFinishConfirmActivity act = c.create().get();
		assertEquals("https://api.shop.example/h5/confirm", loaded(act));
		c.start().resume();
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:finishPage()", loaded(act));
		act.findViewById(R.id.left).performClick();
		assertEquals("javascript:finishPage()", loaded(act));
		assertFalse(act.isFinishing());
		fromPage(() -> ((WebFinishConfirmActivity.MyJsInteration) page(act)).showright("{\"title\":\"完成\"}"));
		act.findViewById(R.id.right).performClick();
		assertEquals("javascript:rightClick()", loaded(act));
		fromPage(() -> page(act).closeWebView());
		assertTrue(act.isFinishing());
	}

	// ------------------------------------------------------------------ job 3: the bridge

	@Test
	public void payOrderOpensPaymentAndHandsItsResultToThePage() throws Exception {
		login("13800000001");
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		fromPage(() -> page(act).payOrder("{\"orderId\":\"O1001\",\"type\":1}"));
		ShadowActivity.IntentForResult pay = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(PayOrderActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(123, pay.requestCode);
		assertEquals("O1001", pay.intent.getStringExtra("orderID"));
		assertTrue(pay.intent.getBooleanExtra("backToPreAct", false));
		shadowOf(act).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("result", "success"));
		assertEquals("javascript:payResult('success')", loaded(act));
	}

	@Test
	public void bridgeOpensWebPagesWithTheTokenOnlyForTheShopHost() throws Exception {
		login("13800000001");
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		JsInteration js = page(act);

		fromPage(() -> js.openwebpage("{\"url\":\"https://api.shop.example/h5/goodslistpopular\"}"));
		Intent in = nextStarted(act);
		assertEquals(WebViewActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(token, in.getStringExtra("token"));
		assertTrue(in.getBooleanExtra("isPopular", false));

		fromPage(() -> js.presentwebpage("{\"url\":\"https://elsewhere.example/p\"}"));
		in = nextStarted(act);
		assertEquals("https://elsewhere.example/p", in.getStringExtra("url"));
		assertNull(in.getStringExtra("token"));

		fromPage(() -> js.openwebpagenonai("{\"url\":\"https://api.shop.example/h5/x\"}"));
		WebViewActivity bare = open(WebViewActivity.class, nextStarted(act));
		assertEquals(View.GONE, bare.findViewById(R.id.title).getVisibility());

		fromPage(() -> js.goodsdetail("{\"goodsId\":\"102\",\"actId\":\"0\"}"));
		in = nextStarted(act);
		assertEquals("https://api.shop.example//h5/vue/index.html#/goods?goods_id=102&activity_id=0&token=" + token, in.getStringExtra("url"));
	}

	@Test
	public void bridgeOpensTheNativeScreens() throws Exception {
		login("13800000001");
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		JsInteration js = page(act);

		fromPage(() -> js.orderDetail("{\"orderId\":\"O1001\"}"));
		Intent in = nextStarted(act);
		assertEquals(OrderDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("O1001", in.getStringExtra("orderId"));

		fromPage(() -> js.settlementOrder("{\"goodsIds\":\"1:1021\"}"));
		assertEquals(ConfirmOrderActivity.class.getName(), nextStarted(act).getComponent().getClassName());

		fromPage(() -> js.opensearchpage());
		assertEquals(SearchActivity.class.getName(), nextStarted(act).getComponent().getClassName());
		fromPage(() -> js.opensearchvalue("{\"value\":\"脆筒\"}"));
		assertEquals("脆筒", nextStarted(act).getStringExtra("value"));

		fromPage(() -> js.toMainPage());
		in = nextStarted(act);
		assertEquals(FirstPageActivity.class.getName(), in.getComponent().getClassName());
		assertFalse(in.hasExtra("index"));
		fromPage(() -> js.toShopCardPage());
		assertEquals(2, nextStarted(act).getIntExtra("index", -1));
		fromPage(() -> js.toIndexPage("{\"index\":3}"));
		assertEquals(3, nextStarted(act).getIntExtra("index", -1));
		fromPage(() -> js.categorybrand("{\"brandid\":\"11\"}"));
		assertEquals(1, nextStarted(act).getIntExtra("index", -1));
		assertEquals("11", Constants.brandId);

		fromPage(() -> js.toOpenNotifyPage());
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(act).getAction());
	}

	@Test
	public void cartCallsOfThePageReachTheShopCart() throws Exception {
		login("13800000001");
		Robolectric.buildActivity(FirstPageActivity.class).setup();
		settle();
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		JsInteration js = page(act);
		int before = qty("1:1031");

		fromPage(() -> js.addGoodsToCart("{\"type\":1,\"id\":1031,\"num\":2}"));
		settle();
		assertEquals(before + 2, qty("1:1031"));
		fromPage(() -> js.modifyGoodsToCart("{\"type\":1,\"id\":1031,\"num\":5}"));
		settle();
		assertEquals(5, qty("1:1031"));
		fromPage(() -> js.decreaseGoodsToCart("{\"type\":1,\"id\":1031,\"num\":1}"));
		fromPage(() -> js.decreaseGoodsToCart("{\"type\":1,\"id\":1031,\"num\":1}"));
		settle();
		assertEquals(5, qty("1:1031"));
		advance(400);
		settle();
		assertEquals(3, qty("1:1031"));
		fromPage(() -> js.decreaseGoodsToCart("{\"type\":1,\"id\":1031,\"num\":3}"));
		advance(400);
		settle();
		assertFalse(server.cartOf(token).containsKey("1:1031"));
	}

	@Test
	public void logoutFromThePageOpensLogin() throws Exception {
		login("13800000001");
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		final JsInteration js = page(act);
		fromPage(() -> js.logout("{}"));
		assertTrue(act.isFinishing());
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
	}

	@Test
	public void bridgeCopiesRefusesBadInputAndChecksForUpdates() throws Exception {
		login("13800000001");
		WebViewActivity act = open(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE));
		JsInteration js = page(act);

		fromPage(() -> js.copyValue("{\"value\":\"QK10\"}"));
		assertEquals("已复制到剪切板", toast());
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("QK10", cm.getText().toString());

		fromPage(() -> js.orderDetail("{orderId:"));
		assertEquals("参数错误", toast());
		fromPage(() -> js.addGoodsToCart("{\"type\":1,\"num\":2}"));
		assertEquals("参数错误", toast());

		fromPage(() -> js.updateapp("{}"));
		assertEquals("您的App版本过低，请去'我的'页面，检查更新！", toast());
		FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		settle();
		server.publishVersion(2, 0);
		try {
			fromPage(() -> ((JsInteration) shadowOf(homeWeb(home.getWindow().getDecorView())).getJavascriptInterface("android")).updateapp("{}"));
			settle();
			assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateProDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.publishVersion(1, 0);
		}

		// no WeChat app here: the share request goes nowhere and the page stays
		fromPage(() -> js.shareToWxFri("{\"title\":\"好货\",\"url\":\"" + PAGE + "\",\"des\":\"来看看\"}"));
		fromPage(() -> js.shareToWxLine("{\"title\":\"好货\",\"url\":\"" + PAGE + "\",\"des\":\"\"}"));
		assertEquals("参数错误", toast());
		assertFalse(act.isFinishing());
	}

	private static android.webkit.WebView homeWeb(View v) {
		if (v instanceof com.tencent.smtt.sdk.WebView) {
			return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) v).getView();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.webkit.WebView w = homeWeb(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ job 4: analytics

	@Test
	public void pageVisitsAndEventsAreUploadedAtTheNextLaunch() throws Exception {
		login("13800000001");
		Robolectric.buildActivity(LanuchActivity.class).setup();
		advance(200);
		settle();
		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, webIntent(WebViewActivity.class, PAGE)).setup();
		page(web.get()).event("{\"event\":\"banner_click\"}");
		settle();
		web.pause();
		Robolectric.buildActivity(LanuchActivity.class).setup();
		advance(200);
		String batch = null;
		for (int i = 0; i < 100 && (batch == null || !batch.contains("banner_click")); i++) {
			Thread.sleep(50);
			batch = server.lastAnalyticsBatch();
		}
		assertNotNull(batch);
		JSONArray events = new JSONArray(batch);
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i).getJSONObject("event");
			seen.append(e.optString("event_id")).append('/').append(e.optString("label")).append(' ');
			assertEquals("helloAndroid", e.getJSONObject("clientInfo").optString("appkey"));
		}
		String s = seen.toString();
		assertTrue(s, s.contains("WebViewActivity/in "));
		assertTrue(s, s.contains("banner_click/"));
		assertTrue(s, s.contains("WebViewActivity/out "));
	}

	// ------------------------------------------------------------------ job 5: push messages

	@Test
	public void pushMessageSendsAUserWhoseStatusChangedToLogin() throws Exception {
		login("13800000002");
		final String[] status = new String[1];
		OKHttpUtils.userinfo(token, 0, new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				status[0] = response.optString("check_status");
			}
		});
		settle();
		SPManager.getInstance(RuntimeEnvironment.getApplication()).saveUserCheckPass(status[0]);

		MyPushIntentService same = Robolectric.buildService(MyPushIntentService.class, new Intent()).create().startCommand(0, 1).get();
		settle();
		assertNull(shadowOf(same).getNextStartedActivity());

		server.review("13800000002", "check_pass");
		try {
			MyPushIntentService changed = Robolectric.buildService(MyPushIntentService.class, new Intent()).create().startCommand(0, 2).get();
			settle();
			assertEquals("您的用户身份已变更,请重新登录.", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(changed).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.review("13800000002", status[0]);
		}
	}

	// ------------------------------------------------------------------ job 6: share

	@Test
	public void sharePopupSharesThroughUmengWhichReportsCancelled() throws Exception {
		final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final SHARE_MEDIA[] cancelled = new SHARE_MEDIA[1];
		XS_SharePopWindow pop = new XS_SharePopWindow(act);
		pop.setOnShareListener(new XS_SharePopWindow.OnShareListener() {
			@Override
			public void onShareListener(SHARE_MEDIA media) {
				ShareContent content = new ShareContent();
				content.setTitle("雪乐脆筒");
				content.setShareText("香脆蛋筒");
				content.setShareUrl(PAGE);
				UMShareAndLoginUtil.getInstance(act).share(media, content, new UMShareListener() {
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						cancelled[0] = platform;
					}
				});
			}
		});
		pop.showAtLocation(act.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
		settle();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.share_gridView);
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("微信", ((TextView) cell.findViewById(R.id.share_text)).getText().toString());
		grid.performItemClick(cell, 1, 0);
		assertEquals(SHARE_MEDIA.WEIXIN, cancelled[0]);

		// Weibo hands its share result back through WBShareActivity, which has nothing to return here
		assertTrue(Robolectric.buildActivity(WBShareActivity.class).create().get().isFinishing());
	}

	// ------------------------------------------------------------------ job 7: the edit popup

	@Test
	public void editPopupAcceptsOnlyANumberWithinItsLimit() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] accepted = {-1};
		PopViewEdit pop = new PopViewEdit(act);
		pop.setTitle("修改数量");
		pop.setSubTitle("请输入0-5之间的数量");
		pop.setNumber(5);
		pop.setOnOkClickListener(new PopViewEdit.OnOkClickListener() {
			@Override
			public void onOkClick(int num) {
				accepted[0] = num;
			}
		});
		pop.show(act.getWindow().getDecorView());
		assertTrue(pop.isShowing());
		View root = pop.getContentView();
		assertEquals("修改数量", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
		EditText et = (EditText) root.findViewById(R.id.et_title);

		et.setText("");
		root.findViewById(R.id.btn_ok).performClick();
		assertEquals(act.getString(R.string.edit_none_error), ShadowToast.getTextOfLatestToast());
		et.setText("9");
		root.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入0-5之间的数量", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, accepted[0]);
		assertTrue(pop.isShowing());

		pop.setNumberLimit("12.3456", 2, et, 4);
		assertEquals("12.34", et.getText().toString());
		pop.setNumberLimit("123456", 2, et, 4);
		assertEquals("1234", et.getText().toString());

		et.setText("3");
		root.findViewById(R.id.btn_ok).performClick();
		assertEquals(3, accepted[0]);
		assertFalse(pop.isShowing());
	}
}
