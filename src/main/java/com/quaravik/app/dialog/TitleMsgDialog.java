package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.ScreenSizeUtil;

/**
 * Confirm dialog with a title, an optional message line under it and two buttons. Callers set the
 * texts and attach click handlers through the getters.
 */
public class TitleMsgDialog extends Dialog {

    private TextView titleTV, msgTV;
    private Button leftBtn, rightBtn;

    /**
     * The content block is 80% of the screen width, as in the other dialogs.
     */
    public TitleMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_title_msg, null);
        titleTV = (TextView) view.findViewById(R.id.titleMsg_title_tv);
        msgTV = (TextView) view.findViewById(R.id.titleMsg_msg_tv);
        leftBtn = (Button) view.findViewById(R.id.titleMsg_left_btn);
        rightBtn = (Button) view.findViewById(R.id.titleMsg_right_btn);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10;
        layout.setLayoutParams(layoutParams);

        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public TextView getTitleTV() {
        return titleTV;
    }

    /**
     * The message line is empty until a caller sets it.
     */
    public TextView getMsgTV() {
        return msgTV;
    }

    /**
     * Callers pass null and set the label on the button returned; getRightBtn works the same way.
     */
    public Button getLeftBtn(String lText) {
        return leftBtn;
    }

    public Button getRightBtn(String rText) {
        return rightBtn;
    }
}
