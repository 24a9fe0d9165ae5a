/*
 * Shows an official message passed as a serialized MessageBean under the "message" extra, followed
 * by the list of coupons it carries. onCreateData records the push app start, finishes with a
 * toast when the extra is missing, fills title, formatted date and content, then attaches the
 * adapter. The anonymous adapter reads the bean field on every call, so it is attached only after
 * bean is set; each row shows a coupon's validity period, its amount split into whole and fraction
 * parts, its name and a usage condition.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.CouponsBean;
import com.quaravik.app.bean.MessageBean;
import com.quaravik.app.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XS_MessageCouponsAcitivity extends XingShui_BaseActivity {
	public static final String INPUT_PARAMETER_NAME = "message";
	private MessageBean bean;
	private ListView listView;
	@Override
	public void initTitleBar() {
		getTitleBarView().setTitle("官方消息");
		getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public int getBaseLayout() {
		return R.layout.ys_xs_message_coupons_acitivity;
	}
	
	@Override
	public void onCreateData(Bundle savedInstanceState) {
		{
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
		}
		
		// A missing extra yields null; the activity then finishes before the list is wired, so the
		// adapter never runs with a null bean.
		bean = (MessageBean) getIntent().getSerializableExtra(INPUT_PARAMETER_NAME);
		if(bean == null){
			ToastUtil.showShortText("参数异常");
			finish();
			return;
		}
		
		setText(R.id.title,bean.getTitle());
		
		String fromattime = fromatTime(bean.getCreate_time(),"yyyy-MM-dd");
		setText(R.id.create_time,fromattime);
		setText(R.id.content,bean.getContent());
		
		listView =(ListView) findViewById(R.id.listView);
		listView.setAdapter(adapater);
	}
	
	public void setText(int id,String text){
		((TextView)findViewById(id)).setText(text);
	}
	
	
	/**
	 * Treats timeTemp as seconds: appending "000" multiplies it by 1000, e.g. "1700000000" becomes
	 * 1700000000000 ms. A null or non-numeric value makes parsing throw, and the placeholder text
	 * set first is returned.
	 */
	public String fromatTime(String timeTemp , String formate){
		String  fromattime = "数据异常";
		try{
			long ltime = Long.parseLong(timeTemp + "000");
			final Date dates = new Date(ltime);
			SimpleDateFormat formatter =new SimpleDateFormat(formate);
			fromattime = formatter.format(dates);
		}catch(Exception e){
		}
		return fromattime;
	}
	
	private BaseAdapter adapater = new BaseAdapter() {
		@Override
		public int getCount() {
			// A null coupon list counts as zero rows; getView indexes the same list only at
			// positions below this count.
			return bean.getCouponsList() != null ? bean.getCouponsList().size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponsBean couponsBean = bean.getCouponsList().get(position);
			ViewHolder viewHolder = null;
			// A row is inflated and its views cached in a ViewHolder tag only when convertView is
			// null; the checkbox is hidden once at inflation and stays hidden on reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(XS_MessageCouponsAcitivity.this, R.layout.item_coupons, null);
				viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
				viewHolder.goodsname1 = (TextView) convertView.findViewById(R.id.goodsname1);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.num1 = (TextView) convertView.findViewById(R.id.num1);
				viewHolder.num2 = (TextView) convertView.findViewById(R.id.num2);
				viewHolder.setting = convertView.findViewById(R.id.setting);
				viewHolder.setting_cb = (CheckBox) convertView.findViewById(R.id.setting_cb);
				viewHolder.setting_cb.setVisibility(View.GONE);
				viewHolder.bg = convertView.findViewById(R.id.bg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				// Unlike fromatTime, start and end values are parsed directly as milliseconds with
				// no "000" appended. A parse failure is caught and logged, leaving the time text
				// unchanged, which on a recycled row is the previous coupon's period.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
				String startTime = couponsBean.getStart_time();
				long startTime_long = Long.parseLong(startTime);
				Date startTime_date = new Date(startTime_long);


				String endTime = couponsBean.getEnd_time();
				long endTime_long = Long.parseLong(endTime);
				Date endTime_date = new Date(endTime_long);

				startTime = formatter.format(startTime_date);
				endTime = formatter.format(endTime_date);
				viewHolder.time.setText("有效时间 : " + startTime + "-" + endTime);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("TGA", "时间转换异常!!!!");
			}

			String typenum = couponsBean.getType_num();
			// The regex "\\." splits on a literal dot: "12.5" gives num1 "12" and num2 ".5" plus
			// the type name, while "12" has no fraction part and gets ".00".
			String[] split = typenum.split("\\.");
			viewHolder.num1.setText(split[0]);
			viewHolder.num2.setText("." + (split.length < 2 ? "00" : split[1]) + couponsBean.getType_name());

			viewHolder.goodsname.setText(couponsBean.getName());
			// The type check wins: a type 3 coupon shows the store-wide text even when it has a
			// goods name, and the empty text clears a recycled row.
			if (couponsBean.getType() == 3) {
				//全站商品通用
				viewHolder.goodsname1.setText("使用条件 : 全场商品通用");
			} else if (couponsBean.getGoods_name() != null) {
				//仅限商品使用
				viewHolder.goodsname1.setText("使用条件 : 仅限购买" + couponsBean.getGoods_name() + "使用");
			} else {
				viewHolder.goodsname1.setText("");
			}


			// The position tag and the fixed background resource are reset on every bind, recycled
			// rows included.
			viewHolder.setting_cb.setTag(Integer.valueOf(position));
			viewHolder.bg.setBackgroundResource(R.mipmap.youhuiquan_keyong);
			return convertView;
		}
		
		class ViewHolder {
			TextView  goodsname;
			TextView  goodsname1;
			TextView  time;
			TextView  num1;
			TextView  num2;
			View      setting;
			CheckBox  setting_cb;
			public View      bg;
		}
	};
}
