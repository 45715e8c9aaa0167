/*
 * Receives the file Glide downloaded for one picture page and chooses which view shows it. When
 * the file is ready, the progress bar is hidden and the image's size is read without decoding
 * pixels. The file then goes to the tiling SubsamplingScaleImageView if it is very large, or to
 * the PhotoView through a second Glide load. A failed load only hides the bar.
 */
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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

class ImageLoadListener(private val bar:ProgressBar,private val activity: ShowPicActivity,private val photoView: PhotoView,private val imageView:SubsamplingScaleImageView): RequestListener<File> {

    override fun onResourceReady(
        resource: File,
        model: Any,
        target: Target<File>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        bar.visibility = View.GONE
        val options = BitmapFactory.Options()
        // Only the bounds are decoded, which fills outWidth and outHeight without allocating a
        // bitmap, so measuring a huge file stays cheap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(resource?.absolutePath,options)
        // Large images go to the tiling view, small ones to the PhotoView
        if (options.outWidth>=utils.getScreenWidth(activity)* utils.getDensity(activity) || options.outHeight>=utils.getScreenHeight(activity)*2){
            imageView.visibility = View.VISIBLE
            photoView.visibility = View.GONE
            imageView.setImage(
                ImageSource.uri(resource!!.absolutePath).tiling(true),
                ImageViewState(
                    0f,
                    PointF(),
                    resource.absolutePath.getImageRotation()
                )
            )
        }else{
            photoView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            // Int.MIN_VALUE is Glide's original-size marker, so the smaller image loads into the
            // PhotoView at full resolution.
            Glide.with(activity).applyDefaultRequestOptions(RequestOptions().override(Int.MIN_VALUE))
                .asBitmap().apply(RequestOptions().placeholder(R.drawable.drawable_default_empty)
                    .error(R.drawable.drawable_default_empty)).load(resource).into(photoView)
        }
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
        bar.visibility = View.GONE
        return false
    }
}
