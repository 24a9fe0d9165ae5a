/*
 * Shows a bottom-anchored, full-width list of an activity's gifts, titled for choosing when the
 * activity has the optional type and for viewing otherwise. showWithCallback stores the listener
 * and the activity, sets the title, shows the window, then builds or refreshes the adapter. Rows
 * are tappable only for optional activities. Taps toggle gifts and keep getAleadySecgifts as a
 * first-in, first-out list capped at getAleadySecCount. Confirm reports 0 to the listener, and
 * dismiss plays a 500 ms slide-down that removes the window when it ends.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.ShopGiftSecDialogAdapter;
import com.quaravik.app.bean.newV.ShoppingAct;
import com.quaravik.app.bean.newV.ShoppingActGift;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.ToastUtil;

public class ShopGiftsSecDialog extends Dialog {
    private View mCreateView;
    private TextView titleTV;
    private ListView mListView;

    public Animation mEnterAnim;
    public Animation mExitAnim;
    private ShopGiftSecDialogAdapter adapter;
    private IntResultListener callback;
    /**
     * The activity whose gifts are listed; its getAleadySecgifts list holds the picks in the order
     * they were made.
     */
    private ShoppingAct mDatasbean;

    public ShopGiftsSecDialog(Context mCon) {
        super(mCon, R.style.loadingDialog); // 定义了style作为对话框的风格
        init(mCon);
    }

    public void showWithCallback(ShoppingAct mDatasbean, IntResultListener callback) {
        this.callback = callback;
        // This is a reference comparison: the same activity object keeps its adapter and item
        // listener, while a different one rebuilds both.
        if (this.mDatasbean != mDatasbean)
            adapter = null;
        this.mDatasbean = mDatasbean;
        // The title is reset on every call, even when the adapter is kept.
        if (mDatasbean.isOptionalType()) {
            titleTV.setText("选择赠品");
        } else {
            titleTV.setText("查看赠品");
        }
        show();
        setAdapter();
    }

    private void init(Context mActivity) {
        mCreateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_shop_goods_select, null);
        setContentView(mCreateView);
        initView();

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth(mActivity);// 宽度
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
    }

    private void initView() {
        mCreateView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        mCreateView.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        titleTV = (TextView) mCreateView.findViewById(R.id.tv00);
        // The view with id mRecyclerView is a ListView here.
        mListView = (ListView) mCreateView.findViewById(R.id.mRecyclerView);
    }

    private void setAdapter() {
        if (adapter == null) {
            adapter = new ShopGiftSecDialogAdapter(getContext(), mDatasbean);
            mListView.setAdapter(adapter);
            // The item listener is set whenever the adapter is built for an activity, so that
            // activity's optional type decides whether rows can be picked.
            mListView.setOnItemClickListener(null);
            if (mDatasbean.isOptionalType())
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The ListView position indexes getGifts directly. Only rows whose holder
                        // type is Constants.TYPE_BODY react.
                        ShoppingActGift actGift = mDatasbean.getGifts().get(position);
                        if (actGift.getHolderType() == Constants.TYPE_BODY) {
                            // Out-of-stock gifts, with stock 0 or less, show a toast and keep
                            // their checked state.
                            if (actGift.getStock() <= 0) {
                                ToastUtil.showShortText("该赠品已增完");
                            } else {
                                actGift.setChecked(!actGift.isChecked());
                                if (actGift.isChecked()) {
                                    // 已选满时，取消最早选中的赠品
                                    if (mDatasbean.getAleadySecgifts().size() > 0) {
                                        // Once the picks reach the limit, the oldest is unchecked
                                        // and removed before the new one is appended, unless it
                                        // has the same id as the tapped gift. For example, with a
                                        // limit of 2 and picks [A, B], tapping C unchecks A and
                                        // leaves [B, C]. With no earlier picks nothing is dropped,
                                        // so the first pick is always added.
                                        if (mDatasbean.getAleadySecgifts().size() >= mDatasbean.getAleadySecCount()) {
                                            ShoppingActGift actGift0 = mDatasbean.getAleadySecgifts().get(0);
                                            if (actGift0.getId() != actGift.getId()) {
                                                actGift0.setChecked(false);
                                                mDatasbean.getAleadySecgifts().remove(0);
                                            }
                                        }
                                    }
                                    mDatasbean.getAleadySecgifts().add(actGift);
                                } else {
                                    // Unchecking removes the gift from the picks list wherever it
                                    // sits.
                                    mDatasbean.getAleadySecgifts().remove(actGift);
                                }
                                // Refreshes every row so that a dropped gift also shows as
                                // unchecked.
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Close dismisses without calling the listener; the picks made so far stay in the
                // activity's list.
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.btn_ok:
                    // Confirm reports 0 before closing; the listener is not cleared.
                    if (callback != null)
                        callback.result(0);
                    dismiss();
                    break;
            }
        }
    };

    // 入场动画
    private void enterAnimation() {
        if (mEnterAnim == null) {
            // Slides the view up from one own height below over 500 ms. The animation is built
            // once and reused.
            mEnterAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            mEnterAnim.setDuration(500);
        }
        mCreateView.startAnimation(mEnterAnim);
    }

    // 出场动画
    private void exitAnimation() {
        if (mExitAnim == null) {
            // Slides the view down by one own height. The end listener is attached only when the
            // animation is first built.
            mExitAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            mExitAnim.setDuration(500);
            mExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dialog's own dismiss removes the window; this class's dismiss would only
                    // restart the slide.
                    ShopGiftsSecDialog.super.dismiss();
                }
            });
        }
        mCreateView.startAnimation(mExitAnim);
    }

    @Override
    public void dismiss() {
        // Returns at once; the window stays until the exit slide ends.
        exitAnimation();
    }

    @Override
    public void show() {
        super.show();
        enterAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the animated dismiss without reporting, then still passes the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }


}
