/*
 * Shows a full-screen, swipeable preview of the photos held by PhotoSelection and lets the user
 * tick items into an ordered list of paths. initData reads the launch extras, fills photos and
 * selectedPaths, then attaches PreviewPagerAdapter and jumps to the requested index. The pager
 * recycles four inflated page views and picks a zoom view for each item by its pixel size. Each
 * tick goes through onCheckClick, which updates selectedPaths, the check box and the complete
 * button. Leaving returns either the ticked paths with code 0, or the chosen PhotoData in tap
 * order with RESULT_OK.
 */
package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.util2.PhotoSelection
import app.util2.Utils
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.entity.PhotoData
import com.ixnelin.moment.widget.CustomCheckImageView
import com.github.chrisbanes.photoview.PhotoView
import com.nineoldandroids.animation.ObjectAnimator

class AlbumPreActivity : BaseEmptyActivity() {
    override fun getLayoutId() = R.layout.activity_album_pre

    override fun initView() {

    }

    /**
     * Stays null until initData assigns it; while null the adapter reports zero pages.
     */
    private var photos: ArrayList<PhotoData>? = null
    /**
     * Set from the isFilterVideo extra: videos are dropped from photos, the 5 MiB check in
     * onCheckClick applies, and the button uses the complete string instead of send.
     */
    private var filterVideo = false

    private fun onBackClick(view: View) {
        // Code 0 is Activity.RESULT_CANCELED, but the selection is still returned under "selected"
        // so the caller can keep it.
        setResult(0, Intent().putExtra("selected", selectedPaths))
        finish()
    }

    private fun onCompleteClick(view: View) {
        // The button is selected only while selectedPaths is non-empty, so taps with nothing
        // ticked do nothing.
        if (view.isSelected) {
            val list = photos!!.filter {
                selectedPaths.contains(it.path)
            }.toCollection(ArrayList())
            if (list.size > 1) {
                // Ticked paths missing from photos are dropped by the filter. Sorting by index in
                // selectedPaths restores tap order: with photos [a, b, c] and selectedPaths [c,
                // a], the result is [c, a].
                list.sortWith { o1, o2 ->
                    val index1 = selectedPaths.indexOf(o1.path)
                    val index2 = selectedPaths.indexOf(o2.path)
                    index1.compareTo(index2)
                }
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("data", list))
            finish()
        }
    }

    /**
     * Set only by the bottom bar's animation listener; while true, toggleBars ignores taps, so a
     * tap during the 220 ms slide does nothing.
     */
    private var animating = false

    // Slides the bottom and top bars out of view or back in
    private fun toggleBars() {
        if (animating) return
        val bottomBar = findViewById<LinearLayout>(R.id.bottomBar)!!
        // At x 0 the bottom bar slides right by its width plus 10 dp to leave the screen;
        // otherwise it slides back to 0.
        ObjectAnimator.ofFloat(bottomBar, "translationX", if (bottomBar.x != 0f) 0f else bottomBar.width + Utils.dpToPx(this@AlbumPreActivity, 10f)).run {
            setDuration(220L)
            addListener(object : com.nineoldandroids.animation.AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: com.nineoldandroids.animation.Animator) {
                    animating = true
                }

                override fun onAnimationEnd(animator: com.nineoldandroids.animation.Animator) {
                    animating = false
                }
            })
            start()
        }
        val topBar = findViewById<LinearLayout>(R.id.topBar)!!
        // The top bar is pushed left by its own width when the bottom bar was showing, and brought
        // back to 0 otherwise.
        ObjectAnimator.ofFloat(topBar, "translationX", if (bottomBar.x == 0f) -topBar.width.toFloat() else 0f).run {
            setDuration(220L)
            start()
        }
    }

    private fun createImageViews(): Array<View> {
        // Four views suffice because ViewPager by default keeps only the current page and one on
        // each side attached.
        return Array(4) {
            View.inflate(this@AlbumPreActivity, R.layout.layout_pre_img, null)
        }
    }

    private var maxSelect = 9

    private val imageViews: Array<View> by lazy { createImageViews() }

    /**
     * Paths in the order they were ticked; this order sets the order of the list returned on
     * completion.
     */
    private val selectedPaths: ArrayList<String> by lazy { arrayListOf() }

    inner class PreviewPagerAdapter : PagerAdapter() {
        override fun getCount() = photos?.size ?: 0

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Pages share views by position, so pages 4 and 8 both use imageViews[0].
            val currentView = imageViews[position % 4]
            val showIamgeView = currentView.findViewById<PhotoView>(R.id.showIamgeView)!!
            val imageView = currentView.findViewById<SubsamplingScaleImageView>(R.id.imageView)!!
            val ivVideo = currentView.findViewById<View>(R.id.ivVideo)!!

            if (photos?.get(position)?.type?.contains("video")!!) {
                ivVideo.visibility = View.VISIBLE
            } else {
                ivVideo.visibility = View.GONE
            }

            val options = BitmapFactory.Options()
            // decodeFile then reads only the header, filling outWidth and outHeight without
            // decoding pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photos?.get(position)?.path, options)

            // Small images and videos go to PhotoView, large images to the tiling view
            if (options.outWidth < (Utils.getScreenWidth(this@AlbumPreActivity) * Utils.getDensity(this@AlbumPreActivity)) &&
                    options.outHeight < Utils.getScreenHeight(this@AlbumPreActivity) * 2 ||
                    photos!![position].type.contains("video"))
            {
                // && binds tighter than ||, so every video takes this branch, and an image does
                // when narrower than screen width times density and shorter than twice the screen
                // height. With width 1080, density 3 and height 2340, a 3000x4000 image fits (3000
                // < 3240, 4000 < 4680), while a 4000x3000 one goes to the tiling view.
                showIamgeView.visibility = View.VISIBLE
                imageView.visibility = View.GONE
                com.bumptech.glide.Glide.with(this@AlbumPreActivity)
                        .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.drawable_default_empty))
                        .load(photos?.get(position)?.uri)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(showIamgeView)
            } else {
                imageView.visibility = View.VISIBLE
                showIamgeView.visibility = View.GONE
                // Tiling decodes the large image in regions; the initial state passes scale 0, a
                // PointF() center and the file's rotation.
                imageView.setImage(ImageSource.uri(photos!![position].uri).tiling(true), ImageViewState(0f, PointF(), photos!![position].path.getImageRotation()))
            }
            container.addView(currentView)
            currentView.setOnClickListener {
                toggleBars()
            }
            showIamgeView.setOnClickListener {
                toggleBars()
            }
            imageView.setOnClickListener {
                toggleBars()
            }

            ivVideo.setOnClickListener {
                val intent = Intent()
                        .setAction(Intent.ACTION_VIEW)
                startActivity(intent.setDataAndType(photos!![position].uri, "video/*"))
            }
            return currentView
        }

        /**
         * instantiateItem returns the page view itself, so identity matches a view to its key.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // This is the same pooled view that instantiateItem returned for this position.
            container.removeView(imageViews[position % 4])
        }
    }

    private fun onCheckClick(view: View) {
        // In filter mode an item over 5 MiB (5,242,880 bytes) can't be newly ticked, but one
        // already ticked can still be unticked.
        if (filterVideo) {
            if (photos!![findViewById<ViewPager>(R.id.viewPager)!!.currentItem].size > 5 * 1024 * 1024 &&
                    !selectedPaths.contains(photos!![findViewById<ViewPager>(R.id.viewPager)!!.currentItem].path)) {
                showToast("图片大小超过5M")
                view.isSelected = false
                return
            }
        }
        try {
            // A ticked path is removed; otherwise one is added only below maxSelect, else a toast
            // shows and the check box stays as it was.
            if (selectedPaths.contains(photos!![findViewById<ViewPager>(R.id.viewPager)!!.currentItem].path)) {
                selectedPaths.remove(photos!![findViewById<ViewPager>(R.id.viewPager)!!.currentItem].path)
            } else {
                if (selectedPaths.size < maxSelect) {
                    try {
                        // The rotation is stored on the PhotoData at tick time; if reading it
                        // fails, the path is still added.
                        photos!![findViewById<ViewPager>(R.id.viewPager)!!.currentItem].orientation = (photos!![findViewById<ViewPager>(R.id.viewPager)!!.currentItem].path.getImageRotation())
                    } catch (e: Exception) {}
                    selectedPaths.add(photos!![findViewById<ViewPager>(R.id.viewPager)!!.currentItem].path)
                } else {
                    showToast("最多可选${maxSelect}张照片")
                    return
                }
            }
            // view is validCb itself, so this flips its state to match the toggle.
            findViewById<CustomCheckImageView>(R.id.validCb)!!.isSelected = !view.isSelected
            // The label is the complete or send string plus the count, so three ticked items add
            // "(3)". With none ticked it is the bare string, and the button turns grey and
            // unselected, which makes onCompleteClick ignore taps.
            findViewById<TextView>(R.id.completeTv)!!.text = (if (filterVideo) getString(R.string.string_complete) else getString(R.string.string_send)) +
                    (if (selectedPaths.isNotEmpty()) ("(" + selectedPaths.size + ")") else "")
            findViewById<TextView>(R.id.completeTv)!!.isSelected = selectedPaths.isNotEmpty()
            findViewById<TextView>(R.id.completeTv)!!.setTextColor(if (selectedPaths.isNotEmpty()) Color.WHITE else Color.parseColor("#666666"))
        } catch (e: Exception) {}
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        filterVideo = intent.getBooleanExtra("isFilterVideo", false)
        maxSelect = intent.getIntExtra("selectCount", 9)
        try {
            val photoList = PhotoSelection.instance.photos
            // Here "video" is matched in any case.
            photos = if (filterVideo) photoList.filter { it.type.contains("video", true) .not() }.toCollection(arrayListOf()) else photoList
            val selected = intent.getSerializableExtra("selected")
            if (selected != null) {
                // Paths ticked earlier by the caller are restored, keeping their order.
                selectedPaths.addAll(selected as ArrayList<String>)
            }
        } catch (e: Exception) { }
        // Set after photos is filled, since getCount reads it.
        findViewById<ViewPager>(R.id.viewPager)!!.adapter = PreviewPagerAdapter()
        val index = intent.getIntExtra("index", 0)
        // false skips the scroll animation; the check box for this starting page is set directly
        // below.
        findViewById<ViewPager>(R.id.viewPager)!!.setCurrentItem(index, false)
        try {
            if (selectedPaths.contains(photos!![index].path)) {
                findViewById<CustomCheckImageView>(R.id.validCb)!!.isSelected = true
            }
        } catch (e: Exception) {}
        try {
            // Items over 25 MiB (26,214,400 bytes) hide the check box, so they can't be ticked.
            findViewById<CustomCheckImageView>(R.id.validCb)!!.visibility = if (photos!![index].size > 25 * 1024 * 1024) View.GONE else View.VISIBLE
        } catch (e: Exception) {}
        findViewById<TextView>(R.id.completeTv)!!.isSelected = selectedPaths.isNotEmpty()
        findViewById<TextView>(R.id.completeTv)!!.setTextColor(if (selectedPaths.isNotEmpty()) Color.WHITE else Color.parseColor("#666666"))
        findViewById<TextView>(R.id.completeTv)!!.text = (if (filterVideo) getString(R.string.string_complete) else getString(R.string.string_send)) +
                (if (selectedPaths.isNotEmpty()) ("(" + selectedPaths.size + ")") else "")
    }

    @SuppressLint("SetTextI18n")
    override fun bindListeners() {
        findViewById<TextView>(R.id.completeTv)!!.setOnClickListener {
            onCompleteClick(it)
        }
        findViewById<ViewPager>(R.id.viewPager)!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                try {
                    // Applies the same tick state and 25 MiB rule as initData to each newly shown
                    // page.
                    findViewById<CustomCheckImageView>(R.id.validCb)!!.isSelected = selectedPaths.contains(photos!![position].path)
                    findViewById<CustomCheckImageView>(R.id.validCb)!!.visibility = if (photos!![position].size > 25 * 1024 * 1024) View.GONE else View.VISIBLE
                } catch (e: Exception) {}
            }
        })

        findViewById<CustomCheckImageView>(R.id.validCb)!!.setOnClickListener {
            onCheckClick(it)
        }
        findViewById<ImageView>(R.id.backBtn)!!.setOnClickListener {
            onBackClick(it)
        }
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, matching onBackClick.
        setResult(0, Intent().putExtra("selected", selectedPaths))
        super.onBackPressed()
    }
}
