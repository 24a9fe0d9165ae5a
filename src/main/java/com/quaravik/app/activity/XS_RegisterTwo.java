/*
 * Terms-agreement step of registration: the agree button works only while the checkbox is ticked.
 * Pressing it forwards the incoming "qrcode" extra under the key "code" to XS_RegisterStepThree
 * and closes this screen.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.umeng.message.PushAgent;

public class XS_RegisterTwo extends XingShui_AutoBaseActivity implements View.OnClickListener {

    private Button btn_agree;
    private Intent intent;
    private static int flag = 0;
    private CheckBox checkbox_agree;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_xs_register_two);
        PushAgent.getInstance(this).onAppStart();

        //初始化控件
        btn_agree = (Button) findViewById(R.id.btn_agree);
        // Disabled at the start so the user cannot continue before ticking the box; the listener
        // below toggles it with each check change.
        btn_agree.setEnabled(false);
        //添加checkbox 逻辑
        checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);
        checkbox_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!checkbox_agree.isChecked()) {
                    btn_agree.setEnabled(false);
                } else {
                    btn_agree.setEnabled(true);
                }
            }
        });

        btn_agree.setOnClickListener(this);
        // The incoming intent is kept and reused in onClick, so any other extras it carries also
        // travel to the next step.
        intent = getIntent();
        code = intent.getStringExtra("qrcode");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // Renamed from "qrcode" to "code" because XS_RegisterStepThree reads the "code"
                // key.
                intent.putExtra("code", code);
                intent.setClass(XS_RegisterTwo.this, XS_RegisterStepThree.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
