/*
 * A blank View whose height is the navigation bar height unless the parent fixes it exactly; the
 * width is always the size from the width spec.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.util2.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NavigationStatusView extends View {


    /**
     * Returns the spec size only in EXACTLY mode; in AT_MOST and UNSPECIFIED the navigation bar
     * height from Utils is used even if it exceeds an AT_MOST limit.
     */
    public final int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            Utils.Companion utils = Utils.Companion;
            Context context = this.getContext();
            size = utils.getNavigationBarHeight(context);
        }

        return size;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
    }

    public NavigationStatusView(@NotNull Context context) {
        this(context, null, 0);
    }

    public NavigationStatusView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationStatusView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
