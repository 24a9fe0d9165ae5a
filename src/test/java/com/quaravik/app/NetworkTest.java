/*
 * Checks how the callback envelope reaches callers. Each request gets a Recorder that writes an
 * "ok:" or "fail:" string into one shared list. settle() lets the pending work finish, and the
 * assertions read the list by index, so the calls in a test must run in the order written. The
 * cases cover a server error code, returned data, an expired session with and without the login
 * broadcast, and a refused connection.
 */
package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.okhttputil.OkHttpClientManager;
import com.quaravik.app.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The envelope as MyResultCallback hands it on: the data, the error, the expired session, the failed request. */
public class NetworkTest extends AppTestBase {
	private static final String PHONE = "13800000001";

	/** Records what reached the caller: "ok:" + data, or "fail:" + code + ":" + message. */
	private abstract static class Recorder<T> extends MyResultCallback<T> {
		private final List<String> out;

		Recorder(List<String> out) {
			this.out = out;
		}

		@Override
		public void onResponse(T response) {
			out.add("ok:" + response);
		}

		@Override
		public void onFail(T response, int code, String msg) {
			out.add("fail:" + code + ":" + msg);
		}
	}

	@Test
	public void theEnvelopeHandsDataOrTheErrorToTheCaller() throws Exception {
		List<String> out = new ArrayList<String>();
		OKHttpUtils.login(PHONE, "wrong1", "device", new Recorder<JSONObject>(out) {});
		settle();
		assertEquals("fail:3010:账号或密码错误", out.get(0));

		OKHttpUtils.getAddressList(loginAs(PHONE), new Recorder<JSONArray>(out) {});
		settle();
		// substring(3) strips the "ok:" prefix so the rest parses as the returned JSON array,
		// which must not be empty.
		assertTrue(out.get(1), new JSONArray(out.get(1).substring(3)).length() > 0);

		OKHttpUtils.sendCode(0, "13900000009", new Recorder<String>(out) {});
		settle();
		// Expects the data to be an empty string, since a null would have been recorded as
		// "ok:null".
		assertEquals("ok:", out.get(2));
	}

	@Test
	public void anExpiredTokenSendsTheLoginBroadcastUnlessTheCallerHandlesIt() {
		List<String> out = new ArrayList<String>();
		OKHttpUtils.userinfocheck("expired", 1, new Recorder<JSONObject>(out) {});
		settle();
		// split(":")[1] takes the code out of "fail:code:message".
		assertEquals(1002, Integer.parseInt(out.get(0).split(":")[1]));
		// Checked before the userinfo call, because recorded broadcasts pile up over the test.
		assertTrue(broadcasts().toString(), !broadcasts().contains(Constants.TO_LOGINPAGE_ACTION));

		OKHttpUtils.userinfo("expired", 1, new Recorder<JSONObject>(out) {});
		settle();
		// userinfo fails with the same code and message; unlike userinfocheck, it also sends the
		// login broadcast.
		assertEquals(out.get(0), out.get(1));
		assertTrue(broadcasts().contains(Constants.TO_LOGINPAGE_ACTION));
	}

	private static List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void aServerThatIsDownReachesTheFailurePath() throws Exception {
		int closed;
		// Port 0 binds any free port, and closing the socket right away leaves nothing listening
		// there, so the request is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		List<String> out = new ArrayList<String>();
		OkHttpClientManager.getAsyn("http://127.0.0.1:" + closed + "/user/info", null,
				new Recorder<JSONObject>(out) {});
		settle();
		assertEquals("fail:-1:网络请求异常", out.get(0));
	}
}
