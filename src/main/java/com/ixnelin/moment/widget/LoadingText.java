package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class LoadingText extends AppCompatTextView {
    public int frame = 1;

    private boolean framePending;

    private final Runnable frameTick = () -> {
        framePending = false;
        advanceFrame(this);
    };

    // 循环切换“加载中”后面的点数
    public static final void advanceFrame(LoadingText loadingText) {
        // frame starts at 1, so the cycle runs three dots, one, two, and repeats. All three
        // strings have the same length.
        int step = ++loadingText.frame % 3;
        loadingText.setText(step != 1 ? step != 2 ? "加载中.  " : "加载中..." : "加载中.. ");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw schedules the next frame 300 ms later unless one is already pending, so the
        // loop runs only while the view is visible.
        if (getVisibility() == VISIBLE && !framePending) {
            framePending = true;
            postOnAnimationDelayed(frameTick, 300L);
        }
    }

    public LoadingText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingText(Context context) {
        this(context, null);
    }
}
