/*
 * Drives each screen of the XS_ sign-in, registration, browsing, cart, address, coupon and
 * checkout flows through Robolectric, against the fake server and the helpers of AppTestBase. Most
 * tests first sign in through the real login screen, then start screens with the intents earlier
 * screens produced, so each step feeds the next. The local cart in SP_ShoppingManager and the
 * server's review state for each phone are shared across steps, and the order of calls matters.
 * Results between screens are passed by hand with receiveResult. Prices and totals are checked
 * against worked sums in the inline comments.
 */
package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.activity.XS_ADActivity;
import com.quaravik.app.activity.XS_AddAddressActivity;
import com.quaravik.app.activity.XS_AddressActivity;
import com.quaravik.app.activity.XS_ConfirmOrderActivity;
import com.quaravik.app.activity.XS_FirstPageActivity;
import com.quaravik.app.activity.XS_ForgetPwdActivity;
import com.quaravik.app.activity.XS_GoodsDetailsActivity;
import com.quaravik.app.activity.XS_LoginActivity;
import com.quaravik.app.activity.XS_OrderDetailsActivity;
import com.quaravik.app.activity.XS_RegisterActivity;
import com.quaravik.app.activity.XS_RegisterStepThree;
import com.quaravik.app.activity.XS_RegisterTwo;
import com.quaravik.app.activity.XS_SearchActivity;
import com.quaravik.app.activity.XS_SelectCouponActivity;
import com.quaravik.app.activity.YSViewpagerImageActivity;
import com.quaravik.app.base.XS_BaseDialog;
import com.quaravik.app.bean.AddressBean;
import com.quaravik.app.bean.BaseBean;
import com.quaravik.app.bean.CitysBean;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.fragment.XS_FristPageFragment;
import com.quaravik.app.fragment.XS_MyShoppingFragment;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SP_ShoppingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The XS_* screens (the older version of the app), started as the host starts them. */
public class XsScreensTest extends AppTestBase {

	/**
	 * Phones the fake server knows. SHOP's login yields user id "1", NO_SHOP_INFO's login is sent
	 * to registration with user id "4", and NEW_SHOP and NO_ADDRESS are used for the
	 * reset-password, voucher and missing-address cases; PWD is their shared password.
	 */
	private static final String SHOP = "13800000001", NEW_SHOP = "13800000002", NO_SHOP_INFO = "13800000004",
			NO_ADDRESS = "13800000005", PWD = "abc123";

	/** The goods the XS search screen lists for a term. */
	private static ArrayList<GoodsBean> search(String term) {
		// A fresh search screen is started on each call, and typing alone runs the search, as
		// searchListsResults... shows. settle() runs before the list is read so the adapter holds
		// the results for this term.
		XS_SearchActivity search = start(XS_SearchActivity.class);
		type(search, R.id.xs_search_edit, term);
		settle();
		ListView results = (ListView) search.findViewById(R.id.xs_search_listview);
		ArrayList<GoodsBean> found = new ArrayList<GoodsBean>();
		// Copies every adapter item in list order. An empty result gives an empty list, so a
		// caller's get(0) would then throw.
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			found.add((GoodsBean) results.getAdapter().getItem(i));
		}
		return found;
	}

	private static XS_GoodsDetailsActivity details(GoodsBean goods) {
		// The goods travel under the "goodsbean" extra, the same key the search screen puts on the
		// intent it starts.
		return start(XS_GoodsDetailsActivity.class, new Intent(app(), XS_GoodsDetailsActivity.class).putExtra("goodsbean", goods));
	}

	/** The view of the fragment of this type the screen shows. */
	private static View shown(FragmentActivity screen, Class<? extends Fragment> type) {
		// Only a visible fragment of the type counts, so a hidden instance of the same class is
		// skipped. The first match wins, and no match fails the test with the type's simple name.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Signs in through the XS login screen; returns the screen it opened. */
	private static Intent login(String phone) {
		// Every account here shares PWD, so only the phone varies.
		return login(phone, PWD);
	}

	private static Intent login(String phone, String pwd) {
		XS_LoginActivity login = start(XS_LoginActivity.class);
		type(login, R.id.editText_login_phone, phone);
		type(login, R.id.editText_login_pwd, pwd);
		// The toast count is taken before the click, and settleUntil waits for a newer toast, so
		// the login response has been handled before nextStarted reads the started screen. That
		// can be null when nothing started, as with the blacklisted account.
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.btn_login);
		settleUntil(() -> ShadowToast.shownToastCount() > toasts);
		return nextStarted(login);
	}

	@Test
	public void signInChecksFieldsSendsUnfinishedShopsToRegisterAndRemembersTheLogin() {
		// Empty fields are rejected one at a time, the phone before the password, each with its
		// own toast.
		XS_LoginActivity login = start(XS_LoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals("用户名不能为空", latestToast());
		type(login, R.id.editText_login_phone, SHOP);
		click(login, R.id.btn_login);
		assertEquals("密码不能为空", latestToast());

		// An account without shop info goes to XS_RegisterActivity carrying its user id, and is
		// not stored as logged in.
		Intent unfinished = login(NO_SHOP_INFO);
		assertEquals(XS_RegisterActivity.class.getName(), unfinished.getComponent().getClassName());
		assertEquals("4", unfinished.getStringExtra("userId"));
		assertFalse(spManager().isLogin());
		// The blacklist state must be put back to check_pass before the next login, or that
		// sign-in would be refused too.
		server.review(SHOP, "check_black");
		assertEquals(null, login(SHOP));
		assertEquals("您已被加入黑名单", latestToast());
		server.review(SHOP, "check_pass");

		assertEquals(XS_FirstPageActivity.class.getName(), login(SHOP).getComponent().getClassName());
		assertEquals("1", spManager().getUserID());
		assertEquals(null, spManager().getLoginPwd()); // the account is kept, the password is not
		// While signed in, a second login screen finishes at once and forwards to the first page.
		XS_LoginActivity again = start(XS_LoginActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(XS_FirstPageActivity.class.getName(), nextStartedClassName(again));
	}

	@Test
	public void registerTakesTheAgreementThePhoneAndTheShopInfo() {
		// The agreement screen takes the scanned code as its "qrcode" extra. Its agree button
		// stays disabled until the checkbox is ticked.
		Intent scanned = new Intent(app(), XS_RegisterTwo.class).putExtra("qrcode", "QKD001");
		XS_RegisterTwo agreement = start(XS_RegisterTwo.class, scanned);
		assertFalse(agreement.findViewById(R.id.btn_agree).isEnabled());
		click(agreement, R.id.checkbox_agree);
		click(agreement, R.id.btn_agree);
		Intent toPhone = nextStarted(agreement);
		assertEquals(XS_RegisterStepThree.class.getName(), toPhone.getComponent().getClassName());

		XS_RegisterStepThree phone = start(XS_RegisterStepThree.class, toPhone);
		type(phone, R.id.editText_register_phone, "13800000077");
		click(phone, R.id.btn_send_code);
		// The code is read from the fake server's record for this phone, so the send click must
		// come first.
		type(phone, R.id.editText_register_auth_code, server.lastSmsCode("13800000077"));
		type(phone, R.id.editText_register_input_pwd, PWD);
		type(phone, R.id.editText_register_confirm_pwd, PWD);
		click(phone, R.id.btn_register_submit);
		Intent toShop = nextStarted(phone);
		assertEquals(XS_RegisterActivity.class.getName(), toShop.getComponent().getClassName());

		XS_RegisterActivity shop = start(XS_RegisterActivity.class, toShop);
		// The province spinner is filled as soon as the screen starts. An empty form is refused,
		// and a full one returns to login and stores the company name on the server.
		assertTrue(((Spinner) shop.findViewById(R.id.spinner_province)).getCount() > 0);
		click(shop, R.id.btn_submit_check);
		assertEquals("请完善信息!", latestToast());
		type(shop, R.id.edittext_company_name, "扫码小店");
		type(shop, R.id.edittext_company_detail_address, "长安街1号");
		type(shop, R.id.edittext_contact_name, "钱七");
		type(shop, R.id.edittext_contact_phone, "13800000077");
		click(shop, R.id.btn_submit_check);
		assertEquals("提交成功", latestToast());
		assertEquals(XS_LoginActivity.class.getName(), nextStartedClassName(shop));
		assertTrue(server.userInfo("13800000077").contains("扫码小店"));
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		XS_ForgetPwdActivity forget = start(XS_ForgetPwdActivity.class);
		// Sending with no phone only toasts. With a phone, the server records a code, which is
		// then typed back in.
		click(forget, R.id.btn_send_code);
		assertEquals("请输入手机号码", latestToast());
		type(forget, R.id.editText_forget_phone, NEW_SHOP);
		click(forget, R.id.btn_send_code);
		assertNotNull(server.lastSmsCode(NEW_SHOP));
		type(forget, R.id.editText_forget_auth_code, server.lastSmsCode(NEW_SHOP));
		type(forget, R.id.editText_forget_input_pwd, "new456");
		type(forget, R.id.editText_forget_confirm_pwd, "new456");
		click(forget, R.id.btn_forget_submit);
		// Success shows a dialog with the I_know button. Signing in with the new password then
		// proves the reset took.
		assertNotNull(latestDialog().findViewById(R.id.I_know));
		assertEquals(XS_FirstPageActivity.class.getName(), login(NEW_SHOP, "new456").getComponent().getClassName());
	}

	@Test
	public void aFailedCodeSendLeavesTheSendButtonFree() {
		XS_ForgetPwdActivity forget = start(XS_ForgetPwdActivity.class);
		// The bad number is refused with a toast before anything is sent, and the button stays
		// enabled so the user can retry.
		type(forget, R.id.editText_forget_phone, "1380000000"); // a digit short
		click(forget, R.id.btn_send_code);
		assertEquals("请输入正确的手机号", latestToast());
		assertTrue(forget.findViewById(R.id.btn_send_code).isEnabled());
	}

	@Test
	public void homeShowsAdsAndGoodsPagesFiltersAndAddsToTheLocalCart() {
		login(SHOP);
		XS_FirstPageActivity home = start(XS_FirstPageActivity.class);
		// Two ad pages sit in the slider. Clicking the main picture opens the web view at the
		// server's summer page.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.picslide_viewpager)).getAdapter().getCount());
		home.findViewById(R.id.iv_main_pic).performClick();
		Intent page = nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "app/h5/summer.html", page.getStringExtra("url"));
		GridView grid = (GridView) home.findViewById(R.id.ys_firstpage_listView);
		// The first page fills the grid with 10 goods. failNext makes only the next goods/list
		// request fail: that pull toasts, and the following pull loads the page that failed,
		// giving 10 + 1 = 11.
		assertEquals(10, grid.getAdapter().getCount());
		server.failNext("goods/list");
		pullUp((PullToRefreshBase<?>) home.findViewById(R.id.xs_firstpage_scrollview));
		assertEquals("网络请求异常", latestToast());
		pullUp((PullToRefreshBase<?>) home.findViewById(R.id.xs_firstpage_scrollview)); // the page that failed
		assertEquals(11, grid.getAdapter().getCount());

		// The second tab opens a brand popup. Picking the brand at index 3 narrows the grid to 3
		// goods.
		click(home, R.id.tabText_two);
		ListView brands = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ys_choosegood_pop_listview);
		assertEquals("清泉", brands.getAdapter().getItem(3));
		brands.performItemClick(brands.getAdapter().getView(3, null, brands), 3, 3);
		settle();
		assertEquals(3, grid.getAdapter().getCount());
		// Back on the first tab the full 10 return, and paging starts over, so one pull-up again
		// gives 11.
		click(home, R.id.tabText_one);
		assertEquals(10, grid.getAdapter().getCount());
		pullUp((PullToRefreshBase<?>) home.findViewById(R.id.xs_firstpage_scrollview)); // a full page again: more can load
		assertEquals(11, grid.getAdapter().getCount());

		// This button narrows the grid to 5 goods whose first row shows its label. Its plus icon
		// adds one item to the local cart, and the bottom bar's count shows 1.
		click(home, R.id.ys_firstpage_maijiusong);
		assertEquals(5, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.gitem_one_label_textView).getVisibility());
		row.findViewById(R.id.gitem_one_jia_imageView).performClick();
		settle();
		assertEquals(1, SP_ShoppingManager.getInstance(home).getShoppingInfoCount());
		assertEquals("1", text(home, R.id.ys_xs_downguide_gouwuchecount_textView));
	}

	@Test
	public void searchListsResultsOpensTheGoodsAndKeepsThemAsHotTerms() {
		// An empty search only toasts. Typing alone lists 4 goods, and clicking the first opens
		// details with the same goods id.
		XS_SearchActivity search = start(XS_SearchActivity.class);
		click(search, R.id.xs_search_btn);
		assertEquals("请输入搜索内容", latestToast());
		type(search, R.id.xs_search_edit, "雪乐");
		settle();
		ListView results = (ListView) search.findViewById(R.id.xs_search_listview);
		assertEquals(4, results.getAdapter().getCount());
		GoodsBean picked = (GoodsBean) results.getAdapter().getItem(0);
		assertTrue(picked.getGoods_name().startsWith("雪乐"));
		results.performItemClick(null, 0, 0);
		Intent details = nextStarted(search);
		assertEquals(XS_GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(picked.getGoods_id(), ((GoodsBean) details.getSerializableExtra("goodsbean")).getGoods_id());
		// A cancelled result from details still finishes the search with result code 10002.
		shadowOf(search).receiveResult(details, Activity.RESULT_CANCELED, null);
		assertTrue(search.isFinishing());
		assertEquals(10002, shadowOf(search).getResultCode());

		// A new search screen shows the goods opened above as its single hot term, so the term
		// outlives the screen that stored it.
		GridView hot = (GridView) start(XS_SearchActivity.class).findViewById(R.id.xs_hotsearch_gridView);
		assertEquals(1, hot.getAdapter().getCount());
		assertEquals(picked.getGoods_name(), ((GoodsBean) hot.getAdapter().getItem(0)).getGoods_name());
	}

	@Test
	public void goodsDetailsShowTheGoodsItsGalleryAndBuyByTheUserState() {
		login(SHOP);
		// The third result has amount "0", and buying it gives the out-of-stock toast instead of
		// adding to the cart.
		ArrayList<GoodsBean> found = search("雪乐香草");
		XS_GoodsDetailsActivity soldOut = details(found.get(2));
		assertEquals("0", found.get(2).getAmount());
		click(soldOut, R.id.ys_xs_gooddetail_buybtn);
		assertEquals("没有库存了!", latestToast());

		XS_GoodsDetailsActivity details = details(found.get(0));
		assertEquals(found.get(0).getGoods_name(), text(details, R.id.ys_xs_goodsdetial_name));
		assertEquals("雪乐", text(details, R.id.ys_xs_gooddetail_pinpai_text));
		// A RecyclerView creates no children until it is measured and laid out. The bounds here
		// only need to be large enough for the first child to exist and be clicked.
		RecyclerView gallery = (RecyclerView) details.findViewById(R.id.ys_xs_gooddetail_gallery);
		assertTrue(gallery.getAdapter().getItemCount() > 0);
		gallery.measure(0, 0);
		gallery.layout(0, 0, 480, 4000);
		gallery.getChildAt(0).performClick();
		Intent images = nextStarted(details);
		assertEquals(YSViewpagerImageActivity.class.getName(), images.getComponent().getClassName());
		// The image viewer gets the gallery's whole list under "data", one entry per gallery item.
		assertEquals(gallery.getAdapter().getItemCount(), ((ArrayList<?>) images.getSerializableExtra("data")).size());
		// Buying finishes details with 10002 and adds one of this goods to the local cart.
		click(details, R.id.ys_xs_gooddetail_buybtn);
		assertTrue(details.isFinishing());
		assertEquals(10002, shadowOf(details).getResultCode());
		assertEquals(1, SP_ShoppingManager.getInstance(app()).getCountForGoods(found.get(0).getGoods_id()));

		// Once the account is back under review, a fresh login makes the same buy button refuse
		// with a toast.
		server.review(SHOP, "check_waiting");
		login(SHOP);
		click(details(found.get(0)), R.id.ys_xs_gooddetail_buybtn);
		assertEquals("您的账号正在审核中,不能购买商品", latestToast());
	}

	@Test
	public void theFlashSaleAdOpensItsGoodsPaged() {
		login(SHOP);
		XS_FirstPageActivity home = start(XS_FirstPageActivity.class);
		// After this button is clicked, the main picture opens XS_ADActivity instead of the web
		// view.
		click(home, R.id.ys_firstpage_xianshiqianggou);
		home.findViewById(R.id.iv_main_pic).performClick();
		Intent toAd = nextStarted(home);
		assertEquals(XS_ADActivity.class.getName(), toAd.getComponent().getClassName());

		XS_ADActivity ad = start(XS_ADActivity.class, toAd);
		assertEquals("冰品专区", text(ad, R.id.title_textView));
		GridView grid = (GridView) ad.findViewById(R.id.activity_ad_gridView);
		// Paging is checked as on the home screen. The failed pull leaves 10, and the next pull
		// fetches that same page, giving 11 rather than skipping ahead.
		assertEquals(10, grid.getAdapter().getCount());
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) ad.findViewById(R.id.activity_ad_scrollView);
		server.failNext("helper/ad-goods");
		pullUp(pull);
		assertEquals(10, grid.getAdapter().getCount());
		pullUp(pull); // the page that failed, not the one after it
		assertEquals(11, grid.getAdapter().getCount());
		// A pull-down refresh starts again from the first page, so the grid drops back to 10 and
		// the next pull-up gives 11.
		pull.aotoPullDownoRefreshing();
		settle();
		assertEquals(10, grid.getAdapter().getCount());
		pullUp(pull);
		assertEquals(11, grid.getAdapter().getCount());
	}

	@Test
	public void closedScreensLetGoOfTheirCartReceivers() {
		login(SHOP);
		// Each screen is fully set up and then destroyed, with the extra "id" giving the ad screen
		// something to load.
		Robolectric.buildActivity(XS_ADActivity.class, new Intent().putExtra("id", "3")).setup().destroy();
		Robolectric.buildActivity(XS_FirstPageActivity.class).setup().destroy();
		settle();
		// Each receiver still registered for the cart action is traced to the class enclosing it.
		// A receiver owned by either destroyed screen or the home fragment fails the test with
		// that class's name.
		for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent("shoppingmanager_action"))) {
			Class<?> owner = r.getClass().getEnclosingClass();
			assertFalse(owner.getName(), owner == XS_ADActivity.class || owner == XS_FristPageFragment.class);
		}
	}

	@Test
	public void theLocalCartChangesQuantitiesChecksOutAndDeletes() {
		login(SHOP);
		// Worked totals: the two waters cost 24.00 and 30.00, so 54.00. One more of the first
		// gives 2 cases and 78.00, and the minus click brings back 54.00 with both goods still in
		// the cart.
		ArrayList<GoodsBean> water = search("清泉天然矿泉水");
		click(details(water.get(0)), R.id.ys_xs_gooddetail_buybtn);
		click(details(water.get(1)), R.id.ys_xs_gooddetail_buybtn);
		XS_FirstPageActivity home = start(XS_FirstPageActivity.class);
		assertEquals("2", text(home, R.id.ys_xs_downguide_gouwuchecount_textView));
		click(home, R.id.ys_xs_downguide_gouwuchetextView);
		View cart = shown(home, XS_MyShoppingFragment.class);
		ListView rows = (ListView) cart.findViewById(R.id.ys_myshopping_listView);
		TextView total = (TextView) cart.findViewById(R.id.ys_shopping_allMoney);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("合计:  54.00元", total.getText().toString());
		View first = rows.getAdapter().getView(0, null, rows);
		first.findViewById(R.id.litem_one_jia_imageView).performClick();
		settle();
		// The row view was built once from the adapter, yet it shows the new count after settle(),
		// so the click updates that same view.
		assertEquals("2箱", text(first, R.id.litem_one_num_textView));
		assertEquals("合计:  78.00元", total.getText().toString());
		first.findViewById(R.id.litem_one_jian_imageView).performClick();
		settle();
		assertEquals(2, SP_ShoppingManager.getInstance(app()).getShoppingInfoCount());
		assertEquals("合计:  54.00元", total.getText().toString());

		// Checkout from the cart fragment starts the confirm-order screen from the home activity.
		cart.findViewById(R.id.ys_shopping_jiesuan).performClick();
		assertEquals(XS_ConfirmOrderActivity.class.getName(), nextStartedClassName(home));

		// The zhuxiao button, then select-all, then delete empty the list, show the empty-cart
		// layout and clear the stored cart.
		cart.findViewById(R.id.zhuxiao_btn).performClick();
		cart.findViewById(R.id.ys_shopping_allcheckbtn).performClick();
		cart.findViewById(R.id.ys_shopping_allDeletebtn).performClick();
		settle();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.ys_xs_nomyshopping_layout).getVisibility());
		assertEquals(0, SP_ShoppingManager.getInstance(app()).getShoppingInfoCount());
	}

	@Test
	public void confirmOrderTakesANewAddressACouponAndLeavesAWeChatOrderUnpaid() {
		login(SHOP);
		ArrayList<GoodsBean> water = search("清泉天然矿泉水");
		click(details(water.get(0)), R.id.ys_xs_gooddetail_buybtn);
		click(details(water.get(1)), R.id.ys_xs_gooddetail_buybtn);
		// The confirm screen is kept as a controller so it can be paused and resumed later, which
		// the payment result depends on. It first shows the default address.
		ActivityController<XS_ConfirmOrderActivity> c = Robolectric.buildActivity(XS_ConfirmOrderActivity.class).setup();
		XS_ConfirmOrderActivity confirm = c.get();
		settle();
		assertEquals("张三", text(confirm, R.id.ys_xs_comfirmorder_username));

		// The address row opens the address list with 2 entries. Its zhuxiao button opens the add
		// screen, which refuses an incomplete form.
		click(confirm, R.id.ys_xs_comfirm_usermsg_layout);
		Intent pick = nextStarted(confirm);
		ActivityController<XS_AddressActivity> list = Robolectric.buildActivity(XS_AddressActivity.class, pick).setup();
		XS_AddressActivity addresses = list.get();
		settle();
		ListView rows = (ListView) addresses.findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount());
		click(addresses, R.id.zhuxiao_btn);
		XS_AddAddressActivity add = start(XS_AddAddressActivity.class, nextStarted(addresses));
		click(add, R.id.submit);
		assertEquals("请完整填写", latestToast());
		type(add, R.id.userName, "王收货");
		type(add, R.id.phoneNumber, "13900000088");
		type(add, R.id.details, "王府井1号");
		// Each spinner's matching region is selected, and the main looper is idled after each one,
		// so work posted by that selection runs before the next spinner's items are read.
		for (int id : new int[] { R.id.sheng, R.id.shi, R.id.qu }) { // regions beyond the few the list once held
			Spinner s = (Spinner) add.findViewById(id);
			for (int i = 0; i < s.getCount(); i++)
				if ("浙江省杭州市西湖区".contains(((CitysBean) s.getItemAtPosition(i)).getName()))
					s.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		click(add, R.id.submit);
		assertEquals("提交成功", latestToast());
		// Pausing and resuming the list reloads it with the new address at index 2. Its text is
		// the three region names followed by the detail line.
		list.pause().resume();
		settle();
		assertEquals(3, rows.getAdapter().getCount());
		AddressBean added = (AddressBean) rows.getAdapter().getItem(2);
		assertEquals("浙江省杭州市西湖区王府井1号", added.getAdd());
		rows.performItemClick(null, 2, 2);
		// The list's result is handed to the confirm screen by hand, and the confirm screen then
		// shows the new receiver.
		shadowOf(confirm).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("王收货", text(confirm, R.id.ys_xs_comfirmorder_username));

		// Only the 9.5 discount applies below the 100 threshold. Worked: 54.00 × 0.95 = 51.30.
		assertEquals(1, listed(chooseFirst(confirm, R.id.ys_xs_comfirm_youhui_relativelayout))); // 9.5折; 满100 not reached
		assertEquals(1, ((ListView) confirm.findViewById(R.id.ys_xs_comfirm_zhekoulistview)).getAdapter().getCount());
		assertEquals("合计:  51.30元", text(confirm, R.id.ys_comfirmOrder_allMoney)); // 54.00 less the 9.5折 coupon

		// Paying places the order and empties the local cart. The resume then shows the
		// failed-payment dialog, whose right button opens that order's details.
		click(confirm, R.id.ys_comfirmOrder_jiesuan);
		String order = server.orderIds(SHOP).get(0);
		assertEquals(0, SP_ShoppingManager.getInstance(app()).getShoppingInfoCount());
		c.pause().resume();
		settle();
		XS_BaseDialog result = (XS_BaseDialog) latestDialog();
		assertEquals("支付失败", result.getTitle_text().getText().toString());
		result.getRightBtn().performClick();
		Intent toOrder = nextStarted(confirm);
		assertEquals(XS_OrderDetailsActivity.class.getName(), toOrder.getComponent().getClassName());
		assertEquals(order, toOrder.getStringExtra("orderId"));
		assertEquals("51.30", text(start(XS_OrderDetailsActivity.class, toOrder), R.id.total)); // what the server charges
		// The server keeps the order at status 1 and unpaid, at the 51.30 it charges.
		assertEquals(1, server.orderStatus(order));
		assertFalse(server.orderPaid(order));

		// Worked: 3 × 43.20 = 129.60 for the juice, plus 31.20 for the tea, gives 160.80.
		XS_GoodsDetailsActivity juice = details(search("果园橙汁").get(0)); // 3 × 54.00 reaches 满100, offer 43.20 each
		for (int i = 0; i < 3; i++)
			click(juice, R.id.ys_xs_gooddetail_buybtn);
		click(details(search("清泉冰红茶").get(0)), R.id.ys_xs_gooddetail_buybtn); // 31.20
		XS_ConfirmOrderActivity withMoneyOff = start(XS_ConfirmOrderActivity.class);
		chooseFirst(withMoneyOff, R.id.ys_xs_comfirm_youhui_relativelayout); // 满100减10元券, the 9.5折 one being used
		assertEquals("合计:  150.80元", text(withMoneyOff, R.id.ys_comfirmOrder_allMoney)); // 160.80 less 10
		// Ticking POS and paying makes the server charge the discounted 150.80.
		click(withMoneyOff, R.id.ys_xs_comfirm_pos_checkbox);
		click(withMoneyOff, R.id.ys_comfirmOrder_jiesuan);
		assertEquals("150.80", charged(SHOP)); // not the main app's 满200减20

		// Passing an address under "bean" opens the screen in edit mode. Its title's right icon
		// closes it.
		XS_AddAddressActivity edit = start(XS_AddAddressActivity.class,
				new Intent(app(), XS_AddAddressActivity.class).putExtra("bean", added));
		assertEquals("编辑地址", text(edit, R.id.title_textView));
		click(edit, R.id.title_right_iv);
		assertTrue(edit.isFinishing());
	}

	/** Picks the first coupon (or voucher) the select screen that the confirm screen's row opens lists; returns its intent. */
	private static Intent chooseFirst(XS_ConfirmOrderActivity confirm, int row) {
		// Opens the selection screen from the given row, selects its first entry, confirms, and
		// hands the result back to the confirm screen. The intent is returned so listed can reopen
		// the same selection later.
		click(confirm, row);
		Intent toSelect = nextStarted(confirm);
		XS_SelectCouponActivity select = start(XS_SelectCouponActivity.class, toSelect);
		ListView listed = (ListView) select.findViewById(R.id.listView);
		listed.performItemClick(listed.getAdapter().getView(0, null, listed), 0, 0);
		click(select, R.id.btn);
		shadowOf(confirm).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		return toSelect;
	}

	/** How many coupons the select screen of this intent lists. */
	private static int listed(Intent toSelect) {
		// A new selection screen is started with the same intent, so the count reflects the
		// server's current state.
		return ((ListView) start(XS_SelectCouponActivity.class, toSelect).findViewById(R.id.listView)).getAdapter().getCount();
	}

	/** The total of the order a shop paid by POS, as its details show it. */
	private static String charged(String phone) {
		// The order id at index 0 of the server's list for that phone is used. Callers call this
		// right after a POS payment.
		Intent details = new Intent(app(), XS_OrderDetailsActivity.class).putExtra("orderId", server.orderIds(phone).get(0));
		return text(start(XS_OrderDetailsActivity.class, details), R.id.total);
	}

	@Test
	public void aVoucherComesOffTheOrderIsUsedUpAndComesBackWhenTheOrderIsCancelled() {
		// NEW_SHOP is first passed review so it can buy. Worked: 24.00 − 5.00 = 19.00.
		server.review(NEW_SHOP, "check_pass");
		login(NEW_SHOP);
		click(details(search("清泉天然矿泉水").get(0)), R.id.ys_xs_gooddetail_buybtn);
		XS_ConfirmOrderActivity confirm = start(XS_ConfirmOrderActivity.class);
		Intent toVouchers = chooseFirst(confirm, R.id.ys_xs_comfirm_daijin_relativelayout);
		assertEquals("合计:  19.00元", text(confirm, R.id.ys_comfirmOrder_allMoney)); // 24.00 less the 5元 voucher
		click(confirm, R.id.ys_xs_comfirm_pos_checkbox);
		click(confirm, R.id.ys_comfirmOrder_jiesuan);
		assertEquals("19.00", charged(NEW_SHOP));
		// The paid order uses up the voucher, so the selection screen lists none.
		assertEquals(0, listed(toVouchers));
		// Cancelling the order through OKHttpUtils with an empty callback makes the voucher listed
		// again once settle() has run.
		OKHttpUtils.goodsCance(server.orderIds(NEW_SHOP).get(0), new MyResultCallback<BaseBean<String>>() {
		});
		settle();
		assertEquals(1, listed(toVouchers)); // given back with the cancelled order
	}

	@Test
	public void flashSaleAndBrandOffersListTheirGoodsAndChargeTheirPrice() {
		login(SHOP);
		XS_FirstPageActivity home = start(XS_FirstPageActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.ys_firstpage_listView);
		// The brand button shows its 2 goods, and the flash-sale button shows another 2.
		click(home, R.id.ys_firstpage_pinpaihuodong);
		assertEquals(2, grid.getAdapter().getCount()); // 香脆坊's two flavours
		click(home, R.id.ys_firstpage_xianshiqianggou);
		assertEquals(2, grid.getAdapter().getCount());
		View tea = grid.getAdapter().getView(0, null, grid);
		assertEquals("限时抢购8折", text(tea, R.id.gitem_one_label_textView));
		tea.findViewById(R.id.gitem_one_jia_imageView).performClick();
		settle();
		XS_ConfirmOrderActivity confirm = start(XS_ConfirmOrderActivity.class);
		// Worked: 39.00 × 0.8 = 31.20, both on the confirm screen and in the server's charge.
		assertEquals("合计:  31.20元", text(confirm, R.id.ys_comfirmOrder_allMoney)); // 39.00 at 80 %
		click(confirm, R.id.ys_xs_comfirm_pos_checkbox);
		click(confirm, R.id.ys_comfirmOrder_jiesuan);
		assertEquals("31.20", charged(SHOP));
	}

	@Test
	public void payByPosSucceedsAlipayEndsUnpaidAndShopsWithoutAddressOrReviewCannotBuy() {
		login(SHOP);
		GoodsBean water = search("清泉天然矿泉水").get(0);
		click(details(water), R.id.ys_xs_gooddetail_buybtn);
		XS_ConfirmOrderActivity pos = start(XS_ConfirmOrderActivity.class);
		// A POS payment shows the success dialog. Its left button returns to the first page.
		click(pos, R.id.ys_xs_comfirm_pos_checkbox);
		click(pos, R.id.ys_comfirmOrder_jiesuan);
		XS_BaseDialog done = (XS_BaseDialog) latestDialog();
		assertEquals("恭喜您购买成功!", done.getTitle_text().getText().toString());
		done.getLeftBtn().performClick();
		assertEquals(XS_FirstPageActivity.class.getName(), nextStartedClassName(pos));

		click(details(water), R.id.ys_xs_gooddetail_buybtn);
		XS_ConfirmOrderActivity alipay = start(XS_ConfirmOrderActivity.class);
		// An Alipay payment places the order, ends on the failed-payment toast and dialog, and the
		// server leaves it unpaid.
		click(alipay, R.id.ys_xs_comfirm_zhifubao_checkbox);
		click(alipay, R.id.ys_comfirmOrder_jiesuan);
		String order = server.orderIds(SHOP).get(0);
		settleUntil(() -> "支付失败".equals(latestToast()));
		assertEquals("支付失败", ((XS_BaseDialog) latestDialog()).getTitle_text().getText().toString());
		assertFalse(server.orderPaid(order));

		click(details(water), R.id.ys_xs_gooddetail_buybtn);
		// The cart is filled before switching accounts. The confirm screen then refuses NO_ADDRESS
		// with a toast about the missing address.
		login(NO_ADDRESS);
		click(start(XS_ConfirmOrderActivity.class), R.id.ys_comfirmOrder_jiesuan);
		assertEquals("没添加收货地址!", latestToast());
		// A shop under review is refused at checkout too.
		server.review(SHOP, "check_waiting");
		login(SHOP);
		click(start(XS_ConfirmOrderActivity.class), R.id.ys_comfirmOrder_jiesuan);
		assertEquals("不具备购买条件", latestToast());
		// Neither refused checkout created an order, so the newest order is still the Alipay one.
		assertEquals(order, server.orderIds(SHOP).get(0));
	}
}
