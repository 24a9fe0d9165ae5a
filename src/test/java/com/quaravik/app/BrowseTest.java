/*
 * Robolectric tests that drive the browsing screens: the first page with its tabs and cart badge,
 * the home web tab, the start-up ad dialog, the category tab with its brands and goods, search
 * with history, goods rows that open goods pages or add to the cart, and a sample SKU dialog. Each
 * test logs in through home or loginAs and builds an activity. It then clicks views and lets
 * queued work run with settle or settleUntil before asserting on views, toasts, started intents or
 * the server's cart. The list helpers read rows through the adapter, so assertions see every data
 * row whether or not the list is laid out.
 */
package com.quaravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaravik.app.activity.ATestActivity;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.activity.MyOrdersActivity;
import com.quaravik.app.activity.SearchActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.dialog.AdvertiseDialog;
import com.quaravik.app.dialog.NumInputDialog;
import com.quaravik.app.dialog.SkuSelectDialog;
import com.quaravik.app.fragment.CCategoryFragment;
import com.quaravik.app.fragment.FristPageFragment;
import com.quaravik.app.fragment.ShoppingFragment;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.view.WebViewScroll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home tab, main-page ads, category and brands, search, goods pages, adding goods. */
public class BrowseTest extends AppTestBase {

	/**
	 * Set by home and used to build expected URLs and to look up the server cart of the signed-in
	 * user.
	 */
	private String token;
	/**
	 * Kept so a test can send newIntent to the same running first page.
	 */
	private ActivityController<FirstPageActivity> homeController;

	/**
	 * Logs in before building the page so its first requests carry the token. setup takes the
	 * activity through create, start and resume, and settle lets those requests and the fragments
	 * finish before the test looks at them.
	 */
	private FirstPageActivity home(Intent intent) {
		token = loginAs("13800000001");
		homeController = Robolectric.buildActivity(FirstPageActivity.class, intent).setup();
		settle();
		return homeController.get();
	}

	/**
	 * Taps the category button in the bottom bar and waits for the category fragment's goods list
	 * to fill.
	 */
	private View categoryTab(FirstPageActivity a) throws Exception {
		a.findViewById(R.id.bomview1).performClick();
		// getLastFragment is read right after the click, so the tab switch must happen within
		// performClick itself.
		final CCategoryFragment tab = (CCategoryFragment) a.getLastFragment();
		settleUntil(() -> tab.getView() != null && goodsList(tab.getView()).getCount() > 1); // the series header and goods
		return tab.getView();
	}

	/**
	 * PullToRefreshListView wraps a plain ListView, and the adapter and rows belong to that inner
	 * view.
	 */
	private static ListView goodsList(View categoryRoot) {
		return ((PullToRefreshListView) categoryRoot.findViewById(R.id.listView)).getRefreshableView();
	}

	/** The texts of view textId in each row of a list, header rows left out. */
	private static List<String> rows(ListView list, int textId) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapping drops the header and footer rows that pull-to-refresh adds, so index 0 is the
		// first data row.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh by the adapter with no view to reuse, so the texts come
			// straight from the data even when the list is not laid out. A row lacking textId
			// throws a NullPointerException.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/**
	 * Returns a new view that the adapter builds for a data position, not one attached to the
	 * list, so clicks on it act only through listeners the adapter sets while building it. Unlike
	 * rows, it casts without a check, so the list must have header or footer views.
	 */
	private static View row(ListView list, int position) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(position, null, list);
	}

	// ------------------------------------------------------------------ job 1

	@Test
	public void firstPageSwitchesTabsShowsTheCartBadgeAndWarnsBeforeExit() {
		// pageIndex 1 makes the first page start the orders screen at once, while the home
		// fragment still shows underneath.
		FirstPageActivity a = home(new Intent().putExtra("pageIndex", 1));
		assertEquals(MyOrdersActivity.class.getName(), nextStartedClassName(a));
		assertTrue(a.getLastFragment() instanceof FristPageFragment);

		TextView badge = (TextView) a.findViewById(R.id.ys_xs_downguide_gouwuchecount_textView);
		// The badge shows a count of 7 as is, while 120 is capped and shows as 99+.
		ShoppingManager.getInstance(a).setGoodsNum(7);
		settle();
		assertEquals("7", badge.getText().toString());
		ShoppingManager.getInstance(a).setGoodsNum(120);
		settle();
		assertEquals("99+", badge.getText().toString());

		a.findViewById(R.id.bomview1).performClick();
		assertTrue(a.getLastFragment() instanceof CCategoryFragment);
		assertTrue(a.findViewById(R.id.ys_xs_downguide_categorytextView).isSelected());
		// newIntent on the running activity with index 2 switches to the cart tab and clears the
		// category label's selected state.
		homeController.newIntent(new Intent().putExtra("index", 2));
		assertTrue(a.getLastFragment() instanceof ShoppingFragment);
		assertFalse(a.findViewById(R.id.ys_xs_downguide_categorytextView).isSelected());

		// Only the first press: the second ends the process.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(a.getString(R.string.exitmsg), latestToast());
	}

	// ------------------------------------------------------------------ job 2

	@Test
	public void homeTabPushesTheCartShowsTheErrorPageAndReloadsTheH5PageWithTheToken() throws Exception {
		FirstPageActivity a = home(new Intent());
		View root = a.getLastFragment().getView();
		// The web view is held by the WebViewScroll that sits as the first child of the layout
		// container.
		WebView web = (WebView) ((WebViewScroll) ((ViewGroup) root.findViewById(R.id.layout)).getChildAt(0)).getView();
		String cart = ShoppingManager.getInstance(a).getGoodsJsonStr();
		// On start, the home tab pushes the cart JSON into the page through actionPage, so that
		// script is the last URL loaded.
		assertEquals("javascript:actionPage(1," + cart + ")", shadowOf(web).getLastLoadedUrl());

		// The current page's main frame fails: the local error page replaces it.
		failToLoad(web);
		assertEquals("file:///android_asset/firsterror.html", shadowOf(web).getLastLoadedUrl());

		// Pulling down on the error page loads the home page again, on a page it reloads.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener refresh =
				(SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipeRefresh));
		refresh.onRefresh();
		String home = shadowOf(web).getLastLoadedUrl();
		// The first refresh after the error loads the home URL, which carries a time query both
		// before the hash and inside it next to the token.
		assertTrue(home, home.startsWith(server.url() + "app/index.html?time="));
		assertTrue(home, home.contains("#/first?isApp=true&token=" + token + "&time="));
		// A second refresh, now that the home page is showing, reloads it rather than loading the
		// URL again.
		refresh.onRefresh();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A cart change is pushed to the page.
		ShoppingManager.getInstance(a).setGoodsNum(ShoppingManager.getInstance(a).getGoodsNum());
		settle();
		assertEquals("javascript:actionPage(1," + cart + ")", shadowOf(web).getLastLoadedUrl());
	}

	// ------------------------------------------------------------------ job 3

	@Test
	public void homePageStartShowsTheAdsAndATapActsByType() {
		FirstPageActivity a = home(new Intent());
		// The ad dialog opens on start. Its first page links to an H5 page, while its second only
		// shows a toast.
		Dialog dialog = latestDialog();
		assertTrue(dialog instanceof AdvertiseDialog);
		ViewGroup pager = (ViewGroup) dialog.findViewById(R.id.vp_main);
		pager.getChildAt(0).performClick();
		Intent web = nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The link is resolved against the test server's base URL.
		assertEquals(server.url() + "app/h5/summer.html", web.getStringExtra("url"));
		assertEquals("夏日冰品节", web.getStringExtra("title"));
		pager.getChildAt(1).performClick();
		assertEquals("去充值", latestToast());
	}

	// ------------------------------------------------------------------ job 4

	@Test
	public void categoryTabListsCategoriesBrandsAndGoodsAndPagesOnToTheNextBrand() throws Exception {
		View root = categoryTab(home(new Intent()));
		// The tab strip's first child holds one view per category.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("冰淇淋", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(Arrays.asList("雪乐", "冰原"), rows((ListView) root.findViewById(R.id.lv_brand), R.id.tv_name));
		ListView list = goodsList(root);
		// Only the first brand's goods are listed until paging moves on.
		assertEquals(Arrays.asList("雪乐香草冰淇淋", "雪乐脆筒"), rows(list, R.id.tv00));
		View first = row(list, 0);
		assertEquals("¥68.0", text(first, R.id.tv03));
		assertEquals(View.VISIBLE, first.findViewById(R.id.view).getVisibility()); // SKUs: the add button
		View second = row(list, 1);
		assertEquals("库存:40", text(second, R.id.tv06));
		assertEquals(View.VISIBLE, second.findViewById(R.id.layout).getVisibility()); // no SKU: the stepper

		PullToRefreshListView goods = (PullToRefreshListView) root.findViewById(R.id.listView);
		pullUp(goods); // an empty second page
		pullUp(goods); // the next brand
		assertEquals(Arrays.asList("冰原牛奶雪糕"), rows(list, R.id.tv00));
		// Once the last brand has no more pages, a pull shows the no-more toast.
		pullUp(goods);
		pullUp(goods);
		assertEquals("已经没有更多了", latestToast());

		// Switching category reloads both the brand list and the goods. The same ListView is
		// reused, so list still points at the goods.
		tabs.getChildAt(1).performClick();
		settle();
		assertEquals(Arrays.asList("清泉", "果园"), rows((ListView) root.findViewById(R.id.lv_brand), R.id.tv_name));
		assertEquals(Arrays.asList("清泉天然矿泉水", "清泉冰红茶"), rows(list, R.id.tv00));
	}

	@Test
	public void aCategoryWithoutBrandsListsNothingAndHasNoNextBrand() throws Exception {
		// The category is added on the server before the page loads, so its tab appears at index
		// 3.
		server.addCategory(4, "冷冻食品");
		View root = categoryTab(home(new Intent()));
		((ViewGroup) ((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
		settle();
		assertEquals(Arrays.asList(), rows((ListView) root.findViewById(R.id.lv_brand), R.id.tv_name));
		assertEquals(Arrays.asList(), rows(goodsList(root), R.id.tv00));
		// With no brand to page on to, a single pull already shows the toast.
		pullUp((PullToRefreshListView) root.findViewById(R.id.listView));
		assertEquals("已经没有更多了", latestToast());
	}

	// ------------------------------------------------------------------ job 5

	@Test
	public void searchUsesTheHintAsTermListsGoodsAndKeepsHistory() {
		loginAs("13800000001");
		ActivityController<SearchActivity> c =
				Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("value", "冰红茶")).setup();
		SearchActivity s = c.get();
		assertEquals("冰红茶", ((EditText) s.findViewById(R.id.edit)).getHint().toString());
		// With the field left empty, the search uses the hint as its term.
		s.findViewById(R.id.search_button).performClick();
		settle();
		assertEquals(Arrays.asList("清泉冰红茶"), rows((ListView) s.findViewById(R.id.listView), R.id.tv00));
		// The activity is destroyed before a new one starts, which checks that the history
		// outlives it.
		c.pause().stop().destroy();

		// Without the extra there is no hint, so an empty search toasts instead of searching. The
		// same list first shows history.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.listView);
		assertEquals("冰红茶", rows(history, R.id.tv00).get(0));
		again.findViewById(R.id.search_button).performClick();
		assertEquals("请输入要搜索的商品", latestToast());
		// Tapping a history row fills the field and runs the search, after which the list shows
		// results.
		history.performItemClick(null, 0, 0);
		settle();
		assertEquals("冰红茶", ((EditText) again.findViewById(R.id.edit)).getText().toString());
		assertEquals(Arrays.asList("清泉冰红茶"), rows(history, R.id.tv00));
	}

	// ------------------------------------------------------------------ job 6

	@Test
	public void aGoodsRowOpensTheGoodsPage() throws Exception {
		FirstPageActivity a = home(new Intent());
		// Clears the intents the first page started on its own, so nextStarted returns the goods
		// page.
		shadowOf(a).clearNextStartedActivities();
		row(goodsList(categoryTab(a)), 0).findViewById(R.id.view0).performClick();
		Intent page = nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The goods and item ids come from the first row's data. The token is carried in the URL
		// and also sent as an extra.
		assertEquals(server.url() + "h5/vue/index.html#/goods?goods_id=101&activity_id=0&token=" + token
				+ "&item_id=1011&item_type=1", page.getStringExtra("url"));
		assertEquals(token, page.getStringExtra("token"));
	}

	// ------------------------------------------------------------------ job 7

	@Test
	public void goodsRowsAddThroughTheSkuDialogAndTheStepper() throws Exception {
		FirstPageActivity a = home(new Intent());
		ListView list = goodsList(categoryTab(a));

		// With SKUs: the dialog picks 巧克力 (item 1012, stock 30) and two of it.
		row(list, 0).findViewById(R.id.view).performClick();
		Dialog sku = latestDialog();
		assertTrue(sku instanceof SkuSelectDialog);
		assertEquals("¥68.0", text(sku, R.id.skuSelect_price_tv));
		viewWithText(sku.findViewById(R.id.skuSelect_sku_layout), "巧克力").performClick();
		assertEquals("¥70.0", text(sku, R.id.skuSelect_price_tv));
		assertEquals("库存:30", text(sku, R.id.skuSelect_stock_tv));
		// One tap on the plus raises the dialog's quantity from 1 to 2.
		sku.findViewById(R.id.skuSelect_num_layout).findViewById(R.id.right).performClick();
		// Resetting the toasts makes the wait below end only on the toast from this add.
		ShadowToast.reset();
		sku.findViewById(R.id.skuSelect_ok_btn).performClick();
		settleUntil(() -> latestToast() != null);
		assertEquals("在购物车等你哟", latestToast());
		// inCart reads the server cart under keys of the form "1:1012".
		assertEquals(2, inCart(token, "1:1012"));

		// Without SKUs: the stepper sends one debounced update per burst of taps, and 0 deletes the item.
		View stepper = row(list, 1).findViewById(R.id.layout);
		TextView count = (TextView) stepper.findViewById(R.id.text);
		// Taps minus until the count reads 0, whatever quantity the row started with.
		while (!"0".equals(count.getText().toString())) {
			stepper.findViewById(R.id.left).performClick();
		}
		// Moving the clock 400 ms past the last tap lets the debounced update go out once.
		advance(400);
		settle();
		assertNull(server.cartOf(token).get("1:1021"));
		// These two taps fall within one pause and are sent as a single update that sets the
		// quantity to 2.
		stepper.findViewById(R.id.right).performClick();
		stepper.findViewById(R.id.right).performClick();
		advance(400);
		settleUntil(() -> inCart(token, "1:1021") == 2);
		assertEquals(2, inCart(token, "1:1021"));
	}

	@Test
	public void theQuantityInputKeepsBetweenOneAndTheStock() throws Exception {
		FirstPageActivity a = home(new Intent());
		View stepper = row(goodsList(categoryTab(a)), 1).findViewById(R.id.layout);
		// Tapping the count opens the number input dialog.
		stepper.findViewById(R.id.text).performClick();
		Dialog input = latestDialog();
		assertTrue(input instanceof NumInputDialog);
		EditText field = (EditText) input.findViewById(R.id.tv01);
		// Each text change is checked on the spot: 0 becomes 1, and 999 is cut to the row's stock
		// of 40, each with a toast.
		field.setText("0");
		assertEquals("商品数量最小为1", latestToast());
		assertEquals("1", field.getText().toString());
		field.setText("999");
		assertEquals("商品库存为40", latestToast());
		assertEquals("40", field.getText().toString());
		// Confirming copies 40 into the stepper, and the server receives it after the 400 ms
		// pause.
		input.findViewById(R.id.btn_right).performClick();
		assertEquals("40", text(stepper, R.id.text));
		advance(400);
		settleUntil(() -> inCart(token, "1:1021") == 40);
		assertEquals(40, inCart(token, "1:1021"));
	}

	// ------------------------------------------------------------------ job 8

	@Test
	public void theSampleScreenOpensTheSkuDialog() {
		ATestActivity a = Robolectric.buildActivity(ATestActivity.class).setup().get();
		a.findViewById(R.id.left).performClick();
		Dialog d = latestDialog();
		assertTrue(d instanceof SkuSelectDialog);
		assertEquals("蒙牛蒂兰圣雪冰淇淋", text(d, R.id.skuSelect_name_tv));
		// The dialog starts on the data's default item, so its price shows before any pick.
		assertEquals("¥4.01", text(d, R.id.skuSelect_price_tv)); // the default item 4
		viewWithText(d.findViewById(R.id.skuSelect_sku_layout), "1箱装").performClick();
		assertEquals("¥2.01", text(d, R.id.skuSelect_price_tv)); // 1箱装 only comes in 香草: key 4, item 10
		assertEquals("库存:4391", text(d, R.id.skuSelect_stock_tv));
	}

	// ------------------------------------------------------------------ rules of the category tab

	@Test
	public void categoryTabPreselectsTheH5BrandOpensTheUsualListAndNeedsAToken() throws Exception {
		FirstPageActivity a = home(new Intent());
		// A brand id left in the shared Constants field before the tab opens makes the tab
		// preselect that brand. The tab clears the field once it has used it.
		Constants.brandId = "21";
		View root = categoryTab(a);
		assertEquals(Arrays.asList("清泉天然矿泉水", "清泉冰红茶"), rows(goodsList(root), R.id.tv00));
		assertNull(Constants.brandId);

		shadowOf(a).clearNextStartedActivities();
		// The tab's right button opens the usual-goods web page with the token.
		root.findViewById(R.id.right).performClick();
		Intent usual = nextStarted(a);
		assertEquals(server.url() + "app/index.html#/goodslistusually?token=" + token, usual.getStringExtra("url"));

		// After logout the category tab needs a token, so tapping it starts the login page and
		// finishes the first page.
		SPManager.getInstance(a).userLogout();
		FirstPageActivity signedOut = start(FirstPageActivity.class);
		shadowOf(signedOut).clearNextStartedActivities();
		signedOut.findViewById(R.id.bomview1).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), nextStartedClassName(signedOut));
		assertTrue(signedOut.isFinishing());
	}
}
