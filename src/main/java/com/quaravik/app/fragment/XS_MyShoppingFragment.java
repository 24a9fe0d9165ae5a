/*
 * Shows the cart stored by SP_ShoppingManager as a list with a total price, and lets the user
 * check out or switch to an edit mode for select-all and delete. onCreatedData finds the views,
 * fills XS_ShoppingAdapter from the stored cart, registers a receiver for the
 * "shoppingmanager_action" broadcast and draws the total. Each broadcast redraws the total and the
 * empty-cart layout. The host activity must implement OnBtnClickListener to receive clicks on the
 * empty-cart button. Tapping an item opens goods details for a result, and a matching result
 * reloads the list from the store.
 */
package com.quaravik.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.XS_ConfirmOrderActivity;
import com.quaravik.app.activity.XS_GoodsDetailsActivity;
import com.quaravik.app.adapter.XS_ShoppingAdapter;
import com.quaravik.app.base.XingShui_BaseFragment;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.ShoppingInfoBean;
import com.quaravik.app.util.CheckUserTypeChangeUtil;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.UnitUtil;
import com.quaravik.app.view.TextParser;

import java.util.ArrayList;

public class XS_MyShoppingFragment extends XingShui_BaseFragment implements View.OnClickListener{
	
	private ListView mListView;
	private XS_ShoppingAdapter adapter;
	private TextView allMoney_text;
	private TextView youhui_text;
	private Button jiesuan_btn;
	//判断是否是编辑状态
	private boolean isEdit=true;
	private LinearLayout edit_layout;
	private Button allCheck_btn;
	private Button delete_btn;
	private Context mContext;
	private LinearLayout noShopping_layout;
	private RelativeLayout jiesuan_layout;
	/**
	 * Set by casting the host activity in onAttach; a host that does not implement the interface
	 * makes onAttach throw ClassCastException.
	 */
	OnBtnClickListener listener;
	ShoppingMangerReceive receive;
	@Override
	protected void initTitleBar() {
		getTitleBarView().setTitle("购物车");
		getTitleBarView().setRightButtonEvent("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			final Button textView=(Button) v;
            	// isEdit is true in normal mode and false while editing, so this branch enters
            	// edit mode.
            	if(isEdit){
            		isEdit=false;
            		adapter.setEdit(true);
            	// The listener captures textView so the back button can reset the right button's
            	// label too.
            	getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						textView.setText("编辑");
						isEdit=true;
						v.setVisibility(View.INVISIBLE);
						adapter.setEdit(false);
						showJiesuanLayout();
					}
				});
            		textView.setText("完成");
            		showEditLayout();
            	}else{
            		textView.setText("编辑");
            		isEdit=true;
            		adapter.setEdit(false);
            		getTitleBarView().hideLeft();
            		showJiesuanLayout();
            	}
		}
		});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Checked on every resume; the Runnable closes the host activity, not just this fragment.
		CheckUserTypeChangeUtil.check(getActivity(), new Runnable() {

			@Override
			public void run() {
				getActivity().finish();
			}
		});
	}

	@Override
	protected int getRootViewLayout() {
		return R.layout.ys_xs_myshopping_fragment;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		mListView=(ListView) findViewById(R.id.ys_myshopping_listView);
		allMoney_text=(TextView) findViewById(R.id.ys_shopping_allMoney);
		youhui_text=(TextView) findViewById(R.id.ys_shopping_youhuijuan);
		jiesuan_btn=(Button) findViewById(R.id.ys_shopping_jiesuan);
		noShopping_layout=(LinearLayout) findViewById(R.id.ys_xs_nomyshopping_layout);
		jiesuan_layout=(RelativeLayout) findViewById(R.id.ys_shopping_jiesuanLayout);
		edit_layout=(LinearLayout) findViewById(R.id.ys_shopping_editLayout);
		allCheck_btn=(Button) findViewById(R.id.ys_shopping_allcheckbtn);
		delete_btn=(Button) findViewById(R.id.ys_shopping_allDeletebtn);
		jiesuan_btn.setOnClickListener(this);
		allCheck_btn.setOnClickListener(this);
		delete_btn.setOnClickListener(this);
		mContext=this.getActivity();
		// Called after all findViewById lookups because these helpers use mListView, allMoney_text
		// and the layout fields. refreshMoney also runs judgeLayout, so the empty-cart state is
		// right on first display.
		initListView();
		initNoShoppingLayout();
		initReceive();
		refreshMoney();
	}

	private void initNoShoppingLayout() {
		Button btn=(Button) findViewById(R.id.ys_xs_noshopping_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onButtonClick(v.getId());
				}
			}
		});
	}


	/**
	 * A null cart and an empty list are treated alike: the edit button is hidden and the
	 * empty-cart layout is shown.
	 */
	private void judgeLayout(){
		ShoppingInfoBean info=SP_ShoppingManager.getInstance(getActivity()).getShoppingInfo();
		if(info==null){
			getTitleBarView().getRightButton().setVisibility(View.INVISIBLE);
			noShopping_layout.setVisibility(View.VISIBLE);
		}else{
			if(info.getShoppingLists().size()==0){
				getTitleBarView().getRightButton().setVisibility(View.INVISIBLE);
				noShopping_layout.setVisibility(View.VISIBLE);
			}else{
				getTitleBarView().getRightButton().setVisibility(View.VISIBLE);
				noShopping_layout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void showJiesuanLayout(){
		jiesuan_layout.setVisibility(View.VISIBLE);
		edit_layout.setVisibility(View.INVISIBLE);
	}
	private void showEditLayout(){
		edit_layout.setVisibility(View.VISIBLE);
		jiesuan_layout.setVisibility(View.INVISIBLE);
	}
	private void initListView() {
		adapter=new XS_ShoppingAdapter(getActivity());
		mListView.setAdapter(adapter);
		ShoppingInfoBean info=SP_ShoppingManager.getInstance(getActivity()).getShoppingInfo();
		if(info!=null){
			ArrayList<GoodsBean> lists=info.getShoppingLists();
			adapter.setList(lists);
		}
		adapter.setOnItemClickListener(new XS_ShoppingAdapter.OnItemClickListener() {
			@Override
			public void OnItemClick(GoodsBean goodsBean) {
				Intent intent=new Intent(mContext,XS_GoodsDetailsActivity.class);
				intent.putExtra("goodsbean", goodsBean);
				intent.putExtra("isGouwuche", true);
				startActivityForResult(intent, 10001);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ys_shopping_jiesuan:
			Intent intent=new Intent(getActivity(),XS_ConfirmOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.ys_shopping_allcheckbtn:
			// Marks the adapter's own beans, so notifyDataSetChanged is enough to redraw their
			// check state.
			ArrayList<GoodsBean> goodsB=adapter.getmLists();
			for(GoodsBean bean:goodsB){
				bean.setIsCheck(true);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.ys_shopping_allDeletebtn:
			// Collects the checked beans, removes them from the store in one call, drops them from
			// the adapter's list, then reloads the list from the store. For three items with two
			// checked, deleteLists holds two and the adapter keeps one until setList replaces it.
			// If the store then returns no cart, the locally trimmed list stays shown.
			ArrayList<GoodsBean> goodsBeans=adapter.getmLists();
			ArrayList<GoodsBean> deleteLists=new ArrayList<>();
			for(GoodsBean gb:goodsBeans){
				if(gb.isCheck()){
					deleteLists.add(gb);
				}
			}
			if(deleteLists.size()==0){
					return;
			}
			SP_ShoppingManager.getInstance(getActivity()).deleteGoogBean(deleteLists);
			for(GoodsBean g:deleteLists){
				goodsBeans.remove(g);
			}
			ShoppingInfoBean info=SP_ShoppingManager.getInstance(getActivity()).getShoppingInfo();
			if(info!=null){
				ArrayList<GoodsBean> lists=info.getShoppingLists();
				adapter.setList(lists);
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener=(OnBtnClickListener) activity;
	}
	public interface OnBtnClickListener{
		public void onButtonClick(int viewID);
	}
	
	
	
	private void initReceive(){
		receive=new ShoppingMangerReceive();
		IntentFilter filter=new IntentFilter();
		filter.addAction("shoppingmanager_action");
		// Registered on the activity, so onDestroy must unregister it from the same activity.
		getActivity().registerReceiver(receive, filter);
	}
	private class ShoppingMangerReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the total and empty layout are redrawn here; the adapter's list is not
			// reloaded.
			refreshMoney();
		}
		
	}
	
	/**
	 * An exact zero is drawn as a bare "0". Otherwise the total is formatted with the "0.00"
	 * pattern and split at the dot, so the formatted text must contain one. For example, "12.50"
	 * gives "12" at 18dp and "50" at 14dp, both red, between black label text.
	 */
	private void refreshMoney() {
		judgeLayout();
		float money=SP_ShoppingManager.getInstance(getActivity()).getShoppingMoney();
		TextParser textParser = new TextParser();
		if(money==0){
			textParser.append("合计:  ", ScreenSizeUtil.Dp2Px(getActivity(), 18), Color.BLACK);
			textParser.append("0", ScreenSizeUtil.Dp2Px(getActivity(), 18), Color.RED);
			textParser.append("元", ScreenSizeUtil.Dp2Px(getActivity(), 18), Color.BLACK);
		}else{
			String format=UnitUtil.getFormat("0.00", money);
			String[] spilt=format.split("\\.");
			textParser.append("合计:  ", ScreenSizeUtil.Dp2Px(getActivity(), 18), Color.BLACK);
			textParser.append(spilt[0], ScreenSizeUtil.Dp2Px(getActivity(), 18), Color.RED);
			textParser.append(".", ScreenSizeUtil.Dp2Px(getActivity(), 18), Color.RED);
			textParser.append(spilt[1], ScreenSizeUtil.Dp2Px(getActivity(), 14), Color.RED);
			textParser.append("元", ScreenSizeUtil.Dp2Px(getActivity(), 18), Color.BLACK);
		}
		textParser.parse(allMoney_text);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receive);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request/result pair reloads the list from the store; the total and empty
		// layout are not redrawn here.
		if(requestCode==10001&&resultCode==10002){
			ShoppingInfoBean info=SP_ShoppingManager.getInstance(getActivity()).getShoppingInfo();
			if(info!=null){
				ArrayList<GoodsBean> lists=info.getShoppingLists();
				adapter.setList(lists);
			}
		}
	}
}
