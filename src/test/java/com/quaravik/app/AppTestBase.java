package com.quaravik.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.quaravik.app.datacolapi.DataColApi;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.okhttputil.OkHttpClientManager;
import com.quaravik.app.payUtil.weixinpay.WXPay;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.SP_HotSearchManager;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.UMShareAndLoginUtil;
import com.quaravik.stubserver.ShopServer;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the Robolectric tests: one stand-in shop server for the sandbox, started before the app reads
 * its server.url setting, and waits that let OkHttp's own thread answer before the main looper runs the callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final ShopServer server = startServer();

	private static ShopServer startServer() {
		int port = URI.create(System.getProperty("server.url", "http://127.0.0.1:0/")).getPort();
		ShopServer s;
		try {
			s = ShopServer.start(Math.max(port, 0));
		} catch (RuntimeException busy) { // another sandbox of this JVM holds the configured port
			s = ShopServer.start(0);
		}
		System.setProperty("server.url", s.url());
		System.setProperty("analytics.url", s.url() + "message/behavior");
		return s;
	}

	/**
	 * Each test starts from the seed data, and as a new process would: Robolectric gives each test a new application,
	 * but the app's singletons are static and would keep the last test's application, session and countdowns.
	 */
	@Before
	public void startFresh() throws Exception {
		server.reset();
		for (Class<?> type : new Class<?>[] {SPManager.class, ShoppingManager.class, SP_ShoppingManager.class,
				SP_HotSearchManager.class, AppManager.class, DataColApi.class, WXPay.class, UMShareAndLoginUtil.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		CountdownHandler.map.clear();
		Field roots = FileProvider.class.getDeclaredField("sCache"); // paths under the last test's storage
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Runs the main looper until no request of the app is running and nothing is left to deliver. */
	protected static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
			looper.idle();
			quiet = runningCalls() == 0 && looper.isIdle() ? quiet + 1 : 0;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		looper.idle();
	}

	private static int runningCalls() {
		try {
			Field client = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
			client.setAccessible(true);
			return ((OkHttpClient) client.get(OkHttpClientManager.getInstance())).getDispatcher().getRunningCallCount();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Advances the main looper's clock, running what falls due (countdowns, delayed messages). */
	protected static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** The activity the given one started last, or null. */
	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Settles until done holds, for answers a loaded machine delivers later than one settle() waits (~10 s at most). */
	protected static void settleUntil(BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			settle();
		}
	}

	/** The class name of the activity the given one started next, or null. */
	protected static String nextStartedClassName(Activity from) {
		Intent next = nextStarted(from);
		return next == null ? null : next.getComponent().getClassName();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SPManager spManager() {
		return SPManager.getInstance(app());
	}

	/** Starts the activity as the host does (created, started, resumed) and lets its first requests answer. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	/** Taps the view and lets what it sends answer. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog shown last, which must still be showing. */
	protected static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
		return dialog;
	}

	/** The first view under root (itself included) showing exactly this text, or null. */
	protected static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Scrolls a pull-to-refresh view to its end and drags on upwards, as a finger does to load the next page. */
	protected static void pullUp(PullToRefreshBase<?> pull) {
		View inner = pull.getRefreshableView();
		if (inner instanceof ListView) {
			((ListView) inner).scrollListBy(1 << 20);
		} else {
			inner.scrollTo(0, 1 << 20);
		}
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 350, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
		settle();
	}

	/**
	 * Logs a seed account in (password abc123) as LoginActivity does: a real user/login request whose session is
	 * stored with SPManager.saveLoginData, then user/info, whose default address and check status are stored too.
	 * Returns the session token.
	 */
	protected static String loginAs(String phone) {
		final JSONObject[] answers = new JSONObject[2];
		OKHttpUtils.login(phone, "abc123", "", new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				answers[0] = response;
			}
		});
		settleUntil(() -> answers[0] != null);
		assertNotNull("user/login answered " + phone, answers[0]);
		String token = answers[0].optString("token");
		spManager().saveLoginData(token, answers[0].optString("name"), phone);
		OKHttpUtils.userinfo(token, 0, new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				answers[1] = response;
			}
		});
		settleUntil(() -> answers[1] != null);
		JSONObject address = answers[1].optJSONObject("address_default");
		if (address != null) {
			spManager().saveAddressInfo(address.toString());
		}
		spManager().saveUserCheckPass(answers[1].optString("check_status"));
		return token;
	}

	/** How many of the cart item (e.g. "1:1021") the session's cart on the server holds. */
	protected static int inCart(String token, String key) {
		Integer number = server.cartOf(token).get(key);
		return number == null ? 0 : number;
	}

	/** Taps the rows of the AddressPickerView dialog now shown (province, city, area), then its confirm. */
	protected static void pickRegion(String... names) {
		Dialog d = latestDialog();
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

	/** The page the WebView shows fails to load (its host is not found), as the WebView reports it to its client. */
	protected static void failToLoad(final WebView web) {
		final String url = web.getUrl();
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		};
		shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
	}

	/**
	 * Orders boxes of item 2011 (清泉天然矿泉水, ¥24 a box) to the first address through cart-item/add and order/add as
	 * the checkout sends them (payMethod "0": online, "1": on delivery). Returns order/add's order_id, the one paid.
	 */
	protected static String placeOrder(String token, int boxes, String payMethod) {
		final String[] answer = new String[1];
		OKHttpUtils.addGoods("1", token, "2011", boxes, new MyResultCallback<JSONObject>() {
		});
		OKHttpUtils.getAddressList(token, new MyResultCallback<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				answer[0] = response.optJSONObject(0).optString("id");
			}
		});
		settle();
		OKHttpUtils.addOrder(token, "", null, payMethod, "", answer[0], null, new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				answer[0] = response.optString("order_id");
			}
		});
		settle();
		return answer[0];
	}
}
