/*
 * Shows a bottom-anchored, full-width coupon sheet with single choice and reports the outcome
 * through an IntResultListener: 1 on confirm, and 0 on close or on a tap outside. showWithCallback
 * sets whether a choice is required, stores the listener and the list, shows the window, then
 * builds or refreshes the adapter. dismiss sets mExiting and show clears it. While the 500 ms exit
 * slide runs, button clicks, outside taps and keys are ignored, so each showing reports at most
 * once through these paths. Dialog's own dismiss is called only when the slide ends.
 */
package com.quaravik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.quaravik.app.R;
import com.quaravik.app.adapter.ShopCouponSecDialogAdapter;
import com.quaravik.app.bean.newV.ShoppingCoupon;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.listener.ViewResultListener;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;

public class ShopCouponSecDialog extends Dialog {
    private View mCreateView;
    private RecyclerView mRecyclerView;

    public Animation mEnterAnim;
    public Animation mExitAnim;
    private ShopCouponSecDialogAdapter adapter;
    private IntResultListener callback;
    /**
     * When true, confirm is refused until a coupon is checked.
     */
    private boolean mustSec;
    private ArrayList<ShoppingCoupon> coupons;
    /**
     * True from dismiss until the next show.
     */
    private boolean mExiting;

    public ShopCouponSecDialog(Activity mActivity) {
        super(mActivity, R.style.loadingDialog); // 定义了style作为对话框的风格
        init(mActivity);
    }

    public void showWithCallback(boolean mustSec, ArrayList<ShoppingCoupon> coupons, IntResultListener callback) {
        this.mustSec = mustSec;
        this.callback = callback;
        // This is a reference comparison: passing the same list object keeps its adapter.
        if (this.coupons != coupons)
            adapter = null;
        this.coupons = coupons;
        show();
        setAdapter();
    }

    private void init(Activity mActivity) {
        mCreateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_coupon_select, null);
        setContentView(mCreateView);
        initView();

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth(mActivity);// 宽度
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH still sends this window an ACTION_OUTSIDE event, which
        // onTouchEvent turns into a close.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); //窗口外的触摸交给后面的窗口
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH); //接收窗口外的触摸事件
        // Keeps Dialog from cancelling by itself on an outside touch, so onTouchEvent alone
        // handles such touches and reports 0.
        setCanceledOnTouchOutside(false);//点击外部不消失
    }

    private void initView() {
        mCreateView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        mCreateView.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        mRecyclerView = (RecyclerView) mCreateView.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setAdapter() {
        // The adapter is built again whenever a new list is passed; calls with the same list only
        // refresh it.
        if (adapter == null) {
            adapter = new ShopCouponSecDialogAdapter(getContext(), coupons);
            mRecyclerView.setAdapter(adapter);
            adapter.addIntViewResultListener(new ViewResultListener() {
                @Override
                public void result(View result) {
                    int position = mRecyclerView.getChildAdapterPosition(result);
                    // Clears every coupon before checking the tapped one, so at most one is
                    // checked. For example, with A checked, tapping C leaves only C checked.
                    for (ShoppingCoupon couponTemp : coupons) {
                        couponTemp.check = false;
                    }
                    coupons.get(position).check = true;
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores taps once the exit slide has started.
            if (mExiting)
                return;
            switch (v.getId()) {
                case R.id.iv_close:
                    // Close reports 0 before dismissing; the listener is kept, not cleared.
                    if (callback != null)
                        callback.result(0);
                    dismiss();
                    break;
                case R.id.btn_ok:
                    // With mustSec set, an empty list or a list with nothing checked shows a toast
                    // and leaves the sheet open. The break leaves the switch without reporting or
                    // dismissing.
                    if (mustSec) {
                        boolean checked = false;
                        for (ShoppingCoupon coupon : coupons) {
                            if (coupon.check) {
                                checked = true;
                                break;
                            }
                        }
                        if (!checked) {
                            ToastUtil.showShortText("请选择优惠券，如不使用请选择不使用");
                            break;
                        }
                    }

                    // When mustSec is false, confirm reports 1 whether or not a coupon is checked.
                    if (callback != null)
                        callback.result(1);
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tap outside the window counts as closing and reports 0.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE && !mExiting) {
            if (callback != null)
                callback.result(0);
            dismiss();
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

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
            // Slides the view down by one own height. The end listener is attached once and
            // removes the window.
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
                    ShopCouponSecDialog.super.dismiss();
                }
            });
        }
        mCreateView.startAnimation(mExitAnim);
    }

    @Override
    public void dismiss() {
        // The flag is set before the slide, so input during the 500 ms is ignored. The window
        // stays until the animation ends.
        mExiting = true;
        exitAnimation();
    }

    @Override
    public void show() {
        // Cleared before showing, so a reused dialog accepts input again.
        mExiting = false;
        super.show();
        enterAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the exit slide runs, every key, back included, returns false here without
        // dismissing or reaching the superclass.
        if (mExiting) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back dismisses without calling the listener, unlike close and outside taps, which
            // report 0.
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
