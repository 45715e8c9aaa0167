package com.ixnelin.moment.module.chat

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.view.View
import android.widget.ProgressBar
import app.util2.utils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.ixnelin.moment.R
import com.github.chrisbanes.photoview.PhotoView
import i.b.a.c
import i.b.a.r.h_2
import i.b.a.r.g_2
import i.b.a.r.k.i_2
import java.io.File

/**
 * Chooses which of the two views shows the downloaded file; exactly one ends up visible, and the
 * bar is hidden either way.
 */
class ImageLoadListener(private val bar:ProgressBar,private val activity: ShowPicActivity,private val photoView: PhotoView,private val imageView:SubsamplingScaleImageView): g_2<File> {

    override fun f(
        resource: File?,
        model: Any?,
        target: i_2<File>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        bar.visibility = View.GONE
        val options = BitmapFactory.Options()
        // Reads only the dimensions without allocating pixels; if decoding fails, outWidth and
        // outHeight are -1, which sends the file to the PhotoView branch.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(resource?.absolutePath,options)
        // Large images go to the tiling view, small ones to the PhotoView
        if (options.outWidth>=utils.getScreenWidth(activity)* utils.getDensity(activity) || options.outHeight>=utils.getScreenHeight(activity)*2){
            // Reached when width is at least screen width times density (e.g. 1080 × 3 = 3240) or
            // height is at least twice the screen height.
            imageView.visibility = View.VISIBLE
            photoView.visibility = View.GONE
            // Tiling decodes regions on demand, so a very large file need not fit in memory at
            // once.
            imageView.setImage(
                ImageSource.uri(resource!!.absolutePath).tiling(true),
                ImageViewState(
                    0f,
                    PointF(),
                    getImageRotation(resource.absolutePath)
                )
            )
        }else{
            photoView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            c.x(activity).d(h_2().R(Int.MIN_VALUE))
                .k().a(h_2().f0(R.drawable.drawable_default_empty)
                    .h(R.drawable.drawable_default_empty)).g1(resource).c1(photoView)
        }
        return false
    }

    override fun d(e: GlideException?, model: Any?, target: i_2<File>?, isFirstResource: Boolean): Boolean {
        bar.visibility = View.GONE
        return false
    }
}
