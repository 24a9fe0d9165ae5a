/*
 * Shows the static about-us layout, reports the app start to the Umeng push agent, and closes when
 * the back image is tapped.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.umeng.message.PushAgent;

public class XS_AboutUsActivity extends XingShui_AutoBaseActivity implements View.OnClickListener {
	private ImageView back_imgview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_xs_about_us);
		PushAgent.getInstance(this).onAppStart();

		back_imgview = (ImageView) findViewById(R.id.back_imgview);
		back_imgview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imgview:
			finish();
			break;

		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
