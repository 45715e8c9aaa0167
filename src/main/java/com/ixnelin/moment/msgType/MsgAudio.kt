/*
 * Renders one voice message as a chat bubble and drives playback through a shared AudioPlayer. The
 * constructor styles the bubble by msgBean.orientation (0 for one side, any other value for the
 * other) and syncs the controller icon and wave view with msgBean.isPlay. It then wires click and
 * long click on the duration bubble. A click either toggles the message the player already holds,
 * or takes the player over for this message and clears isPlay on the previous one. On orientation
 * 0 the first click also marks the voice as played in the recent-chat row and in the message
 * table.
 */
package com.ixnelin.moment.msgType

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.chat.pop.PopItem
import app.chat.pop.PopItemListener
import app.chat.pop.PopMenu
import i.f.a.decor.MessageActions
import app.event.FriendInfo
import org.greenrobot.eventbus.EventBus
import app.net.UrlChecker
import app.util.ChatHelper
import app.util2.AudioPlayer
import app.util2.PrefsUtils
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.AdminBean
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.chat.getAudioCachePath
import com.ixnelin.moment.widget.BaseLayout
import com.ixnelin.moment.widget.PlayVoiceWaveView
import com.ixnelin.moment.widget.chatPop.PopType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

@SuppressLint("SetTextI18n")
class MsgAudio(
    context: Context,
    val msgBean: MsgBean,
    player: AudioPlayer?,
    isMe: Boolean = false,
    admin: AdminBean? = null,
    disabled: Boolean? = null
) : BaseLayout(context) {

    /**
     * Maps view ids to views under this layout; getCachedView fills it lazily so repeated lookups
     * skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * 60% of the screen width, e.g. 1080 px gives 648.
     */
    private fun getAudioMaxEdge(): Int {
        return (utils.getScreenWidth(context) * 0.6f).toInt()
    }

    /**
     * 18.75% of the screen width, e.g. 1080 * 0.1875 = 202.5, truncated to 202.
     */
    private fun getAudioMinEdge(): Int {
        return (utils.getScreenWidth(context) * 0.1875f).toInt()
    }

    init {
        // Orientation 0 uses the left drawables and orange text, and keeps ivPlayingController
        // visible until isVoicePlay is set; every other orientation always hides it.
        if (msgBean.orientation == 0) {
            (getCachedView(R.id.ivAudioController) as ImageView).setImageResource(R.drawable.draw_audio_left_controller)

            (getCachedView(R.id.llDuration) as LinearLayout).setBackgroundResource(R.drawable.shape_r_8_bubble_left)
            (getCachedView(R.id.playVoiceView) as PlayVoiceWaveView).setColor(ContextCompat.getColor(context, R.color.color_orange_text))
            (getCachedView(R.id.tvDuration) as TextView).setTextColor(resources.getColor(R.color.color_orange_text))

            (getCachedView(R.id.waveView) as ImageView).visibility = VISIBLE
            (getCachedView(R.id.ivPlayWave) as ImageView).visibility = GONE

            (getCachedView(R.id.ivPlayingController) as ImageView).visibility =
                if (msgBean.isVoicePlay) GONE else VISIBLE
        } else {
            (getCachedView(R.id.playVoiceView) as PlayVoiceWaveView).setColor(
                ContextCompat.getColor(
                    context, R.color.color_fed8bd
                )
            )
            (getCachedView(R.id.ivAudioController) as ImageView).setImageResource(R.drawable.draw_audio_right_controller)
            (getCachedView(R.id.ivPlayingController) as ImageView).visibility = GONE

            (getCachedView(R.id.llDuration) as LinearLayout).setBackgroundResource(R.drawable.shape_r_8_bubble_right)
            (getCachedView(R.id.tvDuration) as TextView).setTextColor(resources.getColor(R.color.colorWhite))

            (getCachedView(R.id.waveView) as ImageView).visibility = GONE
            (getCachedView(R.id.ivPlayWave) as ImageView).visibility = VISIBLE
        }

        // Restores the look when the view is built for a message already flagged as playing.
        if (msgBean.isPlay) {
            showPlayingIcon()
            startPlayback()
        } else {
            stopPlayback()
        }
        // remark holds the shown duration and falls back to 1 when null, e.g. remark "7" is shown
        // as 7 followed by a quote mark.
        try {
            (getCachedView(R.id.tvDuration) as TextView).text = "${msgBean.remark ?: "1"} \""
        } catch (e: Exception) {

        }
        (getCachedView(R.id.llDuration) as LinearLayout).setOnClickListener {
            // A disabled bubble ignores taps, so neither the read state nor the player changes.
            if (disabled == true) {
                return@setOnClickListener
            }

            // The first-play bookkeeping runs once per message, because isVoicePlay is set to true
            // at its end.
            if (msgBean.orientation == 0) {
                if (!msgBean.isVoicePlay) {
                    (getCachedView(R.id.ivPlayingController) as ImageView).visibility = GONE
                    // temp is null when no recent-chat row exists for this conversation, and then
                    // the row update is skipped.
                    val temp =
                        DbDao.getOrCreate(context.applicationContext).getRecentChatByListId(
                            // 好友消息以 friend+好友ID、群消息以 group+群ID 作为会话键
                            if (msgBean.type == "friend") "friend${msgBean.from}" else "group${msgBean.to}"
                        )
                    if (temp != null) {
                        // The read flag is cleared only when this message is the one the recent
                        // row points to, so older voice messages leave the row untouched.
                        if (msgBean.mid == temp.bean?.mid) {
                            temp.bean?.isReadAudio = false
                            DbDao.getOrCreate(context.applicationContext).updateRecentChat(temp)
                        }
                    }

                    // The event key is type plus peer or group id, e.g. type friend with from 42
                    // gives friend42.
                    EventBus.getDefault().post(
                        FriendInfo(
                            15,
                            "${msgBean.type}${if (msgBean.type == "friend") msgBean.from else msgBean.to}",
                            msgBean.content, null, msgBean.mid, null, null
                        )
                    )
                    msgBean.isVoicePlay = true
                    // The row write runs on a coroutine off the main thread, while the in-memory
                    // flag is already true, so the tap does not wait for the database.
                    GlobalScope.launch {
                        DbDao.getOrCreate(context.applicationContext).updateMessage(msgBean)
                    }
                }
            }

            // Equality with the player's current message chooses between toggling and switching;
            // with a null player the else branch runs, its safe calls do nothing and only the icon
            // changes.
            if (msgBean == player?.getPlayingMsg()) {
                // toggle
                if (msgBean.isPlay) {
                    // 暂停
                    player!!.pause()
                    // Only the view is reset here; this method does not write msgBean.isPlay.
                    resetPlayback()
                } else {
                    // 继续播放
                    player!!.setPlayingMsg(msgBean)
                    // An existing local file wins, then a web URL maps to its audio cache path;
                    // otherwise content is used as the path as is.
                    val path = if (!TextUtils.isEmpty(msgBean.localAudioPath) &&
                        File(msgBean.localAudioPath).exists()
                    ) {
                        msgBean.localAudioPath
                    } else if (UrlChecker.isWebUrl(msgBean.content)) getAudioCachePath(msgBean.content) else msgBean.content
                    // The stream is set after play starts, from the per-user key modelEar plus
                    // App.uid; the default false selects 3.
                    player.play(path)
                    // 0听筒 3扬声器
                    if (PrefsUtils.getBoolean2(context, "modelEar${App.uid}", false)) {
                        player.setStreamType(0)
                    } else {
                        player.setStreamType(3)
                    }
                    showPlayingIcon()
                }
            } else {
                // 播放新的
                player?.getPlayingMsg()?.apply {
                    // The previously held message is marked not playing before the player is
                    // handed to this one.
                    isPlay = false
                }
                // setPlayingMsg comes before play, so getPlayingMsg already returns this message
                // when playback starts.
                player?.setPlayingMsg(msgBean)
                player?.apply {
                    val path = if (!TextUtils.isEmpty(msgBean.localAudioPath) &&
                        File(msgBean.localAudioPath).exists()
                    ) {
                        msgBean.localAudioPath
                    } else if (UrlChecker.isWebUrl(msgBean.content)) getAudioCachePath(msgBean.content) else msgBean.content
                    play(path)
                }
                // Same stream choice as the toggle branch.
                when (PrefsUtils.getBoolean2(context, "modelEar${App.uid}", false)) {
                    true -> player?.setStreamType(0)
                    false -> player?.setStreamType(3)
                }
                showPlayingIcon()
            }
        }
        (getCachedView(R.id.llDuration) as LinearLayout).setOnLongClickListener {
            if (disabled == true) {
                // Returning true consumes the long press even when disabled.
                return@setOnLongClickListener true
            }
            val popMenu = PopMenu(context)
            popMenu.setList(ChatHelper.buildPopMenu(context, msgBean, admin?.isAdmin == true))
            popMenu.setListener(object : PopItemListener {
                override fun onItemSelected(pop: PopItem) {
                    // Menu types map to MessageActions callbacks by this table; the context must
                    // implement MessageActions, or the cast throws ClassCastException.
                    when (pop.type) {
                        PopType.Delete -> (context as MessageActions).onDelete(msgBean)
                        PopType.DeleteAll -> (context as MessageActions).onRecall(msgBean)
                        PopType.WithDraw -> (context as MessageActions).onResend(msgBean)
                        PopType.Forward -> (context as MessageActions).onForward(msgBean)
                        PopType.Collection -> (context as MessageActions).onCopy(msgBean)
                        PopType.Quote -> (context as MessageActions).onPlay(msgBean)
                        PopType.MultipleSelect -> {
                            // The message is marked checked before onClear is called.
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

    /**
     * A deselected controller and a non-playing wave make up the idle look.
     */
    fun stopPlayback() {
        (getCachedView(R.id.ivAudioController) as ImageView).isSelected = false
        (getCachedView(R.id.playVoiceView) as PlayVoiceWaveView).setPlaying(false, false)
    }

    /**
     * Sets only the controller icon and leaves the wave view as it is; the tap handler calls it
     * right after starting playback.
     */
    fun showPlayingIcon() {
        (getCachedView(R.id.ivAudioController) as ImageView).isSelected = true
    }

    fun startPlayback() {
        (getCachedView(R.id.ivAudioController) as ImageView).isSelected = true
        (getCachedView(R.id.playVoiceView) as PlayVoiceWaveView).setPlaying(true, false)
    }

    /**
     * Re-syncs the bubble with msgBean.isPlay after construction; while playing it also hides
     * ivPlayingController.
     */
    fun refreshPlayState() {
        if (msgBean.isPlay) {
            startPlayback()
            if ((getCachedView(R.id.ivPlayingController) as ImageView).visibility != View.GONE) {
                (getCachedView(R.id.ivPlayingController) as ImageView).visibility = View.GONE
            }
        } else {
            resetPlayback()
        }
    }

    /**
     * Delegates to stopPlayback; the tap toggle and refreshPlayState call it under this name.
     */
    fun resetPlayback() {
        stopPlayback()
    }

    override fun getLayoutId(): Int {
        return R.layout.msg_chat_audio
    }

    /**
     * Returns the cached view or the findViewById result. A miss returns null and is not cached,
     * so it is searched again next time, and the callers' casts throw on null.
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
