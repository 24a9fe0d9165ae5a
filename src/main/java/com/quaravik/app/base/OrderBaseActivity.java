/*
 * Maps an order's status and flags onto a tip text and three buttons, and runs the order action
 * behind whichever button is clicked. setButtonTextAndAction stores an action code on each button
 * under the R.id.action tag. handleOrderButton later reads that tag, together with the order id,
 * pre-order id and type tags, from the clicked view. It then opens payment, sends a reminder,
 * starts a reorder, opens the cancel dialog, or asks for confirmation through showDialog before
 * sending a request. Request results go to the caller's callback, except reorder, whose own
 * callback opens the first page or a dialog listing problem items.
 */
package com.quaravik.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.MyOrdersActivity;
import com.quaravik.app.activity.PayOrderActivity;
import com.quaravik.app.dialog.BuyAgainDialog;
import com.quaravik.app.dialog.CancelOrderDialog;
import com.quaravik.app.dialog.TitleMsgDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OrderBaseActivity extends MyBaseActivity {

    /**
     * Every call first hides the tip and makes all three buttons visible with the default border
     * and text colour. A view set up earlier for another status therefore starts from the same
     * state. The status switch then hides, relabels and tags the buttons. Statuses 4, 6, 7 and any
     * value not listed end the same way, with only ib_1 shown, as reorder.
     */
    protected void setButtonTextAndAction(boolean isUnderDeletedFolder,
                                          int status,
                                          boolean canExtendedReceived,
                                          boolean hasSaleAfterRecord,
                                          boolean isTaiPingYang,
                                          boolean isUmfPay,
                                          int amount_type,
                                          int status_note_send,
                                          TextView tip,
                                          Button ib_0,
                                          Button ib_1,
                                          Button ib_2) {
        if (tip != null) {
            tip.setVisibility(View.GONE);
        }
        ib_0.setVisibility(View.VISIBLE);
        ib_0.setBackgroundResource(R.drawable.border_646464);
        ib_0.setTextColor(getResources().getColor(R.color.text_646464));
        ib_1.setVisibility(View.VISIBLE);
        ib_2.setVisibility(View.VISIBLE);
        switch (status) {
            case 1:
                ib_0.setText("再来一单");
                ib_0.setTag(R.id.action, Constants.REBUY);

                // Example: isTaiPingYang false, isUnderDeletedFolder true and isUmfPay false give
                // reorder on ib_0, cancel (CANCE) on ib_1 and pay on ib_2.
                if (isTaiPingYang) {
                    ib_1.setVisibility(View.GONE);
                    ib_2.setVisibility(View.GONE);
                } else {
                    if (isUnderDeletedFolder) {
                        ib_1.setText("取消订单");
                        ib_1.setTag(R.id.action, Constants.CANCE);
                    } else {
                        ib_1.setVisibility(View.GONE);
                    }
                    ib_2.setVisibility(View.VISIBLE);
                    if (isUmfPay) {
                        ib_2.setText("已支付");
                        // The button still shows but reads as already paid, and its action tag is
                        // -1 instead of PAY.
                        ib_2.setTag(R.id.action, -1);
                    } else {
                        ib_2.setText("支付订单");
                        ib_2.setTag(R.id.action, Constants.PAY);
                    }
                }
                break;

            case 2:
                if (isUnderDeletedFolder) {
                    if (isTaiPingYang) {
                        ib_0.setVisibility(View.GONE);
                        if (tip != null) {
                            tip.setVisibility(View.GONE);
                        }
                    } else if (hasSaleAfterRecord) {
                        ib_0.setVisibility(View.GONE);
                        if (tip != null) {
                            tip.setVisibility(View.GONE);
                        }
                    } else {
                        // With amount_type 1 the first button offers cancelling; with any other
                        // value it is hidden, and the tip shows the refund text instead.
                        if (amount_type == 1) {
                            ib_0.setText("取消订单");
                            ib_0.setTag(R.id.action, Constants.CANCE);
                        } else {
                            ib_0.setVisibility(View.GONE);
                            if (tip != null) {
                                tip.setVisibility(View.VISIBLE);
                                tip.setText("申请退款");
                            }
                        }
                    }

                } else {
                    // 1 offers a reminder, 2 shows a greyed button tagged -1, and any other value
                    // hides the button.
                    if (status_note_send == 1) {
                        ib_0.setVisibility(View.VISIBLE);
                        ib_0.setText("催单");
                        ib_0.setTag(R.id.action, Constants.REMIND);
                    } else if (status_note_send == 2) {
                        ib_0.setVisibility(View.VISIBLE);
                        ib_0.setText("已催单");
                        ib_0.setTag(R.id.action, -1);
                        // This grey style overrides the default set at the top of the method,
                        // which restores it on the next call.
                        ib_0.setBackgroundResource(R.drawable.border_ebebeb_1);
                        ib_0.setTextColor(getResources().getColor(R.color.text_B7B7B7));
                    } else {
                        ib_0.setVisibility(View.GONE);
                    }
                }
                ib_1.setText("再来一单");
                ib_1.setTag(R.id.action, Constants.REBUY);
                ib_2.setVisibility(View.GONE);
                break;

            case 3:
                // The refund tip appears only when neither isTaiPingYang nor hasSaleAfterRecord is
                // set; cases 2 and 5 follow the same order of checks.
                if (isTaiPingYang) {
                    if (tip != null) {
                        tip.setVisibility(View.GONE);
                    }
                } else if (hasSaleAfterRecord) {
                    if (tip != null) {
                        tip.setVisibility(View.GONE);
                    }
                } else {
                    if (tip != null) {
                        tip.setVisibility(View.VISIBLE);
                        tip.setText("申请退款");
                    }
                }

                if (canExtendedReceived) {
                    ib_0.setText("延长收货");
                    ib_0.setTag(R.id.action, Constants.EXTENSIONRECEIVE);
                } else {
                    ib_0.setVisibility(View.GONE);
                }
                ib_1.setText("再来一单");
                ib_1.setTag(R.id.action, Constants.REBUY);
                // amount_type 1 tags ib_2 as PAYANDRECEIVE, which handleOrderButton sends to
                // payment with the pre-order id; otherwise it is a plain RECEIVING confirmation.
                if (amount_type == 1) {
                    ib_2.setText("收货付款");
                    ib_2.setTag(R.id.action, Constants.PAYANDRECEIVE);
                } else {
                    ib_2.setText("确认收货");
                    ib_2.setTag(R.id.action, Constants.RECEIVING);
                }
                break;
            case 4:
                ib_0.setVisibility(View.GONE);
                ib_1.setText("再来一单");
                ib_1.setTag(R.id.action, Constants.REBUY);
                ib_2.setVisibility(View.GONE);
                break;

            case 5:
                if (isTaiPingYang) {
                    if (tip != null) {
                        tip.setVisibility(View.GONE);
                    }
                } else if (hasSaleAfterRecord) {
                    if (tip != null) {
                        tip.setVisibility(View.GONE);
                    }
                } else {
                    if (tip != null) {
                        tip.setVisibility(View.VISIBLE);
                        tip.setText("申请退款");
                    }
                }
                ib_1.setText("再来一单");
                ib_1.setTag(R.id.action, Constants.REBUY);
                // Example: amount_type 2 with isUnderDeletedFolder true gives delete (CLOSEDEAL)
                // on ib_0, reorder on ib_1 and no ib_2.
                if (amount_type == 1) {
                    ib_2.setText("收货付款");
                    ib_2.setTag(R.id.action, Constants.PAYANDRECEIVE);
                    ib_0.setVisibility(View.GONE);
                } else {
                    ib_2.setVisibility(View.GONE);
                    if (isUnderDeletedFolder) {
                        ib_0.setText("删除订单");
                        ib_0.setTag(R.id.action, Constants.CLOSEDEAL);
                    } else {
                        ib_0.setVisibility(View.GONE);
                    }
                }
                break;

            case 6:
                ib_0.setVisibility(View.GONE);
                ib_1.setText("再来一单");
                ib_1.setTag(R.id.action, Constants.REBUY);
                ib_2.setVisibility(View.GONE);
                break;

            case 7:
                ib_0.setVisibility(View.GONE);
                ib_1.setText("再来一单");
                ib_1.setTag(R.id.action, Constants.REBUY);
                ib_2.setVisibility(View.GONE);
                break;

            default:
                ib_0.setVisibility(View.GONE);
                ib_1.setText("再来一单");
                ib_1.setTag(R.id.action, Constants.REBUY);
                ib_2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The view must carry all four tags; the casts do no checks, and a missing action or type tag
     * makes the Integer unboxing throw NullPointerException.
     */
    protected void handleOrderButton(MyResultCallback<JSONObject> callback, View view) {
        String mOrderId = (String) view.getTag(R.id.beanid);
        String pre_order_id = (String) view.getTag(R.id.beanpreid);
        int action = (Integer) view.getTag(R.id.action);
        int type = (Integer) view.getTag(R.id.beantype);
        String token = SPManager.getInstance(this).getUserToken();
        switch (action) {
            case Constants.PAY:
                // PAY opens payment with the order id, while PAYANDRECEIVE below uses the
                // pre-order id.
                payOrder(this, type, mOrderId);
                break;

            case Constants.REMIND:
                //催单
                OKHttpUtils.orderRemindSend(token, mOrderId, type, callback);
                break;

            case Constants.REBUY:
                orderBuyAgain(this, mOrderId, type);
                break;

            // The literal 1 must stay in step with case 1 in showDialog, which turns it into the
            // close request.
            case 1:
                showDialog(view, this, mOrderId, type, callback, "您确定要关闭订单吗？", null, action, token);
                break;

            case Constants.CLOSEDEAL:
                showDialog(view, this, mOrderId, type, callback, "您确定要删除订单吗？", null, action, token);
                break;

            case Constants.PAYANDRECEIVE:
                payOrder(this, type, pre_order_id);
                break;

            case Constants.RECEIVING:
                showDialog(view, this, mOrderId, type, callback, "您确定要确认收货吗？", null, action, token);
                break;

            // Cancelling goes through its own dialog with the pre-order id instead of showDialog.
            case Constants.CANCE:
                CancelOrderDialog dialog = new CancelOrderDialog(this);
                dialog.showWithOrderid(pre_order_id, type, callback);
                break;

            case Constants.EXTENSIONRECEIVE:
                // This is the only confirmation that passes a second message, which showDialog
                // draws in red.
                showDialog(view, this, mOrderId, type, callback, "您确定要延长收货吗？", "确认后将延长72小时自动收货时间", action, token);
                break;
            default:
                // An action without a branch is only logged; no request is sent.
                String TAG = "TGA";
                KbLog.e(TAG, "<" + MyOrdersActivity.class.getSimpleName() + ">未定义的ACTION");
                break;
        }
    }

    /**
     * act only serves as the intent's context, and the payment screen is started from this
     * activity. The order id, the type and a backToPreAct flag of true travel as extras.
     */
    protected void payOrder(Activity act, int type, String orderId) {
        Intent in = new Intent(act, PayOrderActivity.class);
        in.putExtra("orderID", orderId);
        in.putExtra("backToPreAct", true);
        in.putExtra("type", type);
        startActivity(in);
    }

    /**
     * On failure the server message is shown as a toast. On success the response is read for
     * "invalid" and "short" objects; if both are missing, or both of their messages are empty, the
     * cart page of FirstPageActivity opens. Otherwise BuyAgainDialog lists the problem items.
     */
    private void orderBuyAgain(final Activity act, String mOrderId, int type) {
        String token = SPManager.getInstance().getUserToken();
        OKHttpUtils.orderReBuy(token, mOrderId, type, new MyResultCallback<JSONObject>(this, true) {
            @Override
            public void onFail(JSONObject response, int error, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                JSONObject invalid = response.optJSONObject("invalid");
                JSONObject shortItem = response.optJSONObject("short");

                //加入购物车，全数成功
                if (invalid == null && shortItem == null) {
                    ToastUtil.showShortText("商品成功添加到购物车");
                    //回到购物车
                    Intent in = new Intent(act, FirstPageActivity.class);
                    in.putExtra("index", 2);
                    OrderBaseActivity.this.startActivity(in);
                    return;
                }

                //加入购物车，部分不成功
                String invalid_message = invalid != null ? invalid.optString("invalid_message") : "";
                String short_message = shortItem != null ? shortItem.optString("short_message") : "";

                if (TextUtils.isEmpty(invalid_message) && TextUtils.isEmpty(short_message)) {
                    ToastUtil.showShortText("商品成功添加到购物车");
                    //回到购物车
                    Intent in = new Intent(act, FirstPageActivity.class);
                    in.putExtra("index", 2);
                    OrderBaseActivity.this.startActivity(in);
                    return;
                }

                // The first title and list always hold the first non-empty group. Example: only
                // short_list [x,y] gives title 1 = short_message and list 1 = [x,y], with no
                // second group; when both groups have items, invalid items come first and short
                // items second. If both arrays are empty but a message is not, the dialog gets
                // null titles and lists.
                ArrayList<String> invalid_list = null;
                ArrayList<String> short_list = null;
                String tv_1_title = null;
                String tv_2_title = null;

                JSONArray invalid_arr = invalid != null ? invalid.optJSONArray("invalid_list") : null;
                if (invalid_arr != null && invalid_arr.length() > 0) {
                    tv_1_title = invalid_message;
                    int size = invalid_arr.length();
                    invalid_list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        invalid_list.add(invalid_arr.optString(i));
                    }
                }

                JSONArray short_arr = shortItem != null ? shortItem.optJSONArray("short_list") : null;
                if (short_arr != null && short_arr.length() > 0) {
                    int size = short_arr.length();
                    short_list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        short_list.add(short_arr.optString(i));
                    }
                    if (invalid_list == null) {
                        tv_1_title = short_message;
                        invalid_list = short_list;
                        short_list = null;
                    } else {
                        tv_2_title = short_message;
                    }
                }


                BuyAgainDialog dialog = new BuyAgainDialog(act, tv_1_title, invalid_list, tv_2_title, short_list);
                dialog.show();
            }
        });
    }

    protected void showDialog(View view, Context context, String mOrderId, int type,
                              MyResultCallback<JSONObject> callback, String title, String msg, final int action, final String token) {
        // The dialog cannot be cancelled, so only its two buttons close it. The left button just
        // dismisses it. The right button sends the request matching action and then dismisses.
        final TitleMsgDialog dialog = new TitleMsgDialog(context, R.style.loadingDialog);

        dialog.setCancelable(false);
        dialog.getTitleTV().setText(title);
        // The second line is optional, and an empty msg leaves the message view untouched.
        if (!TextUtils.isEmpty(msg)) {
            dialog.getMsgTV().setTextColor(getResources().getColor(R.color.text_F85050));
            dialog.getMsgTV().setText(msg);
        }
        dialog.getLeftBtn(null).setText("取消");
        dialog.getRightBtn(null).setText("确定");
        dialog.getLeftBtn(null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightBtn(null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four actions that handleOrderButton sends here map to a request; any
                // other action just closes the dialog.
                switch (action) {
                    case 1:
                        OKHttpUtils.orderClose(token, mOrderId, type, callback);
                        break;

                    case Constants.CLOSEDEAL:
                        OKHttpUtils.orderDelete(token, mOrderId, type, callback);
                        break;

                    case Constants.RECEIVING:
                        OKHttpUtils.orderConfirm(token, mOrderId, type, callback);
                        break;

                    case Constants.EXTENSIONRECEIVE:
                        OKHttpUtils.orderExtensionReceive(token, mOrderId, type, callback);
                        break;

                    default:
                        break;
                }
                // The dialog closes as soon as the request is sent, so the caller's callback
                // receives the result after it is gone.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
