/*
 * Draws one filled bar over a light background. The view's width is split into count equal slots,
 * and progress, measured in slots, places the bar. When the bar runs past the last slot, the
 * overflow is also drawn at the left edge.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quaravik.app.R;

public class TiaoTiaoView extends View{
	private int count = 3;
	private int width;
	private int height;
	private float space = 10F;
	private Paint paint1 = new Paint();
	private float progress = 0F;
	private int bgColor = 0xffEFEFEF;
	public TiaoTiaoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint1.setAntiAlias(true);
		paint1.setStyle(Paint.Style.FILL);
	}

	public void setCount(int count) {
		// A count of 0 becomes 1 to avoid dividing by zero in onDraw; the bar colour is set only
		// here, so this must be called before the bar can show.
		this.count = count==0?1:count;
		paint1.setColor(getResources().getColor(R.color.c_title));
		postInvalidate();
	}

	public void setProgress(float progress){
		this.progress = progress;
		postInvalidate();
	}

	public float getProgress(){
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);
		float kuan = 1F*width/count;
		canvas.drawRect(progress*kuan,0,progress*kuan+kuan,height,paint1);

		// With width 300 and count 3, each slot is 100 wide: progress 2.5 draws 250 to 350 and,
		// because 2.5 > 2, also -50 to 50, so the overflow shows on the left.
		if(progress>count-1){
			canvas.drawRect((progress-count)*kuan,0,(progress-count)*kuan+kuan,height,paint1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = this.getMeasuredHeight();
		width = this.getMeasuredWidth();
	}
}
