/*
 * Draws a centered row of small rounded vertical bars whose heights follow the absolute sine of
 * phase plus each bar's x position, scaled by a repeating per-bar amplitude. onSizeChanged fixes
 * how many bars fit and where the row starts, and onDraw uses those values. While playing, each
 * onDraw calls advancePhase, which bumps phase and posts the next frame. The wave keeps animating
 * until setPlaying(false) resets phase to 0.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util2.Utils;
import com.ixnelin.moment.R;

import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

public final class PlayVoiceWaveView extends View {

    public final Paint paint;
    public final float barSpacing;
    public float amplitudeStep;
    public int barCount;
    public float startX;

    public boolean playing;
    public double phase;

    public PlayVoiceWaveView(Context context) {
        this(context, null, 0);
    }

    public PlayVoiceWaveView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PlayVoiceWaveView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.color_orange_text));
        this.paint = paint;
        Utils.Companion utils = Utils.Companion;
        this.barSpacing = utils.dpToPx(context, 3.0f);
        this.amplitudeStep = utils.dpToPx(context, 1.5f);
    }

    /**
     * Visibility 0 is VISIBLE and 4 is INVISIBLE. With hideWhenStopped the view is hidden while
     * stopped but keeps its space; otherwise it is always shown.
     */
    public final void setPlaying(boolean playing, boolean hideWhenStopped) {
        this.playing = playing;
        if (!playing) {
            this.phase = 0.0d;
        }
        if (hideWhenStopped) {
            setVisibility(playing ? 0 : 4);
        } else {
            setVisibility(0);
        }
        postInvalidateOnAnimation();
    }

    public final void advancePhase() {
        this.phase += 0.001d;
        postInvalidateOnAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Iterator<Integer> it = RangesKt.until(0, this.barCount).iterator();
        while (it.hasNext()) {
            int index = ((IntIterator) it).nextInt();
            // The sum is passed through Math.toDegrees before Math.sin, and the absolute value
            // makes each bar grow equally above and below the center.
            double sin = Math.abs(Math.sin(Math.toDegrees(this.phase + this.startX + (this.barSpacing * index))));
            // Bar heights rise and fall in a repeating pattern
            int step = (index + 1) % 9;
            // The multiplier runs 1,2,3,4,5,4,3,2,0 for indices 0 to 8 and then repeats; it is
            // multiplied by amplitudeStep, 1.5 dp.
            float amplitude = (step > 5 ? 10 - step : step) * this.amplitudeStep;
            float left = this.startX + (this.barSpacing * index);
            Utils.Companion utils = Utils.Companion;
            Context context = getContext();
            // Each bar is 2 dp wide and reaches 2 dp plus sine times amplitude above and below the
            // vertical center. Even a flat bar is therefore 4 dp tall, with a 1 dp corner radius.
            float halfHeight = (getMeasuredHeight() / 2.0f) - utils.dpToPx(context, 2.0f);
            double amplitudeValue = amplitude;
            float top = (float) (halfHeight - (sin * amplitudeValue));
            float barStart = this.startX + (this.barSpacing * index);
            Context context1 = getContext();
            float right = barStart + utils.dpToPx(context1, 2.0f);
            float centerY = getMeasuredHeight() / 2.0f;
            Context context2 = getContext();
            float offset = utils.dpToPx(context2, 2.0f);
            float bottom = (float) (centerY + offset + (sin * amplitudeValue));
            Context context3 = getContext();
            float radius = utils.dpToPx(context3, 1.0f);
            Context context4 = getContext();
            canvas.drawRoundRect(left, top, right, bottom, radius, utils.dpToPx(context4, 1.0f), this.paint);
        }
        if (this.playing) {
            advancePhase();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // E.g. width 300 px at density 2: 3 dp is 6 px, giving 50 bars, reduced to 49. startX =
        // (300 - 49*6)/2 = 3 centers the row.
        int count = (int) Math.floor(width / Utils.Companion.dpToPx(getContext(), 3.0f));
        this.barCount = count;
        // Use an odd number of bars
        if (count % 2 != 1) {
            this.barCount = count - 1;
        }
        this.startX = (width - (this.barCount * this.barSpacing)) / 2.0f;
    }

    public final void setColor(int color) {
        this.paint.setColor(color);
        invalidate();
    }
}
