/*
 * Draws a 3 x 3 grid of dots and fills the ones named by a list of LockPatternView cells;
 * setIndicator replaces the marks and clearIndicator wipes them, and each triggers a redraw.
 */
package com.ixnelin.moment.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Small 3 x 3 preview of a gesture: the dots of the pattern drawn while setting it are filled.
 */
public class LockPatternIndicator extends View {

    /**
     * Marks by cell index, row * 3 + column, 0..8.
     */
    private final boolean[] selected = new boolean[9];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> cells) {
        // Old marks are cleared first, so the preview shows only this list; a null list leaves
        // every dot unfilled.
        clearState();
        if (cells != null) {
            for (LockPatternView.Cell cell : cells) {
                selected[cell.getIndex()] = true;
            }
        }
        invalidate();
    }

    public void clearIndicator() {
        clearState();
        invalidate();
    }

    private void clearState() {
        for (int i = 0; i < 9; i++) {
            selected[i] = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells come from the shorter side, so a 90 x 60 view gets 20 px cells with dots of radius
        // 5 in its top-left 60 x 60 square.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(selected[i] ? 0xFF3364E5 : 0xFFCCCCCC);
            canvas.drawCircle(cell * (i % 3) + cell / 2f, cell * (i / 3) + cell / 2f, cell / 4f, paint);
        }
    }
}
