/*
 * Draws two gradient-filled quadrilaterals that split the view's width along a slanted gap. All
 * geometry and both shaders are rebuilt in `onSizeChanged`. `onDraw` only switches the shader on
 * one shared paint. Because the shaders are `lateinit`, drawing depends on a size change having
 * happened first.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class LiveLineUpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint by lazy { Paint().apply {
        style = Paint.Style.FILL
        this.isAntiAlias = true
        this.isDither = true
    } }

    private val pathLeft by lazy { Path() }

    private val pathRight by lazy { Path() }

    private lateinit var leftShader: LinearGradient

    private lateinit var rightShader: LinearGradient

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: w=200, h=40, density 2, halfW=100. The left shape is
        // (0,0),(108,0),(88,40),(0,40) and the right shape is (112,0),(200,0),(200,40),(92,40).
        // The two slanted edges are parallel and stay 4px apart, which is 2dp.
        w.toFloat().let { realW ->
            (realW / 2.toFloat()).let { halfW ->
                h.toFloat().let { realH ->
                    pathLeft.reset()
                    // Both paths are cleared so a resize replaces the old outline instead of
                    // adding to it.
                    pathRight.reset()
                    pathLeft.moveTo(0f, 0f)
                    pathLeft.lineTo(halfW + 4f * resources.displayMetrics.density, 0f)
                    pathLeft.lineTo(halfW - 6f * resources.displayMetrics.density, realH)
                    pathLeft.lineTo(0f, realH)
                    pathLeft.close()
                    //=============== right
                    pathRight.moveTo(halfW + 6f * resources.displayMetrics.density, 0f)
                    pathRight.lineTo(realW, 0f)
                    pathRight.lineTo(realW, realH)
                    pathRight.lineTo(halfW - 4f * resources.displayMetrics.density, realH)
                    pathRight.close()
                    // The left gradient runs from the top-left corner to the left shape's
                    // top-right x at the bottom edge. CLAMP holds the end colors outside that
                    // span.
                    leftShader = LinearGradient(
                        0f, 0f, halfW + 4f * resources.displayMetrics.density, realH,
                        Color.WHITE, Color.parseColor("#F1CCAE"), Shader.TileMode.CLAMP
                    )
                    // The right gradient starts at the left shape's bottom-right x and runs to the
                    // bottom-right corner.
                    rightShader = LinearGradient(
                        halfW - 6f * resources.displayMetrics.density, 0f, realW, realH,
                        Color.parseColor("#FFE797") , Color.WHITE, Shader.TileMode.CLAMP
                    )
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // One paint serves both paths, so the shader must be set before each draw.
        paint.shader = leftShader
        canvas?.drawPath(pathLeft, paint)
        paint.shader = rightShader
        canvas?.drawPath(pathRight, paint)
    }

}
