/*
 * Drives WebViewActivity, WebFinishConfirmActivity, the bridge object they register as "android",
 * the launch analytics, the push service, the share popup and PopViewEdit under Robolectric,
 * against the shared test server. Page calls go through fromPage so they run off the main thread,
 * and their effects are read back from the shadow of the system WebView, whose last loaded URL
 * also holds each javascript: callback the host sends to the page. Most tests begin with loginAs,
 * and the token it returns is kept in a field and compared with URLs and intent extras. Cart,
 * order and upload results are checked on the server rather than in the UI.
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
import com.quaravik.app.dialog.UpdateProDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.umentservice.MyPushIntentService;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.ShareContent;
import com.quaravik.app.util.UMShareAndLoginUtil;
import com.quaravik.app.view.XS_SharePopWindow;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/** H5 pages and their JS bridge, analytics, push messages, share and the edit popup. */
public class WebTest extends AppTestBase {

	/**
	 * PAGE already has a query, so the host appends the token with "&"; a URL without a query gets
	 * "?token=" instead, as in pageDrivesTheTitleBarAndReloads.
	 */
	private static final String PAGE = "https://m.quaravik.com/h5/act?from=home";

	/**
	 * Set by openPage or loginAs; the value every test expects in loaded URLs and intent extras.
	 */
	private String token;

	/**
	 * The title extra is what the title bar shows, checked in the first test.
	 */
	private static Intent webIntent(String url) {
		Intent in = new Intent(app(), WebViewActivity.class);
		in.putExtra("url", url);
		in.putExtra("title", "活动");
		return in;
	}

	/** Logs the seed shop in and opens the activity page. */
	private WebViewActivity openPage() {
		token = loginAs("13800000001");
		return start(WebViewActivity.class, webIntent(PAGE));
	}

	/** The system WebView the tbs WebView falls back to. */
	private static android.webkit.WebView sys(Activity act) {
		// Relies on the page's WebView being the first child of R.id.layout; getView() on it
		// yields the android.webkit.WebView that Robolectric shadows.
		ViewGroup layout = (ViewGroup) act.findViewById(R.id.layout);
		return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) layout.getChildAt(0)).getView();
	}

	private static String loaded(Activity act) {
		// Every page load and every javascript: call the host makes replaces this value, so tests
		// read it right after the action that should cause it.
		return shadowOf(sys(act)).getLastLoadedUrl();
	}

	/** The object the page reaches as window.android. */
	private static <T extends JsInteration> T page(Activity act) {
		// The cast is unchecked: the caller's target type decides it, and a wrong choice only
		// fails with a ClassCastException where the result is used.
		@SuppressWarnings("unchecked")
		T js = (T) shadowOf(sys(act)).getJavascriptInterface("android");
		return js;
	}

	/** Runs a bridge call on a thread of its own, as the WebView's JavaBridge thread makes it, then lets the main looper run. */
	private static void fromPage(Runnable call) throws InterruptedException {
		// A one-slot array lets the lambda record the thread's exception; after join it is
		// rethrown on the test thread, because an exception on another thread would not fail the
		// test by itself.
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

	// ------------------------------------------------------------------ job 1: WebViewActivity

	@Test
	public void webPageLoadsWithTheTokenShowsErrorPageAndGoesBack() throws Exception {
		token = loginAs("13800000001");
		// Only create() runs here, so the first load can be checked before onResume, which loads
		// javascript:actionPage(1) as seen further down.
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, webIntent(PAGE));
		WebViewActivity act = c.create().get();
		assertEquals(PAGE + "&token=" + token, loaded(act));
		View title = act.findViewById(R.id.title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("活动", text(act, R.id.titletv));

		// the page fails to load: the host reports the error, the error page shows, its link reloads the page
		final android.webkit.WebView view = sys(act);
		ShadowWebView shadow = shadowOf(view);
		// The URL that fails is kept, since reloadpage must bring back this page and not the error
		// page.
		final String failed = view.getUrl();
		// The page is reported as started and finished before the error, and the error page must
		// still replace it.
		shadow.getWebViewClient().onPageStarted(view, failed, null);
		shadow.getWebViewClient().onPageFinished(view, failed);
		failToLoad(view);
		assertEquals("file:///android_asset/error.html", loaded(act));
		// An empty object carries no "url", so the host reloads the page that failed.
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

	@Test
	public void aLinkedPageThatFailsShowsTheErrorPageAndBackSkipsIt() throws Exception {
		WebViewActivity act = openPage();
		android.webkit.WebView view = sys(act);
		ShadowWebView shadow = shadowOf(view);
		// History is PAGE then the rule page, and the rule page fails.
		shadow.pushEntryToHistory(PAGE);
		shadow.pushEntryToHistory("https://m.quaravik.com/h5/act/rule");
		failToLoad(view);
		assertEquals("file:///android_asset/error.html", loaded(act));
		// The error page becomes a third history entry; a single back click then calls goBack
		// twice so the user does not land on the error page again, and the activity stays open.
		shadow.pushEntryToHistory("file:///android_asset/error.html");
		act.findViewById(R.id.left).performClick();
		assertEquals(2, shadow.getGoBackInvocations());
		assertFalse(act.isFinishing());
	}

	@Test
	public void pageDrivesTheTitleBarAndReloads() throws Exception {
		WebViewActivity act = openPage();
		WebViewActivity.MyJsInteration js = page(act);

		// showright puts its title on the right button, and clicking that button calls
		// rightClick() on the page.
		fromPage(() -> js.showright("{\"title\":\"规则\"}"));
		TextView right = (TextView) act.findViewById(R.id.right);
		assertEquals("规则", right.getText().toString());
		right.performClick();
		assertEquals("javascript:rightClick()", loaded(act));

		// The image comes from the test server; once set, the title image is shown and a click
		// calls titleImgClick().
		fromPage(() -> js.navicenterimg("{\"imgurl\":\"" + server.url() + "img/logo.png\"}"));
		assertTrue(act.findViewById(R.id.titleImg).isShown());
		act.findViewById(R.id.titleImg).performClick();
		assertEquals("javascript:titleImgClick()", loaded(act));

		fromPage(() -> js.navicolor("{\"color\":\"#ff8800\"}"));
		// "#ff8800" has no alpha part, so the drawable's colour is 0xffff8800, fully opaque.
		assertEquals(0xffff8800, ((android.graphics.drawable.ColorDrawable) act.findViewById(R.id.title).getBackground()).getColor());

		// The new URL has no query, so the token is joined with "?".
		fromPage(() -> js.reloadpage("{\"url\":\"https://m.quaravik.com/h5/act2\"}"));
		assertEquals("https://m.quaravik.com/h5/act2?token=" + token, loaded(act));

		fromPage(() -> js.hideTitleBar());
		assertEquals(View.GONE, act.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void skuDialogAddsAPlainGoodsDirectlyAndLetsTheUserPickASku() throws Exception {
		token = loginAs("13800000001");
		start(FirstPageActivity.class);
		WebViewActivity act = start(WebViewActivity.class, webIntent(PAGE));
		WebViewActivity.MyJsInteration js = page(act);

		// spu_info holds the SPU as a JSON string, not as a nested object, so the first search hit
		// is stringified before it is put in.
		final String plain = new JSONObject().put("spu_info", spu("脆筒").toString()).toString();
		fromPage(() -> js.skudialog(plain));
		// A goods without SKUs is added to the cart without a dialog; cart keys are "type:id",
		// here type 1 and id 1021.
		assertEquals(1, inCart(token, "1:1021"));

		final String withSkus = new JSONObject().put("spu_info", spu("香草冰淇淋").toString()).toString();
		fromPage(() -> js.skudialog(withSkus));
		// A goods with SKUs opens the select dialog; OK without other input adds SKU 1011 and
		// tells the page through addResult with its id and type.
		latestDialog().findViewById(R.id.skuSelect_ok_btn).performClick();
		assertEquals("javascript:addResult('{\"id\":\"1011\",\"type\":\"1\"}')", loaded(act));
		settle();
		assertEquals("在购物车等你哟", latestToast());
		assertEquals(1, inCart(token, "1:1011"));
	}

	/** The SPU a goods list of the shop server gives the page. */
	private JSONObject spu(String keyword) {
		// The callback fills the one-slot array and settle lets it run; if the list comes back
		// empty, optJSONObject(0) gives null.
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
		// Granted before the page opens, since type 1 uses the camera and writes into external
		// storage.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		WebViewActivity act = openPage();

		// the camera writes the photo where the page asked it to (the device has its storage mounted)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Type 1 asks for a photo with EXTRA_OUTPUT set, so the camera writes the file itself and
		// returns no data.
		fromPage(() -> ((WebViewActivity.MyJsInteration) page(act)).uploadImage("{\"type\":1}"));
		ShadowActivity.IntentForResult shot = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertNotNull(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Five bytes are written where the test expects the host's output file, under external
		// storage, and the result intent is null as a camera's would be.
		write(new File(Environment.getExternalStorageDirectory(), "xingshui/temp.jpg"), 5);
		shadowOf(act).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The server keeps exactly those 5 bytes, so the host uploaded the file it had asked the
		// camera for.
		assertEquals(5, uploaded(act).length);

		// the gallery hands back the picture the user picked
		fromPage(() -> ((WebViewActivity.MyJsInteration) page(act)).uploadImage("{\"type\":2}"));
		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Seven bytes tell this upload apart from the 5-byte photo.
		File picture = write(new File(app().getCacheDir(), "shelf.jpg"), 7);
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(7, uploaded(act).length);

		// other types offer camera or gallery
		fromPage(() -> ((WebViewActivity.MyJsInteration) page(act)).uploadImage("{\"type\":0}"));
		// Any type other than 1 and 2 shows a dialog that offers a take-photo item.
		assertNotNull(latestDialog().findViewById(R.id.tv_take_photo));
	}

	/**
	 * Creates missing parent folders and writes size zero bytes; an existing file is overwritten.
	 */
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
		assertTrue(js, js.startsWith("javascript:uploadResult(\"{"));
		// The callback looks like javascript:uploadResult("{...}"): dropping the prefix and the
		// last ")" leaves a quoted JSON string, which JSONTokener unquotes; its "name" is the key
		// the server stores the bytes under.
		String file = (String) new JSONTokener(js.substring("javascript:uploadResult(".length(), js.length() - 1)).nextValue();
		return server.upload(new JSONObject(file).getString("name"));
	}

	@Test
	public void refreshPrePageRefreshesThePreviousPageWhenItShowsAgain() throws Exception {
		token = loginAs("13800000001");
		// The first page is set up and then paused and stopped, as when another page covers it.
		ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class, webIntent(PAGE)).setup();
		first.pause().stop();
		WebViewActivity second = start(WebViewActivity.class, webIntent(PAGE + "&page=2"));
		// refreshPrePage on the second page marks the page below it, and closeWebView then
		// finishes the second page.
		fromPage(() -> page(second).refreshPrePage());
		fromPage(() -> page(second).closeWebView());
		assertTrue(second.isFinishing());
		// Coming back to the front, the marked page runs refreshData() instead of actionPage(1).
		first.restart().start().resume();
		assertEquals("javascript:refreshData()", loaded(first.get()));
		// The mark is used once: the next resume goes back to actionPage(1).
		first.pause().resume();
		assertEquals("javascript:actionPage(1)", loaded(first.get()));
	}

	// ------------------------------------------------------------------ job 2: WebFinishConfirmActivity

	@Test
	public void confirmPageAsksThePageBeforeItCloses() throws Exception {
		WebViewActivity web = openPage();
		// The confirm page gets the token as an extra rather than in its URL, which is loaded as
		// given.
		fromPage(() -> page(web).openconfirmwebpage("{\"url\":\"https://api.shop.example/h5/confirm\"}"));
		Intent in = nextStarted(web);
		assertEquals(WebFinishConfirmActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(token, in.getStringExtra("token"));

		ActivityController<WebFinishConfirmActivity> c = Robolectric.buildActivity(WebFinishConfirmActivity.class, in);
		WebFinishConfirmActivity act = c.create().get();
		assertEquals("https://api.shop.example/h5/confirm", loaded(act));
		c.start().resume();
		// The back key and the left button both only ask the page by calling finishPage(); the
		// activity stays open until the page calls closeWebView.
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
		WebViewActivity act = openPage();
		// Type 1 starts PayOrderActivity for a result with request code 123, the order id as
		// "orderID" and backToPreAct set; the "result" extra it returns is passed to the page as
		// payResult('success').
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
		WebViewActivity act = openPage();
		JsInteration js = page(act);

		// A URL on api.shop.example gets the token as an extra, and this one also gets isPopular.
		fromPage(() -> js.openwebpage("{\"url\":\"https://api.shop.example/h5/goodslistpopular\"}"));
		Intent in = nextStarted(act);
		assertEquals(WebViewActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(token, in.getStringExtra("token"));
		assertTrue(in.getBooleanExtra("isPopular", false));

		// A URL on another host is passed as it is, with no token.
		fromPage(() -> js.presentwebpage("{\"url\":\"https://elsewhere.example/p\"}"));
		in = nextStarted(act);
		assertEquals("https://elsewhere.example/p", in.getStringExtra("url"));
		assertNull(in.getStringExtra("token"));

		// openwebpagenonai opens a WebViewActivity whose title bar is gone.
		fromPage(() -> js.openwebpagenonai("{\"url\":\"https://api.shop.example/h5/x\"}"));
		WebViewActivity bare = start(WebViewActivity.class, nextStarted(act));
		assertEquals(View.GONE, bare.findViewById(R.id.title).getVisibility());

		fromPage(() -> js.goodsdetail("{\"goodsId\":\"102\",\"actId\":\"0\"}"));
		in = nextStarted(act);
		// goodsdetail builds the goods URL from goodsId and actId and appends the token; the
		// expected URL keeps the double slash after the host.
		assertEquals("https://api.shop.example//h5/vue/index.html#/goods?goods_id=102&activity_id=0&token=" + token, in.getStringExtra("url"));
	}

	@Test
	public void bridgeOpensTheNativeScreens() throws Exception {
		WebViewActivity act = openPage();
		JsInteration js = page(act);

		fromPage(() -> js.orderDetail("{\"orderId\":\"O1001\"}"));
		Intent in = nextStarted(act);
		assertEquals(OrderDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("O1001", in.getStringExtra("orderId"));

		fromPage(() -> js.settlementOrder("{\"goodsIds\":\"1:1021\"}"));
		assertEquals(ConfirmOrderActivity.class.getName(), nextStartedClassName(act));

		fromPage(() -> js.opensearchpage());
		assertEquals(SearchActivity.class.getName(), nextStartedClassName(act));
		fromPage(() -> js.opensearchvalue("{\"value\":\"脆筒\"}"));
		assertEquals("脆筒", nextStarted(act).getStringExtra("value"));

		// toMainPage opens the home screen with no "index" extra; the cart page is index 2,
		// toIndexPage passes its index as given, and categorybrand opens index 1.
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
		// categorybrand also stores the brand id in the static Constants.brandId, shared by every
		// screen.
		assertEquals("11", Constants.brandId);

		fromPage(() -> js.toOpenNotifyPage());
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(act).getAction());
	}

	@Test
	public void cartCallsOfThePageReachTheShopCart() throws Exception {
		token = loginAs("13800000001");
		start(FirstPageActivity.class);
		WebViewActivity act = start(WebViewActivity.class, webIntent(PAGE));
		JsInteration js = page(act);

		// Cart lines are keyed "type:id", so this is "1:1031" with 2 pieces.
		fromPage(() -> js.addGoodsToCart("{\"type\":1,\"id\":1031,\"num\":2}"));
		settle();
		assertEquals(2, inCart(token, "1:1031"));
		fromPage(() -> js.modifyGoodsToCart("{\"type\":1,\"id\":1031,\"num\":5}"));
		settle();
		assertEquals(5, inCart(token, "1:1031"));
		// Decreases are held back: the count is still 5 after settle and 3 once 400 ms of clock
		// have passed, so both decreases reach the server together.
		fromPage(() -> js.decreaseGoodsToCart("{\"type\":1,\"id\":1031,\"num\":1}"));
		fromPage(() -> js.decreaseGoodsToCart("{\"type\":1,\"id\":1031,\"num\":1}"));
		settle();
		assertEquals(5, inCart(token, "1:1031"));
		advance(400);
		settle();
		assertEquals(3, inCart(token, "1:1031"));
		// Taking away the last 3 pieces removes the line from the cart rather than leaving it at
		// 0.
		fromPage(() -> js.decreaseGoodsToCart("{\"type\":1,\"id\":1031,\"num\":3}"));
		advance(400);
		settle();
		assertFalse(server.cartOf(token).containsKey("1:1031"));
	}

	@Test
	public void logoutFromThePageOpensLogin() throws Exception {
		WebViewActivity act = openPage();
		final JsInteration js = page(act);
		fromPage(() -> js.logout("{}"));
		assertTrue(act.isFinishing());
		// The login intent is read from the application's shadow, because logout starts it from
		// the app context while finishing the page.
		Intent in = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
	}

	@Test
	public void bridgeCopiesRefusesBadInputAndChecksForUpdates() throws Exception {
		WebViewActivity act = openPage();
		JsInteration js = page(act);

		fromPage(() -> js.copyValue("{\"value\":\"QK10\"}"));
		assertEquals("已复制到剪切板", latestToast());
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("QK10", cm.getText().toString());

		// Broken JSON and a cart call without "id" both end in the same error toast, not an
		// exception.
		fromPage(() -> js.orderDetail("{orderId:"));
		assertEquals("参数错误", latestToast());
		fromPage(() -> js.addGoodsToCart("{\"type\":1,\"num\":2}"));
		assertEquals("参数错误", latestToast());

		// On this page updateapp only toasts; the same call on the home screen's web view, after a
		// newer version is published, shows UpdateProDialog instead.
		fromPage(() -> js.updateapp("{}"));
		assertEquals("您的App版本过低，请去'我的'页面，检查更新！", latestToast());
		FirstPageActivity home = start(FirstPageActivity.class);
		server.publishVersion(2, 0);
		fromPage(() -> ((JsInteration) shadowOf(homeWeb(home.getWindow().getDecorView())).getJavascriptInterface("android")).updateapp("{}"));
		assertTrue(latestDialog() instanceof UpdateProDialog);

		// no WeChat app here: the share request goes nowhere and the page stays
		fromPage(() -> js.shareToWxFri("{\"title\":\"好货\",\"url\":\"" + PAGE + "\",\"des\":\"来看看\"}"));
		fromPage(() -> js.shareToWxLine("{\"title\":\"好货\",\"url\":\"" + PAGE + "\",\"des\":\"\"}"));
		assertEquals("参数错误", latestToast());
		assertFalse(act.isFinishing());
	}

	/**
	 * Depth-first search that returns the system view of the first tbs WebView in the tree, or
	 * null if there is none.
	 */
	private static android.webkit.WebView homeWeb(View v) {
		if (v instanceof com.tencent.smtt.sdk.WebView) {
			return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) v).getView();
		}
		// The instanceof test is in the loop condition, so a leaf view ends the loop at once.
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
		token = loginAs("13800000001");
		// The first launch runs before the visit; only the second launch uploads what the visit
		// and the event recorded.
		Robolectric.buildActivity(LanuchActivity.class).setup();
		advance(200);
		settle();
		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, webIntent(PAGE)).setup();
		// event is called straight from the test thread, not through fromPage.
		page(web.get()).event("{\"event\":\"banner_click\"}");
		settle();
		// Pausing the page records its "out" visit, which the batch must contain.
		web.pause();
		Robolectric.buildActivity(LanuchActivity.class).setup();
		advance(200);
		String batch = null;
		// The batch arrives without the main looper, so the test polls the server every 50 ms, at
		// most 100 times (about 5 seconds), until the batch holds the event.
		for (int i = 0; i < 100 && (batch == null || !batch.contains("banner_click")); i++) {
			Thread.sleep(50);
			batch = server.lastAnalyticsBatch();
		}
		assertNotNull(batch);
		JSONArray events = new JSONArray(batch);
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i).getJSONObject("event");
			// Each event is summed up as "event_id/label " and each one must carry the appkey
			// "helloAndroid".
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
		loginAs("13800000002");
		// While the shop's status on the server is unchanged, a push starts nothing.
		MyPushIntentService same = Robolectric.buildService(MyPushIntentService.class, new Intent()).create().startCommand(0, 1).get();
		settle();
		assertNull(shadowOf(same).getNextStartedActivity());

		// After review sets the status to check_pass, the next push toasts and sends the user to
		// login.
		server.review("13800000002", "check_pass");
		MyPushIntentService changed = Robolectric.buildService(MyPushIntentService.class, new Intent()).create().startCommand(0, 2).get();
		settle();
		assertEquals("您的用户身份已变更,请重新登录.", latestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(changed).getNextStartedActivity().getComponent().getClassName());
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
		// Four share targets are offered, and the one at position 1 is WeChat.
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("微信", text(cell, R.id.share_text));
		// The click reaches the listener, which shares through UMShareAndLoginUtil; here the share
		// ends in onCancel with the platform that was picked.
		grid.performItemClick(cell, 1, 0);
		assertEquals(SHARE_MEDIA.WEIXIN, cancelled[0]);

	}

	// ------------------------------------------------------------------ job 7: the edit popup

	@Test
	public void editPopupAcceptsOnlyANumberWithinItsLimit() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// -1 means the OK listener has not been called.
		final int[] accepted = {-1};
		PopViewEdit pop = new PopViewEdit(act);
		pop.setTitle("修改数量");
		pop.setSubTitle("请输入0-5之间的数量");
		// The number set here is the upper limit; setSubTitle gives the text shown when input is
		// out of range.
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
		assertEquals("修改数量", text(root, R.id.tv_title));
		EditText et = (EditText) root.findViewById(R.id.et_title);

		// Empty input shows edit_none_error, and 9 is above the limit of 5, so it shows the
		// subtitle as a toast; neither reaches the listener and the popup stays.
		et.setText("");
		root.findViewById(R.id.btn_ok).performClick();
		assertEquals(act.getString(R.string.edit_none_error), latestToast());
		et.setText("9");
		root.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入0-5之间的数量", latestToast());
		assertEquals(-1, accepted[0]);
		assertTrue(pop.isShowing());

		// 3 lies within 0 to 5, so it goes to the listener and the popup closes.
		et.setText("3");
		root.findViewById(R.id.btn_ok).performClick();
		assertEquals(3, accepted[0]);
		assertFalse(pop.isShowing());
	}

	@Test
	public void editPopupRefusesANumberTooLongForItsLimit() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		PopViewEdit pop = new PopViewEdit(act);
		pop.setSubTitle("请输入0-5之间的数量");
		pop.setNumber(5);
		pop.show(act.getWindow().getDecorView());
		View root = pop.getContentView();
		((EditText) root.findViewById(R.id.et_title)).setText("12345678901");
		root.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入0-5之间的数量", latestToast());
		assertTrue(pop.isShowing());
	}
}
