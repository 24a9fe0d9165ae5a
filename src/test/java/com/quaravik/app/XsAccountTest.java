/*
 * Runs the XS_* account screens under Robolectric with the seed shop signed in through
 * XS_LoginActivity before each test. Orders are placed directly with OKHttpUtils.balance and paid
 * monthly with OKHttpUtils.monthPay, so the screens find data on the server when they load. Tests
 * then switch pages of VPagerIndicator screens, read their list adapters, press row buttons and
 * check both the server state and the intents that were started. The nested Gallery provider
 * answers the avatar pick with a file path on disk.
 */
package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quaravik.app.activity.XS_AboutUsActivity;
import com.quaravik.app.activity.XS_ContactNameActivity;
import com.quaravik.app.activity.XS_ContactPhoneActivity;
import com.quaravik.app.activity.XS_ContactPwdActivity;
import com.quaravik.app.activity.XS_DisabledCouponsListActivity;
import com.quaravik.app.activity.XS_LoginActivity;
import com.quaravik.app.activity.XS_MessageCouponsAcitivity;
import com.quaravik.app.activity.XS_MessageOfficialAcitivity;
import com.quaravik.app.activity.XS_MessagesActivity;
import com.quaravik.app.activity.XS_MyAccountOrderActivity;
import com.quaravik.app.activity.XS_MyAccountOrderDetailsActivity;
import com.quaravik.app.activity.XS_MyCouponsActivity;
import com.quaravik.app.activity.XS_MyOrdersActivity;
import com.quaravik.app.activity.XS_MyPersonInfoActivity;
import com.quaravik.app.activity.XS_OrderDetailsActivity;
import com.quaravik.app.bean.BalanceJson;
import com.quaravik.app.bean.CouponsBean;
import com.quaravik.app.bean.JsonComfirmBean;
import com.quaravik.app.bean.ComfirmBean;
import com.quaravik.app.bean.MessageBean;
import com.quaravik.app.bean.OrderBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.payUtil.PayConstance;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.view.VPagerIndicator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The XS_* account screens (orders, messages, bills, coupons, profile, about), started as the host starts them. */
public class XsAccountTest extends AppTestBase {

	/**
	 * Phone and password of the seed shop; the phone is also passed to loginAs to get a token for
	 * direct server calls.
	 */
	private static final String SHOP = "13800000001", PWD = "abc123";

	@Before
	public void signIn() throws Exception {
		XS_LoginActivity login = start(XS_LoginActivity.class);
		type(login, R.id.editText_login_phone, SHOP);
		type(login, R.id.editText_login_pwd, PWD);
		click(login, R.id.btn_login);
		// Waits until the login has stored a user id; the seed shop's id is "1".
		settleUntil(() -> !spManager().getUserID().isEmpty());
		assertEquals("1", spManager().getUserID());
	}

	/** Places an order of one item 2011 as XS_ConfirmOrderActivity does (pay_id "1" WeChat, "3" POS); returns its id. */
	private static String order(String payId) {
		// The line is sent with price "0", while the bill later shows 24, so the amount is set by
		// the server.
		BalanceJson line = new BalanceJson();
		line.setId("2011");
		line.setCount("1");
		line.setPrice("0");
		line.setActivityId("0");
		ArrayList<BalanceJson> lines = new ArrayList<BalanceJson>();
		lines.add(line);
		final String[] id = new String[1];
		SPManager sp = spManager();
		OKHttpUtils.balance(sp.getUserID(), "", sp.getAddressId(), "", "", payId, lines,
				new MyResultCallback<JsonComfirmBean<ComfirmBean>>() {
					@Override
					public void onResponse(JsonComfirmBean<ComfirmBean> response) {
						id[0] = response.getData().getOrder_id();
					}
				});
		// settleUntil keeps settling until the callback has filled the id.
		settleUntil(() -> id[0] != null);
		return id[0];
	}

	/** The adapter of a page of a VPagerIndicator screen after the page was opened. */
	private static VPagerIndicator.MyListViewAdapter page(Activity a, int index) {
		VPagerIndicator pager = (VPagerIndicator) a.findViewById(R.id.vPager);
		// Settling after the switch lets the page load its data before its adapter is read.
		pager.setCurrentItem(index);
		settle();
		return pager.getCurrentItemListAdapter();
	}

	private static int indexOf(VPagerIndicator.MyListViewAdapter adapter, String orderId) {
		List<?> data = adapter.getData();
		for (int i = 0; i < data.size(); i++) {
			// The cast assumes an orders page; an order not on the page gives -1.
			if (orderId.equals(((OrderBean) data.get(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** Presses a button of the order's row on a page of the orders screen. */
	private static void press(XS_MyOrdersActivity orders, int page, String orderId, int button, String label) {
		VPagerIndicator.MyListViewAdapter adapter = page(orders, page);
		int i = indexOf(adapter, orderId);
		assertTrue("order " + orderId + " on page " + page, i >= 0);
		// A fresh row is built with a null parent; the label check makes sure the button has the
		// action expected for the order's current state.
		View row = adapter.getView(i, null, null);
		assertEquals(label, text(row, button));
		row.findViewById(button).performClick();
		settle();
	}

	@Test
	public void ordersByStatusWithTheirActionsAndDetails() {
		// Page 0 lists all orders; pages 1 to 4 are used in the order the orders move: 1 before
		// payment, 2 before shipping, 3 after shipOrder and 4 after signing.
		String unpaid = order("1"), pos = order("3"), cancel = order("3");
		XS_MyOrdersActivity orders = start(XS_MyOrdersActivity.class);
		assertTrue(indexOf(page(orders, 0), unpaid) >= 0);
		// Cleared first, so the non-null check proves the pay button started a WeChat payment.
		PayConstance.wxPayResultListener = null;
		press(orders, 1, unpaid, R.id.positive, "立即支付");
		assertNotNull(PayConstance.wxPayResultListener); // paid again by WeChat, as chosen

		press(orders, 1, unpaid, R.id.negative, "关闭交易");
		// Closing and cancelling both set status 4, and the closed order leaves page 1.
		assertEquals(4, server.orderStatus(unpaid));
		assertEquals(-1, indexOf(page(orders, 1), unpaid));
		press(orders, 2, cancel, R.id.negative, "取消订单");
		assertEquals(4, server.orderStatus(cancel));
		press(orders, 2, pos, R.id.positive, "提醒发货");
		assertEquals("已提醒卖家发货", latestToast());
		server.shipOrder(pos);
		// The page is refreshed so it picks up the shipping the server recorded after the screen
		// loaded.
		page(orders, 3).onRefresh(); // pulled down
		settle();
		press(orders, 3, pos, R.id.positive, "立即签收");
		// Signing sets status 5 and moves the order to page 4.
		assertEquals(5, server.orderStatus(pos));
		VPagerIndicator.MyListViewAdapter received = page(orders, 4);
		View row = received.getView(indexOf(received, pos), null, null);
		// Tapping the images opens details with the OrderBean as the "order" extra, whose order
		// number the details screen shows.
		row.findViewById(R.id.imgs).performClick();
		Intent toDetails = nextStarted(orders);
		assertEquals(XS_OrderDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
		XS_OrderDetailsActivity details = start(XS_OrderDetailsActivity.class, toDetails);
		assertTrue(text(details, R.id.orderId).contains(((OrderBean) toDetails.getSerializableExtra("order")).getOrder_number()));
		press(orders, 4, pos, R.id.negative, "删除订单");
		// Deleting removes the row from the same adapter object read before.
		assertEquals(-1, indexOf(received, pos));
	}

	@Test
	public void messagesByTabReadDeleteAndOpenByType() {
		XS_MyCouponsActivity coupons = start(XS_MyCouponsActivity.class);
		// Redeeming a coupon code, then billing a paid order, then placing an order gives one
		// message of each kind, the order message newest.
		page(coupons, 1);
		type(coupons, R.id.edit, "SHOP5");
		click(coupons, R.id.btn); // a coupon received
		String billed = order("1");
		OKHttpUtils.monthPay(loginAs(SHOP), billed, 1, new MyResultCallback<JSONObject>() {
		}); // this month's bill issued
		settle();
		String placed = order("3");
		XS_MessagesActivity messages = start(XS_MessagesActivity.class);
		VPagerIndicator.MyListViewAdapter all = page(messages, 0);
		// The newest message is type "1" for the order, with the order id as parent_id, and its
		// status view is visible until it is read.
		MessageBean newest = (MessageBean) all.getItem(0);
		assertEquals("1", newest.getType());
		assertEquals(placed, newest.getParent_id());
		assertEquals(View.VISIBLE, all.getView(0, null, null).findViewById(R.id.status).getVisibility());
		ListView list = all.getListView();
		// List positions count header views, so item positions are offset by
		// getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent toOrder = nextStarted(messages);
		assertEquals(XS_OrderDetailsActivity.class.getName(), toOrder.getComponent().getClassName());
		assertEquals(placed, toOrder.getStringExtra("orderId"));
		settle();
		// Opening the message sets its status to "1".
		assertEquals("1", ((MessageBean) all.getItem(0)).getStatus());
		// The next message is type "2", the bill, which opens the bill details with its one order.
		assertEquals("2", ((MessageBean) all.getItem(1)).getType());
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent toBill = nextStarted(messages);
		assertEquals(XS_MyAccountOrderDetailsActivity.class.getName(), toBill.getComponent().getClassName());
		XS_MyAccountOrderDetailsActivity bill = start(XS_MyAccountOrderDetailsActivity.class, toBill);
		assertEquals(1, ((ListView) bill.findViewById(R.id.listView)).getAdapter().getCount());
		// Position 4 holds the coupon message, which opens the list of received coupons.
		list.performItemClick(null, list.getHeaderViewsCount() + 4, 4);
		Intent toCoupons = nextStarted(messages);
		assertEquals(XS_MessageCouponsAcitivity.class.getName(), toCoupons.getComponent().getClassName());
		XS_MessageCouponsAcitivity received = start(XS_MessageCouponsAcitivity.class, toCoupons);
		assertEquals(1, ((ListView) received.findViewById(R.id.listView)).getAdapter().getCount());

		VPagerIndicator.MyListViewAdapter official = page(messages, 2);
		assertTrue(official.getCount() > 0);
		// The official tab holds only type "3" messages.
		for (Object m : official.getData()) {
			assertEquals("3", ((MessageBean) m).getType());
		}
		list = official.getListView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(XS_MessageOfficialAcitivity.class.getName(), nextStartedClassName(messages));

		int before = official.getCount();
		// The edit button shows the check boxes; ticking the first and deleting removes one
		// message.
		messages.findViewById(R.id.zhuxiao_btn).performClick(); // 编辑
		official.getView(0, null, null).findViewById(R.id.cb).performClick();
		click(messages, R.id.delete);
		assertEquals("删除成功", latestToast());
		assertEquals(before - 1, official.getCount());
	}

	@Test
	public void aMessageTickedBeforeSelectAllCanBeUntickedAndIsNotDeleted() {
		order("3"); // an order message next to the official one
		XS_MessagesActivity messages = start(XS_MessagesActivity.class);
		VPagerIndicator.MyListViewAdapter all = page(messages, 0);
		assertTrue(all.getCount() > 1);
		MessageBean kept = (MessageBean) all.getItem(0);
		messages.findViewById(R.id.zhuxiao_btn).performClick(); // 编辑
		// Ticking the first, then select all, then unticking the first leaves every message but
		// that one selected, so deleting keeps exactly it.
		all.getView(0, null, null).findViewById(R.id.cb).performClick();
		messages.findViewById(R.id.title_cb).performClick(); // 全选
		all.getView(0, null, null).findViewById(R.id.cb).performClick(); // unticked again
		click(messages, R.id.delete);
		assertEquals("删除成功", latestToast());
		assertEquals(1, all.getCount());
		assertEquals(kept.getId(), ((MessageBean) all.getItem(0)).getId());
	}

	@Test
	public void billsByYearAndTheOrdersOfABill() throws Exception {
		String id = order("1");
		String token = loginAs(SHOP);
		// A monthly payment marks the order paid and puts it on this month's bill.
		OKHttpUtils.monthPay(token, id, 1, new MyResultCallback<JSONObject>() {
		}); // the shop pays on its monthly account in the main app
		settle();
		assertTrue(server.orderPaid(id));

		XS_MyAccountOrderActivity bills = start(XS_MyAccountOrderActivity.class);
		// The years ViewPager sits inside the first child of the screen's vPager.
		ViewPager years = (ViewPager) ((android.view.ViewGroup) bills.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.vPager);
		// Page index is the year minus 2015, so the current year's page is selected.
		page(bills, Calendar.getInstance().get(Calendar.YEAR) - 2015);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", years.getAdapter().getPageTitle(years.getCurrentItem()));
		VPagerIndicator.MyListViewAdapter year = null; // the pages next to it are other years, without bills
		for (int i = 0; i < years.getChildCount(); i++) {
			// Each child keeps its list adapter as tag; exactly one may have rows.
			VPagerIndicator.MyListViewAdapter a = (VPagerIndicator.MyListViewAdapter) years.getChildAt(i).getTag();
			if (a.getCount() > 0) {
				assertEquals(null, year);
				year = a;
			}
		}
		assertEquals(1, year.getCount());
		View row = year.getView(0, null, null);
		assertEquals("未结算", text(row, R.id.status));
		ListView list = year.getListView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent toBill = nextStarted(bills);
		assertEquals(XS_MyAccountOrderDetailsActivity.class.getName(), toBill.getComponent().getClassName());

		XS_MyAccountOrderDetailsActivity bill = start(XS_MyAccountOrderDetailsActivity.class, toBill);
		ListView orders = (ListView) bill.findViewById(R.id.listView);
		assertTrue(orders.getAdapter().getCount() >= 1);
		assertEquals("合计24", text(bill, R.id.head1)); // yuan: one box of 2011 at 24.00
		// The last row's images open that order's details.
		orders.getAdapter().getView(orders.getAdapter().getCount() - 1, null, orders).findViewById(R.id.imgs).performClick();
		Intent toOrder = nextStarted(bill);
		assertEquals(XS_OrderDetailsActivity.class.getName(), toOrder.getComponent().getClassName());
	}

	@Test
	public void couponsOnlineOfflineVouchersRedeemAndDisabled() {
		XS_MyCouponsActivity coupons = start(XS_MyCouponsActivity.class);
		VPagerIndicator.MyListViewAdapter online = page(coupons, 0);
		// The online tab shows 2 coupons and hides the code field, which only the offline tab
		// shows.
		assertEquals(2, online.getCount());
		assertFalse(coupons.findViewById(R.id.edit).isShown());

		VPagerIndicator.MyListViewAdapter offline = page(coupons, 1);
		int before = offline.getCount();
		assertTrue(coupons.findViewById(R.id.edit).isShown());
		type(coupons, R.id.edit, "SHOP5");
		// A code gives a coupon once; redeeming it again toasts that it was already received.
		click(coupons, R.id.btn);
		assertEquals("领取成功", latestToast());
		assertEquals(before + 1, offline.getCount());
		type(coupons, R.id.edit, "SHOP5");
		click(coupons, R.id.btn);
		assertEquals("您已领取过该优惠券", latestToast());

		VPagerIndicator.MyListViewAdapter vouchers = page(coupons, 2);
		for (Object c : vouchers.getData()) {
			// The voucher tab holds only type 3 coupons.
			assertEquals(3, ((CouponsBean) c).getType());
		}
		ListView list = online.getListView();
		// The last row of the online list links to the disabled coupons.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 查看不可用优惠券>>
		Intent toDisabled = nextStarted(coupons);
		assertEquals(XS_DisabledCouponsListActivity.class.getName(), toDisabled.getComponent().getClassName());
		XS_DisabledCouponsListActivity disabled = start(XS_DisabledCouponsListActivity.class, toDisabled);
		ListView used = (ListView) disabled.findViewById(R.id.listView);
		boolean voucher = false; // the used 无门槛5元券
		for (int i = 0; i < used.getAdapter().getCount(); i++) {
			// The used voucher must be among the disabled coupons.
			voucher |= "代金券".equals(text(used.getAdapter().getView(i, null, used), R.id.goodsname));
		}
		assertTrue(voucher);
	}

	@Test
	public void profileShowsEditsUploadsAndLogsOut() throws Exception {
		XS_MyPersonInfoActivity me = start(XS_MyPersonInfoActivity.class);
		assertEquals("示例便利店", text(me, R.id.textView_company_name));
		assertEquals("张三", text(me, R.id.textView_contact_name));
		assertEquals(SHOP, text(me, R.id.textView_contact_phone));
		assertEquals("审核通过", text(me, R.id.textView_contact_shenhezhuangtai));

		// avatar: a gallery app returns a picture the media store knows by its file path
		click(me, R.id.imageView_contact_icon);
		latestDialog().findViewById(R.id.tv_phone_photo).performClick();
		Intent gallery = nextStarted(me);
		// The avatar pick asks any app for content with GET_CONTENT.
		assertEquals("android.intent.action.GET_CONTENT", gallery.getAction());
		FileOutputStream out = new FileOutputStream(Gallery.PHOTO);
		out.write(new byte[] {1, 2, 3});
		out.close();
		// Registered under the authority "test.gallery", so the returned URI resolves to it and
		// the host reads PHOTO from disk.
		Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
		shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/1")));
		settle();
		assertEquals("上传成功！", latestToast());
		// The uploaded avatar's path appears in the user info.
		assertTrue(server.userInfo(SHOP).contains("/upload/up"));

		click(me, R.id.textView_contact_name);
		Intent toName = nextStarted(me);
		assertEquals("张三", toName.getStringExtra("contactName"));
		XS_ContactNameActivity name = start(XS_ContactNameActivity.class, toName);
		type(name, R.id.edittext_company_name, "张小三");
		click(name, R.id.btn_change_contact_submit);
		// Closing the confirm dialog finishes the screen, and the new name is on the server.
		latestDialog().findViewById(R.id.I_know).performClick();
		assertTrue(name.isFinishing());
		assertTrue(server.userInfo(SHOP).contains("张小三"));

		click(me, R.id.textView_contact_pwd);
		XS_ContactPwdActivity pwd = start(XS_ContactPwdActivity.class, nextStarted(me));
		// A wrong old password is refused with a toast and the screen stays open.
		type(pwd, R.id.edittext_old_pwd, "wrong1");
		type(pwd, R.id.edittext_input_new_pwd, "new789");
		type(pwd, R.id.edittext_repet_new_pwd, "new789");
		click(pwd, R.id.btn_change_pwd_submit);
		assertEquals("旧密码输入错误", latestToast());
		assertFalse(pwd.isFinishing());

		click(me, R.id.textView_contact_phone);
		XS_ContactPhoneActivity phone = start(XS_ContactPhoneActivity.class, nextStarted(me));
		type(phone, R.id.edittext_phone_num, "13800000066");
		click(phone, R.id.btn_send_code);
		// The code the server sent to the new number is typed back; the account then answers under
		// that number.
		type(phone, R.id.edittext_change_auth_code, server.lastSmsCode("13800000066"));
		click(phone, R.id.btn_change_phone_num);
		assertEquals("成功", latestToast());
		assertTrue(phone.isFinishing());
		assertTrue(server.userInfo("13800000066").contains("示例便利店"));

		click(me, R.id.exit_account);
		// Confirming logout opens the login screen, clears the login and finishes the profile
		// screen.
		latestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(XS_LoginActivity.class.getName(), nextStartedClassName(me));
		assertFalse(spManager().isLogin());
		assertTrue(me.isFinishing());
	}

	/** The gallery's media store: the file path of each picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * In the JVM's temp folder; the profile test writes it before the provider is queried.
		 */
		static final File PHOTO = new File(System.getProperty("java.io.tmpdir"), "xs-avatar.jpg");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One DATA column with one row, whatever uri, projection or selection is asked for.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {PHOTO.getPath()});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: insert returns null, delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aboutUsShowsTheAppAndGoesBack() {
		XS_AboutUsActivity about = start(XS_AboutUsActivity.class);
		// The app's name must appear in some view of the screen.
		assertNotNull(viewWithText(about.getWindow().getDecorView(), about.getString(R.string.app_name)));
		click(about, R.id.back_imgview);
		assertTrue(about.isFinishing());
	}
}
