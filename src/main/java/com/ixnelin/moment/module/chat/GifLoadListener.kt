package com.ixnelin.moment.module.chat

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import i.b.a.r.g_2
import i.b.a.r.k.i_2

/**
 * Hides the progress bar in both callbacks, the resource one and the GlideException one; each
 * returns false.
 */
class GifLoadListener(private val bar:ProgressBar): g_2<Drawable> {

    override fun f(resource: Drawable?, model: Any?, target: i_2<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        bar.visibility = View.GONE
        return false
    }

    override fun d(e: GlideException?, model: Any?, target: i_2<Drawable>?, isFirstResource: Boolean): Boolean {
        bar.visibility = View.GONE
        return false
    }
}
