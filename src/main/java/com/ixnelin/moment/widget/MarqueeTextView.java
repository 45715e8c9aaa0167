/*
 * A single-line TextView that scrolls its text as an endless marquee without holding real focus,
 * by reporting itself focused and passing only focus gains to the base class.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// 兼容性的TextView
public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 开始滚动
        enableMarquee();
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only while focused, so this is always true.
        return true;
    }

    /**
     * 开始滚动
     */
    public final void enableMarquee() {
        // -1 repeats the marquee without limit.
        setRepeatCount(-1);
    }

    /**
     * 设置重复次数
     */
    public void setRepeatCount(int repeatCount) {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        // 设置滚动次数
        setMarqueeRepeatLimit(repeatCount);
        setFocusableInTouchMode(true);
    }

    /**
     * 解决失去焦点不滚动
     */
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A focus loss never reaches super, so the base class does not stop the marquee.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Window focus is treated the same way.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
