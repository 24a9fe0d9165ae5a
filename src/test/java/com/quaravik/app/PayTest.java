package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.MyOrdersActivity;
import com.quaravik.app.activity.PayOrderActivity;
import com.quaravik.app.activity.UmfPayActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

	private static final String SHOP = "13800000001";

	/**
	 * Logs in through user/login as LoginActivity does, stores the session, empties the cart and places an
	 * online-pay order of item 2011 through order/add as ConfirmOrderActivity sends it; returns its order_id.
	 */
	private String newOrder(String phone, int number) {
		final Object[] box = new Object[1];
		OKHttpUtils.login(phone, "abc123", "", new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				box[0] = response.optString("token");
			}
		});
		for (int i = 0; i < 40 && box[0] == null; i++) { // the first request of a run also warms OkHttp up
			settle();
		}
		String token = (String) box[0];
		SPManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginData(token, "店主", phone);
		StringBuilder ids = new StringBuilder();
		for (String k : server.cartOf(token).keySet()) {
			ids.append(ids.length() > 0 ? "," : "").append(k);
		}
		if (ids.length() > 0) {
			OKHttpUtils.deleteGoods(token, ids.toString(), new MyResultCallback<JSONObject>() {
			});
		}
		OKHttpUtils.addGoods("1", token, "2011", number, new MyResultCallback<JSONObject>() {
		});
		OKHttpUtils.getAddressList(token, new MyResultCallback<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				box[0] = response.optJSONObject(0).optString("id");
			}
		});
		settle();
		OKHttpUtils.addOrder(token, "", null, "0", "", (String) box[0], null, new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				box[0] = response.optString("order_id");
			}
		});
		settle();
		return (String) box[0];
	}

	private static Intent payIntent(String orderId) {
		return new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class).putExtra("orderID", orderId);
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		settle();
		return controller;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** The text of PayOrderActivity's failure dialog (BtBaseDialog: "以后再付" / "继续支付"). */
	private static String failText() {
		return text(dialog().getWindow().getDecorView(), R.id.dialog_title_textView);
	}

	private static int cents(Activity payPage) {
		return Math.round(Float.parseFloat(text(payPage.getWindow().getDecorView(), R.id.text0).substring(1)) * 100);
	}

	/** Pays with the row chosen (null: the default one) and checks the ledger and the success dialog. */
	private Intent payFromLedger(String phone, Integer row, String kind, int button) {
		String id = newOrder(phone, 1);
		PayOrderActivity page = open(PayOrderActivity.class, payIntent(id)).get();
		int before = server.balance(phone, kind);
		int due = cents(page);
		if (row != null) {
			click(page, row);
		}
		click(page, R.id.btn_confirm);
		assertTrue(server.orderPaid(id));
		assertEquals(due, Math.abs(server.balance(phone, kind) - before));
		View success = dialog().getWindow().getDecorView();
		assertEquals("支付成功", text(success, R.id.tv00));
		success.findViewById(button).performClick();
		return nextStarted(page);
	}

	@Test
	public void payFromTheShopsOwnAccounts() {
		Intent list = payFromLedger(SHOP, null, "balance", R.id.btn_left); // 预付款 is the default with enough balance
		assertEquals(MyOrdersActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("index", -1));
		Intent home = payFromLedger(SHOP, R.id.layout2, "monthly", R.id.btn_right);
		assertEquals(FirstPageActivity.class.getName(), home.getComponent().getClassName());
		payFromLedger(SHOP, R.id.layout4, "quota", R.id.btn_left);
		payFromLedger("13800000002", null, "credit", R.id.btn_left); // 授信 is that shop's default
	}

	@Test
	public void payOnTheDesktopOnlySubmitsTheOrder() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = open(PayOrderActivity.class, payIntent(id)).get();
		click(page, R.id.layout6);
		click(page, R.id.btn_confirm);
		View d = dialog().getWindow().getDecorView();
		assertEquals("提交成功", text(d, R.id.tv00));
		assertEquals("请登录电脑端完成支付", text(d, R.id.tv01));
		d.findViewById(R.id.btn_left).performClick();
		assertEquals(1, nextStarted(page).getIntExtra("index", -1));
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void alipayStaysUnpaid() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = open(PayOrderActivity.class, payIntent(id)).get();
		click(page, R.id.layout0);
		click(page, R.id.btn_confirm);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(failText().startsWith("支付失败\n"));
		dialog().findViewById(R.id.dialog_left_btn).performClick(); // 以后再付
		Intent list = nextStarted(page);
		assertEquals(MyOrdersActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("index", -1));
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void wechatPayAnswerReachesThePayPage() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = open(PayOrderActivity.class, payIntent(id)).get();
		click(page, R.id.layout1);
		click(page, R.id.btn_confirm);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the PayReq went to the WeChat SDK, no "…为空" dialog
		// WeChat's part: its answer (user cancelled) comes back through the SDK's channel to WXPayEntryActivity.
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = page.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.content = "weixin://sendresp?appid=wx";
		args.bundle = b;
		Application app = RuntimeEnvironment.getApplication();
		MMessageActV2.send(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args);
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertTrue(open(WXPayEntryActivity.class, answer).get().isFinishing());
		assertEquals("支付失败\n用户取消", failText());
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void cloudPayRowsStayUnpaid() {
		String id = newOrder(SHOP, 1);
		ActivityController<PayOrderActivity> c = open(PayOrderActivity.class, payIntent(id));
		PayOrderActivity page = c.get();
		int[] rows = {R.id.layout7, R.id.layout8, R.id.layout10}; // 和包支付宝, 和包微信, WeChat mini program
		for (int i = 0; i < rows.length; i++) {
			click(page, rows[i]);
			if (i == 0) {
				click(page, R.id.btn_confirm);
			} else {
				dialog().findViewById(R.id.dialog_right_btn).performClick(); // 继续支付 with the row now chosen
				settle();
			}
			c.pause().resume(); // the user comes back from the payment app: order/query-up-pay
			settle();
			assertEquals("支付失败\n未支付", failText());
		}
		click(page, R.id.layout9); // 云闪付
		dialog().findViewById(R.id.dialog_right_btn).performClick();
		settle();
		assertEquals("支付失败\n用户取消了云闪付支付", failText());
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void payingForAWebPageAnswersSuccessOrCancel() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", server.url() + "app/index.html");
		WebViewActivity web = open(WebViewActivity.class, in).get();
		String[] results = {"success", "cancel"};
		for (String expected : results) {
			String id = newOrder(SHOP, 1);
			web.new MyJsInteration(web).payOrder("{\"orderId\":\"" + id + "\",\"type\":0}");
			settle();
			Intent payIn = shadowOf(web).getNextStartedActivityForResult().intent;
			PayOrderActivity page = open(PayOrderActivity.class, payIn).get();
			if (expected.equals("success")) {
				click(page, R.id.btn_confirm); // 预付款
				assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
			} else {
				click(page, R.id.layout0);
				click(page, R.id.btn_confirm);
				dialog().findViewById(R.id.dialog_left_btn).performClick(); // 以后再付
			}
			assertTrue(page.isFinishing());
			Intent result = shadowOf(page).getResultIntent();
			assertEquals(expected, result.getStringExtra("result"));
			shadowOf(web).receiveResult(payIn, Activity.RESULT_OK, result);
			settle();
			View webView = ((com.tencent.smtt.sdk.WebView) ((ViewGroup) web.findViewById(R.id.layout)).getChildAt(0)).getView();
			assertEquals("javascript:payResult('" + expected + "')", shadowOf((android.webkit.WebView) webView).getLastLoadedUrl());
		}
	}

	@Test
	public void bankCardQuickPayWithASavedCard() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = open(PayOrderActivity.class, payIntent(id)).get();
		click(page, R.id.layout5);
		click(page, R.id.btn_confirm);
		Intent umfIn = shadowOf(page).getNextStartedActivityForResult().intent;
		UmfPayActivity umf = open(UmfPayActivity.class, umfIn).get();
		assertEquals("选择银行卡", text(umf.getWindow().getDecorView(), R.id.title));
		ListView cards = (ListView) umf.findViewById(R.id.listView);
		View row = cards.getAdapter().getView(0, null, cards);
		assertEquals("示例银行", text(row, R.id.bankCard_name_tv));
		assertEquals("尾号1234", text(row, R.id.bankCard_no_tv));
		click(umf, R.id.btn); // pay with the chosen card: quick-order, then the SMS code
		assertEquals("输入验证码", text(umf.getWindow().getDecorView(), R.id.title));
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		((EditText) umf.findViewById(R.id.edit01)).setText(server.lastSmsCode(SHOP));
		click(umf, R.id.btn_confirm);
		assertEquals("银行卡支付失败，请更换银行卡", ShadowToast.getTextOfLatestToast()); // 6844
		assertEquals("选择银行卡", text(umf.getWindow().getDecorView(), R.id.title));
		// The second card has no bank phone on record: verify-code answers 6805 and the info step asks for it.
		cards.performItemClick(null, 1, 1);
		click(umf, R.id.btn);
		assertEquals("请填写银行预留手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("填写预留信息", text(umf.getWindow().getDecorView(), R.id.title));
		((EditText) umf.findViewById(R.id.edit00)).setText("13900000009");
		click(umf, R.id.btn_confirm);
		assertEquals("输入验证码", text(umf.getWindow().getDecorView(), R.id.title));
		assertNotNull(server.lastSmsCode("13900000009"));
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void payPageRefusesWhatCannotBePaid() {
		String id = newOrder(SHOP, 14); // ¥316 after the ¥20 off: above the shop's ¥300 quota
		PayOrderActivity page = open(PayOrderActivity.class, payIntent(id)).get();
		click(page, R.id.layout4);
		assertEquals("可用额度不足", ShadowToast.getTextOfLatestToast()); // a disabled row toasts its info text
		assertFalse(((android.widget.CheckBox) page.findViewById(R.id.checkbox4)).isChecked());
		click(page, R.id.layout); // unticks the default 预付款
		click(page, R.id.btn_confirm);
		assertEquals("请至少选择一种支付方式", ShadowToast.getTextOfLatestToast());
		click(page, R.id.layout);
		click(page, R.id.btn_confirm);
		assertTrue(server.orderPaid(id));
		open(PayOrderActivity.class, payIntent(id));
		assertEquals("该订单已支付!", ShadowToast.getTextOfLatestToast()); // order/pay-info refuses a paid order
	}

	private static String title(UmfPayActivity umf) {
		return text(umf.getWindow().getDecorView(), R.id.title);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void bankCardAddedByNumberAsksForTheReservedInfo() {
		String id = newOrder(SHOP, 1);
		UmfPayActivity umf = open(UmfPayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UmfPayActivity.class).putExtra("orderId", id)).get();
		View root = umf.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		click(umf, R.id.bomview); // the list's "add a card" row
		assertEquals("添加银行卡", title(umf));
		click(umf, R.id.cardAdd_next_btn);
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		type(umf, R.id.cardAdd_no_edit, "1234");
		click(umf, R.id.cardAdd_next_btn);
		assertEquals("请输入正确的银行卡号", text(root, R.id.cardAdd_error_tv)); // shown inline on the add step
		// A credit card: quick-order asks for valid_date,cvv2 and no phone.
		type(umf, R.id.cardAdd_no_edit, "4000 1234 5678 9010");
		click(umf, R.id.cardAdd_next_btn);
		assertEquals("填写预留信息", title(umf));
		assertEquals(View.GONE, umf.findViewById(R.id.view1).getVisibility());
		click(umf, R.id.img1);
		assertEquals("填写卡片正面的有效期", text(dialog().getWindow().getDecorView(), R.id.tv00));
		dialog().dismiss();
		type(umf, R.id.edit03, "12");
		click(umf, R.id.btn_confirm);
		assertEquals("请填写三位安全码", ShadowToast.getTextOfLatestToast());
		type(umf, R.id.edit03, "123");
		type(umf, R.id.edit04, "128");
		click(umf, R.id.btn_confirm);
		assertEquals("请检查有效期的四位数字", ShadowToast.getTextOfLatestToast());
		type(umf, R.id.edit04, "1228");
		click(umf, R.id.btn_confirm);
		assertEquals("输入验证码", title(umf));
		// Back steps through the screens: code -> info -> add -> list, then cancels.
		umf.onBackPressed();
		assertEquals("填写预留信息", title(umf));
		umf.onBackPressed();
		assertEquals("添加银行卡", title(umf));
		// A debit card: holder and ID number, and the bank phone.
		type(umf, R.id.cardAdd_no_edit, "6222 0211 0000 0000 888");
		click(umf, R.id.cardAdd_next_btn);
		assertEquals(View.VISIBLE, umf.findViewById(R.id.view1).getVisibility());
		String[][] steps = {{"edit00", "", "请填写您银行预留的手机号码"}, {"edit00", "1380000", "请输入正确的手机号码"},
				{"edit00", "13800000001", "请填写您银行卡的户名"}, {"edit01", "张三", "请填写您的身份证号"}};
		for (String[] step : steps) {
			type(umf, umf.getResources().getIdentifier(step[0], "id", umf.getPackageName()), step[1]);
			click(umf, R.id.btn_confirm);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		umf.onBackPressed();
		umf.onBackPressed();
		assertEquals("选择银行卡", title(umf));
		umf.onBackPressed();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertTrue(umf.isFinishing());
	}
}
