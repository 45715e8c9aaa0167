/*
 * Shows the device's images and videos in a four-column grid and lets the user pick up to
 * selectCount of them. A PhotoSelection cache fills the grid at once, and a background MediaStore
 * query then replaces it. Picks live in selectedList as paths in pick order, and each cell's
 * checkbox and overlay are derived from that list. Tapping a cell opens AlbumPreActivity, whose
 * result either finishes with a final list or replaces the picks. Sending runs the picks through
 * PhotoPicker and returns them as the "data" extra with RESULT_OK. The submitting flag blocks back
 * navigation and stops the query once a send begins.
 */
package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.PhotoData
import com.ixnelin.moment.extension.isAtLeastM

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.photo.PhotoPickCallback
import app.photo.PhotoPicker
import app.util2.PhotoSelection

import kotlinx.android.synthetic.main.activity_album.*

class AlbumActivity : BaseAct() {
    // Backs the adapter and is always refilled in place, so the adapter keeps pointing at the same
    // list.
    private val mData by lazy { arrayListOf<PhotoData>() }
    // Paths of picked items in the order they were picked; every cell's checked and disabled state
    // is computed from it.
    private val selectedList by lazy { arrayListOf<String>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<PhotoData>
    private var filterVideo = false
    // Pick limit; defaults to 9 and can be overridden by the "selectCount" extra.
    private var selectCount = 9
    // Set once a send starts; it disables back navigation and makes loadPhotos stop or discard its
    // result.
    private var submitting = false

    override fun getLayoutId() = R.layout.activity_album

    override fun setupStatusBar() = initStatusBar(true)

    override fun initData() {
        // With "isFilterVideo", videos are hidden, the button uses confirm wording, and picks
        // above 5 MiB are refused.
        filterVideo = intent.getBooleanExtra("isFilterVideo", false)
        if (filterVideo) {
            tvSend.text = getString(R.string.string_confirm)
        }
        selectCount = intent.getIntExtra("selectCount", 9)
        // Shows the cached list right away, so the grid is filled before the MediaStore query
        // returns; any exception here leaves the grid empty until then.
        try {
            PhotoSelection.getInstance().photos?.let { photos ->
                mData.addAll(if (filterVideo) photos.filter {
                    !it.type.contains("video", ignoreCase = true)
                } else photos)
            }
        } catch (e: Exception) {
        }
        adapter = object : BaseHeaderQuickAdapter<PhotoData>(
            this@AlbumActivity,
            R.layout.item_album,
            mData
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: SparseViewHolder, data: PhotoData) {
                // Glide loads a bitmap bounded to 120 pixels from the item's content URI, with a
                // cross-fade.
                com.bumptech.glide.Glide.with(this@AlbumActivity)
                    .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions().override(120))
                    .asBitmap()
                    .load(data.uri)
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade())
                    .into(helper.getImageView(R.id.iv_album))
                // A cell is greyed out and its checkbox hidden when the item exceeds 26214400
                // bytes (25 MiB), or when the limit is reached and the item isn't picked. Only the
                // size case shows a label. For example, with 9 of 9 picked, every unpicked cell
                // gets a blank overlay.
                if (data.size > 26214400 || (selectedList.size >= selectCount
                        && !selectedList.contains(data.path))
                ) {
                    helper.getView(R.id.viewLayer).visibility = View.VISIBLE
                    helper.getView(R.id.checkbox).visibility = View.GONE
                    helper.getTextView(R.id.viewLayer).text =
                        if (data.size > 26214400) getString(R.string.string_album_limit_max_size) else ""
                } else {
                    helper.getView(R.id.viewLayer).visibility = View.GONE
                    helper.getView(R.id.checkbox).visibility = View.VISIBLE
                }
                // The GIF badge shows for any MIME type containing "gif", in any case.
                helper.getView(R.id.iv_Gif).visibility = if (data.type.contains("gif", ignoreCase = true)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                helper.getView(R.id.tvTime).visibility = if (data.type.contains("video", ignoreCase = true)) View.VISIBLE else View.GONE
                // duration is in milliseconds; dividing by 1000 gives seconds, so 65000 shows as
                // "01:05".
                helper.getTextView(R.id.tvTime).text =
                    DateUtils.formatElapsedTime(data.duration / 1000)
                helper.getView(R.id.checkbox).isSelected = selectedList.contains(data.path)
                helper.getView(R.id.checkbox).setOnClickListener {
                    // The size check runs before any toggle, so an oversized item in
                    // video-filtered mode can't be picked; 5L * 1024 * 1024 is 5,242,880 bytes.
                    if (filterVideo && data.size > 5L * 1024 * 1024) {
                        showToast("图片大小超过5M")
                        return@setOnClickListener
                    }
                    if (selectedList.contains(data.path)) {
                        selectedList.remove(data.path)
                        // Dropping from the limit to one below it re-enables the unpicked cells,
                        // so all rows are rebound; otherwise only this cell changes.
                        if (selectedList.size == selectCount - 1) {
                            adapter.notifyItemRangeChanged(0, mData.size)
                        }
                    } else {
                        if (selectedList.size >= selectCount) {
                            return@setOnClickListener showToast("最多可选${selectCount}张图片")
                        }
                        selectedList.add(data.path)
                        // The rotation is read from the file and stored on the item at pick time,
                        // so it travels with the item when sent.
                        data.orientation = data.path.getImageRotation()
                        // Reaching the limit rebinds all rows so the remaining unpicked cells get
                        // the overlay.
                        if (selectedList.size == selectCount) {
                            adapter.notifyItemRangeChanged(0, mData.size)
                        }
                    }
                    // Flips the checkbox directly instead of rebinding this cell.
                    helper.getView(R.id.checkbox).isSelected =
                        !helper.getView(R.id.checkbox).isSelected
                    // Send is active only while something is picked, and its label gets the count
                    // appended, e.g. "(3)".
                    tvSend.isSelected = selectedList.isNotEmpty()
                    tvSend.text = (if (filterVideo) getString(R.string.string_confirm) else getString(
                        R.string.string_send
                    )) + (if (selectedList.isNotEmpty()) "(${selectedList.size})" else "")
                }
            }
        }
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        // On API 23 and later, the storage permission must be granted at runtime before querying.
        // Request code 153 is matched in onRequestPermissionsResult, and a denial leaves only the
        // cached list in the grid.
        if (isAtLeastM()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                androidx.core.app.ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    153
                )
            } else {
                loadPhotos()
            }
        } else loadPhotos()
    }

    override fun bindListeners() {
        ivBack.setOnClickListener {
            if (!submitting)
                finish()
        }
        // Opens the preview with request code 0, passing the tapped position and the current
        // picks; its answer is handled in onActivityResult.
        adapter.setOnItemClickListener { _, position ->
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(
                this,
                AlbumPreActivity::class.java,
                0,
                arrayOf(
                    "isFilterVideo" to filterVideo,
                    "selectCount" to selectCount,
                    "index" to position,
                    "selected" to selectedList
                )
            )
        }
        // tvSend is selected only while at least one item is picked, so a tap with nothing picked
        // does nothing.
        tvSend.setOnClickListener {
            try {
                if (tvSend.isSelected) {
                    submitting = true
                    multipleLayout.showProgress()
                    // filter returns grid order, and a path not present in mData is dropped. For
                    // example, grid [a, b] with picks [b, a] filters to [a, b], and the sort turns
                    // it into [b, a].
                    val photos = mData.filter { selectedList.contains(it.path) } as ArrayList<PhotoData>
                    // keep the order in which the photos were picked
                    photos.sortBy { selectedList.indexOf(it.path) }
                    finishWithPhotos(photos)
                }
            } catch (e: Exception) {
                multipleLayout.showContent()
            }
        }
        llToggle.setOnClickListener {
            it.isSelected = !it.isSelected
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from request code 0 means the preview confirmed a final list under "data",
        // which is processed and returned without touching selectedList.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                data?.let {
                    submitting = true
                    @Suppress("UNCHECKED_CAST")
                    finishWithPhotos(it.getSerializableExtra("data") as ArrayList<PhotoData>)
                }
            }
        } else {
            // A cancelled preview may carry its edited picks under "selected"; these replace
            // selectedList, and the whole grid and the send label are refreshed to match.
            if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    multipleLayout.showProgress()
                    data?.let {
                        it.getSerializableExtra("selected")?.let { addList ->
                            @Suppress("UNCHECKED_CAST")
                            addList as ArrayList<String>
                            selectedList.clear()
                            selectedList.addAll(addList)
                            adapter.notifyDataSetChanged()
                        }
                        tvSend.text =
                            (if (filterVideo) getString(R.string.string_confirm) else getString(R.string.string_send)) +
                                    (if (selectedList.isNotEmpty()) "(${selectedList.size})" else "")
                        tvSend.isSelected = selectedList.isNotEmpty()
                    }
                } catch (e: Exception) {
                }
                multipleLayout.showContent()
            }
        }
    }

    // Back is ignored while a send is processing, so the result isn't cut short.
    override fun onBackPressed() {
        if (!submitting)
            super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Loads only when the first requested permission was granted; an empty result array, as
        // from an interrupted request, is ignored.
        if (requestCode == 153 && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            loadPhotos()
        }
    }

    // Hands the picks to PhotoPicker, targeting the external cache directory. Both callbacks
    // finish with RESULT_OK: onSuccess returns the list the picker produced, and onError returns
    // the unprocessed input list, so the caller receives photos either way.
    private fun finishWithPhotos(photos: ArrayList<PhotoData>) {
        multipleLayout.showProgress()
        PhotoPicker.with(this).apply {
            load(photos)
            ignoreBy(100)
            setTargetDir(externalCacheDir?.absolutePath)
            setCallback(object : PhotoPickCallback {

                override fun onError(e: Throwable?) = setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("data", photos)
                ).run { finish() }

                override fun onSuccess(data: MutableList<out PhotoData>?) = setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("data", data as ArrayList<PhotoData>)
                ).run { finish() }

                override fun onStart() {

                }
            })
            start()
        }
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadPhotos() {
        object : AsyncTask<Void, Void, ArrayList<PhotoData>?>() {
            override fun doInBackground(vararg params: Void?): ArrayList<PhotoData>? {
                val uri = MediaStore.Files.getContentUri("external")
                val projections = arrayOf(
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Video.Media.DURATION
                )
                // The two placeholders take the image and video MEDIA_TYPE codes from the
                // arguments below.
                val cursor = contentResolver.query(
                    uri,
                    projections,
                    "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " +
                            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
                            MediaStore.MediaColumns.SIZE + ">0",
                    arrayOf("${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}",
                        "${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"),
                    "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
                )
                cursor?.use { mCursor ->
                    if (mCursor.moveToFirst()) {
                        return ArrayList<PhotoData>().apply {
                            val dataIndex = mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                            val idColumn = mCursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                            val nameColumn = mCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                            val modifyTime = mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)
                            val mimeType = mCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
                            val sizeColumn = mCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
                            val durationColumn = mCursor.getColumnIndex(MediaStore.Video.Media.DURATION)
                            val widthColumn = mCursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
                            val heightColumn = mCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)
                            do {
                                // Checked on every row so a long scan stops once the activity is
                                // closing or a send has begun. Returning null makes onPostExecute
                                // do nothing.
                                if (isFinishing || isDestroyed || submitting) return null
                                val photoId = mCursor.getString(idColumn)
                                val path = mCursor.getString(dataIndex)
                                val name = mCursor.getString(nameColumn)
                                val dateTime = mCursor.getLong(modifyTime)
                                val type = mCursor.getString(mimeType)
                                val size = mCursor.getLong(sizeColumn)
                                val duration = mCursor.getLong(durationColumn)
                                // Rows with an empty path or MIME type are skipped.
                                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(type)) {
                                    val isVideo = type.contains("video", ignoreCase = false)
                                    // The content URI is the row id appended to the video or image
                                    // collection, chosen by MIME type; it is what Glide loads.
                                    val contentUri = Uri.withAppendedPath(
                                        if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        photoId
                                    )
                                    // Videos with zero duration are dropped; images are kept
                                    // whatever their duration column holds.
                                    if (!isVideo || duration > 0) {
                                        add(
                                            PhotoData(
                                                name,
                                                contentUri,
                                                path,
                                                dateTime,
                                                mCursor.getInt(widthColumn),
                                                mCursor.getInt(heightColumn),
                                                size, duration, type
                                            )
                                        )
                                    }
                                }
                            } while (mCursor.moveToNext())
                            mCursor.close()
                        }
                    }
                }
                // Reached when the cursor is null or empty; onPostExecute then leaves the grid and
                // progress state unchanged.
                return null
            }

            override fun onPostExecute(result: ArrayList<PhotoData>?) {
                result?.let {
                    // The full, unfiltered list is cached so the next opening starts with it;
                    // video filtering is applied only to mData.
                    PhotoSelection.getInstance().setPhotos(it)
                    // During a send the grid is left untouched, because the send has already taken
                    // its items from mData.
                    if (!submitting) {
                        mData.clear()
                        mData.addAll(if (filterVideo) it.filter { photo ->
                            !photo.type.contains("video", ignoreCase = true)
                        } else it)
                        adapter.notifyDataSetChanged()
                    }
                    multipleLayout.showContent()
                }
            }
        }.execute()
    }
}
