/*
 * Full-screen picture viewer that pages through image addresses in a ViewPager and closes on a tap
 * or a completed swipe-back. initData fills the shared list with an optional single path and then,
 * when a chat key is given, with the contents of that chat's media messages, and jumps to the
 * tapped message. ImgAdapter builds one page per entry. GIFs load straight into the PhotoView, and
 * other images load as files for ImageLoadListener. Long-pressing a page offers to save the
 * picture.
 */
package com.ixnelin.moment.module.chat

import android.Manifest.permission
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import app.ui.dialog.LongPressSaveDialog
import app.util.ChatHelper
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import rx.android.schedulers.AndroidSchedulers
import com.ixnelin.moment.extension.downloadPic
import com.github.chrisbanes.photoview.PhotoView
import com.gw.swipeback.SwipeBackLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_show_pic.*

class ShowPicActivity : BaseAct() {


    // Shared by initData and ImgAdapter; getCount reads its size, so entries must be added before
    // the adapter is notified.
    private val list: ArrayList<String> by lazy(ShowPicActivityListInit)

    override fun getLayoutId(): Int {
        return R.layout.activity_show_pic
    }

    override fun initData() {
        val path = intent.getStringExtra("path")
        path?.let { list.add(it) }
        viewPager.adapter = ImgAdapter()
        // Opened from a chat ("key", "mid"): the chat's images and videos, at the tapped one.
        intent.getStringExtra("key")?.let { key ->
            DbDao.getInstance(this).getMediaMessages(key)?.list()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { msgs ->
                    val start = list.size
                    // Messages without content are skipped here, so positions in shown match list
                    // positions after start, which the index lookup below relies on.
                    val shown = msgs.filter { it?.content != null }
                    shown.forEach { msg -> list.add(msg!!.content) }
                    viewPager.adapter?.notifyDataSetChanged()
                    // indexOfFirst gives -1 when no message matches mid. With a path at index 0,
                    // start is 1 and the pager lands on 0, the path; with no path the value is -1,
                    // which ViewPager clamps to the first page.
                    viewPager.currentItem = start + shown.indexOfFirst { it?.mid == intent.getStringExtra("mid") }
                }
        }
    }

    override fun initListener() {
        swipeBackLayout.setSwipeBackListener(object : SwipeBackLayout.OnSwipeBackListener{

            override fun onViewPositionChanged(view: View?, offset: Float, offsetPixels: Float) {
                // Fades the black backdrop as the page is dragged away; an offset of 0.25 gives
                // alpha (255 * 0.75).toInt() = 191.
                swipeBackLayout.setBackgroundColor(Color.argb((255 * (1 - offset)).toInt(), 0, 0, 0))
            }

            override fun onViewSwipeFinished(view: View?, finished: Boolean) {
                if (finished) {
                    finish()
                }
            }

        })
    }

    override fun initView() {
        swipeBackLayout.setDirectionMode(4)
    }


    override fun finish() {
        super.finish()
        // Called after super.finish so the fade-out animation replaces the default exit
        // transition; 0 means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.act_exit_alpha)
    }

    // Each page object is the inflated item view itself, so isViewFromObject compares by identity
    // and destroyItem removes that same view.
    inner class ImgAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view==`object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = View.inflate(this@ShowPicActivity, R.layout.layout_show_signle_pic, null)
            val progressBar = itemView.findViewById<ProgressBar>(R.id.progress)!!
            val imageView = itemView.findViewById<SubsamplingScaleImageView>(R.id.imageView)!!
            imageView.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
            imageView.setMinimumScaleType(3)
            val photoView = itemView.findViewById<PhotoView>(R.id.photoView)!!
            photoView.scaleType = ImageView.ScaleType.FIT_CENTER

            // Drop the query part of the address
            val path =  if (list[position].contains("?")) {
                list[position].substring(
                    0,
                    list[position].indexOf("?")
                )
            }else{
                list[position]
            }

            // GIFs load as drawables straight into the PhotoView, and GifLoadListener only hides
            // the spinner; the tiling view is not touched.
            if (path.endsWith(".gif")){
                Glide.with(this@ShowPicActivity)
                    .applyDefaultRequestOptions(RequestOptions().error(0))
                    .load(ChatHelper.replaceCdnHosts(path))
                    .listener(GifLoadListener(progressBar))
                    .into(photoView)
            }else{
                // Other images are only downloaded to a file with preload, which has no view
                // target; ImageLoadListener then measures the file and puts it into one of the two
                // views.
                Glide.with(this@ShowPicActivity)
                    .applyDefaultRequestOptions(RequestOptions())
                    .asFile()
                    .load(ChatHelper.replaceCdnHosts(path))
                    .listener(ImageLoadListener(progressBar,this@ShowPicActivity,photoView,imageView))
                    .preload()
            }

            container.addView(itemView)

            val activity = this@ShowPicActivity
            // Both views get the same tap and long-press handlers because ImageLoadListener may
            // show either one.
            photoView.setOnClickListener {
                activity.finish()
            }
            imageView.setOnClickListener {
                activity.finish()
            }
            photoView.setOnLongClickListener {
                val longPressSaveDialog = LongPressSaveDialog(activity)
                longPressSaveDialog.setClickListener {
                    // When the storage permission is requested, no download starts on this click;
                    // downloadPic runs only in the other two branches, and showToast receives its
                    // result.
                    if (activity.needsPermission()) {
                        if (activity.isPermissionDenied(permission.WRITE_EXTERNAL_STORAGE)) {
                            androidx.core.app.ActivityCompat.requestPermissions(this@ShowPicActivity, arrayOf(permission.WRITE_EXTERNAL_STORAGE), 0)
                        }else{
                            downloadPic(this@ShowPicActivity, ChatHelper.replaceCdnHosts(path)){file -> this@ShowPicActivity.showToast(file) }
                        }
                    }else{
                        downloadPic(this@ShowPicActivity, ChatHelper.replaceCdnHosts(path)){file -> this@ShowPicActivity.showToast(file) }
                    }
                }
                longPressSaveDialog.show()
                true
            }
            imageView.setOnLongClickListener {
                val longPressSaveDialog = LongPressSaveDialog(activity)
                longPressSaveDialog.setClickListener {
                    if (activity.needsPermission()) {
                        if (activity.isPermissionDenied(permission.WRITE_EXTERNAL_STORAGE)) {
                            androidx.core.app.ActivityCompat.requestPermissions(this@ShowPicActivity, arrayOf(permission.WRITE_EXTERNAL_STORAGE), 0)
                        }else{
                            downloadPic(this@ShowPicActivity, ChatHelper.replaceCdnHosts(path)){file -> this@ShowPicActivity.showToast(file) }
                        }
                    }else{
                        downloadPic(this@ShowPicActivity, ChatHelper.replaceCdnHosts(path)){file -> this@ShowPicActivity.showToast(file) }
                    }
                }
                longPressSaveDialog.show()
                true
            }
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
