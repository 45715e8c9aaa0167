/*
 * Strokes a 1 dp bracket-shaped outline. Two legs rise from the bottom corners and meet a
 * horizontal bar at mid-height through rounded corners, and a stem runs from the center of the bar
 * to the top. onSizeChanged builds the path and onDraw only replays it.
 */
package com.ixnelin.moment.widget.leagueData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class ViewAgainstLineBottom : View {

    private val paint by lazy { Paint() }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr) {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.displayMetrics.density
        paint.color = Color.parseColor("#BBBBBB")
        paint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * This is the corner size in pixels; each curve spans this distance along both the leg and the
     * bar.
     */
    private val radius = 4 * resources.displayMetrics.density

    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        canvas?.drawPath(path, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.run {
            reset()
            // With w = 200, h = 40 and density 2 (radius 8), the left leg runs from (1,40) to
            // (1,28) and curves to (8,20). The bar reaches (191,20), curves to (199,28) and drops
            // to (199,40).
            moveTo(1f, h.toFloat())
            lineTo(1f, h / 2f + radius)
            quadTo(1f, h / 2f, radius, h / 2f)
            lineTo(w - radius - 1f, h / 2f)
            quadTo(w - 1f, h / 2f, w - 1f, h / 2f + radius)
            lineTo(w - 1f, h.toFloat())

            // moveTo starts a separate contour, so the stem is not joined to the right leg; here
            // it runs from (100,20) to (100,0).
            moveTo(w / 2f, h / 2f)
            lineTo(w / 2f, 0f)
        }
    }
}
