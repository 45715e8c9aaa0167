/*
 * Composes and sends one message to every member of a tag: on start it loads the tag's member
 * list, then lets the user send text, an image emoji, a held-to-record voice clip, or a video,
 * image or file picked through another activity. Text and emoji go straight to postMessage as form
 * fields. Voice clips and picked media first go through sendResource, which fetches upload
 * credentials, uploads the file and then posts its URL with postMessage. A successful post
 * broadcasts a RefreshEvent and closes both this screen and the activity tracked as TagDetailAct.
 * The bottom bar switches between the hold-to-talk button and the text field, and between the
 * emoji and more panels, while a spacer follows the keyboard height; voice recording shares the
 * recording, cancelSend, recorder and recordTimer fields across the touch, timer and stop paths.
 */
package com.ixnelin.moment.module.contact.tags

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.CountDownTimer
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.PhotoData
import com.ixnelin.moment.entity.SingleTagData
import com.ixnelin.moment.module.chat.AlbumActivity
import com.ixnelin.moment.module.chat.VoiceCallActivity
import com.ixnelin.moment.module.chat.fetchOssToken
import com.ixnelin.moment.module.other.RecordMediaActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.EmojiLayout
import com.ixnelin.moment.widget.ItemChatMoreView
import com.ixnelin.moment.widget.MultipleLayout
import app.common.ui.AppConfig
import i.f.a.decor.keyboard.KeyboardWatcher
import app.event.RefreshEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.net.UploadListener
import app.net.UploadQueue
import app.util2.ActivityTracker
import app.util2.RomUtils
import app.util2.UriFileUtils
import app.util.audio.AudioRecorder
import app.util2.span.CenteredImageSpan
import app.util2.utils
import com.ixnelin.moment.emoji.EmojiListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult

/**
 * Every handler below looks its views up by id on each call instead of caching them, and the !! on
 * each lookup throws if activity_tag_send lacks that id.
 */
class TagSendActivity : BaseAct() {

    /**
     * Read from the intent extra "id"; it goes into the detail URL and is sent as tag_id with
     * every post, where toString turns a missing value into the text null.
     */
    private var tagId: String?=null
    override fun getLayoutId() = R.layout.activity_tag_send

    @SuppressLint("SetTextI18n")
    override fun initData() {
        this.tagId = intent.getStringExtra("id")
        // The callbacks of this request fill in the title and the names, and switch the
        // MultipleLayout back to its content view.
        request(REQUEST_TAG_DETAIL)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            onBackClick(it)
        }

        // 语音/文字输入切换
        findViewById<ImageView>(R.id.iv_emoji_show)!!.setOnClickListener {
            onEmojiToggleClick(it)
        }

        // 语音长按录制
        findViewById<TextView>(R.id.tv_input)!!.setOnTouchListener { v, event ->
            onVoiceTouch(v, event)
        }

        // 更多/表情面板切换
        findViewById<ImageView>(R.id.iv_More)!!.setOnClickListener {
            onEmojiTabClick(it)
        }

        findViewById<ImageView>(R.id.iv_MorePanel)!!.setOnClickListener {
            onMoreTabClick(it)
        }

        // 聊天输入框交互
        findViewById<EditText>(R.id.etContent)!!.setOnTouchListener { v, event ->
            onEditTouch(v, event)
        }
        //视频、相册、文件
        findViewById<ItemChatMoreView>(R.id.item_chat_video)!!.setOnClickListener { onRecordVideoClick(it) }
        // 相册
        findViewById<ItemChatMoreView>(R.id.item_chat_pic)!!.setOnClickListener { onAlbumClick(it) }

        // The send button shows only while the field holds at least one character; whitespace
        // alone still shows it, and onSendClick then rejects the trimmed empty text.
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if(editable != null && editable.isNotEmpty()){
                    findViewById<TextView>(R.id.tv_bottom_sub)!!.visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_bottom_sub)!!.visibility = View.GONE
                }
            }


        })

        findViewById<EmojiLayout>(R.id.emojiLayout)!!.setOnEmojiListener(object : EmojiListener{
            override fun onTouchStateChanged(held: Boolean) {
                // deleteRunnable reads deleteHeld on its own thread, which is why the field is
                // volatile; setting it false ends that loop within one 200 ms sleep.
                deleteHeld = held
                // A background deleter starts only when the key is held and utils.isInputValid
                // returns false for the field; any other change interrupts the thread and drops
                // the reference, though the loop itself exits through deleteHeld.
                if (!utils.isInputValid(findViewById<EditText>(R.id.etContent)!!,0) && held) {
                    deleteThread = Thread(deleteRunnable).apply {
                        start()
                    }
                } else {
                    deleteThread?.interrupt()
                    deleteThread = null
                }
            }

            // Image emoji are not put into the field; they are posted at once with content_type
            // img and the given content and remark.
            override fun onEmojiResult(content: String?, remark: String?) {
                postMessage(FormBody
                    .Builder()
                    .add("tag_id", tagId.toString())
                    .add("content", content.toString())
                    .add("content_type", "img")
                    .add("remark", remark.toString())
                    .build())
            }

            // Renders the emoji character as an inline image: the asset bitmap is bounded to 20 dp
            // square and spanned over the whole character text, so the field still holds the
            // characters while showing the picture. Any failure, such as a missing asset, leaves
            // the field unchanged.
            override fun onEmojiSelected(
                emojiCharacter: String,
                assetPath: String
            ) {
                try {
                    val spannable = SpannableString(emojiCharacter)
                    // 直接用相对路径
                    val drawable = assets.open(assetPath).use { inputStream ->
                        BitmapDrawable(resources, inputStream)
                    }
                    drawable.setBounds(
                        0,
                        0,
                        utils.dpToPx(this@TagSendActivity,20f).toInt(),
                        utils.dpToPx(this@TagSendActivity,20f).toInt()
                    )

                    val span = CenteredImageSpan(drawable)
                    spannable.setSpan(
                        span,
                        0,
                        emojiCharacter.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // 光标插入
                    val editText = findViewById<EditText>(R.id.etContent)!!
                    val editable = editText.editableText
                    val start = editText.selectionStart
                    val end = editText.selectionEnd
                    // A cursor of -1 with no selection falls to append, so the emoji goes
                    // to the end. A cursor within the text inserts there, or
                    // replaces the selected range.
                    if (start in 0..editable.length) {
                        if (start == end) {
                            editable.insert(start, spannable)
                        } else {
                            editable.replace(start, end, spannable)
                        }
                    } else {
                        editable.append(spannable)
                    }

                } catch (e: Exception) {
                }
            }
        })

        manager.addListener(object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(keyboardHeight: Int, enableWorkaround: Boolean) {
                val i = utils.getNavigationBarHeight(this@TagSendActivity)
                val statusBarHeight = utils.getStatusBarHeight(this@TagSendActivity)

                // The navigation bar counts as zero height when RomUtils.isHuaweiRom is true and
                // the global setting force_fsg_nav_bar is non-zero; the setting reads as 0 when
                // absent.
                val navigationBarHeight = if(RomUtils.isHuaweiRom() && Settings.Global.getInt(contentResolver,"force_fsg_nav_bar",0) != 0) 0 else i

                // Example: a keyboard of 900 px, a navigation bar of 120 and a status bar of 60
                // give an offset of 780 and a spacer of 720; on the four ROM checks listed, with
                // enableWorkaround set, the bar is not subtracted, giving 840.
                val keyboardOffset = keyboardHeight - (
                        if ((RomUtils.isMeizuRom() || RomUtils.isVivoRom() || RomUtils.isOppoRom() || RomUtils.isXiaomiRom()) && enableWorkaround)
                            0
                        else
                            navigationBarHeight
                        )
                val heightHelperTop = keyboardOffset - statusBarHeight
                if (findViewById<View>(R.id.heightHelperTop)!!.visibility != View.VISIBLE) {
                    findViewById<View>(R.id.heightHelperTop)!!.visibility = View.VISIBLE
                }
                // The params are assigned back to the view so that the new height triggers a
                // layout pass; changing the height field alone would not.
                val helperParams = findViewById<View>(R.id.heightHelperTop)!!.layoutParams
                helperParams.height = heightHelperTop
                findViewById<View>(R.id.heightHelperTop)!!.layoutParams = helperParams
            }

            override fun onKeyboardHidden() {
                // GONE collapses the spacer but keeps its last height, which the next
                // onKeyboardShown overwrites.
                findViewById<View>(R.id.heightHelperTop)!!.visibility = View.GONE
            }
        })


        findViewById<ItemChatMoreView>(R.id.item_chat_file)!!.setOnClickListener { onFileClick(it) }
        // 发送按钮
        findViewById<TextView>(R.id.tv_bottom_sub)!!.setOnClickListener {
            onSendClick(it)
        }
    }


    override fun initView() {
        initStatusBar(true)
    }

    /* ================== 基础 UI 点击 ================== */

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Uses the visibility of the hold-to-talk button as the mode. Switching to voice also closes
     * the panel, deselects both tab buttons and hides the keyboard with focus cleared.
     */
    private fun onEmojiToggleClick(view: View) {
        val btnToggle = findViewById<ImageView>(R.id.iv_emoji_show)!!
        btnToggle.isSelected = !btnToggle.isSelected

        val btnSend = findViewById<TextView>(R.id.tv_input)!!
        if (btnSend.visibility != View.VISIBLE) {
            btnSend.visibility = View.VISIBLE
            findViewById<EditText>(R.id.etContent)!!.visibility = View.GONE
            resetPanels()
            hideKeyboard()
        } else {
            btnSend.visibility = View.GONE
            findViewById<EditText>(R.id.etContent)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Closes the shared panel and deselects both tab buttons without touching the emoji or more
     * child views, so the next open decides which child shows.
     */
    private fun resetPanels() {
        findViewById<FrameLayout>(R.id.fl_panel)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_More)!!.isSelected = false
        findViewById<ImageView>(R.id.iv_MorePanel)!!.isSelected = false
    }

    /**
     * clearFocus defaults to true; onMoreTabClick passes false so the field keeps focus while the
     * emoji panel is shown.
     */
    private fun hideKeyboard(clearFocus: Boolean = true) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val input = findViewById<EditText>(R.id.etContent)!!
        imm.hideSoftInputFromWindow(input.windowToken, 0)
        if (clearFocus) input.clearFocus()
    }

    /**
     * Rejects blank text, then disables tv_send and shows progress until a postMessage callback
     * enables it again and restores the content view.
     */
    private fun onSendClick(view: View){
        if(findViewById<EditText>(R.id.etContent)!!.text.toString().trim().isEmpty()){
            showToast("请输入发送的内容")
            return
        }
        findViewById<TextView>(R.id.tv_send)!!.isEnabled = false
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        request(REQUEST_SEND_TEXT_MESSAGE)
    }

    /**
     * Set on the first touch during an active call and never reset here, so the call warning shows
     * at most once per screen instance.
     */
    @Volatile
    private var callWarned = false

    private var pressing = false

    /**
     * Drives hold-to-talk: press starts recording, moving updates whether a release would cancel,
     * and lift or cancel stops, sending unless the finger ended outside the button. While
     * VoiceCallActivity.agoraServer is set, every event is consumed without recording. Returning
     * true on every path keeps the rest of the gesture coming to this listener.
     */
    private fun onVoiceTouch(v: View, event: MotionEvent): Boolean {
        if (VoiceCallActivity.agoraServer != null) {
            if (!callWarned) {
                callWarned = true
                showToast("正在语音通话")
            }
            return true
        }

        when {
            event.action == MotionEvent.ACTION_DOWN -> {
                pressing = true
                initRecorder()
                startRecording()
            }

            event.action == MotionEvent.ACTION_MOVE -> {
                pressing = true
                setCancelState(isTouchOutside(v, event))
            }

            event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP -> {
                pressing = false
                // Only an active recording is stopped, because startRecording returns before
                // setting recording when the permission is missing.
                if (recording)stopRecording(isTouchOutside(v, event))
            }
        }
        return true
    }

    /**
     * The recorder is created once and reused for every later recording on this screen.
     */
    private fun initRecorder() {
        if (recorder == null) {
            recorder = AudioRecorder()
        }
    }

    /**
     * Outside means left of, right of, or more than 40 px above the button; below it never counts.
     * Example: for a button spanning x 100 to 300 with its top at y 1500, a touch at raw (200,
     * 1450) is outside and one at (200, 1470) is inside.
     */
    private fun isTouchOutside(v: View, event: MotionEvent): Boolean {
        val loc = IntArray(2)
        v.getLocationOnScreen(loc)
        return (event.rawX < loc[0] || event.rawX > loc[0] + v.width ||
                event.rawY < loc[1] - 40)
    }

    /**
     * Cleared at the start of stopRecording, so a release after the 60 s timer has already stopped
     * the clip does not stop and send it again.
     */
    private var recording = false
    private var recorder: AudioRecorder? = null

    /**
     * Cancels the timer and clears the keep-screen-on flag first, then either discards the clip or
     * finishes it and sends the file as voice with its seconds as the remark. Any exception is
     * swallowed, and the recording UI is reset on every path.
     */
    private fun stopRecording(cancel: Boolean) {
        findViewById<TextView>(R.id.chat_tv_record)!!.text = "手指上滑，取消发送"
        recordTimer?.cancel()
        recordTimer = null

        recording = false
        window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            if (cancel) {
                recorder?.cancelRecording()
            } else {
                val duration: Int = recorder?.finishRecording() ?:0

                // finishRecording returning 401 is handled as a failed recording, with its own UI
                // reset before the early return.
                if (duration == 401) {
                    resetRecordingUi()
                    showToast("录制失败")
                    return
                }

                when {
                    // Durations under one delete the output file instead of sending it; this
                    // includes the 0 used when there is no recorder.
                    duration < 1 -> {
                        showToast("语音时间太短啦")
                        recorder?.getOutputPath()?.let { File(it).delete() }
                    }
                    else -> {
                        // The sent length is capped at 60; for example, 75 is sent as 60.
                        val sendSeconds = duration.coerceAtMost(60)
                        if (recorder?.getOutputPath() != null) {
                            sendResource(recorder?.getOutputPath()!!, sendSeconds.toString(), "voice")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // 不处理异常
        }
        resetRecordingUi()
    }

    /**
     * The permission check returns before any state changes. recording is set true only after the
     * recorder and timer exist, so stopRecording always finds a timer to cancel.
     */
    private fun startRecording() {
        val p = Manifest.permission.RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
            resetRecordingUi()
            showToast("请打开录音权限")
            return
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cancelSend = false
        // Counts down for 60000 ms with one-second ticks. onTick does nothing, and onFinish ends
        // the clip as a send.
        recordTimer = RecordTimer(60000, 1000)
        recorder?.startRecording(this)
        findViewById<FrameLayout>(R.id.rl_cancel_send)!!.visibility = View.VISIBLE
        recording = true
        recordTimer?.start()
        showRecordingUi()
    }

    private fun showRecordingUi() {
        val root = findViewById<FrameLayout>(R.id.rl_cancel_send)!!
        root.visibility = View.VISIBLE

        val timer = findViewById<Chronometer>(R.id.chronometer)!!
        // The base is set to now, so the chronometer shows the elapsed recording time.
        timer.base = SystemClock.elapsedRealtime()
        timer.start()

        findViewById<TextView>(R.id.tv_input)!!.apply {
            text = "松开 发送"
            setBackgroundResource(R.drawable.shape_round_r_press_record)
        }
    }

    private var cancelSend = false

    /**
     * The hint changes only when the outside state flips, so repeated MOVE events on the same side
     * do no view work.
     */
    private fun setCancelState(outside: Boolean) {
        if (!recording) return
        if (cancelSend == outside) return
        cancelSend = outside
        updateCancelHint(outside)
    }

    private fun updateCancelHint(cancel: Boolean) {
        if (cancel) {
            findViewById<TextView>(R.id.chat_tv_record)!!.text = "松开手指， 取消发送"
        } else {
            findViewById<TextView>(R.id.chat_tv_record)!!.text = "手指上滑，取消发送"
        }
    }

    /**
     * Restores the idle button and hides the overlay. The chronometer base is reset so the stopped
     * display reads zero.
     */
    private fun resetRecordingUi() {
        findViewById<FrameLayout>(R.id.rl_cancel_send)!!.visibility = View.GONE
        val timer = findViewById<Chronometer>(R.id.chronometer)!!
        timer.stop()
        timer.base = SystemClock.elapsedRealtime()
        findViewById<TextView>(R.id.tv_input)!!.apply {
            text = "按住 说话"
            setBackgroundResource(R.drawable.shape_round_r_press_record)
        }
    }

    /**
     * Handler for iv_More; it opens the panel with panel_more shown and emojiLayout hidden. The
     * selected flag is read before it is flipped at the end, so a selected button closes the panel
     * and an unselected one opens it. A closed panel appears 200 ms later through the lifecycle
     * scope, while the keyboard is hidden and the text field restored right away. If the panel is
     * already open, only its children swap.
     */
    private fun onEmojiTabClick(view: View) {
        val moreBtn = findViewById<ImageView>(R.id.iv_MorePanel)!!
        val btn = findViewById<ImageView>(R.id.iv_emoji_show)!!
        moreBtn.isSelected = false
        btn.isSelected = false
        if (view.isSelected) {
            if (findViewById<FrameLayout>(R.id.fl_panel)!!.visibility != View.GONE) {
                findViewById<FrameLayout>(R.id.fl_panel)!!.visibility = View.GONE
            }
        } else {
            if (findViewById<FrameLayout>(R.id.fl_panel)!!.visibility != View.VISIBLE) {
                lifecycleScope.launch {
                    delay(200)
                    findViewById<FrameLayout>(R.id.fl_panel)!!.visibility = View.VISIBLE
                    findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.panel_more)!!.visibility = View.VISIBLE
                }
                hideKeyboard()
                resetInput()
            } else {
                findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.panel_more)!!.visibility = View.VISIBLE
            }
        }
        view.isSelected = !view.isSelected
    }

    /**
     * Leaves voice mode: hides the hold-to-talk button, deselects iv_emoji_show and makes the text
     * field visible.
     */
    private fun resetInput() {
        findViewById<TextView>(R.id.tv_input)!!.visibility = View.GONE
        val btnToggle = findViewById<ImageView>(R.id.iv_emoji_show)!!
        btnToggle.isSelected = false
        val etContent = findViewById<EditText>(R.id.etContent)!!
        if (etContent.visibility != View.VISIBLE) {
            etContent.visibility = View.VISIBLE
        }
    }


    /**
     * Mirrors onEmojiTabClick for iv_MorePanel, but shows emojiLayout and hides panel_more, and
     * keeps the field focused when it hides the keyboard.
     */
    private fun onMoreTabClick(view: View) {
        val btn = findViewById<ImageView>(R.id.iv_emoji_show)!!
        val moreBtn = findViewById<ImageView>(R.id.iv_More)!!
        btn.isSelected = false
        moreBtn.isSelected = false
        if (view.isSelected) {
            if (findViewById<FrameLayout>(R.id.fl_panel)!!.visibility != View.GONE) findViewById<FrameLayout>(R.id.fl_panel)!!.visibility = View.GONE
        } else {
            if (findViewById<FrameLayout>(R.id.fl_panel)!!.visibility != View.VISIBLE) {
                lifecycleScope.launch{
                    delay(200)
                    findViewById<FrameLayout>(R.id.fl_panel)!!.visibility = View.VISIBLE
                    findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.panel_more)!!.visibility = View.GONE
                }
                hideKeyboard(false)
                resetInput()
            } else {
                findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.panel_more)!!.visibility = View.GONE
            }
        }
        view.isSelected = !view.isSelected
    }

    /**
     * On press, returns to text mode with the panels closed and the keyboard shown; returning
     * false lets the EditText still handle the touch itself, for example to place the cursor.
     */
    private fun onEditTouch(editText: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            resetInput()
            resetPanels()
            showKeyboard()
        }
        return false
    }

    /* ================== 更多、音频等操作 ================== */
    private fun showKeyboard() {
        findViewById<EditText>(R.id.etContent)!!.requestFocus()
        val editTextTrip = (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
        editTextTrip.showSoftInput(findViewById<EditText>(R.id.etContent), 0)
    }

    /**
     * Blocked while a call is active; otherwise RecordMediaActivity is opened and its result comes
     * back under REQUEST_CODE_VIDEO.
     */
    private fun onRecordVideoClick(view: View) {
        if(VoiceCallActivity.agoraServer != null){
            showToast("正在语音通话")
            return
        }
        startActivityForResult<RecordMediaActivity>(REQUEST_CODE_VIDEO)
    }

    /**
     * Without read permission it goes through utils.pickImage; with it, AlbumActivity opens
     * limited to one selection. Both results come back as REQUEST_CODE_IMAGE, and onActivityResult
     * tells the two apart by their shape.
     */
    private fun onAlbumClick(view: View) {
        val p = Manifest.permission.READ_EXTERNAL_STORAGE
        val granted = PackageManager.PERMISSION_GRANTED
        if (ContextCompat.checkSelfPermission(this, p) != granted) {
            AppConfig.isAppInForeground = true
            utils.pickImage(this,REQUEST_CODE_IMAGE)
        } else {
            startActivityForResult<AlbumActivity>(REQUEST_CODE_IMAGE, "selectCount" to 1)
        }
    }

    /**
     * Opens the system picker for any openable content, narrowed by EXTRA_MIME_TYPES to
     * application and text types.
     */
    private fun onFileClick(view: View) {
        AppConfig.isAppInForeground = true
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/*", "text/*"))
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_CODE_FILE)
    }
    @Volatile
    private var deleteHeld = false
    private var deleteThread: Thread? = null

    // 长按删除时持续回删
    private val deleteRunnable = Runnable {
        try {
            while (findViewById<EditText>(R.id.etContent)!!.text.toString().isNotEmpty() && deleteHeld) {
                SystemClock.sleep(200)
                findViewById<EditText>(R.id.etContent)!!.post { sendBackspace() }
            }
        } catch (e: Exception) {
        }
    }

    private fun sendBackspace() {
        // Calls the field's onKeyDown directly with the delete key code, so one character before
        // the cursor is removed as the delete key would do.
        findViewById<EditText>(R.id.etContent)!!.onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN))
    }

    /**
     * A recording that reaches its full length is stopped and sent, the same as a normal release
     * inside the button.
     */
    inner class RecordTimer(millsInFuture: Long, countDownInterval: Long) : CountDownTimer(millsInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {
            stopRecording(false)
        }
    }

    private var recordTimer: RecordTimer? = null


    /* ================== 网络请求 ================== */
    private val manager by lazy {
        // Created on first access in initEvent; it watches the window's decor view for the
        // keyboard showing and hiding.
        KeyboardWatcher(window.decorView, false)}


    /**
     * Handles the two internal operation codes; any other value does nothing.
     */
    private fun request(operation: Int) {
        when (operation) {
            REQUEST_SEND_TEXT_MESSAGE -> {
                // The text is trimmed before sending, matching the emptiness check in onSendClick.
                postMessage(FormBody.Builder()
                    .add("tag_id",tagId.toString())
                    .add("content",findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
                    .add("content_type","txt")
                    .build())
            }
            REQUEST_TAG_DETAIL -> {
                // The response is parsed as SingleTagData. A code other than 200 shows the server
                // message and closes the screen.
                OkClientHelper.get(this,"tag/detail?tag_id=${tagId}",
                    SingleTagData::class.java,object : ResultCallback {
                        override fun onFailure(result: Any?) {
                            showToast(DataConverter.convert(result))
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(result: Any?) {
                            val baseResData = result as SingleTagData
                            if (baseResData.code == 200) {
                                // Example: three users named A, B and C give a count of 3 in the
                                // title and the line A,B,C.
                                findViewById<TextView>(R.id.tv_title)!!.text = "你将发消息给" + baseResData.data.users.size + "个朋友"
                                findViewById<TextView>(R.id.tv_content)!!.text = baseResData.data?.users?.joinToString(",") { it.nickname }
                            } else {
                                showToast(baseResData.msg)
                                finish()
                            }
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }
                    })
            }

            else -> {}
        }
    }

    /**
     * Shared by text, emoji and uploaded media posts. Both callbacks restore the content view and
     * enable tv_send again. Only a 200 code posts RefreshEvent, closes the activity tracked as
     * TagDetailAct and then this screen; any other code just shows the message.
     */
    private fun postMessage(body : FormBody){
        OkClientHelper.post(this,"tag/send_message",
            body,BaseResData::class.java,object : ResultCallback{
                override fun onFailure(result: Any?) {
                    showToast(DataConverter.convert(result))
                    findViewById<TextView>(R.id.tv_send)!!.isEnabled = true
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                override fun onSuccess(result: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    findViewById<TextView>(R.id.tv_send)!!.isEnabled = true
                    val baseResData = result as BaseResData
                    if(baseResData.code == 200){
                        EventBus.getDefault().post(RefreshEvent())
                        ActivityTracker.instance.finishActivity("TagDetailAct")
                        finish()
                    }else {
                        showToast(baseResData.msg)
                    }
                }

            })
    }

    /**
     * Two-step send for local files: fetch upload credentials, then upload the single path and
     * post the resulting URL with the given type. For types other than video the json argument
     * becomes the remark, such as the seconds for voice or the size JSON for images. For video the
     * remark is rebuilt from the uploaded URL with the snapshot query appended, so the json passed
     * in is not used.
     */
    private fun sendResource(path: String, json: String?, type: String) {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        fetchOssToken { oss ->
            if (oss == null) {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                showToast("发送失败")
                return@fetchOssToken
            }

            UploadQueue(this, oss.endpoint, oss.bucketName,
                null, oss,
                object : UploadListener {
                    override fun onFileUploaded(url: String?, groupIndex: Int) {
                        postMessage(FormBody
                            .Builder()
                            .add("tag_id",tagId.toString())
                            .add("content",url.toString())
                            .add("content_type",type)
                            .add("remark",when(type){
                                "video" ->  url + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                                else -> json.toString()
                            })
                            .build())
                    }

                    override fun onComplete() {

                    }

                    override fun onError() {
                        // Views are updated on Dispatchers.Main through the lifecycle scope, so
                        // this does nothing once the screen is destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                            showToast("发送失败")
                        }
                    }
                }, listOf(path)
            )
        }
    }


    /* ================== 媒体回调 ================== */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; each branch needs a non-null Intent and turns the
        // result into sendResource calls.
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK) {
            when (requestCode) {

                //拍摄
                REQUEST_CODE_VIDEO -> {
                    data ?: return
                    data.getStringExtra("path")?.let { path ->
                        when(data.getIntExtra("type",1)){
                            1 -> {
                                sendResource(path,utils.getImageSizeJson(path),"img")
                            }
                            else -> {
                                sendResource(path,"?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto","video")
                            }
                        }
                    }
                }

                REQUEST_CODE_IMAGE -> {
                    data ?: return
                    // runCatching swallows any failure in this branch, including a failed cast of
                    // the data extra or a failed copy to the cache.
                    runCatching {
                        val selectedPhotos = data.getSerializableExtra("data") as ArrayList<PhotoData>?
                        // 相册单选
                        val selectedUri = data.data
                        // A bare Uri without the data extra is handled as a system picker result:
                        // the content is copied to the cache, and its MIME type decides between
                        // video and image. In this path only videos are checked against
                        // AppConfig.maxCacheBytes.
                        if (selectedUri != null && selectedPhotos == null) {
                            val type = contentResolver.getType(selectedUri)
                            val contentResult = UriFileUtils.saveUriToCache(this@TagSendActivity, selectedUri)
                            val isVideo = type?.contains("video", ignoreCase = true) == true
                            if (isVideo) {
                                if(File(contentResult).length() > AppConfig.maxCacheBytes){
                                    showToast("文件过大")
                                }else {
                                    sendResource(contentResult, "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto", "video")
                                }
                            } else {
                                sendResource(contentResult,utils.getImageSizeJson(contentResult),"img")
                            }
                            return
                        }

                        // From AlbumActivity only the first PhotoData is used; the size JSON is
                        // read from compressPath when present, while the upload still uses path.
                        if (selectedPhotos.isNullOrEmpty()) return
                        val bean = selectedPhotos[0]
                        val mimeType = bean.type
                        if (mimeType.contains("video", ignoreCase = true)) {
                            sendResource(bean.path,"?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto", "video")
                        } else {
                            val jsonPath = bean.compressPath ?: bean.path
                            sendResource(bean.path,utils.getImageSizeJson(jsonPath), "img")
                        }

                    }
                }

                REQUEST_CODE_FILE -> {
                    data ?: return

                    val bean = UriFileUtils.createFileBean(this,data.data)
                    // A file at or above AppConfig.maxCacheBytes is skipped without a message. The
                    // send type is the first MIME match in the order image, video, audio; for
                    // example, audio/mpeg is sent as voice and application/pdf as file.
                    if (bean != null && bean.size < AppConfig.maxCacheBytes) {
                        sendResource(bean.path,bean.json,when(true) {
                            bean.type.contains("image") -> "img"
                            bean.type.contains("video") -> "video"
                            bean.type.contains("audio") -> "voice"
                            else -> "file"
                        })
                    }

                    // A path extra, when present, is sent as a file with the json extra as its
                    // remark, whether or not the Uri branch above sent anything.
                    data.getStringExtra("path")?.let {
                        sendResource(it,data.getStringExtra("json"),"file")
                    }
                }
            }
        }

    }

    /**
     * 0 and 1 only select branches in request. 4081 to 4083 are activity result codes and must
     * stay distinct so that onActivityResult routes each picker's result.
     */
    companion object {
        private const val REQUEST_SEND_TEXT_MESSAGE = 0
        private const val REQUEST_TAG_DETAIL = 1

        private const val REQUEST_CODE_VIDEO = 4083
        private const val REQUEST_CODE_IMAGE = 4081
        private const val REQUEST_CODE_FILE = 4082
    }


}
