/*
 * Builds a shop home page with an ad carousel that flips every five seconds, a row of three
 * activity entries, a tab bar for newest, brand or category with a copy that sticks at the top
 * once scrolled past the header, and a paged goods grid with pull-to-refresh at both ends. The
 * fields activityid, adType, brand, good_type and page hold the current query; every reload sets
 * page to 1 and replaces the grid, while pull-up raises page and appends. The host activity must
 * implement OnAddGoodsInListener, which receives search, popup and add/delete-goods events, and a
 * broadcast redraws the grid.
 */
package com.quaravik.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.XS_ShangchengGridAdapter;
import com.quaravik.app.base.XingShui_BaseFragment;
import com.quaravik.app.bean.ADListJson;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.CheckUserTypeChangeUtil;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.DianDianView;
import com.quaravik.app.view.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshCustormScrollView;
import com.handmark.pulltorefresh.library.internal.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Registers itself as the click listener for the three activity entries; tab clicks use
 * MyOnClickListener instead.
 */
public class XS_FristPageFragment extends XingShui_BaseFragment implements OnClickListener{
	private MyGridView myGridView;
	private LinearLayout huodong_layout;
	private ViewPager picViewpager;
	private DianDianView dianDianView;
	private final int NUM_PIC = 4;
	private TextView xianshiqianggou_text, pinpaihuodong_text, maijiusong_text;
	private TextView t1, t2, t3, tt1, tt2, tt3;
	private ImageView cursor, cursor1;
	private LinearLayout chooseType1, chooseType2;
	private View header;
	private PullToRefreshCustormScrollView scorllView;
	private int currentItem = 0;
	/**
	 * Scroll offset in pixels at which the sticky tab bar appears; taken from the header's bottom
	 * edge on window focus and whenever the activity row is shown or hidden.
	 */
	private int searchLayoutTop;
	/**
	 * One-based page sent to the server; pull-up raises it before the request and a failed pull-up
	 * lowers it back.
	 */
	private int page = 1;
	/**
	 * activityid 0 means no activity filter, the value the back button restores.
	 */
	private int activityid = 0;// 活动 1,买就送;2,限时抢购;3,品牌活动;

	/**
	 * Null means no brand filter; onRefreshData turns the id "-1" into null.
	 */
	private String brand;// 品牌
	/**
	 * Null means no category filter, set the same way as brand.
	 */
	private String good_type;// 类型

	/**
	 * Width in pixels of the tab underline bitmap, used to centre it in a third of the screen.
	 */
	private int bmpW;
	private View typeView;
	private boolean isScroll = false;
	private Timer timer;
	/**
	 * Number of ads last loaded; onPageSelected uses it as a modulus.
	 */
	private int mCount = 0;
	/**
	 * Milliseconds between automatic carousel flips.
	 */
	private long mCycleDelayed = 5000;
	private PictureSlidePagerAdapter pagerAdapter;

	private int viewpagerHeight = 0;
	// 轮播图自动翻页
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (picViewpager != null) {
				if (picViewpager.getCurrentItem() == pagerAdapter.imagelists.size() - 1) {
					picViewpager.setCurrentItem(0,false);
				} else {
					picViewpager.setCurrentItem(picViewpager.getCurrentItem() + 1);
				}
				// The next flip is posted only while the pager exists, so a null pager ends the
				// chain.
				handler.sendEmptyMessageDelayed(0, mCycleDelayed);
			}
			return false;
		}
	});

	/**
	 * Ad list type: "1" on the home page, and "2", "3" or "4" for the three activity entries set
	 * in onClick.
	 */
	private String adType = "1";

	/**
	 * Callbacks to the host activity; onAttach casts the activity to this type, so a host that
	 * does not implement it fails there with a ClassCastException.
	 */
	public interface OnAddGoodsInListener {
		void onAdd(Drawable drawable, int[] start_location);

		void onAdd(GoodsBean bean);

		void onDelete(GoodsBean bean);

		void onSearch();

		void onShowPop(int type);
	}

	OnAddGoodsInListener listener;

	@Override
	protected void initTitleBar() {
		// The search icon forwards to listener.onSearch.
		getTitleBarView().getView().setVisibility(View.VISIBLE);
		getTitleBarView().setTitle("冰团e购");
		getTitleBarView().setRightImgeButtonEvent(R.mipmap.icon_search, new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSearch();
			}
		});
	}

	@Override
	protected int getRootViewLayout() {
		return R.layout.ys_xs_firstpage_fragment;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		// The order matters: initScrollView must run before initHeadView1, because initTab1 and
		// initImageView look up views inside chooseType1, which initScrollView assigns.
		myGridView = (MyGridView) findViewById(R.id.ys_firstpage_listView);
		myGridView.setFocusable(false);
		initReceive();
		initScrollView();
		initHeadView1();
		initListView();
		getAdLists(adType);
		page = 1;
		getGoods(activityid + "", brand, good_type, page + "", false, false);
	}

	/**
	 * X positions in pixels of the underline under the second and third tab, set in initImageView.
	 */
	int one;
	int two;

	/**
	 * 下拉刷新
	 */
	private void initScrollView() {
		scorllView = (PullToRefreshCustormScrollView) findViewById(R.id.xs_firstpage_scrollview);
		scorllView.getRefreshableView().smoothScrollTo(0, 20);
		// chooseType1 is the bar toggled by onScroll and the parent of tt1 to tt3 and cursor1.
		chooseType1 = (LinearLayout) findViewById(R.id.xs_chooseType2_layout);
		chooseType2 = (LinearLayout) findViewById(R.id.xs_chooseType1_layout);
		header = findViewById(R.id.header);
		typeView = findViewById(R.id.xs_chooseType_layout);
		// BOTH enables pull-down refresh and pull-up paging.
		scorllView.setMode(Mode.BOTH);

		scorllView.getRefreshableView().setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				// With searchLayoutTop 600, scrollY 599 hides the sticky bar and 600 shows it;
				// INVISIBLE keeps its space in the layout.
				if (scrollY >= searchLayoutTop) {
					chooseType1.setVisibility(View.VISIBLE);
				} else {
					chooseType1.setVisibility(View.INVISIBLE);
				}
			}
		});

		scorllView.setOnRefreshListener(new OnRefreshListener2<MyScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				// Pull-down restarts at page 1, re-enables pull-up and reloads the ads as well as
				// the goods.
				page = 1;
				scorllView.setMode(Mode.BOTH);
				getGoods(activityid + "", brand, good_type, page + "", false, false);
				getAdLists(adType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				// Pull-up asks for the next page and appends it to the grid (isOnload true).
				page++;
				getGoods(activityid + "", brand, good_type, page + "", false, true);
			}
		});
	}

	/**
	 * Header bounds are only valid after layout, so the threshold is read when focus is gained and
	 * not when hasFocus is false.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			searchLayoutTop = header.getBottom();
		}
	}

	private void initHeadView1() {
		picViewpager = (ViewPager) findViewById(R.id.picslide_viewpager);
		dianDianView = (DianDianView) findViewById(R.id.diandianView);
		huodong_layout = (LinearLayout) findViewById(R.id.ys_firstpage_huodonglayout);
		initViewPager();
		initHuodongLayout1();
		initTab1();
		initImageView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	private void initViewPager() {
		pagerAdapter = new PictureSlidePagerAdapter(getActivity().getSupportFragmentManager());
		int screenWidth = ScreenSizeUtil.getScreenWidth(getActivity());
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) picViewpager.getLayoutParams();
		// The carousel is half as tall as the screen is wide, so 1080 px gives 540 px.
		p.height = screenWidth / 2;
		picViewpager.setLayoutParams(p);
		viewpagerHeight = p.height;
		picViewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the page to a dot index; because the adapter's count equals mCount, i
				// equals position here.
				int i = position % mCount;
				dianDianView.setProgress(i);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The cycle starts before any ads arrive; until then each flip finds an empty adapter and
		// only reposts.
		startImageCycle();
	}

	private void startImageCycle() {
		handler.sendEmptyMessageDelayed(0, mCycleDelayed);
	}

	private void stopImageCycle() {
		// Removing every pending message with a null token ends the self-posting chain.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopImageCycle();
		// Pairs with the registration in initReceive.
		getActivity().unregisterReceiver(receive);
	}

	@Override
	public void onClick(View v) {
		// Each entry sets a matching pair: limited-time entry 2 and "2", buy-and-get entry 1 and
		// "3", brand entry 3 and "4"; brand and category filters stay as they are.
		switch (v.getId()) {
			case R.id.ys_firstpage_xianshiqianggou:
				intoHuodong("限时抢购");
				activityid = 2;
				adType = "2";
				page = 1;
				getGoods(activityid + "", brand, good_type, page + "", false, false);
				getAdLists(adType);
				break;
			case R.id.ys_firstpage_maijiusong:
				intoHuodong("买就送");
				activityid = 1;
				page = 1;
				adType = "3";
				getGoods(activityid + "", brand, good_type, page + "", false, false);
				getAdLists(adType);
				break;
			case R.id.ys_firstpage_pinpaihuodong:
				intoHuodong("品牌活动");
				activityid = 3;
				page = 1;
				adType = "4";
				getGoods(activityid + "", brand, good_type, page + "", false, false);
				getAdLists(adType);
				break;
		}
	}

	private boolean isInHuodong = false;

	/**
	 * Switches to activity mode: shows the back arrow, hides the entry row and re-reads the sticky
	 * threshold, since hiding the row changes the header.
	 */
	private void intoHuodong(String title) {
		showBackimg();
		isInHuodong = true;
		getTitleBarView().setTitle(title);
		huodong_layout.setVisibility(View.GONE);
		searchLayoutTop = header.getBottom();
	}

	/**
	 * The back arrow restores the home state: activityid 0, adType "1", page 1, entry row visible,
	 * and hides itself.
	 */
	private void showBackimg() {
		getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				scorllView.setMode(Mode.BOTH);
				v.setVisibility(View.GONE);
				isInHuodong = false;
				getTitleBarView().setTitle("冰团e购");
				huodong_layout.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_xianshiqianggou);
				searchLayoutTop = header.getBottom();
				page = 1;
				activityid = 0;
				adType = "1";
				getAdLists(adType);
				getGoods(activityid + "", brand, good_type, page + "", false, false);

			}
		});
	}

	private void initHuodongLayout1() {
		xianshiqianggou_text = (TextView) findViewById(R.id.ys_firstpage_xianshiqianggou);
		pinpaihuodong_text = (TextView) findViewById(R.id.ys_firstpage_pinpaihuodong);
		maijiusong_text = (TextView) findViewById(R.id.ys_firstpage_maijiusong);
		xianshiqianggou_text.setOnClickListener(this);
		pinpaihuodong_text.setOnClickListener(this);
		maijiusong_text.setOnClickListener(this);
	}

	// 菜单设置
	public void onRefreshData(int type, HashMap<String, String> map) {
		String id = map.get("id");
		String value = map.get("value");
		switch (type) {
			case 1:// 品牌
				t2.setText(value);
				tt2.setText(value);
				if (id.equals("-1")) {
					brand = null;
				} else {
					brand = id;
				}
				break;
			case 2:// 类型
				t3.setText(value);
				tt3.setText(value);
				if (id.equals("-1")) {
					good_type = null;
				} else {
					good_type = id;
				}
				break;
		}
		page = 1;
		getGoods(activityid + "", brand, good_type, page + "", false, false);
	}

	/**
	 * 初始化头标
	 */
	private void initTab1() {
		t1 = (TextView) findViewById(R.id.tabText_one);
		t2 = (TextView) findViewById(R.id.tabText_two);
		t3 = (TextView) findViewById(R.id.tabText_three);

		// tt1 to tt3 are the sticky bar's copies, so each label change is written to both bars.
		tt1 = (TextView) chooseType1.findViewById(R.id.tabText_one);
		tt2 = (TextView) chooseType1.findViewById(R.id.tabText_two);
		tt3 = (TextView) chooseType1.findViewById(R.id.tabText_three);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

		tt1.setOnClickListener(new MyOnClickListener(0));
		tt2.setOnClickListener(new MyOnClickListener(1));
		tt3.setOnClickListener(new MyOnClickListener(2));
		setTextColor(t1);
		setTextColor(tt1);
	}

	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.ys_firstpage_cursor);
		cursor1 = (ImageView) chooseType1.findViewById(R.id.ys_firstpage_cursor);
		cursor.setImageResource(R.mipmap.three_blue_line);
		// Decodes the bitmap only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.mipmap.three_blue_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// For a 1080 px screen and a 200 px line: offset = (360 - 200) / 2 = 80, one = 80 * 2 +
		// 200 = 360, two = 720.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
		one = offset * 2 + bmpW;
		two = one * 2;
	}

	/**
	 * Sets all six tab labels back to black before one pair is highlighted.
	 */
	private void initTextColor() {
		t1.setTextColor(getResources().getColor(R.color.black));
		t2.setTextColor(getResources().getColor(R.color.black));
		t3.setTextColor(getResources().getColor(R.color.black));
		tt3.setTextColor(getResources().getColor(R.color.black));
		tt2.setTextColor(getResources().getColor(R.color.black));
		tt1.setTextColor(getResources().getColor(R.color.black));
	}

	private void setTextColor(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.c_title));
	}

	private int offset = 0;
	private int currIndex = 0;

	/**
	 * 标签切换时移动下划线
	 * 
	 * @param position
	 */
	private void startAnimation(int position) {
		// Slides the underline from the old tab's x to the new one's, e.g. 0 to 2 goes from offset
		// to two; picking the current tab leaves animation null, so nothing moves. fillAfter keeps
		// the line at its end position.
		initTextColor();
		Animation animation = null;
		switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				setTextColor(t1);
				setTextColor(tt1);
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				setTextColor(t2);
				setTextColor(tt2);
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				setTextColor(t3);
				setTextColor(tt3);
				break;
		}
		currIndex = position;
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// The same animation runs on both underlines so both bars stay in step.
			cursor1.startAnimation(animation);
		}
	}

	/**
	 * Ads parallel to the carousel's image list; getItem reads both at the same index.
	 */
	ArrayList<ADListJson> data = new ArrayList<>();

	/**
	 * tab点击监听
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			initTextColor();
			TextView t = (TextView) v;
			setTextColor(t);
			startAnimation(index);
			switch (index) {
				case 0:// 按最新
					page = 1;
					brand = null;
					good_type = null;
					t2.setText("按品牌");
					tt2.setText("按品牌");
					t3.setText("按品类");
					tt3.setText("按品类");
					getGoods(activityid + "", brand, good_type, page + "", false, false);
					break;
				case 1:// 按品牌

					if (listener != null) {
						listener.onShowPop(1);
					}
					break;
				case 2: if (listener != null) {
						listener.onShowPop(2);
					}
					break;
			}
		}
	}

	private XS_ShangchengGridAdapter adapter;
	ShoppingMangerReceive receive;

	private void initListView() {
		adapter = new XS_ShangchengGridAdapter(getActivity());
		myGridView.setAdapter(adapter);
		// Pauses image loading while the grid scrolls but not during a fling.
		myGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		// One add event from the grid becomes two host calls: the drawable with its start
		// position, then the goods item.
		adapter.setOnAddGoodsListener(new XS_ShangchengGridAdapter.OnAddGoodsListener() {
			@Override
			public void onAdd(Drawable drawable, int[] start_location, GoodsBean goodsBean) {
				if (listener != null) {
					listener.onAdd(drawable, start_location);
					listener.onAdd(goodsBean);
				}
			}

			@Override
			public void onDelete(GoodsBean goodsBean) {
				if (listener != null) {
					listener.onDelete(goodsBean);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnAddGoodsInListener) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The runnable finishes the host activity when the check calls it.
		CheckUserTypeChangeUtil.check(getActivity(), new Runnable() {
			@Override
			public void run() {
				getActivity().finish();
			}
		});
	}

	/**
	 * 获取商品列表
	 * 
	 * @param activity_id
	 *            id
	 * @param brand
	 *            品牌
	 * @param goods_type
	 *            类型
	 * @param pageNum
	 *            分页
	 * @param isShowDialog
	 *            是否显示dialog
	 * @param isOnload
	 *            是否加载 是:addLists 否:setLists
	 */
	private void getGoods(String activity_id, String brand, String goods_type, String pageNum,
			boolean isShowDialog, final boolean isOnload) {
		// brand and goods_type may be null when no filter is set; every argument is passed as a
		// string.
		OKHttpUtils.getGoodLists(activity_id, brand, goods_type, pageNum,
				new MyResultCallback<JsonBean<ArrayList<GoodsBean>>>(getActivity(), "加载中", isShowDialog) {

					@Override
					public void onError(Request request, Exception e) {
						super.onError(request, e);
						// Both the error and the response path end the refresh indicator, so a
						// failed pull never stays spinning.
						scorllView.onRefreshComplete();
						ToastUtil.showShortText("网络请求异常");
						// A failed pull-up asks for the same page next time.
						if (isOnload) {
							page--;
						}
					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
					}

					@Override
					public void onResponse(JsonBean<ArrayList<GoodsBean>> response) {
						super.onResponse(response);
						scorllView.onRefreshComplete();
						// Any success value other than 1 leaves the grid and the pull mode
						// unchanged.
						if (response.getSuccess() == 1) {
							// Fewer than 10 items, or no data, is taken as the last page, so
							// pull-up loading is turned off; a full page, as after a filter or tab
							// change, pull-down or the back button, turns it back on.
							if (response.getData() == null || response.getData().size() < 10) {
								scorllView.setMode(Mode.PULL_FROM_START);
							} else {
								scorllView.setMode(Mode.BOTH);
							}
							// isOnload true appends the page; false replaces the grid.
							if (isOnload) {
								adapter.addLists(response.getData());
							} else {
								adapter.setLists(response.getData());
							}

						}
					}
				});
	}

	/*
	 * 获取广告列表
	 */
	private void getAdLists(String type) {
		// Only a success of 1 rebuilds the carousel; errors keep the current ads.
		OKHttpUtils.getAdList(type, new MyResultCallback<JsonBean<ArrayList<ADListJson>>>(getActivity(), false) {
			@Override
			public void onError(Request request, Exception e) {
				super.onError(request, e);
			}

			@Override
			public void onResponse(JsonBean<ArrayList<ADListJson>> response) {
				super.onResponse(response);
				if (response.getSuccess() == 1) {
					initADdata(response.getData());
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
			}
		});
	}

	/**
	 * A null or empty list hides the carousel and dots but keeps the old data; otherwise data,
	 * imagelists and mCount are set from the same list, so 3 ads give 3 dots and 3 pages.
	 */
	private void initADdata(ArrayList<ADListJson> adlists) {
		if (adlists != null && adlists.size() != 0) {

			dianDianView.setVisibility(View.VISIBLE);
			picViewpager.setVisibility(View.VISIBLE);
			dianDianView.setCount(adlists.size());
			ArrayList<String> imagelists = new ArrayList<>();
			for (ADListJson aj : adlists) {
				imagelists.add(aj.getImage());
			}
			this.data = adlists;
			mCount = adlists.size();
			pagerAdapter.setLists(imagelists);
			// Setting the adapter again forces the pager to rebuild its pages from the new list.
			picViewpager.setAdapter(pagerAdapter);
			picViewpager.setCurrentItem(0);
		}
		else{
			dianDianView.setVisibility(View.GONE);
			picViewpager.setVisibility(View.GONE);
		}
	}

	/**
	 * Page count comes from imagelists while getItem reads data too, so both must hold the same
	 * number of items, as initADdata ensures.
	 */
	private class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<String> imagelists = new ArrayList<>();

		public PictureSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Copies into the adapter's own list, so later changes to the caller's list do not affect
		 * it.
		 */
		public void setLists(ArrayList<String> lists) {
			this.imagelists.clear();
			this.imagelists.addAll(lists);
		}

		@Override
		public Fragment getItem(int position) {
			ADListJson adListJson = data.get(position);
			return PictureSlideFragment.newInstance(position, imagelists.get(position),adListJson);
		}

		@Override
		public int getCount() {
			return imagelists.size();
		}
	}

	private class ImageCycleAdapter extends PagerAdapter
	{
		
		@Override
		public int getCount()
		{
			return Integer.MAX_VALUE;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return view == obj;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ADListJson bean = data.get(position%mCount);
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imageView);
			return imageView;
		}
	}

	/**
	 * On "shoppingmanager_action" the grid redraws from its current items without a new request.
	 */
	private class ShoppingMangerReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Registered on the host activity here and removed in onDestroy; the two calls must stay
	 * paired.
	 */
	private void initReceive() {
		receive = new ShoppingMangerReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("shoppingmanager_action");
		getActivity().registerReceiver(receive, filter);
	}
}
