/*
 * Centered confirmation dialog whose wording depends on an integer amount. A positive amount is
 * shown as a refund sum with submit and cancel-refund buttons, and zero or less shows a plain
 * return confirmation. The left button reports 0 to the listener set with addListener, and the
 * right button closes the dialog.
 */
package com.quaravik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.util.ScreenSizeUtil;

public class CreateReturnPriceDialog extends Dialog {

    private TextView priceTV,desTV,titleTV;
    private Button leftBtn,rightBtn;
    private IntResultListener mResultListener;

    public CreateReturnPriceDialog(Activity mActivity) {
        super(mActivity, R.style.loadingDialog);
        init(mActivity);
    }

    /**
     * The price is treated as hundredths. The division is done in double and then concatenated, so
     * 1250 shows as "¥12.5" and 100 as "¥1.0".
     */
    public void showWithPrice(int price) {
        if (price>0) {
            titleTV.setText("退款金额");
            desTV.setText("退款金额");
            priceTV.setText("¥" + (double)price/100);
            leftBtn.setText("提交退款");
            rightBtn.setText("取消退款");
        }else{
            titleTV.setText("确认退货");
            desTV.setText("是否确认发起\n退货申请?");
            // Cleared so that an amount from an earlier showing does not stay on the confirmation
            // variant.
            priceTV.setText(null);
            leftBtn.setText("确认");
            rightBtn.setText("取消");
        }
        show();
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void addListener(IntResultListener listener){
        mResultListener = listener;
    }

    private void init(Activity mActivity) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_create_return_price, null);
        View layout = view.findViewById(R.id.dialog_viewlayout);

        priceTV = (TextView) view.findViewById(R.id.tv00);
        desTV = (TextView) view.findViewById(R.id.tv01);
        titleTV = (TextView) view.findViewById(R.id.tv02);

        leftBtn = (Button) view.findViewById(R.id.btn_left);
        leftBtn.setOnClickListener(clickListener);

        rightBtn = (Button) view.findViewById(R.id.btn_right);
        rightBtn.setOnClickListener(clickListener);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Content width is 80% of the screen, with the multiply done before the integer divide;
        // for example, 1080 px gives 864 px.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(mActivity)*8/10;
        layout.setLayoutParams(layoutParams);

        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The left button reports 0 and does not close the dialog itself, so closing is
                // left to the listener. With no listener set, the tap does nothing.
                case R.id.btn_left:if (mResultListener != null) {mResultListener.result(0);}break;
                case R.id.btn_right:dismiss();break;
            }
        }
    };
}
