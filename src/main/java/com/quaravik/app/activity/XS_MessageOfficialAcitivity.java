/*
 * Displays one official message received as a serialized MessageBean under the "message" extra,
 * showing its title, its creation date as yyyy-MM-dd and its content, with a back button in the
 * title bar that finishes the activity.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_BaseActivity;
import com.quaravik.app.bean.MessageBean;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XS_MessageOfficialAcitivity extends XingShui_BaseActivity {
	public static final String INPUT_PARAMETER_NAME = "message";
	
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
		return R.layout.ys_xs_message_official_acitivity;
	}
	
	@Override
	public void onCreateData(Bundle savedInstanceState) {
		//友盟推送
		{
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
		}
		
		// Unlike the coupon screen, a missing extra closes the activity without a toast.
		MessageBean bean = (MessageBean) getIntent().getSerializableExtra(INPUT_PARAMETER_NAME);
		if(bean == null){
			finish();
			return;
		}
		setText(R.id.title,bean.getTitle());
		String fromattime = fromatTime(bean.getCreate_time(),"yyyy-MM-dd");
		setText(R.id.create_time,fromattime);
		setText(R.id.content,bean.getContent());
		
	}
	
	public void setText(int id,String text){
		((TextView)findViewById(id)).setText(text);
	}
	
	
	/**
	 * Appends "000" to a seconds string to get milliseconds, e.g. "1700000000" becomes
	 * 1700000000000; any parse failure returns the placeholder text set first.
	 */
	public String fromatTime(String timeTemp ,String formate){
		String  fromattime = "数据异常";
		try{
			long ltime = Long.parseLong(timeTemp + "000");
			final Date dates = new Date(ltime);
			SimpleDateFormat    formatter    =   new    SimpleDateFormat    ( formate);
			fromattime = formatter.format(dates);
		}catch(Exception e){
		}
		return fromattime;
	}
	
	
}
