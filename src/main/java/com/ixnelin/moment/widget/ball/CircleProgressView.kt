/*
 * Draws a ring of two arcs starting at the top: the first covers the progress fraction, the second
 * the remainder, and each is shortened by a 30° gap. setProgress animates progress from 0 to the
 * new value, and each animation frame redraws the ring. NaN resets progress to -1, which draws a
 * fixed grey placeholder ring.
 */
package com.ixnelin.moment.widget.ball

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.nineoldandroids.animation.ValueAnimator
import kotlin.math.ceil
import kotlin.math.min

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    fun setProgress(newProgress: Float) {
        if (newProgress.isNaN()) {
            progress = -1f
        } else {
            // The animation always starts from 0, not from the current value: 0.4 followed by 0.6
            // sweeps from 0 up to 0.6. An equal value is ignored.
            if (progress != newProgress) {
                ValueAnimator.ofFloat(0f, newProgress).setDuration(ANIM_DURATION)
                    .also {
                        // 设置监听器
                        it.addUpdateListener { onProgressAnimated(it) }
                    }
                    .start()
            }
        }

        postInvalidateOnAnimation()
    }

    private fun onProgressAnimated(animation: ValueAnimator) {
        // Only the animation and the NaN reset change progress, so the field lags the requested
        // value until the animation ends.
        progress = (animation.getAnimatedValue() as Float)
        postInvalidateOnAnimation()
    }

    private var progress = -1f // [0, 1] -1 表示初始状态
    private var radius = 0f
    private val paint = Paint()

    companion object {
        private const val PaintWidth = 5
        private const val ANIM_DURATION = 320L

        private const val START_ANGLE = 270f
    }

    override fun onDraw(canvas: Canvas) {
        // With progress 0.25 the first arc starts at 270° (top) and sweeps 90 − 30 = 60°.
        // ceil(progress) is 1 for any value above 0, so the gap is dropped only at 0, where the
        // sweep is 0.
        paint.color = if (progress == -1f) Color.parseColor("#CCCCCC") else Color.parseColor("#FF6B56")
        canvas?.drawArc(
            (measuredWidth / 2f - radius), (measuredHeight / 2f - radius),
            (measuredWidth / 2f + radius), (measuredHeight / 2f + radius),
            START_ANGLE, if (progress == -1f) 90f else ((360f * progress) - ceil(progress).toInt() * 30).coerceAtLeast(0f), false, paint
        )
        paint.color = if (progress == -1f) Color.parseColor("#CCCCCC") else Color.parseColor("#6879E7")
        // For 0.25 this arc starts at 360° and sweeps 270 − 30 = 240°, and at 1 its sweep is 0. In
        // the -1 state it runs from 30° for 210°, so the two grey arcs leave 30° gaps at 0–30° and
        // 240–270°.
        canvas?.drawArc(
            (measuredWidth / 2f - radius), (measuredHeight / 2f - radius),
            (measuredWidth / 2f + radius), (measuredHeight / 2f + radius),
            if (progress == -1f) 360f / 12 else 360f * progress + START_ANGLE, if (progress == -1f)
                (360f / 12f * 7f)
            else ((360f * (1 - progress)) - ceil(1 - progress).toInt() * 30).coerceAtLeast(0f), false, paint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A 200×100 px view gives a radius of 100 / 2 × 0.8 = 40.
        radius = min(w, h) / 2f * 0.8f
    }

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        // PaintWidth is in dp, so at density 3 the stroke is 15 px wide.
        paint.strokeWidth = context.resources.displayMetrics.density * PaintWidth
        paint.strokeCap = Paint.Cap.ROUND
    }
}
