/*
 * Drives the order screens end to end against the test server. Each test logs in, then places or
 * picks orders through the server and OKHttpUtils. It opens MyOrdersActivity, OrderDetailsActivity
 * or CreateRerurnActivity and clicks through rows and dialogs. It then checks both what the screen
 * says and the status the server holds. The helpers find list rows by the order number they draw,
 * search the screen's own views while skipping the goods list, and feed activity results back in
 * by hand.
 */
package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.activity.CreateRerurnActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.MyOrdersActivity;
import com.quaravik.app.activity.OrderDetailsActivity;
import com.quaravik.app.activity.PayOrderActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.view.VPagerIndicator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

public class OrdersTest extends AppTestBase {
	private static final String PHONE = "13800000001";
	/**
	 * Set by login() before each test; the order helpers and the direct API calls all use it.
	 */
	private String token;

	@Before
	public void login() {
		token = loginAs(PHONE);
	}

	/** Places an order of one water (¥24; payMethod "1": on delivery), paid from the balance if pay; returns its id. */
	private String placeOrder(String payMethod, boolean pay) {
		// The inherited placeOrder returns the pay id, which balancePay takes; the order id itself
		// is read back from the server afterwards.
		String payId = placeOrder(token, 1, payMethod);
		if (pay) {
			OKHttpUtils.balancePay(token, payId, 0, new MyResultCallback<JSONObject>() {
			});
			settle();
		}
		// Takes the first id of the account's order list as the order just placed, so this relies
		// on the server listing the newest order first.
		return server.orderIds(PHONE).get(0);
	}

	/** The oldest order of the account in this status: a seed order, for tests that leave it as it is. */
	private static String seed(int status) {
		List<String> ids = server.orderIds(PHONE);
		// Walks from the end of the list, so with newest-first ordering the first match is the
		// oldest order in that status.
		for (int i = ids.size() - 1; i >= 0; i--) {
			if (server.orderStatus(ids.get(i)) == status) {
				return ids.get(i);
			}
		}
		return null;
	}

	private MyOrdersActivity orders(int index) {
		return start(MyOrdersActivity.class, new Intent().putExtra("index", index));
	}

	private static VPagerIndicator pager(Activity a) {
		return (VPagerIndicator) a.findViewById(R.id.mVPagerIndicator);
	}

	/** The row of the visible tab showing the order, as its list draws it, or null. */
	private static View row(MyOrdersActivity a, String orderId) {
		// Rows are built with getView and a null convertView, so each one is a fresh view bound to
		// that position rather than a recycled one.
		ListView list = pager(a).getCurrentItemListAdapter().getListView();
		ListAdapter adapter = pager(a).getCurrentItemListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			// Matched on the number as the row draws it: "订单编号 : QK" followed by the id.
			if (text(v, R.id.orderId).equals("订单编号 : QK" + orderId)) {
				return v;
			}
		}
		return null;
	}

	/** A view of the screen itself, outside its goods list (the list's rows reuse the screen's ids). */
	private static View own(Activity a, int id) {
		// Searches the whole window and passes the goods list as the subtree to skip. If the
		// screen has no openList, the skip is null and nothing is skipped.
		return find(a.getWindow().getDecorView(), id, a.findViewById(R.id.openList));
	}

	private static String said(Activity a, int id) {
		return ((TextView) own(a, id)).getText().toString();
	}

	/**
	 * Depth-first search that returns the first view with the id, cutting off the skip view and
	 * everything under it.
	 */
	private static View find(View v, int id, View skip) {
		if (v == skip) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id, skip);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean shown(View v, int id) {
		// The id must exist under v; otherwise findViewById gives null and this throws.
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the order's details the way its list row does. */
	private ActivityController<OrderDetailsActivity> details(String orderId, int tab) {
		MyOrdersActivity list = orders(tab);
		// layout0 is the row's clickable area. The click only records the intent, which then
		// builds and sets up the details screen just as the list would start it.
		row(list, orderId).findViewById(R.id.layout0).performClick();
		Intent in = nextStarted(list);
		ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class, in).setup();
		settle();
		return c;
	}

	/** Confirms the TitleMsgDialog an order button opened, after checking its title. */
	private static void confirm(String title) {
		Dialog d = latestDialog();
		assertEquals(title, text(d, R.id.titleMsg_title_tv));
		d.findViewById(R.id.titleMsg_right_btn).performClick();
		settle();
	}

	/** Picks the first reason in the CancelReasonDialog the reason row opens. */
	private static void chooseReason(CreateRerurnActivity c) {
		own(c, R.id.tv00).performClick();
		Dialog reasons = latestDialog();
		((CheckBox) reasons.findViewById(R.id.checkbox2)).setChecked(true);
		reasons.findViewById(R.id.btn_ok).performClick();
		settle();
	}

	/** Taps the empty image slot, chooses the option (storage and camera allowed) and returns the intent it starts. */
	private static Intent slotIntent(CreateRerurnActivity c, int option) {
		RecyclerView slots = (RecyclerView) c.findViewById(R.id.mRecyclerView);
		// RecyclerView adds its child views only during layout, so it is measured and laid out
		// before getChildAt(0) can return the empty slot.
		slots.measure(0, 0);
		slots.layout(0, 0, 1000, 200);
		// Granted before the tap, so any permission check the slot makes passes and the chooser
		// dialog opens.
		shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
		slots.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
		// The chosen option starts an activity for result. Its intent is returned so the caller
		// can check it and send a result back for it.
		return shadowOf(c).getNextStartedActivityForResult().intent;
	}

	/** Chooses the gallery for the empty image slot and returns the photo from it. */
	private static void pickPhoto(CreateRerurnActivity c, File photo) {
		Intent pick = slotIntent(c, R.id.tv_phone_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the photo's file URI as the result of that same intent, with RESULT_OK.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void theListShowsEachStatusTabAndTheIndexPicksTheTab() {
		String shipped = seed(3);
		String unpaidId = placeOrder("0", false);
		MyOrdersActivity a = orders(3);
		VPagerIndicator pager = pager(a);
		// The "index" extra of 3 opened the fourth tab.
		assertEquals(3, pager.getCurrentItem());
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabs);
		assertEquals(5, tabs.getChildCount());
		assertEquals("待收货", ((TextView) tabs.getChildAt(3)).getText().toString());
		View r = row(a, shipped);
		assertEquals("待收货", text(r, R.id.status));
		// The seed order counts 3 items, shows two thumbnails and hides the third image slot.
		assertEquals("共3件", text(r, R.id.text));
		assertTrue(shown(r, R.id.img1) && shown(r, R.id.img2) && !shown(r, R.id.img3));
		assertEquals("延长收货", text(r, R.id.btn0));
		assertEquals("再来一单", text(r, R.id.btn1));
		assertEquals("确认收货", text(r, R.id.btn2));
		// The unpaid order belongs on another tab, so tab 3 has no row for it.
		assertNull(row(a, unpaidId));

		// With no extra the screen opens on tab 0; newIntent with index 1 then switches the same
		// activity to tab 1.
		ActivityController<MyOrdersActivity> c = Robolectric.buildActivity(MyOrdersActivity.class).setup();
		settle();
		assertEquals(0, pager(c.get()).getCurrentItem());
		c.newIntent(new Intent().putExtra("index", 1));
		settle();
		assertEquals(1, pager(c.get()).getCurrentItem());
		assertNull(row(c.get(), shipped));
		View unpaid = row(c.get(), unpaidId);
		assertEquals("待付款", text(unpaid, R.id.status));
		assertEquals("支付订单", text(unpaid, R.id.btn2));

		// A second account with no orders: its list is empty and the no-data view shows.
		loginAs("13800000002");
		MyOrdersActivity none = orders(0);
		assertEquals(0, pager(none).getCurrentItemListAdapter().getCount());
		assertTrue(none.findViewById(R.id.no_data_view).isShown());
	}

	@Test
	public void detailsShowTheOrderAndCopyItsNumber() {
		String id = seed(3);
		OrderDetailsActivity d = details(id, 3).get();
		assertEquals("待收货", said(d, R.id.text));
		assertEquals("自动收货", said(d, R.id.text1));
		// Countdown to automatic receipt in days, hours and minutes.
		assertTrue(said(d, R.id.text0).matches("剩余:\\d+天\\d+小时\\d+分"));
		assertEquals("地址：上海市上海市浦东新区示例路100号", said(d, R.id.address));
		assertEquals("共3件商品", said(d, R.id.tv01));
		assertTrue(said(d, R.id.orderinfo).startsWith("订单编号：QK" + id));
		assertEquals(2, ((ListView) d.findViewById(R.id.openList)).getAdapter().getCount());
		d.findViewById(R.id.copy).performClick();
		settle();
		assertEquals("已复制到剪切板", latestToast());
		ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the number with its "QK" prefix, as displayed.
		assertEquals("QK" + id, cm.getText().toString());

		OrderDetailsActivity unpaid = details(placeOrder("0", false), 1).get();
		assertEquals("需付款：¥24.0", said(unpaid, R.id.text1));
		String left = said(unpaid, R.id.text0);
		// Moving the clock one minute must change the countdown, since it shows minutes.
		advance(60 * 1000);
		assertFalse(left.equals(said(unpaid, R.id.text0)));

		// Started without extras, the screen toasts and finishes.
		OrderDetailsActivity bad = start(OrderDetailsActivity.class);
		assertEquals("参数异常", latestToast());
		assertTrue(bad.isFinishing());
	}

	@Test
	public void anUnpaidOrderIsPaidOrCancelledWithAReasonFromItsDetails() {
		String id = placeOrder("0", false);
		OrderDetailsActivity d = details(id, 1).get();
		d.findViewById(R.id.btn2).performClick();
		// btn2 of an unpaid order starts PayOrderActivity carrying the order id.
		Intent pay = nextStarted(d);
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("orderID"));

		assertEquals("取消订单", text(d, R.id.btn1));
		d.findViewById(R.id.btn1).performClick();
		Dialog sheet = latestDialog();
		// Confirm stays disabled until a reason is checked.
		assertFalse(sheet.findViewById(R.id.btn_ok).isEnabled());
		((CheckBox) sheet.findViewById(R.id.checkbox5)).setChecked(true);
		((TextView) sheet.findViewById(R.id.edit)).setText("买错了");
		sheet.findViewById(R.id.btn_ok).performClick();
		settle();
		// Status 4 on the server is what the screen then shows as cancelled; the remark line ends
		// with the typed reason.
		assertEquals(4, server.orderStatus(id));
		assertEquals("已取消", said(d, R.id.text));
		assertTrue(said(d, R.id.text3).endsWith(":买错了"));
	}

	@Test
	public void aToShipOrderIsRemindedOnceFromTheList() {
		// Paid from the balance, so the order lands on tab 2.
		String id = placeOrder("0", true);
		MyOrdersActivity a = orders(2);
		View r = row(a, id);
		assertEquals("催单", text(r, R.id.btn0));
		r.findViewById(R.id.btn0).performClick();
		settle();
		assertEquals("执行成功", latestToast());
		// The row is fetched again because the list redraws after the reminder; its button now
		// shows it was already sent.
		assertEquals("已催单", text(row(a, id), R.id.btn0));
	}

	@Test
	public void aShippedOrderIsExtendedThenReceivedFromTheList() {
		String id = placeOrder("0", true);
		// Moves the paid order to the shipped status so it shows on tab 3.
		server.shipOrder(id);
		MyOrdersActivity a = orders(3);
		View r = row(a, id);
		r.findViewById(R.id.btn0).performClick();
		Dialog d = latestDialog();
		assertEquals("确认后将延长72小时自动收货时间", text(d, R.id.titleMsg_msg_tv));
		confirm("您确定要延长收货吗？");
		assertEquals("延长收货成功", latestToast());
		// After extending, the redrawn row hides btn0, so the extension can be made only once.
		assertFalse(shown(row(a, id), R.id.btn0));

		row(a, id).findViewById(R.id.btn2).performClick();
		confirm("您确定要确认收货吗？");
		assertEquals("执行成功", latestToast());
		// Status 5 means received, and the row leaves tab 3.
		assertEquals(5, server.orderStatus(id));
		assertNull(row(a, id));
	}

	@Test
	public void aReceivedOrderIsDeletedFromItsDetails() {
		String id = placeOrder("0", true);
		server.shipOrder(id);
		// Receipt is confirmed through the API, not the list, so the order reaches tab 4 directly.
		OKHttpUtils.orderConfirm(token, id, 0, new MyResultCallback<JSONObject>() {
		});
		settle();
		OrderDetailsActivity d = details(id, 4).get();
		assertEquals("删除订单", text(d, R.id.btn0));
		d.findViewById(R.id.btn0).performClick();
		confirm("您确定要删除订单吗？");
		// Deleting finishes the details screen, and the order is then gone even from tab 0.
		assertTrue(d.isFinishing());
		assertNull(row(orders(0), id));
	}

	@Test
	public void aCashOnDeliveryOrderIsPaidOnReceiptWithItsPreOrderId() {
		// payMethod "1" pays on delivery: the order stays unpaid and can still be shipped.
		String id = placeOrder("1", false);
		server.shipOrder(id);
		MyOrdersActivity a = orders(3);
		View r = row(a, id);
		assertEquals("收货付款", text(r, R.id.btn2));
		r.findViewById(R.id.btn2).performClick();
		Intent pay = nextStarted(a);
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets a different id, a pre-order for paying on receipt, which the server
		// holds at status 3.
		assertFalse(id.equals(pay.getStringExtra("orderID")));
		assertEquals(3, server.orderStatus(pay.getStringExtra("orderID")));

		// Paying that id settles the original order; afterwards a type 0 return of it takes the
		// goods back.
		OKHttpUtils.balancePay(token, pay.getStringExtra("orderID"), 0, new MyResultCallback<JSONObject>() {
		});
		settle();
		CreateRerurnActivity c = start(CreateRerurnActivity.class, new Intent().putExtra("orderID", id).putExtra("type", 0));
		assertEquals("仅退货", said(c, R.id.tv03)); // paid on delivery: the goods go back
	}

	@Test
	public void rebuyPutsTheGoodsBackInTheCartOrListsWhatIsShort() {
		// seed(5) is a received seed order, listed on tab 4.
		String id = seed(5);
		MyOrdersActivity a = orders(4);
		row(a, id).findViewById(R.id.btn1).performClick();
		settle();
		assertEquals("商品成功添加到购物车", latestToast());
		Intent cart = nextStarted(a);
		assertEquals(FirstPageActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals(2, cart.getIntExtra("index", -1));
		// Cart key "1:3011" holds the 3 units the order had.
		assertEquals(Integer.valueOf(3), server.cartOf(token).get("1:3011"));

		// The cart already holds 3, so adding stock - 3 fills it to the stock (with stock 50: 3 +
		// 47 = 50). Rebuying 3 more then runs short.
		OKHttpUtils.addGoods("1", token, "3011", server.stock(3011) - 3, new MyResultCallback<JSONObject>() {
		});
		settle();
		row(a, id).findViewById(R.id.btn1).performClick();
		settle();
		// Short stock stops the jump to the cart; only the dialog listing the short goods shows.
		assertNull(nextStarted(a));
		Dialog d = latestDialog();
		assertEquals("以下商品库存不足，已按库存加入购物车", text(d, R.id.tv00));
		GridView grid = (GridView) d.findViewById(R.id.gridView0);
		ImageView image = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView);
		settleUntil(() -> image.getDrawable() != null); // the goods' thumbnail loads
		assertNotNull(image.getDrawable());
	}

	@Test
	public void aReturnIsFiledFromTheDetailsWithAReasonAndAPhoto() throws Exception {
		String id = placeOrder("0", true);
		ActivityController<OrderDetailsActivity> dc = details(id, 2);
		OrderDetailsActivity d = dc.get();
		TextView tip = (TextView) d.findViewById(R.id.textclick);
		// The details of a paid, unshipped order offer a refund link, which starts the return
		// screen.
		assertEquals("申请退款", tip.getText().toString());
		tip.performClick();
		Intent in = nextStarted(d);
		CreateRerurnActivity c = start(CreateRerurnActivity.class, in);
		assertEquals("仅退款", said(c, R.id.tv03));
		ListView goods = (ListView) c.findViewById(R.id.openList);
		// One goods row for the one water ordered.
		assertEquals(1, goods.getAdapter().getCount());

		// Submitting checks the reason first, then the goods selection; each gap is reported by a
		// toast.
		c.findViewById(R.id.btn).performClick();
		assertEquals("请选择退款原因", latestToast());
		chooseReason(c);
		c.findViewById(R.id.btn).performClick();
		assertEquals("请选择要退的商品", latestToast());
		((CheckBox) own(c, R.id.checkbox)).setChecked(true);

		// Storage is reported as mounted before the camera option. The camera intent must carry a
		// content URI for its output, with read permission granted on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = slotIntent(c, R.id.tv_take_photo);
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		File photo = new File(app().getCacheDir(), "return.jpg");
		// Writes a real 8x8 JPEG, so the upload gets a decodable file.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		pickPhoto(c, photo);
		((TextView) own(c, R.id.edit)).setText("箱子破损");

		c.findViewById(R.id.btn).performClick();
		settle();
		Dialog price = latestDialog();
		// The price dialog shows ¥24.0 for the one water, and btn_left submits the ticket.
		assertEquals("¥24.0", text(price, R.id.tv00));
		price.findViewById(R.id.btn_left).performClick();
		settle();
		AlertDialog done = (AlertDialog) latestDialog();
		assertEquals("退款工单创建成功，请等待系统审核", text(done, android.R.id.message));
		// Status 6 is the refund-in-progress status. The ticket must carry the chosen reason, the
		// typed description and the one water.
		assertEquals(6, server.orderStatus(id));
		JSONObject ticket = new JSONArray(server.tickets(id)).getJSONObject(0);
		assertEquals(said(c, R.id.tv00), ticket.getString("reason"));
		assertEquals("箱子破损", ticket.getString("description"));
		assertEquals("清泉天然矿泉水", ticket.getJSONArray("goods").getJSONObject(0).getString("name"));
		assertEquals(1, ticket.getJSONArray("goods").getJSONObject(0).getInt("number"));
		String image = ticket.getJSONArray("images").getString(0);
		// The last path segment of the image URL names the file the server stored from the upload.
		assertNotNull(server.upload(image.substring(image.lastIndexOf('/') + 1)));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(c.isFinishing());
		// Pausing and resuming reloads the details, which now show the refund status.
		dc.pause().resume();
		settle();
		assertEquals("退款中", said(d, R.id.text));
	}

	@Test
	public void aReturnNeedsReturnableGoodsAndOffersToRetryAFailedUpload() {
		// A freshly placed unpaid order has nothing to return.
		CreateRerurnActivity none = Robolectric.buildActivity(CreateRerurnActivity.class,
				new Intent().putExtra("orderID", placeOrder("0", false)).putExtra("type", 0)).setup().get();
		settle();
		Dialog d = latestDialog();
		assertEquals("此订单暂无可退商品", text(d, R.id.updataDialog_msg_layout));
		d.findViewById(R.id.updataDialog_left_btn).performClick();
		assertTrue(none.isFinishing());
		// The dialog's left button finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());

		String promoted = placeOrder(token, 9, "0"); // ¥216: 满200减20 applies
		OKHttpUtils.balancePay(token, promoted, 0, new MyResultCallback<JSONObject>() {
		});
		settle();
		// The return screen needs the order id, read from the account's list, not the pay id
		// returned above.
		Robolectric.buildActivity(CreateRerurnActivity.class,
				new Intent().putExtra("orderID", server.orderIds(PHONE).get(0)).putExtra("type", 0)).setup();
		settle();
		assertEquals("此单不允许部分退", latestToast());

		String id = seed(5);
		CreateRerurnActivity c = Robolectric.buildActivity(CreateRerurnActivity.class,
				new Intent().putExtra("orderID", id).putExtra("type", 0)).setup().get();
		settle();
		chooseReason(c);
		((CheckBox) own(c, R.id.checkbox)).setChecked(true);
		// gone.jpg is never written, so its upload fails and the retry dialog shows. No ticket is
		// filed, so the status stays at 5.
		pickPhoto(c, new File(app().getCacheDir(), "gone.jpg"));
		c.findViewById(R.id.btn).performClick();
		settle();
		latestDialog().findViewById(R.id.btn_left).performClick();
		settle();
		AlertDialog retry = (AlertDialog) latestDialog();
		assertEquals("部分图片上传失败，是否重试？", text(retry, android.R.id.message));
		assertEquals(5, server.orderStatus(id));
	}
}
