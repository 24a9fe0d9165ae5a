/*
 * Small centered help dialog that shows an image and a line of text about card fields and closes
 * on its confirm button. init stores the image and text the layout starts with. showWithType
 * either swaps in the expiry hint or restores those stored values, so one instance can switch
 * between the two.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.ScreenSizeUtil;

public class InfoShowDialog extends Dialog {

    private TextView mTextView;
    private ImageView mImgView;
    /**
     * Captured in init before any change, these hold the layout's starting content for the CVV
     * case.
     */
    private Drawable mCvvImg;
    private CharSequence mCvvText;

    public InfoShowDialog(Context mContext) {
        super(mContext, R.style.loadingDialog);
        init(mContext);
    }

    /**
     * The non-CVV case sets the expiry image and text. The CVV case restores the image and
     * text the layout held when the dialog was created.
     */
    public void showWithType(boolean isCvv){
        if (!isCvv){
            mImgView.setImageResource(R.mipmap.info_valid);
            mTextView.setText("填写卡片正面的有效期");
        } else {
            mImgView.setImageDrawable(mCvvImg);
            mTextView.setText(mCvvText);
        }
        show();
    }

    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_info_show, null);
        View layout = view.findViewById(R.id.dialog_viewlayout);

        mImgView = (ImageView)view.findViewById(R.id.img0);
        mTextView = (TextView)view.findViewById(R.id.tv00);
        // These must be read before the first showWithType call changes the views; after that they
        // would return the expiry content.
        mCvvImg = mImgView.getDrawable();
        mCvvText = mTextView.getText();

        view.findViewById(R.id.btn_confirm).setOnClickListener(clickListener);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Content width is 80% of the screen width.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(mContext)*8/10;
        layout.setLayoutParams(layoutParams);

        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Confirm only closes the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
}
