/*
 * Draws a row of evenly spaced translucent gray dots and one blue dot at a fractional position set
 * by setProgress, so changing progress slides the highlight between slots. Sizes come from the
 * last measure pass, and each setter requests a redraw.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DianDianView extends View {
    private int count = 3;
    private float space = 10;
    private Paint paint1 = new Paint();
    private float progress = 0;
    private int width;
    private int height;
    private int bgColor = Color.parseColor("#00000000");
    private Paint paint2 = new Paint();

    public DianDianView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //画一个圆
        paint1.setAntiAlias(true);//抗沿
        paint1.setColor(Color.parseColor("#22000000"));//颜色黑色


        paint2.setAntiAlias(true);//抗沿
        paint2.setColor(Color.parseColor("#1ec0fb"));//颜色
    }

    public void setCount(int count) {
        // A count of 0 becomes 1, which keeps the divisions by count in onDraw finite.
        this.count = count == 0 ? 1 : count;
        postInvalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //默认全是灰色的点点
        canvas.drawColor(bgColor);
        //点的直径不超过视图高度
        float kuan = width * 1.0f / count;
        if (!(kuan < height)) {
            kuan = height;
        }
        float r = kuan / 2 - space / 2;
        // Slot centers step by wz, which is (300 - 10) / 3, about 96.7, in that example.
        float wz = (width - space) * 1f / count;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(i * wz + wz / 2, height * 1.0f / 2, r, paint1);
        }
        //当前进度的高亮点
        canvas.drawCircle(progress * wz + wz / 2, height * 1.0f / 2, r, paint2);
        // Past the last slot, a second blue dot is drawn one full row to the left; at progress 2.5
        // with 3 dots it sits at x = 0, so the highlight appears to wrap back to the start.
        if (progress > count - 1) {
            canvas.drawCircle((progress - count) * wz + wz / 2, height * 1.0f / 2, r, paint2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }
}
