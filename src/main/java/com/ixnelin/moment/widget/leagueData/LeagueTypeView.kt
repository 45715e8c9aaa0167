/*
 * Draws a text view on top of a filled trapezoid whose color comes from bgColor. The bgColor
 * setter configures the fill paint and requests a redraw. onDraw rebuilds the outline from the
 * measured size on every frame and paints it before calling super, so the text lands on top of the
 * shape.
 */
package com.ixnelin.moment.widget.leagueData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class LeagueTypeView : androidx.appcompat.widget.AppCompatTextView {

    private var path: Path? = null
    private val bgPaint by lazy { Paint() }

    /**
     * Until its first assignment this is null and no background is drawn. After any assignment it
     * is never null or empty, since those values fall back to a fixed default. A string that
     * Color.parseColor cannot read throws from this setter.
     */
    var bgColor: String? = null
        set(value) {
            field = value
            if (field.isNullOrEmpty()) {
                field = "#DF4655"
            }

            field?.let {
                bgPaint.isDither = true
                bgPaint.style = Paint.Style.FILL
                bgPaint.isAntiAlias = true
                bgPaint.strokeCap = Paint.Cap.ROUND
                bgPaint.color = Color.parseColor(field)
                postInvalidateOnAnimation()
            }
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        // The path is created lazily on the first draw that has a color, then reset and reused on
        // every later draw.
        if (!bgColor.isNullOrEmpty()) {
            if (null == path) {
                path = Path()
            }
            path?.reset()
            path?.moveTo(0f, 0f)
            path?.lineTo(measuredWidth.toFloat(), 0f)
            // The bottom edge is inset 5 dp on each side; at density 2, width 100 and height 40
            // the corners are (0,0), (100,0), (90,40) and (10,40).
            path?.lineTo(measuredWidth - 5 * context.resources.displayMetrics.density,
                measuredHeight.toFloat())
            path?.lineTo(5 * context.resources.displayMetrics.density,
                measuredHeight.toFloat())
            path?.close()

            path?.let {
                canvas?.drawPath(it, bgPaint)
            }
        }
        super.onDraw(canvas)
    }
}
