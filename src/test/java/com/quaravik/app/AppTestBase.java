package com.quaravik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.quaravik.app.datacolapi.DataColApi;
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

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
}
