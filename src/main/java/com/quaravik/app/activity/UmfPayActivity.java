/*
 * Runs a bank-card payment for the order id given in the launching intent, showing one of five
 * screens at a time inside the rl_content container: card list, card selection, add card,
 * reserved-info entry and verification-code entry. changeShow swaps the screen and records it in
 * backIndex, which back() uses to step backwards or finish, while cardlistIndex remembers which
 * list mode to return to. A card given by id or by number goes to payWithCard, whose server reply
 * leads either to the info screen or, through sendCode, to the code screen. payWithBankId,
 * payWithBankNo and fromInfoToCode are public entry points that move the flow forward, and
 * payResult sets the activity result and finishes.
 */
package com.quaravik.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.viewmodel.BankCardAddVM;
import com.quaravik.app.viewmodel.BankCardCodeVM;
import com.quaravik.app.viewmodel.BankCardInfoVM;
import com.quaravik.app.viewmodel.BankCardListVM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmfPayActivity extends MyBaseActivity {

    private BankCardListVM bankCardListVM;

    private BankCardAddVM bankCardAddVM;

    private BankCardInfoVM bankCardInfoVM;

    private BankCardCodeVM bankCardCodeVM;

    private RelativeLayout contentView;

    /**
     * Sent with every payment request; null when the intent has no "orderId" extra.
     */
    private String orderId;

    /**
     * List mode, 0 or 1, last shown by changeShow; back() from the add screen returns to it.
     */
    private int cardlistIndex;

    /**
     * Screen that back() treats as current: 0 list, 1 card selection, 2 add, 3 info, 4 code.
     * handleBankPay and sendCode overwrite it with 2 for a card chosen by id, so back from info or
     * code returns straight to the list.
     */
    private int backIndex;

    @Override
    public int getBaseLayout() {
        return R.layout.act_umy_pay;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        contentView = (RelativeLayout) findViewById(R.id.rl_content);
        Intent intent = getIntent();
        int index = 0;
        if (intent != null) {
            // Without an "index" extra the card-selection screen (1) is shown; a null intent
            // leaves 0, the plain card list.
            index = intent.getIntExtra("index", 1);
            orderId = intent.getStringExtra("orderId");
        }
        changeShow(index);
        // The title-bar back button and the system back key (onBackPressed) both go through
        // back().
        addBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 切换示图
     */
    public void changeShow(int index) {
        // Each case shows its screen before setting the title and backIndex; an index outside 0 to
        // 4 changes nothing.
        switch (index) {
            case 0:
                cardlistIndex = 0;
                showbankCardList(0);
                setTitle("银行卡列表");
                backIndex = 0;
                break;
            case 1:
                cardlistIndex = 1;
                showbankCardList(1);
                setTitle("选择银行卡");
                backIndex = 1;
                break;
            case 2:
                showbankCardAdd();
                // Clears any inline error left on the add screen by an earlier failed payment.
                bankCardAddVM.setError(null);
                setTitle("添加银行卡");
                backIndex = 2;
                break;
            case 3:
                showbankCardInfo();
                setTitle("填写预留信息");
                backIndex = 3;
                break;
            case 4:
                showbankCardCode();
                setTitle("输入验证码");
                backIndex = 4;
                break;
        }
    }

    /**
     * 支付结果
     */
    public void payResult(boolean is, String error) {
        // Success returns RESULT_OK with "result" set to "success"; failure returns
        // RESULT_CANCELED with no data; both finish the activity.
        if (is) {
            ToastUtil.showShortText("支付成功");
        } else {
            ToastUtil.showShortText("支付失败");
        }
        if (is) {
            Intent intent = new Intent();
            intent.putExtra("result", "success");
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 开始支付
     */
    public void payWithBankId(String bankId) {
        // payWithCard needs exactly one of card number and card id; this passes the id and leaves
        // the number null.
        payWithCard(null, bankId);
    }

    /**
     * 开始支付
     */
    public void payWithBankNo(String bankNo) {
        payWithCard(bankNo, null);
    }

    public void fromInfoToCode(Map<String, String> json) {
        // The code screen is shown first so bankCardCodeVM exists before setInfo is called on it.
        changeShow(4);
        bankCardCodeVM.setInfo(json);
    }

    /**
     * 展示银行卡列表
     */
    private void showbankCardList(int type) {
        // Each screen object is created once, on first display, and reused by later switches; the
        // container is emptied first so only one screen is attached at a time.
        if (bankCardListVM == null) {
            bankCardListVM = new BankCardListVM(this);
            bankCardListVM.creatView(this);
        }
        contentView.removeAllViews();
        View contView = bankCardListVM.getContentView();
        if (contView == null) {
            bankCardListVM.creatView(this);
        }
        // type is the list mode, 0 or 1, passed from changeShow.
        bankCardListVM.showData(type);
        contentView.addView(contView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 展示银行卡添加
     */
    private void showbankCardAdd() {
        // Same create-once-and-swap pattern as showbankCardList, without a list mode.
        if (bankCardAddVM == null) {
            bankCardAddVM = new BankCardAddVM(this);
            bankCardAddVM.creatView(this);
        }
        contentView.removeAllViews();
        View contView = bankCardAddVM.getContentView();
        if (contView == null) {
            bankCardAddVM.creatView(this);
        }
        contentView.addView(contView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 展示银行卡支付信息
     */
    private void showbankCardInfo() {
        // Same create-once-and-swap pattern; handleBankPay and sendCode rely on this to have
        // bankCardInfoVM ready before calling setInfo.
        if (bankCardInfoVM == null) {
            bankCardInfoVM = new BankCardInfoVM(this);
            bankCardInfoVM.creatView(this);
        }
        contentView.removeAllViews();
        View contView = bankCardInfoVM.getContentView();
        if (contView == null) {
            bankCardInfoVM.creatView(this);
        }
        contentView.addView(contView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 展示验证码页面
     */
    private void showbankCardCode() {
        // Same create-once-and-swap pattern; fromInfoToCode and sendCode rely on this to have
        // bankCardCodeVM ready before calling setInfo.
        if (bankCardCodeVM == null) {
            bankCardCodeVM = new BankCardCodeVM(this);
            bankCardCodeVM.creatView(this);
        }
        contentView.removeAllViews();
        View contView = bankCardCodeVM.getContentView();
        if (contView == null) {
            bankCardCodeVM.creatView(this);
        }
        contentView.addView(contView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 点击返回
     */
    private void back() {
        // Example: a card entered by number goes list, add, info, code, and back walks 4 to 3 to 2
        // and then to the list; with a card id backIndex is 2 on the info and code screens, so one
        // back returns to the list. From selection (1) back cancels payment; from the plain list
        // (0) it just finishes.
        switch (backIndex) {
            case 1:
                ToastUtil.showShortText("支付取消");
                finish();
                break;
            case 2:
                changeShow(cardlistIndex);
                break;
            case 3:
                changeShow(2);
                break;
            case 4:
                changeShow(3);
                break;
            default:
                finish();
        }
    }

    /**
     * 银行卡id和银行卡号，二者必穿其一
     *
     * @param card_no 银行卡号
     * @param card_id 银行卡Id
     */
    private void payWithCard(final String card_no, final String card_id) {
        String token = SPManager.getInstance(this).getUserToken();
        OKHttpUtils.bankCardPay(token, orderId, card_no, card_id, new MyResultCallback<JSONObject>(this, "校验银行卡") {
            @Override
            public void onFail(JSONObject response, int error, String msg) {
                // On the add screen the failure message is shown inline on that screen and no
                // retry dialog appears.
                if (2 == backIndex) {
                    if (bankCardAddVM != null) {
                        bankCardAddVM.setError(msg);
                    }
                    return;
                }
                showAlert(msg, "取消", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A positive-button click only dismisses the dialog; any other button
                        // resends the same request with the same card arguments.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            dialogInterface.dismiss();
                        } else {
                            payWithCard(card_no, card_id);
                        }
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                // A successful check clears the add screen's error before moving on.
                if (bankCardAddVM != null) {
                    bankCardAddVM.setError(null);
                }
                handleBankPay(response, card_no, card_id);
            }
        });
    }

    /**
     * 处理一键支付
     */
    private void handleBankPay(JSONObject jsonObject, String card_no, String card_id) {
        String trade_no = jsonObject.optString("trade_no");
        String pay_elements = jsonObject.optString("pay_elements");
        // optString yields "" for a missing field, so an absent pay_elements counts as no reserved
        // info needed.
        if (TextUtils.isEmpty(pay_elements)) {
            //不需要填写预留信息，直接进行验证码页面
            sendCode(trade_no, card_id);
        } else {
            //跳转去添加预留信息页面
            changeShow(3);
            // changeShow(3) set backIndex to 3; for a card chosen by id it is reset to 2 so back
            // returns to the card list instead of the add screen.
            if (!TextUtils.isEmpty(card_id)) {
                backIndex = 2;
            }
            // Called after changeShow(3) because that call creates bankCardInfoVM on first use.
            bankCardInfoVM.setInfo(trade_no, pay_elements, card_no, card_id);
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode(final String trade_no, final String card_id) {
        String token = SPManager.getInstance(this).getUserToken();
        // The map is final because the success callback hands this same map to the code screen.
        final Map<String, String> json = new HashMap<>();
        json.put("token", token);
        json.put("card_id", card_id);
        json.put("trade_no", trade_no);
        OKHttpUtils.bankCardConfirm(json, new MyResultCallback<JSONObject>(this, "获取验证码中") {
            @Override
            public void onFail(JSONObject response, int error, String msg) {
                // For this status the info screen opens with empty pay_elements and no card
                // number, so only trade_no and card_id are carried forward.
                if (error == 6805) {
                    //需要输入预留部分
                    ToastUtil.showShortText(msg);
                    changeShow(3);
                    if (!TextUtils.isEmpty(card_id)) {
                        backIndex = 2;
                    }
                    bankCardInfoVM.setInfo(trade_no, "", null, card_id);
                } else {
                    // Other failures offer a retry that repeats sendCode with the same trade_no
                    // and card_id.
                    showAlert(String.format("%s,是否重试？", msg), "取消", "重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                dialogInterface.dismiss();
                            } else {
                                sendCode(trade_no, card_id);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // The code screen receives the same token, card_id and trade_no map that was sent
                // with the request.
                changeShow(4);
                if (!TextUtils.isEmpty(card_id)) {
                    backIndex = 2;
                }
                bankCardCodeVM.setInfo(json);
            }
        });
    }

}
