/*
 * Runs a pool of text slots that scroll across the view, and feeds queued texts into slots as they
 * come free. onSizeChanged rebuilds the pool, sized to the view and measured with the shared
 * paint. Each onDraw draws the slots that hold text, then steps every slot. A slot whose step
 * reports true takes the next queued text. Redraws are scheduled only while some slot still holds
 * text, so the loop stops once all slots are empty and resumes only when the view is invalidated
 * again.
 */
package com.ixnelin.moment.widget.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.moment.core.util.barrage.BarrageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Random;

public final class BarrageFloatingView extends View {
    public final Paint paint;
    /**
     * Texts waiting for a free slot; pop takes them from the head, in insertion order.
     */
    public final LinkedList<String> pendingTexts;
    /**
     * Fixed pool rebuilt on every size change; a slot with an empty title is idle and is not
     * drawn.
     */
    public final ArrayList<BarrageItem> barrages;
    public final Random random;

    public BarrageFloatingView(Context context) {
        this(context, null, 0);
    }

    public BarrageFloatingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BarrageFloatingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new LinkedHashMap<>();
        paint = new Paint();
        pendingTexts = new LinkedList<>();
        barrages = new ArrayList<>();
        random = new Random();
        paint.setDither(true);
        paint.setAntiAlias(true);
        // 15 density-independent pixels, so a display density of 2 gives 30 px text.
        paint.setTextSize(15 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!barrages.isEmpty()) {
            ArrayList<BarrageItem> visible = new ArrayList<>();
            for (BarrageItem barrage : barrages) {
                CharSequence title = barrage.getTitle();
                if (title.length() > 0) {
                    visible.add(barrage);
                }
            }
            for (BarrageItem barrage : visible) {
                barrage.draw(canvas, paint);
            }
            for (BarrageItem barrage : barrages) {
                // A true step is treated as the slot being free. On an empty queue pop throws
                // before setTitle runs, the catch absorbs it, and the old title stays.
                if (barrage.step()) {
                    try {
                        barrage.setTitle(pendingTexts.pop());
                    } catch (Exception e) {
                        // no pending text left
                    }
                }
            }
            // keep animating while any barrage still shows text
            BarrageItem active = null;
            for (BarrageItem barrage : barrages) {
                if (!TextUtils.isEmpty(barrage.getTitle())) {
                    active = barrage;
                    break;
                }
            }
            if (active != null) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width of one sample character at the current text size, handed to every slot.
        float charWidth = paint.measureText("\u54e6");
        barrages.clear();
        // Resizing drops all slots and their titles, so at most 30 texts show at once.
        for (int i = 0; i < 30; i++) {
            BarrageItem barrage = new BarrageItem("", w, h, random, charWidth);
            barrages.add(barrage);
        }
    }
}
