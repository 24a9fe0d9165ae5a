/*
 * A quantity picker dialog. showWithNum seeds the text box with a starting count and an upper
 * bound, and the minus and plus buttons step the count. A text watcher pulls a typed 0 or a value
 * above the bound back into range with a toast. Confirm parses the text, clamps it to 1..max and
 * hands it to the IntResultListener from addListener before closing. The click handlers and the
 * watcher all read the shared max field, which only showWithNum sets.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quaravik.app.R;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;

/**
 * 输入数量的dialog
 */
public class NumInputDialog extends Dialog {

    private EditText numEdit;
    private ImageButton numLeft, numRight;
    /**
     * Upper bound from showWithNum. It stays 0 until then, and every clamp and button check reads
     * it.
     */
    private int max;

    /**
     * Builds the whole view at construction, so showWithNum can be called right after.
     */
    public NumInputDialog(Context mContext) {
        super(mContext, R.style.loadingDialog);
        init(mContext);
    }

    /**
     * Call before show(). The text is set while the watcher is detached, so the starting count is
     * neither clamped nor toasted.
     */
    public void showWithNum(int num, int max) {
        numEdit.removeTextChangedListener(numTextChangeListener);
        this.numEdit.setText(String.valueOf(num));
        // Puts the cursor after the digits so typing appends.
        numEdit.setSelection(numEdit.getText().length());
        numEdit.addTextChangedListener(numTextChangeListener);
        this.max = max;

        // These checks set the buttons for the starting count. The click handlers update them as
        // the count moves away from 1 or max.
        this.numLeft.setEnabled(num > 1);
        this.numRight.setEnabled(num < max);
        // Requests the soft keyboard to open with the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        show();
    }

    private IntResultListener mResultListener;

    /**
     * Holds one listener, and a later call replaces it. Without one, confirm just closes the
     * dialog.
     */
    public void addListener(IntResultListener mResultListener) {
        this.mResultListener = mResultListener;
    }

    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_num_input, null);
        View layout = view.findViewById(R.id.dialog_viewlayout);
        this.numEdit = (EditText) view.findViewById(R.id.tv01);

        // btn_left closes and btn_right confirms, while left_btn and right_btn below step the
        // count down and up. All four share clickListener, which tells them apart by id.
        view.findViewById(R.id.btn_left).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_right).setOnClickListener(clickListener);

        this.numLeft = (ImageButton) view.findViewById(R.id.left_btn);
        this.numRight = (ImageButton) view.findViewById(R.id.right_btn);

        this.numLeft.setOnClickListener(clickListener);
        this.numRight.setOnClickListener(clickListener);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Content width is 80% of the screen width in integer math: a 1080-pixel screen gives 864.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(mContext)
                * 8 / 10;
        layout.setLayoutParams(layoutParams);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    // Empty text counts as 1 with no decrement. Otherwise the value drops by one,
                    // so "3" becomes 2.
                    String numValue = numEdit.getText().toString();
                    int num = 1;
                    if (!TextUtils.isEmpty(numValue)) {
                        num = Integer.valueOf(numValue) - 1;
                    }
                    // Reaching 1 disables minus. If the text was "1", num is 0 here, and the
                    // watcher resets the box to 1 with a toast when setText runs.
                    if (num <= 1) {
                        numLeft.setEnabled(false);
                    }
                    // Stepping down from the bound re-enables plus.
                    if (num < max) {
                        numRight.setEnabled(true);
                    }
                    numEdit.setText(String.valueOf(num));
                    numEdit.setSelection(numEdit.getText().length());
                    break;
                case R.id.right_btn:
                    // Empty text gives 1 without incrementing. Otherwise "4" becomes 5.
                    String numValue2 = numEdit.getText().toString();
                    int num2 = 1;
                    if (!TextUtils.isEmpty(numValue2)) {
                        num2 = Integer.valueOf(numValue2) + 1;
                    }
                    if (num2 > 1) {
                        numLeft.setEnabled(true);
                    }
                    // With max 5, "4" steps to 5 and turns plus off.
                    if (num2 == max) {
                        numRight.setEnabled(false);
                    }
                    // setText runs the watcher, which pulls a result above max back to max.
                    numEdit.setText(String.valueOf(num2));
                    numEdit.setSelection(numEdit.getText().length());
                    break;
                case R.id.btn_left:
                    dismiss();
                    break;
                case R.id.btn_right:
                    // Without a listener, confirm only dismisses. Empty text also closes without a
                    // result.
                    if (mResultListener != null) {
                        String value = numEdit.getText().toString();
                        if (TextUtils.isEmpty(value)) {
                            dismiss();
                            return;
                        }
                        // Clamps to 1..max. Text that does not parse as an int, such as a number
                        // too long for one, becomes max. A value of 0 or less becomes 1, and with
                        // max 5, "9" becomes 5.
                        int num3;
                        try {
                            num3 = Integer.valueOf(value);
                        } catch (NumberFormatException e) {
                            num3 = max;
                        }
                        if (num3 <= 0) {
                            num3 = 1;
                        }
                        if (num3 > max) {
                            num3 = max;
                        }
                        mResultListener.result(num3);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empty text is left alone so the user can clear the box and type a new number.
     */
    private TextWatcher numTextChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || s.length() == 0) {
                return;
            }
            try {
                int num = Integer.valueOf(s.toString());
                // Only exactly 0 is corrected here. The reset text "1" passes this check when the
                // watcher re-enters, so there is no loop.
                if (num == 0) {
                    numEdit.setText("1");
                    numEdit.setSelection(1);
                    ToastUtil.showShortText("商品数量最小为1");
                } else if (num > max) {
                    ToastUtil.showShortText("商品库存为" + max);
                    numEdit.setText(String.valueOf(max));
                    numEdit.setSelection(numEdit.getText().length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
