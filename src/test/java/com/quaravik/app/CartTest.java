/*
 * Robolectric tests for the cart tab and the checkout that follows it. They cover sellers and
 * goods, selection and totals kept on the server, quantity changes and deletion, and coupons,
 * gifts and activity groups chosen in dialogs. They also cover the confirm-order page and its
 * submission, and the confirm-list and coupon-order screens. Goods go in through the real add
 * request, then a first page is started and its cart tab laid out at a fixed size so list rows
 * exist as child views. Prices follow from the tests' own data: item 2011 costs ¥24 and 1021 costs
 * ¥56, and settlement totals are in hundredths.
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
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.activity.AddressActivity;
import com.quaravik.app.activity.ConfirmListActivity;
import com.quaravik.app.activity.ConfirmOrderActivity;
import com.quaravik.app.activity.CouponOrderActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.PayOrderActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.bean.ConfirmOrderGoodBean;
import com.quaravik.app.bean.ConfirmOrderShopBean;
import com.quaravik.app.dialog.PayTypeDialog;
import com.quaravik.app.dialog.ShopCouponSecDialog;
import com.quaravik.app.fragment.ShoppingFragment;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CartTest extends AppTestBase {

	/**
	 * Set by each test's login and passed to add and to the server lookups.
	 */
	private String token;

	/** Puts goods in the cart with a real cart-item/add request, as the goods rows send it. */
	private void add(int itemId, int number) {
		// The callback overrides nothing, so the response is ignored. settle lets the request
		// finish before the cart is opened.
		OKHttpUtils.addGoods("1", token, String.valueOf(itemId), number, new MyResultCallback<JSONObject>() {
		});
		settle();
	}

	/** Starts the first page and opens its cart tab; returns the tab's view. */
	private View openCart() {
		// start builds a new first page on each call, so a test that adds more goods calls
		// openCart again to see them.
		FirstPageActivity page = start(FirstPageActivity.class);
		page.findViewById(R.id.bomview2).performClick();
		settle();
		View cart = cartTab(page).getView();
		layout(cart);
		return cart;
	}

	/**
	 * Searches every fragment the page has added and fails the test when no cart fragment is among
	 * them.
	 */
	private static ShoppingFragment cartTab(FirstPageActivity page) {
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			if (f instanceof ShoppingFragment) {
				return (ShoppingFragment) f;
			}
		}
		throw new AssertionError("no cart tab");
	}

	private static void layout(View v) {
		View root = v.getRootView();
		// The lists create child views only for rows that fit, so the root is forced to an exact
		// 1080 by 20000 size. That is tall enough to lay out every row, which the getChildAt
		// lookups below depend on.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 20000);
	}

	private static void click(View cart, View v) {
		// After the click, settle runs the work it queued, and the layout is redone because the
		// lists may have rebuilt their rows.
		v.performClick();
		settle();
		layout(cart);
	}

	/** The cart's bottom bar (totals, discounts, submit). */
	private static View bar(View cart) {
		return cart.findViewById(R.id.view1);
	}

	private static ViewGroup list(View root) {
		return (ViewGroup) root.findViewById(R.id.mRecyclerView);
	}

	/** The seller titles and goods names of the cart's rows. */
	private static List<String> rows(View cart) {
		List<String> out = new ArrayList<>();
		ViewGroup list = list(cart);
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row with a text2 view yields its text2, and any other row yields its text. Seller
			// and goods rows share one list in display order.
			View name = list.getChildAt(i).findViewById(R.id.text2);
			out.add(text(list.getChildAt(i), name != null ? R.id.text2 : R.id.text));
		}
		return out;
	}

	/** The cart row showing the given goods or seller name. */
	private static View row(View cart, String name) {
		// The name must be shown: indexOf gives -1 otherwise, getChildAt(-1) returns null, and the
		// caller then fails on it.
		return list(cart).getChildAt(rows(cart).indexOf(name));
	}

	/** The activity/make-up row inside a seller row whose title is given. */
	private static View actRow(View sellerRow, String title) {
		// Only the laid-out children of the seller row's inner list are searched.
		ListView acts = (ListView) sellerRow.findViewById(R.id.openList);
		for (int i = 0; i < acts.getChildCount(); i++) {
			if (text(acts.getChildAt(i), R.id.tv01).equals(title)) {
				return acts.getChildAt(i);
			}
		}
		throw new AssertionError("no activity row " + title);
	}

	private static Dialog dialog() {
		Dialog d = latestDialog();
		// Dialogs are laid out like the cart so the rows of their lists exist.
		layout(d.getWindow().getDecorView());
		return d;
	}

	/** The row of a dialog's list whose text view (id) shows the given value. */
	private static View dialogRow(Dialog d, int textId, String value) {
		ViewGroup list = (ViewGroup) d.findViewById(R.id.mRecyclerView);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && t.getText().toString().equals(value)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no dialog row " + value);
	}

	private Intent checkout(View cart) {
		// When a dialog stops the checkout, no activity starts and the result is null, which tests
		// assert before they handle the dialog.
		click(cart, cart.findViewById(R.id.submit));
		return nextStarted(cart);
	}

	private static Intent nextStarted(View v) {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// intent or null. The view's context must be the activity.
		return shadowOf((Activity) v.getContext()).getNextStartedActivity();
	}

	@Test
	public void cartTabListsSellersItemsAndTotalsAndKeepsTheSelectionOnTheServer() {
		token = loginAs("13800000001");
		add(2011, 2);
		add(1021, 1);
		View cart = openCart();
		assertEquals(Arrays.asList("示例商城自营", "清泉天然矿泉水", "冰品专营店", "雪乐脆筒"), rows(cart));
		// 2 × ¥24 + ¥56 = ¥104.0, and the submit label counts pieces: 2 + 1 = 3.
		assertEquals("总额：¥104.0", text(bar(cart), R.id.tv01));
		assertEquals("¥104.0", text(bar(cart), R.id.tv03));
		assertEquals("去结算(3)", text(cart, R.id.submit));

		// Unchecking the water leaves only 1021: 1 piece and ¥56.0, and the server's selection
		// shrinks to that one key.
		click(cart, row(cart, "清泉天然矿泉水").findViewById(R.id.checkbox1));
		assertEquals("去结算(1)", text(cart, R.id.submit));
		assertEquals("¥56.0", text(bar(cart), R.id.tv03));
		assertEquals(new java.util.HashSet<>(Arrays.asList("1:1021")), server.cartSelection(token));

		// The seller checkbox unchecks that seller's goods, which leaves nothing selected and
		// disables submit.
		click(cart, row(cart, "冰品专营店").findViewById(R.id.checkbox0));
		assertEquals("去结算(0)", text(cart, R.id.submit));
		assertFalse(cart.findViewById(R.id.submit).isEnabled());
		assertTrue(server.cartSelection(token).isEmpty());

		// The select-all box picks both items again, giving 3 pieces in two server entries.
		click(cart, cart.findViewById(R.id.checkbox));
		assertEquals("去结算(3)", text(cart, R.id.submit));
		assertEquals(2, server.cartSelection(token).size());
	}

	@Test
	public void changingAQuantityIsSentAfterThePauseAndZeroAsksToDelete() {
		token = loginAs("13800000001");
		add(2011, 2);
		add(1021, 1);
		View cart = openCart();
		// One plus tap raises the water from 2 to 3 but is sent only after the 400 ms pause. The
		// label then counts 3 + 1 = 4.
		row(cart, "清泉天然矿泉水").findViewById(R.id.layout).findViewById(R.id.right).performClick();
		advance(400);
		settle();
		assertEquals("物品数量修改成功", latestToast());
		assertEquals(Integer.valueOf(3), server.cartOf(token).get("1:2011"));
		layout(cart);
		assertEquals("去结算(4)", text(cart, R.id.submit));

		// Minus on a quantity of 1 asks before deleting rather than going to 0.
		row(cart, "雪乐脆筒").findViewById(R.id.layout).findViewById(R.id.left).performClick();
		Dialog ask = dialog();
		assertEquals("您是否要从购物车删除该商品?", text(ask, R.id.updataDialog_msg_layout));
		ask.findViewById(R.id.updataDialog_right_btn).performClick();
		settle();
		assertEquals("删除商品成功", latestToast());
		assertEquals(1, server.cartOf(token).size());
	}

	@Test
	public void editModeDeletesThePickedItemsAndAnEmptyCartLeadsToTheCategories() {
		token = loginAs("13800000001");
		add(2011, 1);
		add(2021, 1);
		View cart = openCart();
		click(cart, cart.findViewById(R.id.left));
		assertEquals("完成", text(cart, R.id.left));
		// In edit mode btn0 deletes the checked items, and with none checked it only toasts.
		click(cart, cart.findViewById(R.id.btn0));
		assertEquals("您还没有选择要删除的商品噢", latestToast());

		click(cart, row(cart, "清泉冰红茶").findViewById(R.id.checkbox1));
		click(cart, cart.findViewById(R.id.btn0));
		assertEquals("删除商品成功", latestToast());
		assertEquals(Arrays.asList("1:2011"), new ArrayList<>(server.cartOf(token).keySet()));

		// A long press also marks the row for deletion, as the emptied cart below shows.
		row(cart, "清泉天然矿泉水").performLongClick();
		click(cart, cart.findViewById(R.id.btn0));
		assertTrue(server.cartOf(token).isEmpty());
		// Once the cart is empty, the empty view shows and edit mode ends. Its button opens the
		// first page on tab index 1.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.view).getVisibility());
		assertEquals("编辑", text(cart, R.id.left));
		click(cart, cart.findViewById(R.id.ys_xs_noshopping_btn));
		Intent toCategory = nextStarted(cart);
		assertEquals(FirstPageActivity.class.getName(), toCategory.getComponent().getClassName());
		assertEquals(1, toCategory.getIntExtra("index", 0));
	}

	@Test
	public void pullingToRefreshLeavesEditModeInTheRowsToo() {
		token = loginAs("13800000001");
		add(2011, 1);
		View cart = openCart();
		click(cart, cart.findViewById(R.id.left));
		// In edit mode the rows hide their quantity steppers.
		assertEquals(View.INVISIBLE, row(cart, "清泉天然矿泉水").findViewById(R.id.layout).getVisibility());
		cartTab((FirstPageActivity) cart.getContext()).onRefresh(); // as its SwipeRefreshLayout calls it on a pull-down
		settle();
		layout(cart);
		assertEquals("编辑", text(cart, R.id.left));
		assertEquals(View.VISIBLE, row(cart, "清泉天然矿泉水").findViewById(R.id.layout).getVisibility());
	}

	@Test
	public void theCartCouponIsChosenInItsDialogAndRepricesTheCart() {
		token = loginAs("13800000001");
		add(2011, 1);
		View cart = openCart();
		// With only ¥24 in the cart, the coupon button finds no usable coupon.
		click(cart, cart.findViewById(R.id.right));
		assertEquals("暂无可用优惠券喔", latestToast());

		// Four more make 5 × ¥24 = ¥120, so the 满100减10元券 brings the total to ¥110.0.
		add(2011, 4);
		cart = openCart();
		assertEquals("暂无优惠", text(bar(cart), R.id.tv02));
		click(cart, cart.findViewById(R.id.right));
		Dialog coupons = dialog();
		assertEquals("9.5", text(dialogRow(coupons, R.id.tv02, "9.5折券"), R.id.tv00));
		dialogRow(coupons, R.id.tv02, "满100减10元券").performClick();
		click(cart, coupons.findViewById(R.id.btn_ok));
		assertEquals("优惠券立减:¥10.0", text(bar(cart), R.id.tv02));
		assertEquals("¥110.0", text(bar(cart), R.id.tv03));
	}

	@Test
	public void giftsAndTheActivityGroupAreChosenInTheirDialogs() {
		token = loginAs("13800000001");
		add(1021, 3);
		View cart = openCart();
		// 3 × ¥56 = ¥168 at 冰品专营店 passes the ¥150 gift threshold.
		View gifts = actRow(row(cart, "冰品专营店"), "满150元送冰原牛奶雪糕1箱");
		assertEquals("选择赠品 >", text(gifts, R.id.tv02));
		gifts.findViewById(R.id.tv02).performClick();
		Dialog giftDialog = dialog();
		assertEquals("选择赠品", text(giftDialog, R.id.tv00));
		ListView giftList = (ListView) giftDialog.findViewById(R.id.mRecyclerView);
		// The second gift has run out, so picking it only toasts.
		giftList.performItemClick(giftList.getChildAt(1), 1, 0);
		assertEquals("该赠品已增完", latestToast());
		giftDialog.findViewById(R.id.btn_ok).performClick();

		// Checkout first shows the activity-group dialog and then the coupon dialog, and the
		// confirm page starts only after both OKs.
		assertNull(checkout(cart));
		Dialog groups = dialog();
		dialogRow(groups, R.id.tv00, "满100元减8元").performClick();
		groups.findViewById(R.id.btn_ok).performClick();
		Dialog coupons = dialog();
		dialogRow(coupons, R.id.tv02, "满100减10元券").performClick();
		coupons.findViewById(R.id.btn_ok).performClick();
		settle();
		Intent confirm = nextStarted(cart);
		// The chosen group is carried in the activity extra and its title in jsonData.
		assertTrue(confirm.getStringExtra("activity").contains("\"group_id\":\"2\""));
		assertTrue(confirm.getStringExtra("jsonData").contains("满100元减8元"));
	}

	@Test
	public void eachSellerIsSentOnlyItsOwnActivities() throws Exception {
		token = loginAs("13800000001");
		add(2011, 9); // ¥216 at 示例商城自营: 满200元减20元
		add(1021, 1); // ¥56 at 冰品专营店: none of its activities
		View cart = openCart();
		assertNull(checkout(cart));
		dialog().findViewById(R.id.btn_ok).performClick(); // 冰品专营店's activity group, as it is
		Dialog coupons = dialog();
		dialogRow(coupons, R.id.tv02, "满100减10元券").performClick();
		coupons.findViewById(R.id.btn_ok).performClick();
		settle();
		Intent confirm = nextStarted(cart);
		// Index 0 is read as the seller that met 满200元减20元, and index 1 as the one that met none.
		JSONArray sellers = new JSONArray(confirm.getStringExtra("activity"));
		assertTrue(sellers.getJSONObject(0).has("activities"));
		assertFalse(sellers.getJSONObject(1).toString(), sellers.getJSONObject(1).has("activities"));
	}

	@Test
	public void okTappedTwiceInTheCheckoutDialogsActsOnce() {
		token = loginAs("13800000001");
		add(1021, 3);
		View cart = openCart();
		assertNull(checkout(cart));
		Dialog groups = dialog();
		groups.findViewById(R.id.btn_ok).performClick();
		// A second OK on the same dialog must open no second coupon dialog, so exactly one
		// ShopCouponSecDialog has been shown.
		groups.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShopCouponSecDialog).count());
		Dialog coupons = dialog();
		dialogRow(coupons, R.id.tv02, "满100减10元券").performClick();
		coupons.findViewById(R.id.btn_ok).performClick();
		coupons.findViewById(R.id.btn_ok).performClick();
		settle();
		assertEquals(ConfirmOrderActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
		// Likewise only one confirm page starts, and a second lookup finds nothing.
		assertNull(nextStarted(cart));
	}

	@Test
	public void theChosenGiftIsOrderedAndASellerWithoutPayOnDeliveryIsPaidOnline() throws Exception {
		token = loginAs("13800000001");
		add(1021, 3);
		View cart = openCart();
		actRow(row(cart, "冰品专营店"), "满150元送冰原牛奶雪糕1箱").findViewById(R.id.tv02).performClick();
		Dialog giftDialog = dialog();
		ListView giftList = (ListView) giftDialog.findViewById(R.id.mRecyclerView);
		giftList.performItemClick(giftList.getChildAt(2), 2, 0); // 1012 in place of the default 1031
		giftDialog.findViewById(R.id.btn_ok).performClick();
		assertNull(checkout(cart));
		dialog().findViewById(R.id.btn_ok).performClick(); // the seller's activity group: keep the default
		Dialog coupons = dialog();
		dialogRow(coupons, R.id.tv02, "满100减10元券").performClick();
		coupons.findViewById(R.id.btn_ok).performClick();
		settle();
		Intent confirm = nextStarted(cart);
		// sales_entity_list holds this cart's single seller.
		JSONObject seller = new JSONObject(confirm.getStringExtra("jsonData")).getJSONArray("sales_entity_list").getJSONObject(0);
		assertEquals(1, seller.getJSONArray("gift").length());
		assertEquals(1012, seller.getJSONArray("gift").getJSONObject(0).getInt("item_id"));

		ConfirmOrderActivity page = start(ConfirmOrderActivity.class, confirm);
		assertEquals(View.GONE, page.findViewById(R.id.view).getVisibility());
		page.findViewById(R.id.view0).performClick();
		// For this seller, tapping the pay row opens no pay-type dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof PayTypeDialog); // online only
		page.findViewById(R.id.submit).performClick();
		settle();
		// An online-paid order goes to the pay page, and the server's stock for the chosen and the
		// default gift is checked afterwards.
		assertEquals(PayOrderActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertEquals(29, server.stock(1012));
		assertEquals(25, server.stock(1031));
	}

	@Test
	public void makeUpRowOpensThePromotionPageWithTheToken() {
		token = loginAs("13800000001");
		add(2011, 1);
		View cart = openCart();
		View makeUp = actRow(row(cart, "示例商城自营"), "满200元减20元");
		// One 2011 is ¥24, so ¥200 − ¥24 = ¥176 is still needed.
		assertEquals("再买176元可享受", text(makeUp, R.id.tv03));
		makeUp.findViewById(R.id.tv02).performClick();
		Intent web = nextStarted(cart);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The promotion URL is built on the OKHttpUtils host with the row's seller and activity
		// ids.
		assertEquals(OKHttpUtils.getHost() + "app/index.html#/goodslistusually?seller=1&activity=1&token=" + token,
				web.getStringExtra("url"));
	}

	@Test
	public void checkoutStopsAtASellerMessageAndAsksForACouponBeforeTheConfirmOrderPage() throws Exception {
		token = loginAs("13800000001");
		// This gives 5 × ¥24 = ¥120 at one seller plus one 1031 at another seller. That second
		// seller's 满50元起送 is not met, so a message dialog stops the checkout.
		add(2011, 5);
		add(1031, 1);
		View cart = openCart();
		assertNull(checkout(cart));
		assertTrue(text(dialog(), R.id.updataDialog_msg_layout).startsWith("满50元起送"));

		// Unchecking 1031 leaves only the ¥120 order, which passes.
		click(cart, row(cart, "冰原牛奶雪糕").findViewById(R.id.checkbox1));
		assertNull(checkout(cart));
		dialog().findViewById(R.id.btn_ok).performClick(); // the seller's activity group: keep the default
		Dialog coupons = dialog();
		// OK with no coupon picked shows a toast and keeps the dialog open.
		coupons.findViewById(R.id.btn_ok).performClick();
		settle();
		assertEquals("请选择优惠券，如不使用请选择不使用", latestToast());
		dialogRow(coupons, R.id.tv02, "满100减10元券").performClick();
		coupons.findViewById(R.id.btn_ok).performClick();
		settle();
		Intent confirm = nextStarted(cart);
		assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
		JSONObject settlement = new JSONObject(confirm.getStringExtra("jsonData"));
		// ¥120 − ¥10 = ¥110, sent as 11000 in hundredths.
		assertEquals(11000, settlement.getInt("total_finally"));
		assertEquals("满100减10元券", settlement.getJSONObject("coupon").getString("title"));
	}

	/** Checks out a small cart (no coupon, no promotion) and opens the confirm-order page it leads to. */
	private ConfirmOrderActivity confirmPage(int itemId) {
		add(itemId, 1);
		Intent confirm = checkout(openCart());
		settle();
		ConfirmOrderActivity page = start(ConfirmOrderActivity.class, confirm);
		return page;
	}

	@Test
	public void confirmOrderTakesAddressPayTypeAndNoteAndSubmitsTheOrder() {
		token = loginAs("13800000001");
		ConfirmOrderActivity page = confirmPage(2011);
		assertEquals("张三   13800000001", text(page, R.id.ys_xs_comfirmorder_username));
		assertEquals("¥24.0", text(page, R.id.tv03));

		page.findViewById(R.id.ys_xs_comfirm_usermsg_layout).performClick();
		// The address row starts AddressActivity for a result with isSelect set. The picker is run
		// separately and its result intent is fed back to the page.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra("isSelect", false));
		AddressActivity picker = start(AddressActivity.class, pick);
		picker.itemClick(1);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("李四   13900000009", text(page, R.id.ys_xs_comfirmorder_username));

		// Back shows a confirm dialog, and its right button keeps the page open.
		page.onBackPressed();
		assertEquals("便宜不等人，请三思而行~", text(dialog(), R.id.updataDialog_msg_layout));
		dialog().findViewById(R.id.updataDialog_right_btn).performClick();
		assertFalse(page.isFinishing());

		page.findViewById(R.id.view0).performClick();
		Dialog payType = dialog();
		// tv01 in the pay-type dialog is pay on delivery, as the label on the page then shows.
		payType.findViewById(R.id.tv01).performClick();
		payType.findViewById(R.id.btn_ok).performClick();
		assertEquals("货到付款", text(page, R.id.tv01));
		((EditText) page.findViewById(R.id.ys_xs_comfirm_beizhuEdit)).setText("下午送");
		// The order ids from before submission are kept so the new order can be found by
		// difference.
		List<String> before = server.orderIds("13800000001");
		page.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("提交成功", text(dialog(), R.id.tv00));
		List<String> after = new ArrayList<>(server.orderIds("13800000001"));
		after.removeAll(before);
		assertEquals(1, after.size());
		assertEquals(2, server.orderStatus(after.get(0)));

		// Checking out 2021 on its own goes straight to the pay page with an order of status 1 and
		// finishes the confirm page.
		page = confirmPage(2021);
		page.findViewById(R.id.submit).performClick();
		settle();
		Intent pay = nextStarted(page);
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, server.orderStatus(pay.getStringExtra("orderID")));
		assertTrue(page.isFinishing());
	}

	@Test
	public void confirmOrderWithoutAnAddressSendsNothing() {
		token = loginAs("13800000005"); // a shop with no delivery address yet
		ConfirmOrderActivity page = confirmPage(2011);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ys_xs_comfirm_noaddress_text).getVisibility());
		page.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("还没添加收货地址噢!", latestToast());
		assertTrue(server.orderIds("13800000005").isEmpty());
	}

	@Test
	public void confirmListShowsTheOrdersGoodsAndCouponOrderReturnsTheChosenCoupon() throws Exception {
		// The confirm list reads its data from AppUtils static fields, so they are filled before
		// the activity is built. There is one shop, its goods under belong id 1 in allGoodsArray,
		// and an empty gift array.
		ConfirmOrderShopBean shop = new ConfirmOrderShopBean();
		shop.setBussiness_id(1);
		shop.setBussiness_name("示例商城自营");
		shop.setTotal_finally(12345);
		ConfirmOrderGoodBean goods = new ConfirmOrderGoodBean();
		goods.setGoods_name("清泉天然矿泉水");
		goods.setGoods_number(5);
		goods.setUnit("箱");
		goods.setBelong_id(1);
		AppUtils.allShopList = new ArrayList<>(Arrays.asList(shop));
		AppUtils.allGoodsArray = new SparseArray<>();
		AppUtils.allGoodsArray.put(1, new ArrayList<>(Arrays.asList(goods)));
		AppUtils.allGiftArray = new SparseArray<>();
		ConfirmListActivity list = Robolectric.buildActivity(ConfirmListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(3, rows.getAdapter().getCount());
		layout(rows);
		// total_finally 12345 shows as ￥123.45, and goods_number 5 as the piece count.
		assertNotNull(viewWithText(rows, "共 5 件  小计 ￥123.45 元"));

		JSONArray coupons = couponList(loginAs("13800000001"));
		// Position 1 selects the coupon at index 0 of the list.
		Intent result = chooseCoupon(coupons, 1);
		assertEquals(coupons.getJSONObject(0).getJSONObject("coupon_template").getString("title")
				+ " x 1", result.getStringExtra("title"));
		// The result joins the coupon id and the count with a colon.
		assertEquals(coupons.getJSONObject(0).getInt("id") + ":1", result.getStringExtra("couponIds"));
	}

	@Test
	public void clickingOneOfTwoPreselectedCouponsReturnsItOnceAtMost() throws Exception {
		JSONArray list = couponList(loginAs("13800000001"));
		// Both coupons come in preselected through the selected flag.
		list.getJSONObject(0).put("selected", 1);
		list.getJSONObject(1).put("selected", 1);
		// Position 2 is the coupon at index 1, the second of the preselected pair.
		String ids = chooseCoupon(list, 2).getStringExtra("couponIds");
		String second = list.getJSONObject(1).getInt("id") + ":";
		// indexOf equals lastIndexOf when the id appears once or not at all, so this allows zero
		// or one occurrence.
		assertEquals(ids.indexOf(second), ids.lastIndexOf(second));
	}

	/** The shop's usable coupons (user/coupon-list, tab 2, first page), as the order screen hands them on. */
	private static JSONArray couponList(String token) throws Exception {
		// The one-element array lets the anonymous callback hand its response out. If no response
		// arrives, page[0] stays null and the return line throws.
		final JSONObject[] page = new JSONObject[1];
		OKHttpUtils.getCoupon(token, 2, 0, new MyResultCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				page[0] = response;
			}
		});
		settle();
		return page[0].getJSONArray("coupon_list");
	}

	/** Opens CouponOrderActivity on the list, clicks the row at position, confirms, and answers its result. */
	private static Intent chooseCoupon(JSONArray list, int position) {
		// The list is passed as JSON text under couponList.
		Intent in = new Intent().putExtra("couponList", list.toString());
		CouponOrderActivity coupons = Robolectric.buildActivity(CouponOrderActivity.class, in).setup().get();
		ListView couponRows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) coupons.findViewById(R.id.listView))
				.getRefreshableView();
		// The list is laid out first so that getChildAt(position) finds the row.
		layout(couponRows);
		couponRows.performItemClick(couponRows.getChildAt(position), position, 0);
		coupons.findViewById(R.id.btn).performClick();
		// This is the intent the confirm button set as the activity's result.
		return shadowOf(coupons).getResultIntent();
	}
}
