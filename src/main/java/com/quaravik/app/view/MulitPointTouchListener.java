package com.quaravik.app.view;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Touch listener for an ImageView shown with ScaleType.MATRIX: one finger drags the image, two
 * fingers pinch-zoom it around their midpoint. A short tap without movement is a single click, a
 * second tap soon after is a double touch, and holding still is a long click.
 */
public class MulitPointTouchListener implements View.OnTouchListener {

	public interface OnImageSingleClickListener {
		void onImageSingleClick();
	}

	public interface OnImageDoubleTouchListener {
		void onImageDoubleTouch();
	}

	public interface OnImageLongClickListener {
		void onImageLongClick();
	}

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private static final int TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	/** True while the current gesture still counts as a tap: one finger that has not moved. */
	private boolean isTap;
	private boolean longClicked;
	private long lastUpTime;

	private Handler handler = new Handler(Looper.getMainLooper());

	private OnImageSingleClickListener singleClickListener;
	private OnImageDoubleTouchListener doubleTouchListener;
	private OnImageLongClickListener longClickListener;

	private Runnable singleClickRunnable = new Runnable() {
		@Override
		public void run() {
			if (singleClickListener != null) {
				singleClickListener.onImageSingleClick();
			}
		}
	};

	private Runnable longClickRunnable = new Runnable() {
		@Override
		public void run() {
			if (isTap) {
				longClicked = true;
				if (longClickListener != null) {
					longClickListener.onImageLongClick();
				}
			}
		}
	};

	public void setOnImageSingleClickListener(OnImageSingleClickListener listener) {
		this.singleClickListener = listener;
	}

	public void setOnImageDoubleTouchListener(OnImageDoubleTouchListener listener) {
		this.doubleTouchListener = listener;
	}

	public void setOnImageLongClickListener(OnImageLongClickListener listener) {
		this.longClickListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Start from the matrix the image shows now, so earlier zooms are kept.
				matrix.set(view.getImageMatrix());
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				isTap = true;
				longClicked = false;
				handler.postDelayed(longClickRunnable, LONG_PRESS_TIMEOUT);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				isTap = false;
				handler.removeCallbacks(longClickRunnable);
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longClickRunnable);
				if (isTap && !longClicked) {
					long now = event.getEventTime();
					if (now - lastUpTime <= TAP_TIMEOUT) {
						// Second tap: the pending single click is dropped.
						handler.removeCallbacks(singleClickRunnable);
						lastUpTime = 0;
						if (doubleTouchListener != null) {
							doubleTouchListener.onImageDoubleTouch();
						}
					} else {
						lastUpTime = now;
						handler.postDelayed(singleClickRunnable, TAP_TIMEOUT);
					}
				}
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longClickRunnable);
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isTap && (Math.abs(event.getX() - start.x) > slop || Math.abs(event.getY() - start.y) > slop)) {
					isTap = false;
					handler.removeCallbacks(longClickRunnable);
				}
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM && event.getPointerCount() > 1) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
		}

		if (mode != NONE && !isTap) {
			// The matrix taken at ACTION_DOWN is what the current scale type draws, so switching
			// to MATRIX keeps the picture in place.
			if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
				view.setScaleType(ImageView.ScaleType.MATRIX);
			}
			view.setImageMatrix(matrix);
		}
		return true;
	}

	/** Distance between the first two fingers. */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Midpoint of the first two fingers. */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
