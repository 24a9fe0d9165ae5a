/*
 * Shows three push switches, for activity, order and coupon notices, plus a row reporting whether
 * system notifications are enabled for the app. Each switch keeps its state as an Integer tag of 1
 * or 0 on its ImageView, with the on or off image set to match, and that tag is what gets sent.
 * Initial states come from intent extras, and any click toggles a switch and sets hasChange. When
 * the activity pauses after any change, the three tags go as JSON, with the user token, to
 * OKHttpUtils.setPushSet with no callback.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSetttingActivity extends MyBaseActivity {

    private TextView pushTv;
    private ImageView actImg, orderImg, couponImg;
    /**
     * Never reset, so once set, every later onPause sends the settings again.
     */
    private boolean hasChange;

    @Override
    public int getBaseLayout() {
        return R.layout.act_push_setting;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("推送设置");
        addBackListener(clickListener);
        initView();
        Intent intent = getIntent();
        // A missing extra counts as on.
        int push_act = intent.getIntExtra("activity", 1);
        int push_order = intent.getIntExtra("order", 1);
        int push_coupon = intent.getIntExtra("coupon", 1);
        if (1 == push_act) {
            actImg.setBackgroundResource(R.mipmap.switch_on);
            actImg.setTag(1);
        } else {
            actImg.setBackgroundResource(R.mipmap.switch_off);
            actImg.setTag(0);
        }
        if (1 == push_order) {
            orderImg.setBackgroundResource(R.mipmap.switch_on);
            orderImg.setTag(1);
        } else {
            orderImg.setBackgroundResource(R.mipmap.switch_off);
            orderImg.setTag(0);
        }
        if (1 == push_coupon) {
            couponImg.setBackgroundResource(R.mipmap.switch_on);
            couponImg.setTag(1);
        } else {
            couponImg.setBackgroundResource(R.mipmap.switch_off);
            couponImg.setTag(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so the row updates after the user returns from the system
        // settings page.
        if (AppUtils.isNotificationEnabled(getApplicationContext())) {
            pushTv.setText("已开启");
            pushTv.setTag(1);
        } else {
            pushTv.setText("未开启");
            pushTv.setTag(0);
        }
    }

    private void initView() {
        findViewById(R.id.view0).setOnClickListener(clickListener);
        findViewById(R.id.view1).setOnClickListener(clickListener);
        findViewById(R.id.view2).setOnClickListener(clickListener);
        findViewById(R.id.view3).setOnClickListener(clickListener);
        pushTv = (TextView) findViewById(R.id.tv00);
        actImg = (ImageView) findViewById(R.id.btn1);
        orderImg = (ImageView) findViewById(R.id.btn2);
        couponImg = (ImageView) findViewById(R.id.btn3);
        // Every switch gets an Integer tag before any click handler casts it to int; onCreateData
        // then overwrites these from the extras.
        actImg.setTag(1);
        orderImg.setTag(1);
        couponImg.setTag(1);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.view0:
                    // pushTv's tag is set in onResume, which runs before any click can arrive; the
                    // settings page opens only while notifications are off.
                    if ((int) pushTv.getTag() == 0) {
                        AppUtils.toNotiPage(PushSetttingActivity.this);
                    }
                    break;
                case R.id.view1:
                    hasChange = true;
                    // Flips the tag between 1 and 0 and swaps the image to match; the other two
                    // switches follow the same pattern.
                    if ((int) actImg.getTag() == 0) {
                        actImg.setBackgroundResource(R.mipmap.switch_on);
                        actImg.setTag(1);
                    } else {
                        actImg.setBackgroundResource(R.mipmap.switch_off);
                        actImg.setTag(0);
                    }
                    break;
                case R.id.view2:
                    hasChange = true;
                    if ((int) orderImg.getTag() == 0) {
                        orderImg.setTag(1);
                        orderImg.setBackgroundResource(R.mipmap.switch_on);
                    } else {
                        orderImg.setTag(0);
                        orderImg.setBackgroundResource(R.mipmap.switch_off);
                    }
                    break;
                case R.id.view3:
                    hasChange = true;
                    if ((int) couponImg.getTag() == 0) {
                        couponImg.setTag(1);
                        couponImg.setBackgroundResource(R.mipmap.switch_on);
                    } else {
                        couponImg.setTag(0);
                        couponImg.setBackgroundResource(R.mipmap.switch_off);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when leaving for the notification settings page, so changes can be
        // sent before the screen is closed.
        if (hasChange) {
            JSONObject termjsonObject = null;
            try {
                termjsonObject = new JSONObject();
                termjsonObject.put("activity", (int) actImg.getTag());
                termjsonObject.put("order", (int) orderImg.getTag());
                termjsonObject.put("coupon", (int) couponImg.getTag());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object holds three keys unless a put threw, in which case whatever was already
            // added is still sent.
            if (termjsonObject != null) {
                if (termjsonObject.length() != 0) {
                    String token = SPManager.getInstance(this).getUserToken();
                    OKHttpUtils.setPushSet(token, termjsonObject.toString(), null);
                }
            }
        }
    }
}
