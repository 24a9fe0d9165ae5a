/*
 * Shows a centred dialog, 80% of screen width, that names the current API host and offers four
 * server buttons. A tap maps the button to server index 3, 4, 5 or 6 and passes it to
 * setServerUrl. setServerUrl closes the dialog and, only when that index differs from the one
 * saved in the app's local preferences, switches OKHttpUtils to it and saves both the new base URL
 * and the index. Every constructor runs init, so the view is built the same way whatever theme or
 * cancel settings are passed.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.AppUtils;

public class ServerChocieDialog extends Dialog {

    private Context mContext;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button id maps to a fixed index: right_btn to 3, right_btn2 to 4, right_btn3 to
            // 5, right_btn4 to 6. Any other id is ignored.
            switch (v.getId()) {
                case R.id.right_btn:
                    setServerUrl(3);
                    break;
                case R.id.right_btn2:
                    setServerUrl(4);
                    break;
                case R.id.right_btn3:
                    setServerUrl(5);
                    break;
                case R.id.right_btn4:
                    setServerUrl(6);
                    break;
            }
        }
    };

    public ServerChocieDialog(Context context) {
        super(context);
        init(context);
    }

    public ServerChocieDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected ServerChocieDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_servers, null);
        TextView title_text = (TextView) view.findViewById(R.id.title_textView);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 8 / 10 = 864 px.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10;
        layout.setLayoutParams(layoutParams);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The host is read once, when the dialog is built, so the title keeps showing the host
        // that was current at that moment.
        title_text.setText("注意喔,当前使用的是\n" + OKHttpUtils.getHost());

        TextView tv2 = (TextView) view.findViewById(R.id.right_btn);
        tv2.setText("api.dev");
        tv2.setOnClickListener(clickListener);
        TextView tv3 = (TextView) view.findViewById(R.id.right_btn2);
        tv3.setText("api.test");
        tv3.setOnClickListener(clickListener);
        TextView tv4 = (TextView) view.findViewById(R.id.right_btn3);
        tv4.setText("api.pre");
        tv4.setOnClickListener(clickListener);
        TextView tv5 = (TextView) view.findViewById(R.id.right_btn4);
        tv5.setText("api(生产)");
        tv5.setOnClickListener(clickListener);
    }


    private void setServerUrl(int index) {
        // The dialog closes first, whether or not the server then changes.
        dismiss();
        // sharePrefence 储存选中的服务器，如果与上一个不一样，切换服务器地址
        SharedPreferences sp = mContext.getSharedPreferences(AppUtils.getLocalSpName(), Context.MODE_PRIVATE);
        // With no saved index the default is 0, which matches none of 3 to 6, so the first pick
        // always switches.
        int lastIndex = sp.getInt(OKHttpUtils.Serverindex, 0);
        if (index != lastIndex) {
            OKHttpUtils.changeServerUrl(index);
            String serverUrl = OKHttpUtils.getServerUrl();
            // The URL goes into the "BASEURL" store under key "BASEURL" and is saved before the
            // index; commit writes synchronously.
            mContext.getSharedPreferences("BASEURL", Context.MODE_MULTI_PROCESS).edit().putString("BASEURL", serverUrl).commit();
            sp.edit().putInt(OKHttpUtils.Serverindex, index).commit();
        }
    }
}
