/*
 * Draws a looping progress bar that animates by itself. Each onDraw paints a rounded background
 * and border, a fill up to the current progress and an icon riding the fill's end, then advances
 * progress and schedules the next frame. One Paint is reused, so its style and color are set again
 * before every shape.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.ixnelin.moment.R

class SyncMsgProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    //画笔
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            isDither = true
        }
    }

    // 跟随进度移动的贴图
    private val bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.mipmap.icon_sync_progress)
    }

    //进度比例 从左到右 0~1 1绘制完成
    private var progress = 0f

    /**
     * The 1 dp inset keeps the 1 dp border, which straddles its path, inside the view bounds.
     */
    private val inset = 1 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        //绘制背景淡色
        paint.color = Color.parseColor("#FCF8F5")
        paint.style = Paint.Style.FILL
        canvas?.drawRoundRect(
            inset,
            inset,
            measuredWidth - inset,
            measuredHeight - inset,
            10 * resources.displayMetrics.density,
            10 * resources.displayMetrics.density,
            paint
        )

        //绘制边框橙色
        paint.style = Paint.Style.STROKE
        paint.color = Color.parseColor("#FED8BD")
        paint.strokeWidth = resources.displayMetrics.density
        canvas?.drawRoundRect(
            inset,
            inset,
            measuredWidth - inset,
            measuredHeight - inset,
            10 * resources.displayMetrics.density,
            10 * resources.displayMetrics.density,
            paint
        )

        //绘制进度背景区域
        val progressRight = measuredWidth - 10 * resources.displayMetrics.density
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#FED8BD")
        // The fill's right edge is progress × (width - 10 dp). For example, width 300 px at
        // density 3 gives 270 px, so progress 0.5 ends the fill at 135 px. The icon drawn next is
        // centered vertically, with its right edge 5 dp past the fill's end.
        canvas?.drawRoundRect(
            5f * resources.displayMetrics.density,
            4f * resources.displayMetrics.density,
            progress * progressRight,
            (measuredHeight - 4 * resources.displayMetrics.density),
            10 * resources.displayMetrics.density,
            10 * resources.displayMetrics.density,
            paint
        )


        //绘制跟随移动的贴图
        canvas?.drawBitmap(
            bitmap,
            progress * progressRight + 5f * resources.displayMetrics.density - bitmap.width,
            measuredHeight / 2.0f - bitmap.height / 2.0f,
            null
        )

        postInvalidateOnAnimation()

        // At 0.003 per frame, one sweep takes about 334 frames. Once progress passes 1.0 it
        // restarts at 0 instead of stopping.
        progress += 0.003f
        if (progress > 1.0f) {
            progress = 0.0f
        }
    }
}
