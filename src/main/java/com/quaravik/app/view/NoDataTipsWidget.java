/*
 * Placeholder panel with an image and a message, shown when a list has nothing to show or loading
 * failed. Setting the message makes the panel visible. When a tap handler is registered, the
 * message gains a tap-to-retry suffix and a tap anywhere on the panel calls that handler.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;

/**
 * Description:预留控件(失败或空值自动设定提示信息)
 */
public class NoDataTipsWidget extends RelativeLayout {
    /**
     * Callback for a tap on the whole panel.
     */
    public interface TipsOnClickListener {
        void OnClick();
    }

    private TextView tipText;
    private ImageView tipImage;
    public TipsOnClickListener tipsOnClickListener;

    public NoDataTipsWidget(Context context) {
        super(context);
        init(context, null);
    }

    public NoDataTipsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Children are inflated only when attrs is given, so an instance built in code has no text or
     * image view, and setText or setImage must not be used on it.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.view_nodata, this, true);
        tipImage = (ImageView) findViewById(R.id.img0);
        tipText = (TextView) findViewById(R.id.text0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipsOnClickListener != null) {
                    tipsOnClickListener.OnClick();
                }
            }
        });
    }

    /**
     * 隐藏提示界面
     */
    public void hideSelf() {
        // Uses GONE rather than INVISIBLE, so the panel takes no layout space while hidden.
        if (View.GONE != getVisibility()) {
            setVisibility(GONE);
        }
    }

    /**
     * 显示提示界面
     */
    public void showSelf() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setTipsClickListener(TipsOnClickListener onClickListener) {
        this.tipsOnClickListener = onClickListener;
    }

    /**
     * 设置提示语
     */
    public void setText(String str) {
        // The retry suffix is added only if a tap handler is already set, so register the handler
        // before setting text.
        if (tipsOnClickListener != null) {
            tipText.setText(String.format("%s,点击重试", str));
        } else {
            tipText.setText(str);
        }
        showSelf();
    }

    /**
     * With canClick false the text stays plain even when a handler is registered, though taps on
     * the panel still reach that handler.
     */
    public void setText(String text, boolean canClick) {
        if (canClick && tipsOnClickListener != null) {
            tipText.setText(String.format("%s,点击重试", text));
        } else {
            tipText.setText(text);
        }
        showSelf();
    }

    public void setImage(Drawable drawable) {
        tipImage.setImageDrawable(drawable);
    }
}
