/*
 * Wires up the chat screen's input bar: a text field, a voice-record button, emoji and function
 * panels, a quoted-message strip and the scroll helpers of the message list. All listeners are
 * attached in the init block, and the handlers share the flags kept in this class. The main path
 * runs from a touch or click, through the show and hide helpers, to a visibility change or an
 * activity started for a result. Finished input goes out through StatusCallback: text send,
 * sticker, and voice file with duration. Voice recording must follow the order ensureRecorder,
 * startRecording, then finishVoice, which is called either by the button release or by the 60 s
 * timer.
 */
package com.ixnelin.moment.module.chat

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
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.other.RecordMediaActivity
import com.ixnelin.moment.module.user.userInfo.CollectionActivity
import com.ixnelin.moment.widget.CustomEditText
import com.ixnelin.moment.widget.DrawCenterTextView
import com.ixnelin.moment.widget.EmojiLayout
import com.ixnelin.moment.widget.ItemChatMoreView

import app.common.ui.AppConfig
import i.f.a.decor.StatusCallback
import i.f.a.decor.keyboard.KeyboardWatcher
import app.net.UrlChecker
import app.util2.PrefsUtils
import app.util2.RomUtils
import app.util2.utils
import app.util.audio.AudioRecorder
import app.util2.span.CenteredImageSpan
import com.ixnelin.moment.emoji.EmojiListener

import org.jetbrains.anko.startActivityForResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.io.File

/**
 * Holds no views of its own; every view is looked up again from rootView on each use, so the
 * layout passed in must contain all the ids used here. groupId being non-null switches on the
 * group-only behaviour: the "@" picker, group collection type, and the group id sent to
 * CollectionActivity.
 */
@SuppressLint("ClickableViewAccessibility")
class InputPanel(
    private val rootView: View,
    val activity: AppCompatActivity,
    private val listener: StatusCallback,
    val groupId: String? = null
) {

    /**
     * Set only by showKeyboard and hideKeyboard, not by the KeyboardWatcher callbacks. runDelayed
     * reads it to decide whether a panel waits for the keyboard to go away.
     */
    private var keyboardVisible = false
    /**
     * After the first touch that is blocked by an active call, the toast is not shown again.
     */
    @Volatile
    private var callStartShowed = false
    private var isRecording = false
    /**
     * Current slide-to-cancel state while recording; the timer's onFinish passes it to finishVoice
     * so a finger held outside at 60 s still cancels.
     */
    private var cancelPlay = false
    /**
     * True from a successful startRecording until finishVoice; onVoiceTouch's release path and
     * updateSlideCancel act only while it is set, which keeps finishVoice from running twice after
     * the timer has already ended the recording.
     */
    private var playingVoice = false
    private var audioRecorder: AudioRecorder? = null
    /**
     * Volatile because the delete thread reads it in its loop condition while the UI thread writes
     * it from the emoji panel's touch callback.
     */
    @Volatile
    private var eventDeleted = false
    /**
     * The background thread running deleteRunnable while the delete key is held, or null.
     */
    private var thread: Thread? = null
    private var countTimer: RecordTimeProgressCountDownTimer? = null
    private var targetUid: String? = null
    /**
     * The message being quoted; set by showReference, cleared by clearReference, and read by
     * buildQuoteJson.
     */
    private var quoteMsg: MsgBean? = null
    private val keyboardListen = KeyboardWatcher(activity.window.decorView, false)
    /**
     * Auto-scroll flag read through isAutoScroll; a touch on the message list turns it off and
     * only setAutoScroll turns it back on.
     */
    private var scrollBottom: Boolean = true

    /**
     * Property initializers and this block run in declaration order, so deleteRunnable and curLine
     * below are assigned after this block; they are only read from callbacks that fire later.
     */
    init {
        // The preference key is suffixed with App.uid, so each user keeps a separate setting.
        if (PrefsUtils.getBoolean2(activity, "enterSendMsg" + App.uid, false)) {
            rootView.findViewById<CustomEditText>(R.id.etContent)!!.imeOptions = 4
            rootView.findViewById<CustomEditText>(R.id.etContent)!!.inputType = 1
        }
        rootView.findViewById<RecyclerView>(R.id.rvMessages)!!
            .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // On every ACTION_DOWN on the list, the keyboard and panels close and auto-scroll
                // is turned off. Returning false lets the list handle the touch itself, so
                // scrolling and item clicks still work.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        if (keyboardVisible) {
                            hideKeyboard()
                        }
                        hidePanels()
                        setAutoScroll(false)
                    }
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })
        rootView.findViewById<ItemChatMoreView>(R.id.itemCollection)!!.setOnClickListener(::onMoreClick)
        rootView.findViewById<ImageView>(R.id.ivVoice)!!.setOnClickListener(::toggleVoiceMode)
        rootView.findViewById<TextView>(R.id.tvRecord)!!.setOnTouchListener(::onVoiceTouch)
        rootView.findViewById<ImageView>(R.id.ivEmoji)!!.setOnClickListener(::onEmojiPanelToggle)
        rootView.findViewById<ImageView>(R.id.ivFunction)!!.setOnClickListener(::onFunctionPanelToggle)
        rootView.findViewById<CustomEditText>(R.id.etContent)!!.setOnTouchListener(::onInputTouch)
        rootView.findViewById<ItemChatMoreView>(R.id.itemCamera)!!.setOnClickListener(::onCameraClick)
        rootView.findViewById<ItemChatMoreView>(R.id.itemAlbum)!!.setOnClickListener(::onAlbumClick)
        rootView.findViewById<CustomEditText>(R.id.etContent)!!.addTextChangedListener(object : TextWatcher {
            // The clear button is shown whenever the field holds any text, including only spaces.
            override fun afterTextChanged(s: Editable?) {
                val visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                rootView.findViewById<TextView>(R.id.ivClearInput)!!.visibility = visibility
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Scrolls the list to position 0 when the field grows to 2 to 5 lines, since a
                // taller input bar covers more of the list; going back to one line or reaching 6
                // or more lines does not scroll.
                if (rootView.findViewById<CustomEditText>(R.id.etContent)!!.lineCount != curLine) {
                    curLine = rootView.findViewById<CustomEditText>(R.id.etContent)!!.lineCount
                    if (curLine != 1 && curLine < 6) {
                        rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(0)
                    }
                }
                if (groupId != null) {
                    try {
                        // The text just inserted is s[start, start + count). Typing a single "@"
                        // in a group chat opens GroupAtActivity with request code 7. A paste or a
                        // deletion gives a different substring and is ignored; any index error is
                        // swallowed.
                        var substring = s.toString().substring(start, count + start)
                        if ("@" == substring) {
                            activity.startActivityForResult<GroupAtActivity>(7, "gid" to groupId)
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        rootView.findViewById<EmojiLayout>(R.id.emojiLayout)!!.setOnEmojiListener(object : EmojiListener {
            override fun onTouchStateChanged(isHeld: Boolean) {
                eventDeleted = isHeld
                // A delete thread is started only when the key is held and utils.isInputValid
                // returns false for the field; on release the thread is interrupted and dropped.
                // The loop itself stops once eventDeleted turns false.
                thread = if (!utils.isInputValid(rootView.findViewById<CustomEditText>(R.id.etContent)!!, 0) && isHeld) {
                    Thread(deleteRunnable).apply { start() }
                } else {
                    thread?.interrupt()
                    null
                }
            }

            // Sticker picks skip the text field and go straight to the callback.
            override fun onEmojiResult(imageUrl: String?, remark: String?) {
                listener.onStickerPicked(imageUrl, remark)
            }

            override fun onEmojiSelected(result: String, uri: String) {
                try {
                    var spannableString = SpannableString(result)
                    // The image comes from the app assets at uri and is sized to a 20 dp square;
                    // the stream is closed by use once decoded. Any failure, such as a missing
                    // asset, is swallowed and nothing is inserted.
                    var bitmapDrawable = activity.assets.open(uri).use { BitmapDrawable(activity.resources, it) }
                    bitmapDrawable.setBounds(0, 0, utils.dpToPx(activity, 20.0f).toInt(), utils.dpToPx(activity, 20.0f).toInt())
                    // The image span covers the whole result string, so the emoji's text stays in
                    // the Editable and the image is drawn over it.
                    spannableString.setSpan(CenteredImageSpan(bitmapDrawable), 0, result.length, 33)
                    val editableText = rootView.findViewById<CustomEditText>(R.id.etContent)!!.editableText
                    val selectionStart = rootView.findViewById<CustomEditText>(R.id.etContent)!!.selectionStart
                    val selectionEnd = rootView.findViewById<CustomEditText>(R.id.etContent)!!.selectionEnd
                    // A cursor of -1 or past the end appends at the end. A collapsed cursor
                    // inserts, and a selection is replaced by the emoji.
                    if (selectionStart < 0 || selectionStart > editableText.length) {
                        editableText.append(spannableString)
                    } else if (selectionStart == selectionEnd) {
                        editableText.insert(selectionStart, spannableString)
                    } else {
                        editableText.replace(selectionStart, selectionEnd, spannableString)
                    }
                } catch (e: Exception) {
                }
            }
        })
        keyboardListen.addListener(object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(height: Int, isPortrait: Boolean) {
                // Example: keyboard height 900, nav bar 120, status bar 60. A ROM not in the list
                // gives 900 - 120 - 60 = 720; EMUI in portrait gives 900 - 0 - 60 = 840. On MIUI
                // with force_fsg_nav_bar non-zero, the nav bar counts as 0 on every ROM path.
                val navAppBar = utils.getNavigationBarHeight(activity)
                val statusBar = utils.getStatusBarHeight(activity)
                // The placeholder takes the keyboard height minus the bars that already cover the screen
                val navBar = if (RomUtils.isMiui() && Settings.Global.getInt(activity.contentResolver,
                        "force_fsg_nav_bar", 0) != 0) 0 else navAppBar
                val subtract = height -
                        (if ((RomUtils.isEmui() || RomUtils.isOppo() || RomUtils.isVivo()
                                        || RomUtils.isSmartisan()) && isPortrait) 0 else navBar) - statusBar
                // vKeyboardSpace is the spacer that pushes the input bar above the keyboard; its
                // height is reset each time the keyboard shows, because the keyboard height can
                // change.
                if (rootView.findViewById<View>(R.id.vKeyboardSpace)!!.visibility != View.VISIBLE) {
                    rootView.findViewById<View>(R.id.vKeyboardSpace)!!.visibility = View.VISIBLE
                }
                rootView.findViewById<View>(R.id.vKeyboardSpace)!!.layoutParams.let {
                    it.height = subtract
                    rootView.findViewById<View>(R.id.vKeyboardSpace)!!.layoutParams = it
                }
                rootView.findViewById<DrawCenterTextView>(R.id.tvScrollBottom)!!.visibility = View.GONE
                // Position 0 is also what the scroll-to-bottom button targets, so this keeps the
                // newest end of the list in view above the keyboard.
                rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(0)
            }

            override fun onKeyboardHidden() {
                rootView.findViewById<View>(R.id.vKeyboardSpace)!!.visibility = View.GONE
            }
        })
        rootView.findViewById<ItemChatMoreView>(R.id.itemFile)!!.setOnClickListener(::onFileClick)
        rootView.findViewById<CustomEditText>(R.id.etContent)!!.setOnEditorActionListener(::onEditorAction)
        rootView.findViewById<DrawCenterTextView>(R.id.tvScrollBottom)!!.setOnClickListener(::onScrollBottomClick)
        rootView.findViewById<DrawCenterTextView>(R.id.tvLoadMore)!!.setOnClickListener(::onLoadMoreClick)
        rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                try {
                    // The scroll-to-bottom button hides once the first visible item is at position
                    // 0 or 1. Both checks are wrapped because the cast fails if the layout manager
                    // is not a LinearLayoutManager.
                    if ((rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 1) {
                        rootView.findViewById<DrawCenterTextView>(R.id.tvScrollBottom)!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
                try {
                    // Example: scrollTopCount 15. Last fully visible item 13 gives 15, which is
                    // not greater than 15, so the button stays; item 14 gives 16 and hides it.
                    if ((rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() + 2 > rootView.findViewById<DrawCenterTextView>(R.id.tvLoadMore)!!.scrollTopCount) {
                        rootView.findViewById<DrawCenterTextView>(R.id.tvLoadMore)!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            }
        })
        rootView.findViewById<ImageView>(R.id.ivReferenceClose)!!.setOnClickListener(::onReferenceClose)
    }


    // Keeps sending backspace while the delete key of the emoji panel is held
    private val deleteRunnable = Runnable {
        try {
            while (rootView.findViewById<CustomEditText>(R.id.etContent)!!.text.toString().isNotEmpty() && eventDeleted) {
                SystemClock.sleep(200L)
                rootView.findViewById<CustomEditText>(R.id.etContent)!!.post { deleteText() }
            }
        } catch (e: Exception) {
        }
    }

    private fun deleteText() {
        // Sends the same key code that deleteRunnable repeats. KeyEvent(0, 0) is an action and key
        // code pair, and only the first argument of onKeyDown is set to 67 here.
        rootView.findViewById<CustomEditText>(R.id.etContent)!!
            .onKeyDown(67, KeyEvent(0, 0))
    }

    private fun onMoreClick(v: View) {
        openCollection()
    }

    private fun toggleVoiceMode(v: View) {
        // The icon takes the opposite of the clicked view's state; since v is ivVoice, this flips
        // it.
        rootView.findViewById<ImageView>(R.id.ivVoice)!!.isSelected = !v.isSelected
        // Entering voice mode hides the text field, panels, keyboard, reference strip and clear
        // button; leaving it restores the hints first and then swaps the views back.
        if (rootView.findViewById<TextView>(R.id.tvRecord)!!.visibility != View.VISIBLE) {
            rootView.findViewById<TextView>(R.id.tvRecord)!!.visibility = View.VISIBLE
            rootView.findViewById<CustomEditText>(R.id.etContent)!!.visibility = View.GONE
            hidePanels()
            hideKeyboard()
            updateInputHints(true)
        } else {
            updateInputHints(false)
            rootView.findViewById<TextView>(R.id.tvRecord)!!.visibility = View.GONE
            rootView.findViewById<CustomEditText>(R.id.etContent)!!.visibility = View.VISIBLE
        }
    }

    private fun onScrollBottomClick(v: View) {
        rootView.findViewById<DrawCenterTextView>(R.id.tvScrollBottom)!!.visibility = View.GONE
        rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(0)
    }

    private fun onLoadMoreClick(v: View) {
        try {
            // Example: 50 items, scrollTopCount 8 (under 20): scroll to 50 - (20 - 8) - 1 = 37.
            // With scrollTopCount 30, or with 5 items and scrollTopCount 8, it scrolls to the last
            // item. An empty list does not scroll.
            var adapter = rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.adapter
            var itemCount = if (adapter == null) 0 else adapter.itemCount
            if (itemCount > 0) {
                if (rootView.findViewById<DrawCenterTextView>(R.id.tvLoadMore)!!.scrollTopCount < 20) {
                    if (itemCount > rootView.findViewById<DrawCenterTextView>(R.id.tvLoadMore)!!.scrollTopCount) {
                        rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(
                            itemCount -
                                    (20 - rootView.findViewById<DrawCenterTextView>(R.id.tvLoadMore)!!.scrollTopCount) - 1)
                    } else {
                        rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(itemCount - 1)
                    }
                } else {
                    rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(itemCount - 1)
                }
            }
        } catch (e: Exception) {
        }
        // Runs even when the scroll throws, so the button always hides after a tap.
        rootView.findViewById<DrawCenterTextView>(R.id.tvLoadMore)!!.visibility = View.GONE
    }

    private fun onReferenceClose(v: View) {
        rootView.findViewById<TextView>(R.id.tvReference)!!.text = ""
        rootView.findViewById<LinearLayout>(R.id.layoutReference)!!.visibility = View.GONE
        // clearReference also empties the text and hides the strip, so the two lines above repeat
        // it.
        clearReference()
    }

    private fun onEmojiPanelToggle(v: View) {
        // A selected ivEmoji means the emoji panel was open. The voice and function icons are
        // cleared first, because only one mode can be active at a time.
        rootView.findViewById<ImageView>(R.id.ivVoice)!!.isSelected = false
        rootView.findViewById<ImageView>(R.id.ivFunction)!!.isSelected = false
        rootView.findViewById<DrawCenterTextView>(R.id.tvScrollBottom)!!.visibility = View.GONE
        updateInputHints(false)
        // There are three cases: close the panel if this icon was selected, open it if the panel
        // was hidden, or switch the open panel's content to emoji.
        if (v.isSelected) {
            if (rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility != View.GONE) {
                rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility = View.GONE
            }
        } else if (rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility != View.VISIBLE) {
            // When the keyboard is tracked as up, the panel waits 200 ms so it does not appear
            // stacked on the closing keyboard. The list scroll then runs right after the panel
            // shows.
            runDelayed(keyboardVisible) {
                rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility = View.VISIBLE
                rootView.findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.llFunction)!!.visibility = View.GONE
                runDelayed(false) {
                    rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(0)
                }
            }
            // Unlike the function toggle, this clears the field's focus.
            hideKeyboard()
            showTextInput()
        } else {
            rootView.findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.llFunction)!!.visibility = View.GONE
        }
        // The flip comes last, so the checks above see the state from before this click.
        v.isSelected = !v.isSelected
    }

    /**
     * Same three cases as the emoji toggle, but with the function grid as content. It keeps the
     * field's focus when hiding the keyboard, and also scrolls the list when switching from the
     * emoji content.
     */
    private fun onFunctionPanelToggle(v: View) {
        updateInputHints(false)
        rootView.findViewById<ImageView>(R.id.ivEmoji)!!.isSelected = false
        rootView.findViewById<ImageView>(R.id.ivVoice)!!.isSelected = false
        rootView.findViewById<DrawCenterTextView>(R.id.tvScrollBottom)!!.visibility = View.GONE
        if (v.isSelected) {
            if (rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility != View.GONE) {
                rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility = View.GONE
            }
        } else if (rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility != View.VISIBLE) {
            runDelayed(keyboardVisible) {
                rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility = View.VISIBLE
                rootView.findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.llFunction)!!.visibility = View.VISIBLE
                runDelayed(false) {
                    rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(0)
                }
            }
            hideKeyboard(false)
            showTextInput()
        } else {
            rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(0)
            rootView.findViewById<EmojiLayout>(R.id.emojiLayout)!!.visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.llFunction)!!.visibility = View.VISIBLE
        }
        v.isSelected = !v.isSelected
    }

    private fun onVoiceTouch(v: View, e: MotionEvent): Boolean {
        // A non-null agoraServer blocks recording. Every event is consumed and the toast appears
        // only once.
        if (VoiceCallActivity.agoraServer != null) {
            if (!callStartShowed) {
                callStartShowed = true
                showToast("正在语音通话")
            }
            return true
        }
        // The callback runs for every touch event, not only ACTION_DOWN.
        listener.onVoiceTouch()
        if (e.action == MotionEvent.ACTION_DOWN) {
            isRecording = true
            ensureRecorder()
            startRecording()
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            isRecording = true
            // Moving the finger out of the button's area, or more than 40 px above it, arms
            // cancel; moving back in disarms it.
            updateSlideCancel(isTouchOutside(v, e))
        } else if (e.action == MotionEvent.ACTION_CANCEL || e.action == MotionEvent.ACTION_UP) {
            isRecording = false
            // The release ends the recording only if startRecording got as far as setting
            // playingVoice. A release outside the area cancels instead of sending.
            if (playingVoice) {
                finishVoice(isTouchOutside(v, e))
            }
        }
        return true
    }

    private fun onInputTouch(v: View, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            focusEditInput()
        }
        // Returning false lets the EditText handle the touch itself, placing the cursor as usual.
        return false
    }

    private fun onCameraClick(v: View) {
        // Camera use is blocked during an active call; the album and file pickers are not.
        if (VoiceCallActivity.agoraServer != null) {
            showToast("正在语音通话")
            return
        }
        openCamera()
    }

    private fun onAlbumClick(v: View) {
        // When READ_EXTERNAL_STORAGE is not granted this goes through utils.pickImage with request
        // code 0; otherwise AlbumActivity is started with the same code.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            AppConfig.setAppInForeground(true)
            utils.pickImage(activity, 0)
        } else {
            activity.startActivityForResult<AlbumActivity>(0)
        }
    }

    private fun onFileClick(v: View) {
        AppConfig.setAppInForeground(true)
        val file = Intent(Intent.ACTION_GET_CONTENT)
        file.type = "*/*"
        file.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/*", "text/*"))
        file.addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(file, 5)
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only IME_ACTION_SEND with non-blank text is handled. Returning false otherwise lets the
        // field keep its default action.
        if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(rootView.findViewById<CustomEditText>(R.id.etContent)!!.text.toString().trim())) {
            listener.onSendAction()
            return true
        }
        return false
    }

    /**
     * Delays on IO for 200 ms and then runs block on Main. lifecycleScope cancels the pending
     * block if the activity is destroyed first. With delayed false the block runs at once on the
     * calling thread.
     */
    private fun runDelayed(delayed: Boolean, block: () -> Unit) {
        if (delayed) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                delay(200L)
                launch(Dispatchers.Main) { block() }
            }
        } else {
            block()
        }
    }

    private fun openCamera() {
        // Before Android M there are no runtime permissions, so the recorder opens directly.
        // Otherwise a missing CAMERA grant only requests it with code 2 and does not open
        // anything.
        if (isAtLeastM()) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 2)
            } else {
                openRecordMedia()
            }
        } else {
            openRecordMedia()
        }
    }

    /**
     * Line count seen at the last text change, compared in onTextChanged to detect when the field
     * grows or shrinks.
     */
    private var curLine = 1

    /**
     * In voice mode both the reference strip and the clear button hide. Otherwise each follows its
     * own text: the strip shows when tvReference is non-empty, and the button shows when the field
     * is non-empty.
     */
    fun updateInputHints(isVoiceMode: Boolean) {
        rootView.findViewById<LinearLayout>(R.id.layoutReference)!!.visibility =
            if (!isVoiceMode) {
                if (rootView.findViewById<TextView>(R.id.tvReference)!!.text.isNotEmpty())
                    View.VISIBLE else View.GONE
            } else {
                View.GONE
            }
        rootView.findViewById<TextView>(R.id.ivClearInput)!!.visibility =
            if (isVoiceMode || rootView.findViewById<CustomEditText>(R.id.etContent)!!.text.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    /**
     * Closes the panel container and clears both panel icons, so the next toggle tap opens a panel
     * instead of closing one.
     */
    private fun hidePanels() {
        rootView.findViewById<FrameLayout>(R.id.flPanel)!!.visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivEmoji)!!.isSelected = false
        rootView.findViewById<ImageView>(R.id.ivFunction)!!.isSelected = false
    }

    /**
     * The flag is reset before the call, whether or not the keyboard actually closes. Passing
     * false keeps the focus on the field.
     */
    fun hideKeyboard(clearFocus: Boolean = true) {
        keyboardVisible = false
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(rootView.findViewById<CustomEditText>(R.id.etContent)!!.windowToken, 0)
        if (clearFocus) {
            rootView.findViewById<CustomEditText>(R.id.etContent)!!.clearFocus()
        }
    }

    private fun ensureRecorder() {
        if (audioRecorder == null) {
            audioRecorder = AudioRecorder()
        }
    }

    fun isAutoScroll() = scrollBottom

    /**
     * Outside means left of the view, right of it, or more than 40 px above its top edge; below
     * the view still counts as inside. Example: top at 1500, rawY 1459 is outside and 1460 is
     * inside.
     */
    private fun isTouchOutside(v: View, e: MotionEvent): Boolean {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        return e.rawX < location[0] || e.rawX > (location[0] + v.width) || e.rawY < (location[1] - 40)
    }

    /**
     * Stops the recorder and cancels the timer without the send path, playingVoice or the UI reset
     * that finishVoice does.
     */
    fun releaseRecorder() {
        audioRecorder?.stopRecorder()
        countTimer?.cancel()
        countTimer = null
    }

    fun finishVoice(cancel: Boolean) {
        // The hint and the countdown are reset first, and playingVoice is cleared so the other of
        // timer expiry or button release does nothing.
        rootView.findViewById<TextView>(R.id.tvSlideHint)!!.text = "手指上滑，取消发送"
        countTimer?.cancel()
        countTimer = null
        playingVoice = false
        // Passing 0 under the KEEP_SCREEN_ON mask clears the flag that startRecording set.
        activity.window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            if (cancel) {
                audioRecorder?.cancelRecording()
            } else {
                // A missing recorder counts as 0, which takes the too-short path. The value 401 is
                // handled on its own with a failure toast and an early return after the reset.
                val duration = audioRecorder?.finishRecording() ?: 0
                if (duration == 401) {
                    resetRecordUi()
                    showToast("录制失败")
                    return
                } else if (duration < 1) {
                    showToast("语音时间太短啦")
                    audioRecorder?.outputPath?.apply {
                        File(this).delete()
                    }
                } else {
                    // Example: a reported 75 is sent as 60, and 12 is sent as 12. The output path
                    // may be null if the recorder is gone.
                    listener.onVoiceRecorded(audioRecorder?.outputPath, if (duration > 60) 60 else duration)
                }
            }
        } catch (e: Exception) {
        }
        // Also runs when the recorder throws, because the exception is swallowed above.
        resetRecordUi()
    }

    private fun startRecording() {
        // Without the permission it returns before playingVoice is set, so the later release does
        // nothing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED) {
            resetRecordUi()
            showToast("请打开录音权限")
            return
        }
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        cancelPlay = false
        // This is a 60 s limit with 1 s ticks. onFinish ends the recording the same as releasing
        // the button at that point.
        countTimer = RecordTimeProgressCountDownTimer(60000L, 1000L)
        // Needs ensureRecorder to have run first; with a null recorder this call is skipped but
        // the UI and the timer still start.
        audioRecorder?.startRecording(activity)
        rootView.findViewById<FrameLayout>(R.id.layoutRecording)!!.visibility = View.VISIBLE
        playingVoice = true
        countTimer?.start()
        showRecordingUi()
    }

    private fun openRecordMedia() {
        activity.startActivityForResult<RecordMediaActivity>(1)
    }

    private fun showRecordingUi() {
        rootView.findViewById<FrameLayout>(R.id.layoutRecording)!!.visibility = View.VISIBLE
        rootView.findViewById<Chronometer>(R.id.chronometer)!!.base = SystemClock.elapsedRealtime()
        rootView.findViewById<Chronometer>(R.id.chronometer)!!.start()
        // Button text and background change while the finger is down; resetRecordUi restores the
        // idle text.
        rootView.findViewById<TextView>(R.id.tvRecord)!!.text = "松开 发送"
        rootView.findViewById<TextView>(R.id.tvRecord)!!.setBackgroundResource(R.drawable.shape_round_r_press_record)
    }

    @SuppressLint("SetTextI18n")
    fun showReference(msg: MsgBean?) {
        // Null messages are ignored silently, and messages whose msgStatus is not 0 are refused
        // with a toast; in both cases quoteMsg is left unchanged.
        if (msg == null) {
            return
        }
        if (msg.msgStatus != 0) {
            showToast("不支持未发送的消息")
            return
        }
        quoteMsg = msg
        rootView.findViewById<LinearLayout>(R.id.layoutReference)!!.visibility = View.VISIBLE
        // A quote always switches to the text field, leaving voice mode.
        if (rootView.findViewById<TextView>(R.id.tvRecord)!!.visibility == View.VISIBLE) {
            rootView.findViewById<TextView>(R.id.tvRecord)!!.visibility = View.GONE
        }
        if (rootView.findViewById<CustomEditText>(R.id.etContent)!!.visibility != View.VISIBLE) {
            rootView.findViewById<CustomEditText>(R.id.etContent)!!.visibility = View.VISIBLE
        }
        val view = rootView.findViewById<TextView>(R.id.tvReference)!!
        val sb = StringBuilder()
        // Name choice: friend chats use from_name, falling back to nickname. In a group where
        // nickname differs from from_name, the order is remark, then nickname when orientation is
        // 1, then from_name; otherwise it is remark, then nickname, then from_name. buildQuoteJson
        // repeats this order, so changes must go to both.
        sb.append(
            if (msg.type == "friend") {
                msg.from_name ?: msg.nickname
            } else if (msg.nickname != msg.from_name) {
                if (!TextUtils.isEmpty(msg.from_name_remark)) {
                    msg.from_name_remark
                } else if (msg.orientation == 1 && !TextUtils.isEmpty(msg.nickname)) {
                    msg.nickname
                } else {
                    msg.from_name
                }
            } else if (!TextUtils.isEmpty(msg.from_name_remark)) {
                msg.from_name_remark
            } else if (!TextUtils.isEmpty(msg.nickname)) {
                msg.nickname
            } else {
                msg.from_name
            }).append(':')
        // Media types become short bracketed labels; voice adds its remark and two single quotes.
        // Any other type shows the raw content.
        sb.append(
            when (msg.content_type) {
                "img" -> {
                    "[图片]"
                }

                "video" -> {
                    "[视频]"
                }

                "voice" -> {
                    "[语音]" + msg.remark + "''"
                }

                "file" -> {
                    "[" + activity.getString(R.string.string_file) + "]"
                }

                else -> {
                    msg.content
                }
            }
        )
        view.text = sb.toString()
    }

    /**
     * Clears both the data and the strip; updateInputHints will keep the strip hidden afterwards
     * because the text is empty.
     */
    fun clearReference() {
        quoteMsg = null
        rootView.findViewById<TextView>(R.id.tvReference)!!.text = ""
        rootView.findViewById<LinearLayout>(R.id.layoutReference)!!.visibility = View.GONE
    }

    fun setAutoScroll(enabled: Boolean) {
        scrollBottom = enabled
    }

    fun setTargetUid(uid: String) {
        targetUid = uid
    }

    /**
     * The focus request must come before showSoftInput, since the field needs focus for the
     * keyboard to attach to it. The list is scrolled after 200 ms, once the keyboard has had time
     * to open.
     */
    private fun showKeyboard() {
        keyboardVisible = true
        rootView.findViewById<CustomEditText>(R.id.etContent)!!.requestFocus()
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(rootView.findViewById<CustomEditText>(R.id.etContent), 0)
        runDelayed(true) {
            rootView.findViewById<RecyclerView>(R.id.rvMessages)!!.scrollToPosition(0)
        }
    }

    @SuppressLint("InflateParams")
    private fun showToast(text: String?) {
        // Null or empty text is ignored. The toast uses a custom layout built from the application
        // context, and any inflation or show error is swallowed.
        try {
            if (TextUtils.isEmpty(text)) {
                return
            }
            val toast = Toast(activity.applicationContext)
            val view = LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_sb_toast, null)
            view.findViewById<TextView>(R.id.tvToast)!!.text = text
            toast.view = view
            toast.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Request code 3. The id is groupId in groups, otherwise targetUid, which stays null until
     * setTargetUid is called.
     */
    private fun openCollection() {
        activity.startActivityForResult<CollectionActivity>(3,
            "isSend" to true,
            "type" to if (groupId == null) "friend" else "group",
            "id" to (groupId ?: targetUid)
        )
    }

    /**
     * Used for both the cancel and the send ends, and for a refused start.
     */
    private fun resetRecordUi() {
        rootView.findViewById<FrameLayout>(R.id.layoutRecording)!!.visibility = View.GONE
        rootView.findViewById<Chronometer>(R.id.chronometer)!!.stop()
        rootView.findViewById<Chronometer>(R.id.chronometer)!!.base = SystemClock.elapsedRealtime()
        rootView.findViewById<TextView>(R.id.tvRecord)!!.text = "按住 说话"
        rootView.findViewById<TextView>(R.id.tvRecord)!!.setBackgroundResource(R.drawable.shape_round_r_press_record)
    }

    /**
     * The order matters: the text field must be visible, and the panels closed, before the
     * keyboard is requested.
     */
    private fun focusEditInput() {
        showTextInput()
        hidePanels()
        showKeyboard()
    }

    private fun setSlideHint(cancel: Boolean) {
        if (cancel) {
            rootView.findViewById<TextView>(R.id.tvSlideHint)!!.text = "松开手指， 取消发送"
        } else {
            rootView.findViewById<TextView>(R.id.tvSlideHint)!!.text = "手指上滑，取消发送"
        }
    }

    /**
     * Only recordings in progress react, and the hint text is rewritten only when the cancel state
     * actually changes, not on every move event.
     */
    private fun updateSlideCancel(cancel: Boolean) {
        if (!playingVoice) {
            return
        }
        if (cancelPlay == cancel) {
            return
        }
        cancelPlay = cancel
        setSlideHint(cancelPlay)
    }

    /**
     * Returns an empty string when nothing is quoted. Text quotes carry their content. Other types
     * use localAudioPath instead when it is non-empty and a web URL, and then add fields per type.
     */
    fun buildQuoteJson(): String {
        var result = ""
        quoteMsg?.let {
            val jsonObject = JSONObject()
            jsonObject.put("type", it.content_type)
            if (it.content_type == "txt") {
                jsonObject.put("content", it.content)
            } else {
                if (!TextUtils.isEmpty(it.localAudioPath) && UrlChecker.isWebUrl(it.localAudioPath)) {
                    jsonObject.put("content", it.localAudioPath)
                } else {
                    jsonObject.put("content", it.content)
                }
            }
            val fromName = if (it.type == "friend") {
                it.from_name ?: it.nickname
            } else if (it.nickname != it.from_name) {
                if (!TextUtils.isEmpty(it.from_name_remark)) {
                    it.from_name_remark
                } else if (it.orientation == 1 && !TextUtils.isEmpty(it.nickname)) {
                    it.nickname
                } else {
                    it.from_name
                }
            } else if (!TextUtils.isEmpty(it.from_name_remark)) {
                it.from_name_remark
            } else if (!TextUtils.isEmpty(it.nickname)) {
                it.nickname
            } else {
                it.from_name
            }
            jsonObject.put("from", fromName)
            jsonObject.put("mid", it.mid)
            if (it.content_type == "voice") {
                jsonObject.put("length", it.remark)
            } else if (it.content_type == "file") {
                val remark = it.remark
                // An empty remark is parsed as "{}". A non-JSON remark throws JSONException from
                // here out of the method. Each missing key makes JSONObject.get throw, so that
                // field becomes the string "undefined".
                val file = JSONObject(if (remark.isEmpty()) "{}" else remark)
                jsonObject.put("fileName", try { file["fileName"] } catch (e: Exception) { "undefined" })
                jsonObject.put("fileSize", try { file["fileSize"] } catch (e: Exception) { "undefined" })
                jsonObject.put("fileType", try { file["fileType"] } catch (e: Exception) { "undefined" })
            } else if (it.content_type == "video") {
                jsonObject.put("video_cover", it.remark)
            }
            result = jsonObject.toString()
        }
        return result
    }

    /**
     * Resets only the voice side of the bar; the panels and the keyboard are left as they are.
     */
    fun showTextInput() {
        rootView.findViewById<TextView>(R.id.tvRecord)!!.visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivVoice)!!.isSelected = false
        if (rootView.findViewById<CustomEditText>(R.id.etContent)!!.visibility != View.VISIBLE) {
            rootView.findViewById<CustomEditText>(R.id.etContent)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Inner so that onFinish can reach finishVoice and read cancelPlay. The ticks do nothing,
     * since the elapsed time is shown by the chronometer.
     */
    inner class RecordTimeProgressCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            finishVoice(cancelPlay)
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }


}
