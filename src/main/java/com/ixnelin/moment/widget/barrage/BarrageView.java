/*
 * Animates a fixed pool of 100 barrage slots that onSizeChanged rebuilds for each new size. Each
 * onDraw draws every slot and steps every slot, ignoring what step returns. It then schedules the
 * next frame. Nothing in this class loads text into the slots.
 */
package com.ixnelin.moment.widget.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.moment.core.util.barrage.BarrageItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BarrageView extends View {
    public Paint paint;
    public List<BarrageItem> barrages;
    public Random random;

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        new LinkedList<>();
        barrages = new ArrayList<>();
        random = new Random();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        // Integer.MAX_VALUE is 0x7FFFFFFF, which as a color is white at about half alpha.
        paint.setColor(Integer.MAX_VALUE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (barrages.size() > 0) {
            // 绘制弹幕
            for (BarrageItem barrage : barrages) {
                barrage.draw(canvas, paint);
            }
            // 开始下一次渲染
            for (BarrageItem barrage : barrages) {
                barrage.step();
            }
            // Scheduled with no condition, so once the pool is filled the view redraws every frame
            // with nothing here to stop it.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barrages.clear();
        // Unlike the floating view, this pool has 100 slots, each with an empty title and a
        // character width of zero.
        for (int i = 0; i < 100; i++) {
            BarrageItem barrage = new BarrageItem(
                    "", w, h, random, 0f);
            barrages.add(barrage);
        }
    }
}
