/*
 * Exercises PayOrderActivity and the bank-card screens of UmfPayActivity against the test server.
 * Each test places a fresh order, opens the pay screen with its id, picks a payment row by its
 * layout id and confirms. It then checks the server's ledgers, whether the order is paid, and the
 * dialog, toast or started intent that follows. Answers from outside apps are fed in by hand:
 * WeChat's through its SDK channel to WXPayEntryActivity, the others as activity results through
 * the Robolectric shadows.
 */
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

import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.MyOrdersActivity;
import com.quaravik.app.activity.PayOrderActivity;
import com.quaravik.app.activity.UmfPayActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends AppTestBase {

	private static final String SHOP = "13800000001";

	/** Logs in and places an online-pay order of item 2011; returns the order_id to pay. */
	private static String newOrder(String phone, int boxes) {
		return placeOrder(loginAs(phone), boxes, "0");
	}

	private static Intent payIntent(String orderId) {
		return new Intent(app(), PayOrderActivity.class).putExtra("orderID", orderId);
	}

	/** The text of PayOrderActivity's failure dialog (BtBaseDialog: "以后再付" / "继续支付"). */
	private static String failText() {
		return text(latestDialog(), R.id.dialog_title_textView);
	}

	/**
	 * text0 holds the amount due after one currency sign: "¥24.0" gives 24.0 × 100 = 2400.
	 * Rounding absorbs float error such as 2399.9998.
	 */
	private static int cents(Activity payPage) {
		return Math.round(Float.parseFloat(text(payPage, R.id.text0).substring(1)) * 100);
	}

	/** Pays with the row chosen (null: the default one) and checks the ledger and the success dialog. */
	private Intent payFromLedger(String phone, Integer row, String kind, int button) {
		String id = newOrder(phone, 1);
		PayOrderActivity page = start(PayOrderActivity.class, payIntent(id));
		// Read before paying, so the ledger change can be compared with the amount due.
		int before = server.balance(phone, kind);
		int due = cents(page);
		if (row != null) {
			click(page, row);
		}
		click(page, R.id.btn_confirm);
		assertTrue(server.orderPaid(id));
		// abs lets the check hold whether paying lowers that ledger kind or raises it.
		assertEquals(due, Math.abs(server.balance(phone, kind) - before));
		Dialog success = latestDialog();
		assertEquals("支付成功", text(success, R.id.tv00));
		success.findViewById(button).performClick();
		// The intent started by the chosen success-dialog button.
		return nextStarted(page);
	}

	@Test
	public void payFromTheShopsOwnAccounts() {
		Intent list = payFromLedger(SHOP, null, "balance", R.id.btn_left); // 预付款 is the default with enough balance
		assertEquals(MyOrdersActivity.class.getName(), list.getComponent().getClassName());
		// The left button of the success dialog opens the orders list on tab 2.
		assertEquals(2, list.getIntExtra("index", -1));
		Intent home = payFromLedger(SHOP, R.id.layout2, "monthly", R.id.btn_right);
		// The right button goes to FirstPageActivity instead.
		assertEquals(FirstPageActivity.class.getName(), home.getComponent().getClassName());
		payFromLedger(SHOP, R.id.layout4, "quota", R.id.btn_left);
		payFromLedger("13800000002", null, "credit", R.id.btn_left); // 授信 is that shop's default
	}

	@Test
	public void payOnTheDesktopOnlySubmitsTheOrder() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = payWith(id, R.id.layout6);
		Dialog d = latestDialog();
		assertEquals("提交成功", text(d, R.id.tv00));
		assertEquals("请登录电脑端完成支付", text(d, R.id.tv01));
		d.findViewById(R.id.btn_left).performClick();
		// The left button opens the list on tab 1, the tab OrdersTest finds unpaid orders on.
		assertEquals(1, nextStarted(page).getIntExtra("index", -1));
		assertFalse(server.orderPaid(id));
	}

	/** Opens the order's pay screen, picks the row of a way to pay and confirms. */
	private static PayOrderActivity payWith(String id, int row) {
		PayOrderActivity page = start(PayOrderActivity.class, payIntent(id));
		click(page, row);
		click(page, R.id.btn_confirm);
		return page;
	}

	@Test
	public void alipayStaysUnpaid() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = payWith(id, R.id.layout0);
		assertEquals("支付失败", latestToast());
		// The failure dialog's text is "支付失败", a newline, then the reason.
		assertTrue(failText().startsWith("支付失败\n"));
		latestDialog().findViewById(R.id.dialog_left_btn).performClick(); // 以后再付
		Intent list = nextStarted(page);
		assertEquals(MyOrdersActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("index", -1));
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void wechatPayAnswerReachesThePayPage() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = payWith(id, R.id.layout1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the PayReq went to the WeChat SDK, no "…为空" dialog
		answerFromWeChat(page, BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("支付失败\n用户取消", failText());
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void backEndsTheWaitForAWechatPaymentTheServerHasNotSeen() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = payWith(id, R.id.layout1);
		// ERR_OK starts a checking dialog that keeps asking the server. Since this order never
		// gets paid there, it stays up until back is pressed, and within the next 3 seconds it
		// closes.
		answerFromWeChat(page, BaseResp.ErrCode.ERR_OK);
		settle();
		Dialog checking = latestDialog();
		advance(1000);
		settle();
		assertTrue(checking.isShowing()); // still asking the server
		checking.onBackPressed();
		advance(3000);
		settle();
		assertFalse(checking.isShowing());
		assertFalse(server.orderPaid(id));
	}

	/** WeChat's part: its answer comes back through the SDK's channel to WXPayEntryActivity, which hands it on. */
	private static void answerFromWeChat(PayOrderActivity page, int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle b = new Bundle();
		// toBundle writes the PayResp fields; the token key is added to the same bundle
		// afterwards.
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = page.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.content = "weixin://sendresp?appid=wx";
		args.bundle = b;
		Application app = app();
		// The sending context reports WeChat's package name, so the message appears to come from
		// it.
		MMessageActV2.send(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args);
		// send starts an activity. Its intent, taken from the application shadow, is delivered to
		// WXPayEntryActivity, which must finish after passing the answer on.
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertTrue(start(WXPayEntryActivity.class, answer).isFinishing());
	}

	@Test
	public void cloudPayRowsStayUnpaid() {
		String id = newOrder(SHOP, 1);
		ActivityController<PayOrderActivity> c = Robolectric.buildActivity(PayOrderActivity.class, payIntent(id)).setup();
		settle();
		PayOrderActivity page = c.get();
		int[] rows = {R.id.layout7, R.id.layout8, R.id.layout10}; // 和包支付宝, 和包微信, WeChat mini program
		for (int i = 0; i < rows.length; i++) {
			click(page, rows[i]);
			// The first row is paid with the confirm button. Each later row is picked while the
			// previous failure dialog is up, and that dialog's right button retries with it.
			if (i == 0) {
				click(page, R.id.btn_confirm);
			} else {
				latestDialog().findViewById(R.id.dialog_right_btn).performClick(); // 继续支付 with the row now chosen
				settle();
			}
			c.pause().resume(); // the user comes back from the payment app: order/query-up-pay
			settle();
			assertEquals("支付失败\n未支付", failText());
		}
		// 云闪付 reports the cancel at once; no pause and resume are needed.
		click(page, R.id.layout9); // 云闪付
		latestDialog().findViewById(R.id.dialog_right_btn).performClick();
		settle();
		assertEquals("支付失败\n用户取消了云闪付支付", failText());
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void payingForAWebPageAnswersSuccessOrCancel() {
		// Loads the web app's page from the test server.
		Intent in = new Intent(app(), WebViewActivity.class).putExtra("url", server.url() + "app/index.html");
		WebViewActivity web = start(WebViewActivity.class, in);
		String[] results = {"success", "cancel"};
		for (String expected : results) {
			String id = newOrder(SHOP, 1);
			// Calls the JS bridge method as the page would, with the order id and type 0 as JSON.
			web.new MyJsInteration(web).payOrder("{\"orderId\":\"" + id + "\",\"type\":0}");
			settle();
			// The bridge starts the pay screen for result; that intent starts the pay screen here.
			Intent payIn = shadowOf(web).getNextStartedActivityForResult().intent;
			PayOrderActivity page = start(PayOrderActivity.class, payIn);
			if (expected.equals("success")) {
				click(page, R.id.btn_confirm); // 预付款
				assertEquals("订单支付成功", latestToast());
			} else {
				click(page, R.id.layout0);
				click(page, R.id.btn_confirm);
				// The cancel path: the Alipay row fails, then the failure dialog's left button
				// gives up.
				latestDialog().findViewById(R.id.dialog_left_btn).performClick(); // 以后再付
			}
			assertTrue(page.isFinishing());
			// The pay screen finishes with a "result" extra of success or cancel, which is handed
			// back to the web screen as its activity result.
			Intent result = shadowOf(page).getResultIntent();
			assertEquals(expected, result.getStringExtra("result"));
			shadowOf(web).receiveResult(payIn, Activity.RESULT_OK, result);
			settle();
			// The X5 WebView is the first child of R.id.layout; its getView is cast so the shadow
			// can report the last loaded URL.
			View webView = ((com.tencent.smtt.sdk.WebView) ((ViewGroup) web.findViewById(R.id.layout)).getChildAt(0)).getView();
			// The answer reaches the page as a javascript: URL calling payResult with the result.
			assertEquals("javascript:payResult('" + expected + "')", shadowOf((android.webkit.WebView) webView).getLastLoadedUrl());
		}
	}

	@Test
	public void bankCardQuickPayWithASavedCard() {
		String id = newOrder(SHOP, 1);
		PayOrderActivity page = payWith(id, R.id.layout5);
		// The bank-card row starts UmfPayActivity for result.
		Intent umfIn = shadowOf(page).getNextStartedActivityForResult().intent;
		UmfPayActivity umf = start(UmfPayActivity.class, umfIn);
		assertEquals("选择银行卡", text(umf, R.id.title));
		ListView cards = (ListView) umf.findViewById(R.id.listView);
		// The first saved card.
		View row = cards.getAdapter().getView(0, null, cards);
		assertEquals("示例银行", text(row, R.id.bankCard_name_tv));
		assertEquals("尾号1234", text(row, R.id.bankCard_no_tv));
		click(umf, R.id.btn); // pay with the chosen card: quick-order, then the SMS code
		assertEquals("输入验证码", text(umf, R.id.title));
		assertEquals("验证码发送成功", latestToast());
		((EditText) umf.findViewById(R.id.edit01)).setText(server.lastSmsCode(SHOP));
		click(umf, R.id.btn_confirm);
		assertEquals("银行卡支付失败，请更换银行卡", latestToast()); // 6844
		assertEquals("选择银行卡", text(umf, R.id.title));
		// The second card has no bank phone on record: verify-code answers 6805 and the info step asks for it.
		cards.performItemClick(null, 1, 1);
		click(umf, R.id.btn);
		assertEquals("请填写银行预留手机号", latestToast());
		assertEquals("填写预留信息", text(umf, R.id.title));
		((EditText) umf.findViewById(R.id.edit00)).setText("13900000009");
		click(umf, R.id.btn_confirm);
		assertEquals("输入验证码", text(umf, R.id.title));
		// A code goes to the newly given phone, yet the order stays unpaid.
		assertNotNull(server.lastSmsCode("13900000009"));
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void bankCardPayWithNoSavedCardWaitsForOne() {
		String id = newOrder("13800000002", 1); // this shop has no saved card
		// Started directly with the order id, without going through the pay screen.
		UmfPayActivity umf = start(UmfPayActivity.class, new Intent(app(), UmfPayActivity.class).putExtra("orderId", id));
		assertEquals(View.VISIBLE, umf.findViewById(R.id.view1).getVisibility());
		click(umf, R.id.btn); // 确认支付 with no card to pay with
		assertEquals("选择银行卡", text(umf, R.id.title));
		assertFalse(server.orderPaid(id));
	}

	@Test
	public void payPageRefusesWhatCannotBePaid() {
		String id = newOrder(SHOP, 14); // ¥316 after the ¥20 off: above the shop's ¥300 quota
		PayOrderActivity page = start(PayOrderActivity.class, payIntent(id));
		click(page, R.id.layout4);
		assertEquals("可用额度不足", latestToast()); // a disabled row toasts its info text
		assertFalse(((android.widget.CheckBox) page.findViewById(R.id.checkbox4)).isChecked());
		click(page, R.id.layout); // unticks the default 预付款
		click(page, R.id.btn_confirm);
		assertEquals("请至少选择一种支付方式", latestToast());
		click(page, R.id.layout);
		click(page, R.id.btn_confirm);
		// With 预付款 ticked again, the order is paid, and a second pay screen for it is refused.
		assertTrue(server.orderPaid(id));
		start(PayOrderActivity.class, payIntent(id));
		assertEquals("该订单已支付!", latestToast()); // order/pay-info refuses a paid order
	}

	@Test
	public void bankCardAddedByNumberAsksForTheReservedInfo() {
		String id = newOrder(SHOP, 1);
		UmfPayActivity umf = startLaidOut(id);
		View root = umf.getWindow().getDecorView();
		click(umf, R.id.bomview); // the list's "add a card" row
		assertEquals("添加银行卡", text(umf, R.id.title));
		click(umf, R.id.cardAdd_next_btn);
		assertEquals("请输入银行卡号", latestToast());
		type(umf, R.id.cardAdd_no_edit, "1234");
		click(umf, R.id.cardAdd_next_btn);
		assertEquals("请输入正确的银行卡号", text(root, R.id.cardAdd_error_tv)); // shown inline on the add step
		// A credit card: quick-order asks for valid_date,cvv2 and no phone.
		type(umf, R.id.cardAdd_no_edit, "4000 1234 5678 9010");
		click(umf, R.id.cardAdd_next_btn);
		assertEquals("填写预留信息", text(umf, R.id.title));
		assertEquals(View.GONE, umf.findViewById(R.id.view1).getVisibility());
		click(umf, R.id.img1);
		// img1 opens a hint for the validity date, dismissed before typing.
		assertEquals("填写卡片正面的有效期", text(latestDialog(), R.id.tv00));
		latestDialog().dismiss();
		type(umf, R.id.edit03, "12");
		click(umf, R.id.btn_confirm);
		// Two digits fail the three-digit security code check.
		assertEquals("请填写三位安全码", latestToast());
		type(umf, R.id.edit03, "123");
		type(umf, R.id.edit04, "128");
		click(umf, R.id.btn_confirm);
		// "128" fails the four-digit validity check; "1228" passes.
		assertEquals("请检查有效期的四位数字", latestToast());
		type(umf, R.id.edit04, "1228");
		click(umf, R.id.btn_confirm);
		assertEquals("输入验证码", text(umf, R.id.title));
		// Back steps through the screens: code -> info -> add -> list, then cancels.
		umf.onBackPressed();
		assertEquals("填写预留信息", text(umf, R.id.title));
		umf.onBackPressed();
		assertEquals("添加银行卡", text(umf, R.id.title));
		// A debit card: holder and ID number, and the bank phone.
		type(umf, R.id.cardAdd_no_edit, "6222 0211 0000 0000 888");
		click(umf, R.id.cardAdd_next_btn);
		assertEquals(View.VISIBLE, umf.findViewById(R.id.view1).getVisibility());
		// Each step types one field, confirms and expects the toast for the next missing or wrong
		// field. The values build up, so the order matters: empty phone, then a short phone, then
		// a full phone lets the holder check run, and a holder lets the ID check run.
		String[][] steps = {{"edit00", "", "请填写您银行预留的手机号码"}, {"edit00", "1380000", "请输入正确的手机号码"},
				{"edit00", "13800000001", "请填写您银行卡的户名"}, {"edit01", "张三", "请填写您的身份证号"}};
		for (String[] step : steps) {
			// The field id is looked up by name at runtime.
			type(umf, umf.getResources().getIdentifier(step[0], "id", umf.getPackageName()), step[1]);
			click(umf, R.id.btn_confirm);
			assertEquals(step[2], latestToast());
		}
		// Two backs go from reserved info to add card to the list; a third back cancels and
		// finishes.
		umf.onBackPressed();
		umf.onBackPressed();
		assertEquals("选择银行卡", text(umf, R.id.title));
		umf.onBackPressed();
		assertEquals("支付取消", latestToast());
		assertTrue(umf.isFinishing());
	}

	@Test
	public void reservedInfoOfAnotherCardAsksOnlyForItsOwnFields() {
		String id = newOrder(SHOP, 1);
		UmfPayActivity umf = startLaidOut(id);
		click(umf, R.id.bomview);
		type(umf, R.id.cardAdd_no_edit, "4000 1234 5678 9010"); // credit: valid_date,cvv2
		click(umf, R.id.cardAdd_next_btn);
		type(umf, R.id.edit03, "123");
		type(umf, R.id.edit04, "1228");
		// Back from the info step to the add step, with the credit fields filled.
		umf.onBackPressed();
		type(umf, R.id.cardAdd_no_edit, "6222 0211 0000 0000 888"); // debit: card_holder,identity_code
		click(umf, R.id.cardAdd_next_btn);
		assertEquals("填写预留信息", text(umf, R.id.title));
		// The debit card hides the credit card's two views and clears edit03, so the credit values
		// do not carry over.
		assertEquals(View.GONE, umf.findViewById(R.id.view3).getVisibility());
		assertEquals(View.GONE, umf.findViewById(R.id.view4).getVisibility());
		assertEquals("", text(umf, R.id.edit03));
	}

	/** The bank-card screen for the order, measured and laid out as a 1080 x 1920 screen. */
	private static UmfPayActivity startLaidOut(String id) {
		UmfPayActivity umf = start(UmfPayActivity.class, new Intent(app(), UmfPayActivity.class).putExtra("orderId", id));
		View root = umf.getWindow().getDecorView();
		// Exact 1080 x 1920 specs and a full layout give every view real bounds before the tests
		// click through the screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return umf;
	}
}
