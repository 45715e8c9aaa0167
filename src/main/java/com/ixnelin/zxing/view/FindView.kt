/*
 * Draws a scanner frame made of four L-shaped corner marks and a thin horizontal bar that sweeps
 * down and back up. A ValueAnimator created in init writes a 0..1 value into progress on every
 * frame and requests a redraw. onDraw turns progress into a y position using the size saved by
 * onSizeChanged. Attaching restarts the animator if it is not running, and detaching cancels it.
 */
package com.ixnelin.zxing.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.nineoldandroids.animation.ValueAnimator

class FindView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint()
    private var progress: Float = 0F
    /**
     * These shadow View's getters and hold the last size from onSizeChanged; both stay 0 until the
     * first layout.
     */
    private var width = 0
    private var height = 0
    private var density = 0F
    private var animator: ValueAnimator? = null

    init {
        density = context!!.resources.displayMetrics.density
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = Color.parseColor("#7AD522")
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 5F

        // The sweep takes 2400 ms in each direction, and REVERSE with INFINITE repeat gives an
        // endless linear down-and-up cycle of 4800 ms.
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(2400).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            setInterpolator(LinearInterpolator())
        }
        valueAnimator.addUpdateListener { onProgressUpdate(it) }
        valueAnimator.start()
        animator = valueAnimator
    }

    private fun onProgressUpdate(animation: ValueAnimator) {
        progress = animation.animatedValue as Float
        // postInvalidate queues a redraw without requiring the caller to be on the UI thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val path = Path()

        // Each corner arm is 16 dp long, converted to pixels with density; with density 3 each arm
        // is 48 px.
        path.moveTo(16 * density, 0F)
        path.lineTo(0F, 0F)
        path.lineTo(0F, 16 * density)

        path.moveTo(width - 16 * density, 0F)
        path.lineTo(width.toFloat(), 0F)
        path.lineTo(width.toFloat(), 16 * density)

        path.moveTo(width.toFloat(), height - 16 * density)
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width - 16 * density, height.toFloat())

        path.moveTo(16 * density, height.toFloat())
        path.lineTo(0F, height.toFloat())
        path.lineTo(0F, height - 16 * density)

        canvas?.drawPath(path, paint)

        // At progress 1 the 2 px bar is drawn upward from the bottom edge so it stays inside the
        // view. Otherwise it is drawn downward from progress * height, e.g. height 600 and
        // progress 0.5 give a bar from y 300 to 302.
        if (progress == 1F) {
            canvas?.drawRect(
                2F,
                progress * height - 2,
                (width - 2).toFloat(),
                progress * height,
                paint
            )
        } else {
            canvas?.drawRect(2F, progress * height, (width - 2).toFloat(), progress * height + 2, paint)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check avoids restarting a running animator; after a detach has cancelled it, this
        // starts it again.
        animator?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops progress updates, so a detached view is no longer invalidated.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
    }

}
