package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.ranges.RangesKt;

/**
 * 自动居中TextView
 */
public final class DrawCenterTextView extends AppCompatTextView {
    public int unReadCount;

    @SuppressLint("SetTextI18n")
    public final void addUnReadCount(int count) {
        if (count != 0) {
            this.unReadCount += count;
        } else {
            this.unReadCount++;
        }
        setText((this.unReadCount > 99 ? "99+" : String.valueOf(this.unReadCount)) + " 条新消息");
    }

    public final void setCounts(int unRead, int scrollTop) {
        this.unReadCount = unRead;
        this.scrollTopCount = scrollTop;
        if (this.unReadCount < 0) {
            this.unReadCount = 0;
        }
    }

    public int scrollTopCount;
    public DrawCenterTextView(Context context) {
        super(context);
    }

    public final int getScrollTopCount() {
        return this.scrollTopCount;
    }

    public final int getUnReadCount() {
        return this.unReadCount;
    }

    public DrawCenterTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DrawCenterTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            final float availableWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            final Layout layout = this.getLayout();
            float textWidth;
            if (layout != null) {
                final int lineCount = layout.getLineCount();
                textWidth = 0.0f;
                for (int i = 0; i < lineCount; i++) {
                    textWidth = RangesKt.coerceAtLeast(textWidth, layout.getLineRight(i));
                }
            }
            else {
                textWidth = 0.0f;
            }
            final Drawable[] compoundDrawables = this.getCompoundDrawables();
            final Drawable drawable = compoundDrawables[0];
            final int padding = (int)(availableWidth - (textWidth + ((drawable == null) ? 0 : drawable.getIntrinsicWidth()) + ((textWidth > 0.0f && drawable != null) ? this.getCompoundDrawablePadding() : 0)));
            if (padding != 0) {
                this.setPadding(padding, 0, padding, 0);
            }
        }
        catch (Exception ex) {}
        super.onDraw(canvas);
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == 8) {
            this.unReadCount = 0;
        }
    }
}
