/*
 * Lets the user drag the first child to the right and close the hosting Activity, with the layout
 * dimming behind it as it goes. onInterceptTouchEvent decides once per gesture whether the swipe
 * is horizontal enough to take over. onTouchEvent then moves the child and, on release, calls
 * either finish or restore. Touches inside the optional ads view are never intercepted.
 */
package com.quaravik.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.quaravik.app.util.ScreenSizeUtil;
import com.nineoldandroids.view.ViewHelper;

public class BVMoveCloseLinearLayout extends LinearLayout {

	public BVMoveCloseLinearLayout(Context context) {
		super(context);
		vc = android.view.ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();
		// Being clickable lets the layout consume the gesture in onTouchEvent, so it goes on to
		// receive MOVE and UP events after interception.
		setClickable(true);
	}

	public BVMoveCloseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		vc = android.view.ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();
		setClickable(true);
	}

	private View mAdsView;

	public void setAdsView(View mAdsView) {
		this.mAdsView = mAdsView;
	}

	private VelocityTracker mVelocityTracker;

	private int mMinFlingVelocity = 1000; // pixels per second
	float startX;
	float startY;
	boolean flag_is_first_check = true;
	ViewConfiguration vc;
	int mSlop;
	long startTime;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The ads view's screen rectangle is checked with strict bounds against raw coordinates,
		// so a touch inside it stays with the ad.
		if (mAdsView != null) {
			float px = ev.getRawX();
			float py = ev.getRawY();
			Rect rect = new Rect();
			int[] location = new int[2];
			mAdsView.getLocationOnScreen(location);
			rect.set(location[0], location[1], location[0]
					+ mAdsView.getWidth(), location[1] + mAdsView.getHeight());
			if (px < rect.right && px > rect.left && py < rect.bottom
					&& py > rect.top) {
				return false;
			}
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			flag_is_first_check = true;
			startX = ev.getX();
			startY = ev.getY();
			// An old tracker from an earlier gesture is recycled here, since finish only runs on
			// some gestures and restore never recycles.
			if (mVelocityTracker != null)
				mVelocityTracker.recycle();
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			return super.onInterceptTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null)
				return super.onInterceptTouchEvent(ev);
			mVelocityTracker.addMovement(ev);
			float two_x = ev.getX() - startX;
			float two_y = ev.getY() - startY;
			// Once movement passes the touch slop, the angle is tested only on that first check.
			// For example, dx=30 and dy=5 gives atan(6)≈1.41, which is above about 70°, so the
			// gesture is intercepted. A leftward dx gives a negative angle, and dy=0 gives
			// atan(+∞)=π/2. If the test fails, the flag is cleared so later moves never re-check.
			if ((two_x > mSlop || Math.abs(two_y) > mSlop)
					&& flag_is_first_check) {
				// intercept a mostly horizontal rightward swipe
				if (Math.atan(two_x / Math.abs(two_y)) > 1.2217304763960306
						&& flag_is_first_check) {
					return true;
				}
				flag_is_first_check = false;
			}
		// Each case falls through. MOVE feeds the tracker again and then, like UP, CANCEL and any
		// other action, returns the superclass result.
		case MotionEvent.ACTION_UP:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
			}
		case MotionEvent.ACTION_CANCEL:
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (mVelocityTracker != null) {
				// Speed comes from total displacement over time since DOWN, not from the tracker.
				// For example, 300 px in 200 ms gives 1500 px/s, which reaches the 1000 threshold
				// and closes the Activity.
				long time = System.currentTimeMillis() - startTime;

				// 位移距离
				float dis = event.getX() - startX;

				float velocityX = dis / time * 1000;

				// A child dragged past half the screen width closes whatever the speed.
				if (ViewHelper.getX(getChildAt(0)) >= ScreenSizeUtil
						.getScreenWidth(getContext()) / 2) {
					finish();
				} else {
					if (mMinFlingVelocity <= velocityX) {
						finish();
					} else {
						restore();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				float deltaX = event.getX() - startX;
				// The child follows the finger only to the right. Background alpha falls from 88
				// at x=0 to 0 at full width. On a 1080 px screen with x=540, alphaP is 0.5 and
				// alpha is 44.
				if (deltaX > 0) {
					ViewHelper.setX(getChildAt(0), deltaX);
					float alphaP = 1 - ViewHelper.getX(getChildAt(0))
							/ ScreenSizeUtil.getScreenWidth(getContext());
					int alpha = (int) (88 * alphaP);
					setBackgroundColor(Color.argb(alpha, 0x00, 0x00, 0x00));
					invalidate();
				} else {
					ViewHelper.setX(getChildAt(0), 0);
					invalidate();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The tracker is nulled so later events in this gesture are ignored. The context must be an
	 * Activity for the cast in onAnimationEnd.
	 */
	private void finish() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		float screenWidth = ScreenSizeUtil.getScreenWidth(getContext());
		ObjectAnimator animXAnimator = ObjectAnimator.ofFloat(getChildAt(0),
				"x", new float[] { ViewHelper.getX(getChildAt(0)), screenWidth });
		animXAnimator.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator animAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha",
				new float[] { ViewHelper.getAlpha(this), 0.2f });
		animAlphaAnimator.setInterpolator(new AccelerateInterpolator());
		AnimatorSet animatorSet = new AnimatorSet();
		// The slide to screen width and the fade to 0.2 alpha share one 200 ms duration and run
		// together.
		animatorSet.setDuration(200);
		animatorSet.playTogether(animXAnimator, animAlphaAnimator);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setBackgroundColor(Color.TRANSPARENT);
				((Activity) getContext()).finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorSet.start();

	}

	/**
	 * Slides the child back to x=0 and cross-fades the current background to transparent, both
	 * over 200 ms.
	 */
	private void restore() {
		ObjectAnimator animXAnimator = ObjectAnimator.ofFloat(getChildAt(0),
				"x", new float[] { ViewHelper.getX(getChildAt(0)), 0 });
		animXAnimator.setDuration(200);
		animXAnimator.setInterpolator(new DecelerateInterpolator());
		animXAnimator.start();
		Drawable[] array = new Drawable[2];
		array[0] = getBackground();
		Drawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		array[1] = colorDrawable;
		TransitionDrawable transitionDrawable = new TransitionDrawable(array);
		setBackgroundDrawable(transitionDrawable);
		transitionDrawable.startTransition(200);
	}
}
