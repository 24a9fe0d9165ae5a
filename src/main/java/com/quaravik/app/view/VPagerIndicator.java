/*
 * Tabbed pager of pull-to-refresh lists: a row of text tabs, a sliding bar (TiaoTiaoView) and a
 * ViewPager, all inflated from one layout. Each page is a recycled list view driven by a
 * MyListViewAdapter. The adapters come either from a fixed array passed to setAdapters or, per
 * position, from a VPISupporter. With a supporter, the tab row shows at most getMaxTitles() tabs
 * and slides as a window over the pages, with hiddenCount counting the pages scrolled off the
 * left. Page scroll events move the bar, shift that window, and are forwarded to an optional
 * outside listener.
 */
package com.quaravik.app.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VPagerIndicator extends FrameLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private final Context context;
	private final LinearLayout view;
	private final LinearLayout mTabs;
	private final TiaoTiaoView mBuoy;
	private final ViewPager mVPager;

	public VPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with no parent and added below, so the three children are looked up on view
		// rather than on this.
		view = (LinearLayout) inflate(context, R.layout.act_vpager_indicator, null);
		mTabs = (LinearLayout) view.findViewById(R.id.tabs);
		mBuoy = (TiaoTiaoView) view.findViewById(R.id.buoy);
		mVPager = (ViewPager) view.findViewById(R.id.vPager);


		addView(view);
	}

	/**
	 * Base adapter for one page's list: subclasses supply getData and getPageTitle and do the
	 * loading in onRefresh(SwipeRefreshLayout) and getMore.
	 */
	public static abstract class MyListViewAdapter<T> extends BaseAdapter implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
		/**
		 * The last item passed to getMore, so each distinct tail item asks for more data only
		 * once.
		 */
		private T lastMore;
		Activity activity;

		public MyListViewAdapter(Activity activity) {
			this.activity = activity;
		}

		protected void getMore(T t){}

		/**
		 * ListView asks for the type of each row it binds, so binding the last row is the cue to
		 * load more. With 20 items, binding position 19 calls getMore with item 19; later binds of
		 * that same item do nothing until the list grows.
		 */
		@Override
		public int getItemViewType(int position) {
			if(position == getData().size()-1){
				T t = getData().get(position);
				if(t!=lastMore){
					getMore(t);
					lastMore = t;
				}
			}
			return super.getItemViewType(position);
		}

		public abstract ArrayList<T> getData();

		/**
		 * Posted to the UI thread so loaders running on other threads can call it.
		 */
		@Override
		public void notifyDataSetChanged(){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyListViewAdapter.super.notifyDataSetChanged();
				}
			});
		}
		private NoDataTipsWidget noDataView;

		public void setNoDataView(NoDataTipsWidget noDataView) {
			this.noDataView = noDataView;
		}

		private PullToRefreshListView listView;


		/**
		 * The list inside the pull-to-refresh view (null before setListView), with getFooterView
		 * added as its footer.
		 */
		public ListView getListView(){
			if (listView == null) {
				return null;
			}
			ListView list = listView.getRefreshableView();
			View footer = getFooterView();
			// The footer count is checked so that repeat calls don't stack the footer.
			if (footer != null && list.getFooterViewsCount() == 0) {
				list.addFooterView(footer);
			}
			return list;
		}

		protected View getFooterView() {
			return null;
		}

		@Override
		public int getCount() {
			ArrayList<T> data = getData();
			return data == null ? 0 : data.size();
		}

		@Override
		public T getItem(int position) {
			return getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		abstract public String getPageTitle();

		/**
		 * Does nothing until setListView has attached a list; the pager calls this on each fixed
		 * adapter when it is notified.
		 */
		@Override
		public void onRefresh(){
			if (listView != null) {
				listView.doRefreshing(true);
			}
		}

		/**
		 * Loads only when the data is null or empty. It runs each time the page view is
		 * instantiated, so revisiting a filled page keeps its data.
		 */
		public void request(){
			ArrayList<T> data = getData();
			if(data==null||data.size()<=0){
				onRefresh();
			}
		}
		/**
		 * By default the older (XS) form: onRefresh(SwipeRefreshLayout) loads, and its
		 * setRefreshing(false) ends the pull.
		 */
		public void onRefresh(final PullToRefreshListView listView) {
			// The wrapper is never attached to the screen: its setRefreshing(true) does nothing,
			// and setRefreshing(false) ends the list's pull.
			onRefresh(new SwipeRefreshLayout(activity) {
				@Override
				public void setRefreshing(boolean refreshing) {
					if (!refreshing) {
						listView.onRefreshComplete();
					}
				}
			});
		}

		public void onRefresh(SwipeRefreshLayout sw) {
		}

		/** The older form loads more through getMore, so a pull up just ends. */
		public void onRefreshMore(PullToRefreshListView listView) {
			listView.onRefreshComplete();
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		public void clear() {
			getData().clear();
		}

		public void setListView(PullToRefreshListView listView) {
			// BOTH enables pull down for refresh and pull up for more; the two proxy calls set the
			// labels of the header and footer indicators separately.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			this.listView = listView;
			ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel("下拉刷新...");
			startLabels.setRefreshingLabel("正在载入...");
			startLabels.setReleaseLabel("放开刷新...");
			ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("上拉刷新...");
			endLabels.setRefreshingLabel("正在载入...");
			endLabels.setReleaseLabel("放开刷新...");
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					onRefresh(listView);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					onRefreshMore(listView);
				}
			});
		}

		/**
		 * VISIBLE shows a fixed empty-list text without the retry suffix; any other value hides
		 * the panel.
		 */
		public void changeNodataView(int visibility) {
			if (noDataView != null) {
				if (visibility == View.VISIBLE) {
					noDataView.setText("暂无订单",false);
				} else {
					noDataView.hideSelf();
				}
			}
		}
	}

	/**
	 * Source of page adapters and titles by position. getMaxTitles caps how many tabs are on
	 * screen at once, and onMyListViewAdapterRecycle is told whenever a page view is destroyed.
	 */
	public interface VPISupporter{
		MyListViewAdapter getMyListViewAdapter(int position);
		CharSequence getPageTitle(int position);
		void onMyListViewAdapterRecycle(MyListViewAdapter myListViewAdapter);
		int getPagerCount();
		int getMaxTitles();
	}

	private VPISupporter supporter;

	/**
	 * Uses a fresh pager adapter whose data list stays empty, so every count, title and page
	 * adapter comes from the supporter.
	 */
	public void setVPISupporter(VPISupporter supporter) {
		this.supporter = supporter;
		setAdapter(new MyPagerAdapater());
	}

	/** Shows titleBottom between the tab row and the pages. */
	public void setmTitleBottom(View titleBottom) {
		// Inserted at the pager's index, which pushes the pager down one slot.
		view.addView(titleBottom, view.indexOfChild(mVPager));
	}

	class MyPagerAdapater extends PagerAdapter {
		List<MyListViewAdapter> data = new ArrayList<>();
		@Override
		public void notifyDataSetChanged() {
			// Only adapters from setAdapters are refreshed; with a supporter this list stays empty
			// and only the base notify runs.
			for (MyListViewAdapter adapter : data) {
				adapter.onRefresh();
			}
			super.notifyDataSetChanged();
		}
		/**
		 * Pool of page views returned by destroyItem; getView reuses the first one, or inflates a
		 * new one when the pool is empty.
		 */
		ArrayList<View> views = new ArrayList<>();
		private View getView(){
			if (views.size()==0){
				views.add(View.inflate(getContext(), R.layout.swipe_refresh_list_view,null));
			}
			return views.remove(0);
		}
		@Override
		public int getCount() {
			return supporter!=null? supporter.getPagerCount():data.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return supporter!=null?supporter.getPageTitle(position):data.get(position).getPageTitle();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view goes back to the pool, and the supporter is handed the adapter stored in
			// the view's tag by instantiateItem.
			container.removeView((View) object);
			views.add((View) object);
			if(supporter!=null){
				supporter.onMyListViewAdapterRecycle((MyListViewAdapter) ((View)object).getTag());
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
            View view = getView();
			// A pooled view may still have a parent, so it is detached before being added to the
			// container.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p!=null){
				p.removeView(view);
			}

			MyListViewAdapter myListViewAdapter = getItemListAdapter(position);
            view.setTag(myListViewAdapter);
			PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.listView);

            listView.setOnItemClickListener(myListViewAdapter);
            listView.setAdapter(myListViewAdapter);

            // Rebinds the reused list view's refresh callbacks to this page's adapter. The no-data
            // panel then starts hidden, and request loads only if the adapter has no data.
            myListViewAdapter.setListView(listView);
			NoDataTipsWidget noDataView = (NoDataTipsWidget) view.findViewById(R.id.no_data_view);

			myListViewAdapter.setNoDataView(noDataView);
			container.addView(view);
			myListViewAdapter.changeNodataView(View.GONE);
			myListViewAdapter.request();
			return view;
		}

		public MyListViewAdapter getItemListAdapter(int position) {
			MyListViewAdapter myListViewAdapter;
			if (supporter!=null){
				myListViewAdapter = supporter.getMyListViewAdapter(position);
			}else {
				myListViewAdapter = data.get(position);
			}
			return myListViewAdapter;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	}

	private void setAdapter(MyPagerAdapater adapter) {
		// With a supporter the row holds a window of getMaxTitles() tabs.
		int count = supporter != null ? Math.min(adapter.getCount(), supporter.getMaxTitles()) : adapter.getCount();
		// Tab i is tagged with page index i; the slide methods shift these tags so a tab click
		// always opens the page the tab shows.
		tabs =new ArrayList<>(count);
		for(int i=0;i<count;i++){
			tabs.add(adapter.getPageTitle(i));
		}
		mTabs.removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			CharSequence tab = tabs.get(i);
			TextView textView = new TextView(context);
			textView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xff000000);
			textView.setBackgroundColor(0xffffffff);
			textView.setPadding(0,30,0,30);
			textView.setText(tab);
			textView.setTag(i);
			textView.setOnClickListener(this);
			mTabs.addView(textView);
		}
		// The bar's slot width becomes the row width divided by the tab count.
		mBuoy.setCount(count);
		mVPager.setAdapter(adapter);
		// Removed first so that repeated setAdapter calls don't register this listener twice.
		mVPager.removeOnPageChangeListener(this);
		mVPager.addOnPageChangeListener(this);

	}

	public void setAdapters(MyListViewAdapter ... adapters) {
		// Arrays.asList gives a fixed-size list backed by the array.
		List<MyListViewAdapter> list = Arrays.asList(adapters);
		MyPagerAdapater myPagerAdapater = new MyPagerAdapater();
		myPagerAdapater.data = list;
		setAdapter(myPagerAdapater);
	}

	public void setCurrentItem(int position) {
		mVPager.setCurrentItem(position);
	}

	public void notifyDataSetChanged() {
		mVPager.getAdapter().notifyDataSetChanged();
	}

	public int getCurrentItem() {
		return mVPager.getCurrentItem();
	}
	public MyListViewAdapter getCurrentItemListAdapter() {
		return ((MyPagerAdapater) mVPager.getAdapter()).getItemListAdapter(getCurrentItem());
		}
	ViewPager.OnPageChangeListener pageChangeListener;
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}
	/**
	 * Set when a slide also moved the page; onPageScrollStateChanged applies the slide again once
	 * the pager is idle.
	 */
	boolean isCallRight = false;
	boolean isCallLeft= false;
	private List<CharSequence> tabs ;
	/**
	 * Pages scrolled off the left of the tab window; visible tab k shows page k + hiddenCount.
	 */
	private int hiddenCount=0;
	/**
	 * Slides the window one page right by moving each tab's tag and title to the next page. With
	 * getMaxTitles 4 and hiddenCount 0, scrolling from page 3 at offset 0.2 gives 3.2 > 3, so the
	 * tabs then show pages 1 to 4 and the bar sits at 2.2.
	 */
	private void callRight() {
		hiddenCount++;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			tab.setTag((Integer) tab.getTag() + 1);
			tab.setText(supporter.getPageTitle((Integer) tab.getTag()));
		}
		if(mVPager.getCurrentItem()<hiddenCount){
            setCurrentItem(mVPager.getCurrentItem()+1);
			isCallRight = true;
		}else{
			isCallRight = false;
		}
		invalidate();
	}




	/**
	 * Mirror of callRight: each tab moves to the previous page, and if the bar is still at or past
	 * the slot count, the pager steps back one page.
	 */
	private void callLeft() {
		hiddenCount--;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			tab.setTag((Integer) tab.getTag() - 1);
			tab.setText(supporter.getPageTitle((Integer) tab.getTag()));
		}
		if(mBuoy.getProgress()>= supporter.getMaxTitles()){
            setCurrentItem(mVPager.getCurrentItem()-1);
			isCallLeft = true;
		}else{
			isCallLeft = false;
		}
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// Tags hold page indices, shifted by the slide methods, so this jumps to the page whose
		// title the tab shows.
		mVPager.setCurrentItem((Integer) v.getTag());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
		//平移
		if(supporter!=null) {
			// A window-relative position below 0, or past the last tab slot, shifts the window;
			// only supporter mode has a window.
			if (position-hiddenCount+ positionOffset < 0F) { callLeft(); }
			if (position-hiddenCount + positionOffset > supporter.getMaxTitles() - 1) { callRight(); }
		}
		// The bar uses the window-relative position: page 5 with hiddenCount 2 and offset 0.5 puts
		// it at 3.5.
		mBuoy.setProgress(position-hiddenCount+ positionOffset);
		if(pageChangeListener!=null){
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

	}

	@Override
	public void onPageSelected(int position) {
		if(pageChangeListener!=null){
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// Once the pager stops, a slide that was flagged during scrolling is applied
				// again, after the bar is placed relative to the current page, and the flag is
				// then cleared.
				if(isCallLeft){
					mBuoy.setProgress(mVPager.getCurrentItem()-hiddenCount+1);
					callLeft();
					isCallLeft=false;
				}
				if(isCallRight){
					mBuoy.setProgress(mVPager.getCurrentItem() - hiddenCount - 1);
					callRight();
					isCallRight = false;
				}
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
		}
		if(pageChangeListener!=null){
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
