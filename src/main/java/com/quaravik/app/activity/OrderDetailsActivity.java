/*
 * Shows one order's details. onCreateData reads the order id and type from the launching Intent,
 * binds the views, and calls refresh. refresh fetches the order JSON, and initData fills the
 * status header, countdowns, contact, price, order-info and goods sections, then tags the action
 * views. The shared onClickListener routes taps to the back, button, expand, copy and
 * return-request actions. Button actions, a successful return request, or the static refresh flag
 * read in onResume each trigger another refresh. A Handler ticks the payment countdown once a
 * minute while time remains.
 */
package com.quaravik.app.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.OrderDetailGoodAddpter;
import com.quaravik.app.base.OrderBaseActivity;
import com.quaravik.app.bean.newV.OrderDetailGoodsBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The order id, the type and the pre-order id are kept in fields, so the click handlers and
 * repeated refresh calls see the last values loaded.
 */
public class OrderDetailsActivity extends OrderBaseActivity {
	public static final String INPUT_PARAMETER_NAME = "orderId";
	public static final String INPUT_PARAMETER_TYPE = "orderType";
	private String orderIdStr;
	private String orderIdCopyStr;
	private String orderIdPreStr;
	private int orderTypeNum;
	private TextView topOrderStatusTv;
	private TextView topOrderStatusDesTv;
	private ImageView statusImg;
	private TextView payMoneyLeftTv;
	private TextView payTimeLeftTv;
	private TextView userName;
	private TextView address;
	private TextView orderNumTv;
	private TextView orderMoneyTv;
	private TextView orderActTv;
	private TextView orderActPriceTv;
	private TextView orderConponTv;
	private TextView orderConponPriceTv;
	private TextView orderPriceTitleTv;
	private TextView orderPriceInfoTv;
	private TextView finalPayTv;
	private MyListView openList;
	private TextView bomTv;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private View layout0;
	private TextView upDownT;
	private ImageView upDownI;
	private TextView orderinfoTv;
	private int payRemaining_time = 0;
	private int receive_remaining_time = 0;
	private OrderDetailGoodAddpter adapter;
	private Handler myHandler = null;
	/**
	 * Request code for the return-request screen. onActivityResult reloads the order only for this
	 * code with RESULT_OK.
	 */
	private final int CreateReturnSuccess = 100;

	@Override
	public int getBaseLayout() {
		return R.layout.act_order_details;
	}
	
	@Override
	public void onCreateData(Bundle savedInstanceState) {
		// Clears the flag first, so a refresh requested before this screen opened does not fire
		// again in the first onResume.
		Constants.needRefreshOrderDetail = false;
		orderIdStr = getIntent().getStringExtra(INPUT_PARAMETER_NAME);
		// A missing type extra defaults to 1, which selects the three-way status mapping in
		// initData.
		orderTypeNum = getIntent().getIntExtra(INPUT_PARAMETER_TYPE, 1);
		// Stops before initView, so no views are bound when the id is empty.
		if(TextUtils.isEmpty(orderIdStr)){
			ToastUtil.showShortText("参数异常");
			finish();
			return;
		}
		setTitle("订单详情");
		addBackListener(onClickListener);
		initView();
        refresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Another screen can set this static flag, for example after acting on this order, to make
		// the page reload when it returns to the foreground.
		if(Constants.needRefreshOrderDetail){
			refresh();
			Constants.needRefreshOrderDetail = false;
			//强制刷新订单列表
			Constants.needRefreshAllOrderList = true;
			Constants.needRefreshOrderList = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(myHandler != null){
			// Only what-0 messages are posted, so this cancels any pending countdown tick.
			myHandler.removeMessages(0);
			myHandler = null;
		}
		super.onDestroy();
	}
	
	
	private void initView() {
		statusImg = get(R.id.img0);
		payMoneyLeftTv = get(R.id.text1);
		payTimeLeftTv = get(R.id.text0);
		topOrderStatusTv = get(R.id.text);
		topOrderStatusDesTv = get(R.id.text3);
		userName = get(R.id.userName);
		address = get(R.id.address);
		orderNumTv = get(R.id.tv01);
		orderMoneyTv = get(R.id.tv02);
		orderActTv = get(R.id.tv03);
		orderActPriceTv = get(R.id.tv04);
		orderConponTv = get(R.id.tv05);
		orderConponPriceTv = get(R.id.tv06);
		orderPriceTitleTv = get(R.id.tv07);
		orderPriceInfoTv = get(R.id.tv08);
		finalPayTv = get(R.id.total);
		openList = get(R.id.openList);
		bomTv = get(R.id.textclick);
		btn0 = get(R.id.btn0);
		btn1 = get(R.id.btn1);
		btn2 = get(R.id.btn2);
		bomTv.setOnClickListener(onClickListener);
		btn0.setOnClickListener(onClickListener);
		btn1.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
		layout0 = get(R.id.layout0);
		upDownT = get(R.id.text2);
		upDownI = get(R.id.img2);
		orderinfoTv = get(R.id.orderinfo);
		get(R.id.copy).setOnClickListener(onClickListener);
	}
	
	protected void refresh() {
		String token = SPManager.getInstance().getUserToken();
		// Both outcomes are delivered through the shared callback. A failure closes the page,
		// because there is no order to show.
		OKHttpUtils.getOrderDetails(token, orderIdStr, orderTypeNum, new MyResultCallback<JSONObject>(OrderDetailsActivity.this, true) {
			@Override
			public void onFail(JSONObject response, int status, String msg) {
				ToastUtil.showShortText(msg);
				OrderDetailsActivity.this.finish();
			}
			
			@Override
			public void onResponse(JSONObject response) {
				if(response == null) {
					ToastUtil.showShortText("数据格式错误");
				} else {
					initData(response);
				}
			}
		});
	}
	
	public void initData(final JSONObject response) {
		if (response == null) {
			finish();
			return;
		}
		// optInt returns 0 when status is missing, so a missing status maps like status 0.
		int statusNum = response.optInt("status");
		orderIdPreStr = response.optString("pre_order_id");
		// For type 1 the raw status is folded into three display codes. For example, raw 0 becomes
		// 1 (image order0), raw 1 becomes 4 (image order5), and raw 5 becomes 8 (image order0).
		// Other types go through AppUtils.handleStatus.
		if (1 == orderTypeNum) {
			if(statusNum == 0) {
				statusNum = 1;
			} else if(statusNum == 1) {
				statusNum = 4;
			} else {
				statusNum = 8;
			}
		} else {
			statusNum = AppUtils.handleStatus(statusNum);
		}
		//处理顶部图片显示
		switch (statusNum) {
			case 1 :
			case 8 :
				statusImg.setBackgroundResource(R.mipmap.order0);
				break;
			case 2 :
				statusImg.setBackgroundResource(R.mipmap.order1);
				break;
			case 3 :
				statusImg.setBackgroundResource(R.mipmap.order2);
				break;
			case 4 :
				statusImg.setBackgroundResource(R.mipmap.order5);
				break;
			case 5 :
				statusImg.setBackgroundResource(R.mipmap.order4);
				break;
			case 6 :
				statusImg.setBackgroundResource(R.mipmap.order6);
				break;
			case 7 :
				statusImg.setBackgroundResource(R.mipmap.order7);
				break;
				
			// Codes outside 1 to 8 leave whatever image is already set.
			default:
				break;
		}
		String statusName = response.optString("status_name");
		setText(topOrderStatusTv, statusName);
		
		String statusDesc = response.optString("status_desc");
		if (TextUtils.isEmpty(statusDesc)) {
			topOrderStatusDesTv.setVisibility(View.GONE);
		} else {
			topOrderStatusDesTv.setText(statusDesc);
			topOrderStatusDesTv.setVisibility(View.VISIBLE);
		}
		
		orderIdCopyStr = response.optString("order_title");
		// Prices arrive as integers in hundredths and are divided by 100.0. String.valueOf of a
		// double keeps at least one decimal, so 12345 shows as "¥123.45" and 1000 as "¥10.0".
		String totalPrice = "¥" + String.valueOf(response.optInt("original_price") / 100.0);
		String finalPrice = "¥" + String.valueOf(response.optInt("actual_price") / 100.0);
		payRemaining_time = response.optInt("pay_remaining_time");
		// The payment countdown wins. The auto-receive countdown is read only when no payment time
		// remains.
		if (payRemaining_time > 0) {
			payMoneyLeftTv.setVisibility(View.VISIBLE);
			payTimeLeftTv.setVisibility(View.VISIBLE);
			payTimeLeftTv.setText(String.format("剩余:%s", AppUtils.formatTimeSF(payRemaining_time)));
			payMoneyLeftTv.setText(String.format("需付款：%s", finalPrice));
			addHandler();
			// Clears any tick still queued from an earlier load, so repeated refreshes do not run
			// parallel countdowns.
			myHandler.removeMessages(0);
			myHandler.sendEmptyMessageDelayed(0, 60 * 1000l);
		} else {
			payMoneyLeftTv.setVisibility(View.GONE);
			payTimeLeftTv.setVisibility(View.GONE);
			//显示自动收货
			receive_remaining_time = response.optInt("receive_remaining_time");
			if(receive_remaining_time > 0) {
				payMoneyLeftTv.setVisibility(View.VISIBLE);
				payTimeLeftTv.setVisibility(View.VISIBLE);
				payTimeLeftTv.setText(String.format("剩余:%s", AppUtils.formatTimeDSF(receive_remaining_time)));
				payMoneyLeftTv.setText("自动收货");
			} else {
				payMoneyLeftTv.setVisibility(View.GONE);
				payTimeLeftTv.setVisibility(View.GONE);
			}
		}
		
		setText(userName, response.optString("contact_name") + "  " + response.optString("contact_phone"));
		setText(address, "地址：" + response.optString("contact_address"));
		
		setText(orderNumTv, String.format("共%s件商品", response.optString("count")));
		setText(orderMoneyTv, totalPrice);
		
		//拼接优惠券
		JSONObject couponsJson = response.optJSONObject("coupon_list");
		// With no coupon object, the coupon views keep their layout or earlier text.
		if (couponsJson != null) {
			setText(orderConponTv, couponsJson.optString("name") + "*" + couponsJson.optInt("count"));
			setText(orderConponPriceTv, "-¥" + couponsJson.optInt("discount") / 100.0);
		}
		
		//拼接优惠
		JSONArray activitysArray = response.optJSONArray("activity_list");
		if (activitysArray != null) {
			int size = activitysArray.length();
			if (size > 0) {
				StringBuffer sb = new StringBuffer();
				StringBuffer psb = new StringBuffer();
				// Names and discounts are built in parallel, one line per activity with no
				// trailing newline. Two activities with discounts 500 and 250 give "-¥5.0\n-¥2.5"
				// beside their names.
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = activitysArray.optJSONObject(i);
					sb.append(jsonObject.optString("name"));
					psb.append("-¥" + jsonObject.optInt("discount") / 100.0);
					if (i < size - 1) {
						sb.append("\n");
						psb.append("\n");
					}
				}
				setText(orderActTv, sb.toString());
				setText(orderActPriceTv, psb.toString());
			}
		}
		
		// Shipping is always shown as zero and is not read from the response.
		setText(orderPriceTitleTv, "运费：");
		setText(orderPriceInfoTv, "¥0.00");
		
		//拼接总计
		setText(finalPayTv, finalPrice);
		
		//订单信息：编号、供货商家、时间记录、备注
		StringBuffer sb = new StringBuffer("订单编号：");
		sb.append(orderIdCopyStr);
		sb.append("\n");
		JSONArray jsonArray = response.optJSONArray("seller_list");
		// A missing seller_list counts as empty, so the order info only loses the supplier lines.
		int size = jsonArray == null ? 0 : jsonArray.length();
		for (int i = 0; i < size; i++) {
			sb.append("供货商家：");
			sb.append(jsonArray.optString(i));
			sb.append("\n");
		}
		JSONArray timeArray = response.optJSONArray("time_log");
		int timeSize = 0;
		if (timeArray != null) {
			timeSize = timeArray.length();
		}
		if (timeSize > 0) {
			for (int i = 0; i < timeSize; i++) {
				JSONObject jsonObject = timeArray.optJSONObject(i);
				sb.append(jsonObject.optString("name"));
				sb.append("：");
				//接口返回秒，转为毫秒
				long startTimeL = jsonObject.optLong("time") * 1000l;
				sb.append(AppUtils.formatDateTime("yyyy.MM.dd HH:mm:ss", startTimeL));
				sb.append("\n");
				String values = jsonObject.optString("values");
				// An entry's extra values get their own line only when present.
				if (!TextUtils.isEmpty(values)) {
					sb.append(values);
					sb.append("\n");
				}
			}
		}
		sb.append("订单备注：");
		String postscript = response.optString("postscript");
		if (TextUtils.isEmpty(postscript)) {
			sb.append("无");
		} else {
			sb.append(postscript);
		}
		orderinfoTv.setText(sb.toString());
		
		//商品列表
		final ArrayList<OrderDetailGoodsBean> goods_list = new ArrayList<OrderDetailGoodsBean>();
		JSONArray goodsArray = response.optJSONArray("item_list");
		// Returning here also skips the expand toggle, the adapter and the button setup, so those
		// keep the state from any earlier load.
		if (goodsArray == null) {
			ToastUtil.showShortText("商品信息丢失");
			return;
		}
		int goodsArraySize = goodsArray.length();
		// Regular items, then gifts, then gift coupons are appended to one list. Each kind is
		// parsed by its own bean method, and the adapter shows them in this order.
		for (int i = 0; i < goodsArraySize; i++) {
			JSONObject jsonObject = goodsArray.optJSONObject(i);
			OrderDetailGoodsBean mGoodsBean = new OrderDetailGoodsBean();
			mGoodsBean.handleGoodsJson(jsonObject);
			goods_list.add(mGoodsBean);
		}
		
		//处理赠品
		goodsArray = response.optJSONArray("gift_list");
		if (goodsArray != null) {
			goodsArraySize = goodsArray.length();
			for (int i = 0; i < goodsArraySize; i++) {
				JSONObject jsonObject = goodsArray.optJSONObject(i);
				OrderDetailGoodsBean mGoodsBean = new OrderDetailGoodsBean();
				mGoodsBean.handleGiftJson(jsonObject);
				goods_list.add(mGoodsBean);
			}
		}
		
		//处理赠送优惠券
		goodsArray = response.optJSONArray("gift_coupon_list");
		if (goodsArray != null) {
			goodsArraySize = goodsArray.length();
			for (int i = 0; i < goodsArraySize; i++) {
				JSONObject jsonObject = goodsArray.optJSONObject(i);
				OrderDetailGoodsBean mGoodsBean = new OrderDetailGoodsBean();
				mGoodsBean.handleGiftCouponJson(jsonObject);
				goods_list.add(mGoodsBean);
			}
		}
		
		// The expand/collapse row appears only beyond 10 entries, so 11 entries show it and 10 do
		// not.
		if (goods_list.size() > 10) {
			layout0.setOnClickListener(onClickListener);
			layout0.setVisibility(View.VISIBLE);
		} else {
			layout0.setVisibility(View.GONE);
		}
		
		// The adapter is replaced only when there is at least one entry. An empty result leaves
		// the earlier adapter in place.
		if(goods_list.size() > 0){
			adapter = null;
			adapter = new OrderDetailGoodAddpter(this, goods_list);
			openList.setAdapter(adapter);
		}
		
		//按钮逻辑
		bomTv.setTag(R.id.beanid, orderIdStr);
		btn0.setTag(R.id.beanid, orderIdStr);
		btn1.setTag(R.id.beanid, orderIdStr);
		btn2.setTag(R.id.beanid, orderIdStr);
		bomTv.setTag(R.id.beantype, orderTypeNum);
		btn0.setTag(R.id.beantype, orderTypeNum);
		btn1.setTag(R.id.beantype, orderTypeNum);
		btn2.setTag(R.id.beantype, orderTypeNum);
		bomTv.setTag(R.id.beanpreid, orderIdPreStr);
		btn0.setTag(R.id.beanpreid, orderIdPreStr);
		btn1.setTag(R.id.beanpreid, orderIdPreStr);
		btn2.setTag(R.id.beanpreid, orderIdPreStr);
		// JSON integer flags are turned into booleans by comparing with 1, so a missing or 0 value
		// means false.
		setButtonTextAndAction(true, statusNum, (1 == response.optInt("extension")), (1 == response.optInt("cant_supply_refund")), (1 == response.optInt("tai_pay")),
				(1 == response.optInt("umfintech_pay")), response.optInt("pay_method"), 0, bomTv, btn0, btn1, btn2);
		openList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position < goods_list.size()) {
					//点击单个item
				}
			}
		});
	}
	
	/**
	 * Unchecked cast. A wrong target type fails with ClassCastException where the result is
	 * assigned.
	 */
	public <T extends View> T get(int id) {
		return (T) findViewById(id);
	}
	
	public <T extends View> T get(View view ,int id) {
		return (T) view.findViewById(id);
	}
	
	public void setText(TextView textView,String string){
		textView.setText(string);
	}
	
	private void precossButton(final View v) {
		// On success, both order-list flags are raised before the page either reloads or closes,
		// so the lists reload when shown again.
		MyResultCallback<JSONObject> myResultCallback = new MyResultCallback<JSONObject>(OrderDetailsActivity.this, false) {
			
			@Override
			public void onFail(JSONObject response, int status, String msg) {
				ToastUtil.showShortText(msg);
			}
			
			@Override
			public void onResponse(JSONObject response) {
				ToastUtil.showShortText("执行成功");
				Constants.needRefreshAllOrderList = true;
				Constants.needRefreshOrderList = true;
				// Any action other than delete reloads this page in place. The order lists are flagged
				// in every success case.
				if ((Integer) v.getTag(R.id.action) != Constants.CLOSEDEAL) {
					refresh();
				} else {
					//如果是取消订单的操作(返回列表)
					OrderDetailsActivity.this.finish();
				}
			}
		};
		// The base class performs the tapped action and reports back through this callback.
		handleOrderButton(myResultCallback, v);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.btn0:
			case R.id.btn1:
			case R.id.btn2:
				precossButton(v);
				break;
			// This case can only fire after a load with more than 10 entries, which also created
			// the adapter, so adapter is non-null here.
			case R.id.layout0:
				adapter.changeShowAll();
				if(adapter.isShowAll()){
					upDownT.setText("收起");
					upDownI.setImageResource(R.mipmap.order_up);
				} else {
					upDownT.setText("展开");
					upDownI.setImageResource(R.mipmap.order_down);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.copy:
				ClipboardManager cm;
				cm = (ClipboardManager) OrderDetailsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the order_title value shown as the order number, not the orderId extra
				// used for requests.
				cm.setText(orderIdCopyStr);
				ToastUtil.showShortText("已复制到剪切板");
				break;
			case R.id.textclick:
				Intent intent = new Intent();
				intent.putExtra("orderID", orderIdStr);
				intent.putExtra("type", orderTypeNum);
				intent.setClass(OrderDetailsActivity.this, CreateRerurnActivity.class);
				// The result comes back through onActivityResult with this request code.
				startActivityForResult(intent, CreateReturnSuccess);
				break;
			default:
				break;
			}
		}
	};
	
	private void addHandler(){
		// Created once and reused. Later loads only re-post the what-0 tick.
		if (myHandler == null) {
			myHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					// Every message handled here counts as one elapsed minute, whatever its what
					// value.
					super.dispatchMessage(msg);
					// The remaining time is kept in seconds. For example, 150 becomes 90, then 30,
					// then -30. At -30 the label shows zero and no further tick is posted, which
					// ends the countdown.
					payRemaining_time = payRemaining_time - 60;
					if (payRemaining_time < 0) {
						payTimeLeftTv.setText("剩余0小时0分");
					} else {
						payTimeLeftTv.setText(String.format("剩余%s", AppUtils.formatTimeSF(payRemaining_time)));
						myHandler.sendEmptyMessageDelayed(0, 60*1000l);
					}
				}
			};
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the return-request screen reports success. Cancelled returns change
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CreateReturnSuccess) {
				refresh();
			}
		}
	}
	
}
