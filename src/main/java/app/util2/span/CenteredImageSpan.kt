/*
 * Draws an image span centred vertically on its text line instead of on the baseline. getSize
 * stretches the line's font metrics around the text's midpoint so the drawable's height fits. draw
 * then places the drawable halfway between the line's top and bottom.
 */
package app.util2.span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/**
 * An ImageSpan whose drawable (emoji, online dot, voice/file icon) sits vertically centred on the
 * text line instead of on the baseline.
 */
class CenteredImageSpan : ImageSpan {
    constructor(context: Context, @DrawableRes resourceId: Int) : super(context, resourceId)
    constructor(drawable: Drawable) : super(drawable)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val metrics = paint.fontMetricsInt
            // Midpoint between ascent and descent. For example, ascent -28 and descent 8 give -10,
            // so a 20px drawable spans -20 to 0.
            val centre = metrics.ascent + (metrics.descent - metrics.ascent) / 2
            fm.ascent = centre - rect.height() / 2
            fm.top = fm.ascent
            fm.descent = centre + rect.height() / 2
            fm.bottom = fm.descent
        }
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        // Centres the drawable in the line box: top 0, bottom 40 and height 20 give an offset of
        // 10.
        val transY = (top + bottom - d.bounds.height()) / 2
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
