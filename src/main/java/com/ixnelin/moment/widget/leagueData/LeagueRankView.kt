/*
 * Fills a trapezoid with one color, chosen by rank or set directly. onSizeChanged rebuilds the
 * outline and onDraw only replays it, so nothing is drawn before the first layout. setColor and
 * setRank both write the shared color and paint, so the later call wins.
 */
package com.ixnelin.moment.widget.leagueData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class LeagueRankView : View {

    private val path by lazy { Path() }
    private val paint by lazy { Paint() }

    private var color: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr) {
        // Color starts at 0, which is fully transparent, so the shape stays invisible until
        // setColor or setRank runs.
        paint.color = color
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.isDither = true
        paint.strokeCap = Paint.Cap.ROUND
    }

    fun setColor(color: Int) {
        this.color = color
        paint.color = color
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        canvas?.drawPath(path, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.run {
            reset()
            moveTo(0f, 0f)
            lineTo(w.toFloat(), 0f)
            // The bottom edge stops at five sixths of the width; for w = 120 and h = 30 the
            // corners are (0,0), (120,0), (100,30) and (0,30).
            lineTo(w.toFloat() * (5f / 6), h.toFloat())
            lineTo(0f, h.toFloat())
            close()
        }
    }

    fun setRank(rank: Int?) {
        // Only ranks 1 to 3 get a fixed color; null or any other rank makes the shape transparent.
        color = when (rank) {
            1 -> Color.parseColor("#F78D94")
            2 -> Color.parseColor("#96BBF8")
            3 -> Color.parseColor("#F2995F")
            else -> Color.TRANSPARENT
        }
        paint.color = color
        postInvalidateOnAnimation()
    }
}
