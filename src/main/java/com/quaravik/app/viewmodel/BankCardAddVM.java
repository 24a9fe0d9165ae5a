package com.quaravik.app.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.UmfPayActivity;
import com.quaravik.app.base.BaseViewModel;
import com.quaravik.app.util.ToastUtil;

/**
 * Takes a new card number and starts the payment with it. A failure of that payment comes back
 * through setError and shows inline under the number.
 */
public class BankCardAddVM extends BaseViewModel {
    private View contentView;
    private UmfPayActivity act;
    private EditText cardNoEdit;
    private TextView errorTV;

    public BankCardAddVM(Context mcon) {
        super(mcon);
    }

    public View creatView(UmfPayActivity act) {
        this.act = act;
        contentView = LayoutInflater.from(act).inflate(R.layout.act_umy_pay_cardadd, null);
        cardNoEdit = (EditText) contentView.findViewById(R.id.cardAdd_no_edit);
        errorTV = (TextView) contentView.findViewById(R.id.cardAdd_error_tv);
        contentView.findViewById(R.id.cardAdd_next_btn).setOnClickListener(clickListener);
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * A null or empty msg clears the error line.
     */
    public void setError(String msg) {
        errorTV.setText(msg);
        errorTV.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Spaces typed to group the digits are not part of the number.
            String cardNo = cardNoEdit.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(cardNo)) {
                ToastUtil.showShortText("请输入银行卡号");
                return;
            }
            setError(null);
            act.payWithBankNo(cardNo);
        }
    };
}
