/*
 * Hides a page's progress bar once Glide finishes loading a GIF drawable, whether the load
 * succeeds or fails. Both callbacks return false, so Glide still hands the result or error
 * drawable to its target as usual.
 */
package com.ixnelin.moment.module.chat

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GifLoadListener(private val bar:ProgressBar): RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        bar.visibility = View.GONE
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        bar.visibility = View.GONE
        return false
    }
}
