/*
 * Renders one file message as a chat bubble with a type icon, name, size and a download progress
 * sector. The constructor picks the state icon and the constraints by orientation and fills the
 * labels from JSON in msgBean.remark. Orientation 1 treats msgBean.content as a local path and
 * marks the file present; any other value expects a downloaded copy in the app's external downFile
 * folder. A tap opens the file in FileBrowserActivity or, when that copy is absent, starts a
 * download whose progress callbacks flow into updateProgress. A long press shows the same message
 * menu as other bubbles.
 */
package com.ixnelin.moment.msgType

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.chat.pop.PopItem
import app.chat.pop.PopItemListener
import app.chat.pop.PopMenu
import i.f.a.decor.MessageActions
import app.download.DownloadPool
import com.alibaba.fastjson.JSON
import app.util.ChatHelper
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.widget.BaseLayout
import com.ixnelin.moment.entity.AdminBean
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.chat.FileBrowserActivity
import com.ixnelin.moment.widget.SectorView
import com.ixnelin.moment.widget.chatPop.PopType
import java.io.File
import org.jetbrains.anko.internals.AnkoInternals

@SuppressLint("ViewConstructor")
class MsgFile(
    context: Context,
    val msgBean: MsgBean,
    isMe: Boolean = false,
    disabled: Boolean? = null,
    admin: AdminBean? = null
) : BaseLayout(context) {

    /**
     * Maps view ids to views under this layout, filled lazily by getCachedView.
     */
    private val viewCache = mutableMapOf<Int, View>()

    init {
        // Only orientation 1 shows ivFileStateRight; every other value shows ivFileState.
        if (msgBean.orientation == 1) {
            (getCachedView(R.id.ivFileState) as ImageView).visibility = GONE
            (getCachedView(R.id.ivFileStateRight) as ImageView).visibility = VISIBLE
        } else {
            (getCachedView(R.id.ivFileState) as ImageView).visibility = VISIBLE
            (getCachedView(R.id.ivFileStateRight) as ImageView).visibility = GONE
        }
        // Runs before any label is set and only edits constraint params, so the child views stay
        // in place.
        applyOrientation(msgBean.orientation)
        try {
            // remark should be a JSON object; a missing key prints as null, e.g.
            // {"fileName":"a.pdf","fileType":"pdf"} shows a.pdf, size null and the pdf icon, while
            // a parse failure falls to the catch and shows the raw remark.
            val resourceMessage = JSON.parseObject(msgBean.remark)
            (getCachedView(R.id.tvFileName) as TextView).text = "${resourceMessage["fileName"]}"
            (getCachedView(R.id.tvFileSize) as TextView).text = "${resourceMessage["fileSize"]}"
            // For orientation 1 the sector starts as present; otherwise the stored isFileExist
            // flag decides.
            val isExist = if (msgBean.orientation == 1) true else msgBean.isFileExist
            (getCachedView(R.id.sectorView) as SectorView).setFileExist(isExist)
            (getCachedView(R.id.ivType) as ImageView).setImageResource(when (resourceMessage["fileType"]) {
                "word" -> R.mipmap.icon_word
                "excel" -> R.mipmap.icon_excel
                "ppt" -> R.mipmap.icon_ppt
                "pdf" -> R.mipmap.icon_pdf
                "zip" -> R.mipmap.icon_zip
                "txt" -> R.mipmap.icon_txt
                else -> R.mipmap.icon_undefine
            })
        } catch (e: Exception) {
            (getCachedView(R.id.ivType) as ImageView).setImageResource(R.mipmap.icon_undefine)
            (getCachedView(R.id.tvFileName) as TextView).text = msgBean.remark
            (getCachedView(R.id.tvFileSize) as TextView).text = "未知"
        }
        setOnClickListener {
            // On Android M and later without write permission, the tap only asks for it and
            // returns, so the user must tap again after granting.
            if (isAtLeastM() && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    context as Activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    153
                )
                return@setOnClickListener
            }
            if (msgBean.orientation != 1) {
                // The local copy is looked up in the app's external downFile folder, under the
                // name utils.getFileName derives from content.
                val file =
                    File(
                        context.getExternalFilesDir("downFile"),
                        utils.getFileName(msgBean.content)
                    )
                // Finding the copy also sets isFileExist, so a rebuilt bubble starts as present.
                if (file.exists()) {
                    msgBean.isFileExist = true
                    (getCachedView(R.id.sectorView) as SectorView).setFileExist(true)
                    AnkoInternals.internalStartActivity(
                        context,
                        FileBrowserActivity::class.java,
                        arrayOf("path" to file.absolutePath)
                    )
                }
                if (!file.exists()) {
                    // The request uses the host-rewritten URL, and progress is forwarded only when
                    // the callback's url equals that rewritten URL.
                    val downloadUrl = ChatHelper.replaceCdnHosts(msgBean.content)
                    DownloadPool.getInstance().download(
                        context.applicationContext,
                        downloadUrl
                    ) { progress, url ->
                        if (url == downloadUrl) {
                            updateProgress(progress)
                        }
                    }
                }
            } else {
                // Orientation 1 passes content straight through as the path.
                AnkoInternals.internalStartActivity(
                    context,
                    FileBrowserActivity::class.java,
                    arrayOf("path" to msgBean.content)
                )
            }
        }
        setOnLongClickListener {
            // Here disabled affects only the long press; the tap listener does not check it.
            if (disabled == true) {
                return@setOnLongClickListener true
            }
            val popMenu = PopMenu(context)
            popMenu.setList(ChatHelper.buildPopMenu(context, msgBean, admin?.isAdmin == true))
            popMenu.setListener(object : PopItemListener {
                override fun onItemSelected(pop: PopItem) {
                    // Same type-to-callback table as the audio bubble; the context must implement
                    // MessageActions, or the cast throws.
                    when (pop.type) {
                        PopType.Delete -> (context as MessageActions).onDelete(msgBean)
                        PopType.DeleteAll -> (context as MessageActions).onRecall(msgBean)
                        PopType.WithDraw -> (context as MessageActions).onResend(msgBean)
                        PopType.Forward -> (context as MessageActions).onForward(msgBean)
                        PopType.Collection -> (context as MessageActions).onCopy(msgBean)
                        PopType.Quote -> (context as MessageActions).onPlay(msgBean)
                        PopType.MultipleSelect -> {
                            msgBean.isChecked = true
                            (context as MessageActions).onClear()
                        }
                        else -> {

                        }
                    }
                }
            })
            popMenu.show(this, isMe, msgBean.orientation)
            return@setOnLongClickListener true
        }
    }

    /** 只修改约束属性，不新建/不替换子视图 */
    fun applyOrientation(displayType: Int) {
        // Both params are edited in place and assigned back below, so the views pick up the new
        // constraints.
        val ivTypeLp = ((getCachedView(R.id.ivType) as ImageView).layoutParams as ConstraintLayout.LayoutParams)
        val llFileDetailLp = ((getCachedView(R.id.llFileDetail) as LinearLayout).layoutParams as ConstraintLayout.LayoutParams)

        (getCachedView(R.id.llFileDetail) as LinearLayout).gravity = if (displayType == 0) Gravity.START else Gravity.END
        // Type 0 pins the icon to the parent end, with the details running from the parent start
        // up to the icon; other values mirror this. Each branch UNSETs the opposite anchors so
        // constraints from an earlier call do not linger.
        if (displayType == 0) {
            ivTypeLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            ivTypeLp.startToStart = ConstraintLayout.LayoutParams.UNSET
            llFileDetailLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            llFileDetailLp.endToStart = R.id.ivType
            llFileDetailLp.startToEnd = ConstraintLayout.LayoutParams.UNSET
            llFileDetailLp.endToEnd = ConstraintLayout.LayoutParams.UNSET
        } else {
            ivTypeLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            ivTypeLp.endToEnd = ConstraintLayout.LayoutParams.UNSET
            llFileDetailLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            llFileDetailLp.endToStart = ConstraintLayout.LayoutParams.UNSET
            llFileDetailLp.startToEnd = R.id.ivType
            llFileDetailLp.startToStart = ConstraintLayout.LayoutParams.UNSET
        }
        (getCachedView(R.id.ivType) as ImageView).layoutParams = ivTypeLp
        (getCachedView(R.id.llFileDetail) as LinearLayout).layoutParams = llFileDetailLp

    }

    /**
     * Values at or above 1 also mark the file present. That step is posted to the view's queue,
     * while setProgress runs on the calling thread; any exception is swallowed.
     */
    fun updateProgress(progress: Float) {
        try {
            if (progress >= 1) {
                post {
                    msgBean.isFileExist = true
                    (getCachedView(R.id.sectorView) as SectorView).setFileExist(true)
                }
            }
            (getCachedView(R.id.sectorView) as SectorView).setProgress(progress)
        } catch (e: Exception) {
        }
    }

    /**
     * Layout inflated by BaseLayout for this bubble.
     */
    override fun getLayoutId(): Int {
        return R.layout.msg_chat_file
    }

    /**
     * A miss returns null and is not cached, so the callers' casts throw on a missing id.
     */
    fun getCachedView(i: Int): View? {
        var v = viewCache[i]
        if (null == v) {
            v = findViewById(i)
            if (null != v) {
                viewCache[i] = v
            }
        }
        return v
    }

}
