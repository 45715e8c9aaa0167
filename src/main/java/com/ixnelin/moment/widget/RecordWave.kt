/*
 * Draws an animated level indicator of five white rounded bars that redraws itself every frame.
 * Each onDraw advances phase, and the sine of phase stretches or shrinks all bars together. The
 * view is always 27 dp wide and takes its height from the measure spec.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import kotlin.math.sin

class RecordWave @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val lineWidth by lazy {
        context.resources.displayMetrics.density * 2
    }

    private val lineMargin by lazy {
        context.resources.displayMetrics.density * 3
    }

    private val paint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            color = Color.WHITE
        }
    }

    private var phase = 0.0f

    override fun onDraw(canvas: Canvas) {
        val centerX = measuredWidth / 2.0f

        // Ranges from -0.2 to +0.2 of the height. It is subtracted from the top and added to the
        // bottom, so a bar's height changes by twice this value.
        val centerY = sin(phase) * measuredHeight * 0.2f

        // Base half-height is 0.1·h·H + 0.05·(h-1)·H, which gives full heights of 0.2H, 0.5H,
        // 0.8H, 0.5H and 0.2H.
        for (i in 1..5) {
            val h = when (i) {
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 2
                5 -> 1
                else -> 1
            }

            canvas ?: continue

            // Bar i starts 2.5 widths plus 2 margins left of center and steps by width + margin.
            // The five bars therefore span 22 dp, from centerX - 11 dp to centerX + 11 dp.
            canvas.drawRoundRect(
                centerX - lineWidth * 2.5f - lineMargin * 2 + (i - 1) * (lineMargin + lineWidth), //左1
                measuredHeight / 2.0f - (0.2f * h * measuredHeight) / 2f - (0.1f * (h - 1) * measuredHeight / 2f) - centerY,   //上
                centerX - lineWidth * 2.5f - lineMargin * 2 + (i - 1) * (lineMargin + lineWidth) + lineWidth, //右
                measuredHeight / 2.0f + (0.2f * h) * measuredHeight / 2f + (0.1f * (h - 1) * measuredHeight / 2f) + centerY,  //下
                5f,                                                   //x圆角
                5f,                                                   //y圆角
                paint
            )
        }

        // Requests the next frame every time. With phase growing by 0.09, one sine cycle takes
        // about 70 frames.
        postInvalidateOnAnimation()

        //改变绘制状态
        phase += 0.09f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //测量宽度
        setMeasuredDimension(
            (context.resources.displayMetrics.density * 27).toInt(),
            MeasureSpec.getSize(heightMeasureSpec)
        )
    }
}
