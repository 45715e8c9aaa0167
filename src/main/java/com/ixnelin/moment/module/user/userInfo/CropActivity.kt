/*
 * Loads the image named by the "path" intent extra, rotates it by the angle from getImageRotation,
 * and shows it in a TouchImageView. Saving draws the RectRelativeView crop area into a bitmap,
 * writes it as a JPEG to a file from Utils.createImageFile, and returns that file's absolute path
 * as "result" with RESULT_OK. Where isAtLeastM holds, saving first needs WRITE_EXTERNAL_STORAGE. A
 * save that waits on that permission resumes from onRequestPermissionsResult once request code 0
 * is granted.
 */
package com.ixnelin.moment.module.user.userInfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.util2.Utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.chat.getImageRotation
import com.ixnelin.moment.widget.RectRelativeView
import com.ixnelin.moment.widget.TouchImageView
import com.ixnelin.moment.widget.MultipleLayout
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CropActivity : BaseAct() {
    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        saveOrRequestPermission()
    }

    /**
     * Decoding and rotating run on the IO dispatcher, and only setImageBitmap is posted to Main.
     */
    override fun initData() {
        val imgPath = intent.getStringExtra("path")
        lifecycleScope.launch(Dispatchers.IO) {
            var bitmap = BitmapFactory.decodeFile(imgPath)
            // A null path gives null here, and null != 0 is true, so the rotation branch still
            // runs; the ?: 0F turns it into a 0-degree rotate.
            val rotateNum = imgPath?.getImageRotation()
            if (rotateNum != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotateNum?.toFloat() ?: 0F)
                // For example, a 90-degree rotation of a 4000x3000 bitmap gives a 3000x4000
                // bitmap, and the true flag filters the resample.
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
            }
            launch(Dispatchers.Main) {
                findViewById<TouchImageView>(R.id.src)!!.apply {
                    setImageBitmap(bitmap)
                }
            }
        }
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.save)!!.setOnClickListener {
            onSaveClick(it)
        }
        findViewById<TextView>(R.id.back)!!.setOnClickListener {
            onBackClick(it)
        }
    }

    /**
     * Below the isAtLeastM level the permission is granted at install, so the save goes ahead
     * directly.
     */
    private fun saveOrRequestPermission() {
        if (isAtLeastM()) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request code 0 must match the check in onRequestPermissionsResult, or the save
                // never resumes after the grant.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    0
                )
            } else {
                saveCroppedToCache()
            }
        } else {
            saveCroppedToCache()
        }
    }

    @SuppressLint("StaticFieldLeak")
    private fun saveCroppedToCache() {
        // The overlay stays up on success, because the activity finishes; only the failure path
        // calls showContent.
        findViewById<MultipleLayout>(R.id.trans)!!.showLoading()
        // lifecycleScope runs on the main dispatcher, so measuring and drawing the crop view
        // happen on the UI thread.
        lifecycleScope.launch {
            val result = runCatching {
                // The bitmap takes the crop view's current pixel size, so the saved image is
                // exactly what that view draws, at screen resolution.
                val b = Bitmap.createBitmap(
                    findViewById<RectRelativeView>(R.id.crop)!!.width,
                    findViewById<RectRelativeView>(R.id.crop)!!.height,
                    Bitmap.Config.ARGB_8888
                )
                val c = Canvas(b)
                findViewById<RectRelativeView>(R.id.crop)!!.draw(c)

                val image = Utils.createImageFile(applicationContext)
                // The bitmap is recycled on both paths; a write error is logged and rethrown, so
                // no result is set.
                withContext(Dispatchers.IO) {
                    try {
                        FileOutputStream(image).apply {
                            // JPEG keeps no alpha channel, and quality 70 trades detail for a
                            // smaller file.
                            b.compress(Bitmap.CompressFormat.JPEG, 70, this)
                            close()
                        }
                        b.recycle()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        b.recycle()
                        throw e
                    }
                }

                // setResult must come before finish, or the caller does not receive the path.
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("result", image.absolutePath)
                )
                finish()
            }

            // Errors, including a failed write, reach here; they end the loading overlay instead
            // of finishing.
            if (result.isFailure) {
                launch(Dispatchers.Main) {
                    showToast("保存错误")
                    findViewById<MultipleLayout>(R.id.trans)!!.showContent()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the request is cancelled, so its size is checked before
        // index 0 is read.
        if (requestCode == 0 && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            saveCroppedToCache()
        }
    }

    override fun afterViews() {

    }
}
