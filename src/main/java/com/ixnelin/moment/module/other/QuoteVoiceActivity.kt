/*
 * Plays one voice clip whose local path or web URL arrives in the launching intent, and shows the
 * clip length passed with it. A click on the play area toggles playback. A web URL plays only from
 * the audio cache once its file exists; otherwise a download is started and a later click plays
 * the cached copy. Before each play, a per-user preference picks the audio stream, and the
 * proximity callback stops running playback and sets the stream for the next play. The player is
 * created on first use of the audioPlayer getter, its listener set in initData drives the wave
 * view, and onStop ends playback.
 */
package com.ixnelin.moment.module.other

import android.annotation.SuppressLint
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import i.f.a.decor.SimplePlaybackListener
import app.net.UrlChecker
import app.util2.AudioPlayer
import app.util2.PrefsUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseSensorActivity
import com.ixnelin.moment.module.chat.getAudioCachePath
import com.ixnelin.moment.net.download.DownVoiceProxy
import com.ixnelin.moment.widget.PlayVoiceWaveView
import java.io.File

class QuoteVoiceActivity : BaseSensorActivity() {
    /**
     * Filled from the "path" extra in initViews; while it is null, play clicks do nothing.
     */
    var voicePath: String? = null

    // 延迟初始化 audioPlayer
    private val audioPlayerLazy: Lazy<AudioPlayer> = lazy { AudioPlayer(this) }

    override val layoutId: Int
        get() = R.layout.activity_quote_voice

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onPlayClick(v: View) {
        val path = voicePath ?: return
        // A click during playback only stops it, so the same button starts and stops the clip.
        if (audioPlayer.isPlaying) {
            audioPlayer.stop()
            return
        }
        if (UrlChecker.isWebUrl(path)) {
            //判断文件是否已缓存
            if (File(getAudioCachePath(path)).exists()) {
                // The stream is set after play is called, from the preference key "modelEar"
                // followed by App.uid, which defaults to false.
                audioPlayer.play(getAudioCachePath(path))
                if(PrefsUtils.getBoolean2(this,"modelEar"+App.uid,false)){
                    audioPlayer.setStreamType(0)
                }else{
                    audioPlayer.setStreamType(AudioManager.STREAM_MUSIC)
                }
            } else {
                //未缓存,开始下载
                DownVoiceProxy.getInstance().download(path)
            }
        } else {
            //判断文件是否存在
            if (File(path).exists()) {
                audioPlayer.play(path)
                if(PrefsUtils.getBoolean2(this,"modelEar"+App.uid,false)){
                    audioPlayer.setStreamType(0)
                }else{
                    audioPlayer.setStreamType(3)
                }
            } else {
                // Only local paths get this toast; a web URL that is not cached starts a download
                // instead.
                showToast("文件不存在")
            }
        }
    }

    /**
     * Only running playback is affected, and it is stopped rather than moved to another stream.
     * State 1 sets the music stream for the next play, and any other state sets the voice-call
     * stream.
     */
    override fun onProximityStateChanged(state: Int) {
        if (state == 1) {
            val audioPlayer = audioPlayer
            if (audioPlayer.isPlaying) {
                audioPlayer.stop()
                audioPlayer.setStreamType(AudioManager.STREAM_MUSIC)
            }
        } else {
            val audioPlayer = audioPlayer
            if (audioPlayer.isPlaying) {
                audioPlayer.stop()
                audioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        voicePath = intent.getStringExtra("path")
        val length = intent.getStringExtra("length")
        // For example, a length extra of "12" is shown as 12'.
        findViewById<TextView>(R.id.voice_len_txt)!!.text = "$length'"
    }

    override fun initListeners() {

    }

    override fun initData() {
        // 返回按钮
        findViewById<ImageView>(R.id.back_btn)!!.setOnClickListener { onBackClick(it) }

        findViewById<RelativeLayout>(R.id.play_btn)!!
            .setOnClickListener { onPlayClick(it) }

        // Reading audioPlayer here creates the lazy player. onPrepared turns the wave animation
        // on, and onStart and onCompletion both turn it off.
        audioPlayer.setPlaybackListener(object : SimplePlaybackListener() {
            override fun onStart(){
                findViewById<PlayVoiceWaveView>(R.id.voice_play_wave_view)!!.setPlaying(false, false)
            }

            override fun onCompletion() {
                findViewById<PlayVoiceWaveView>(R.id.voice_play_wave_view)!!.setPlaying(
                    false,
                    false
                )
            }

            override fun onPrepared() {
                findViewById<PlayVoiceWaveView>(R.id.voice_play_wave_view)!!.setPlaying(
                    true,
                    false
                )

            }
        })

    }
    override fun onStop() {
        super.onStop()
        if (audioPlayer.isPlaying) {
            audioPlayer.stop()
        }
    }
    /**
     * Returns true when a wired headset, Bluetooth A2DP or Bluetooth SCO is on, so proximity
     * changes are ignored while audio goes to a headset. Any exception while reading the device
     * status falls back to the base class answer.
     */
    override fun shouldIgnoreSensor(): Boolean {
        try {
            //检查是否连接耳机或蓝牙
            val wired =
                audioPlayer.deviceStatus.isWiredHeadsetOn
            val bluetooth =
                audioPlayer.deviceStatus.isBluetoothA2dpOn
            val bluetooth1 =
                audioPlayer.deviceStatus.isBluetoothScoOn
            return wired || bluetooth || bluetooth1
        } catch (e: Exception) {
            return super.shouldIgnoreSensor()
        }
    }

    // 使用 getter 访问延迟初始化的 audioPlayer
    val audioPlayer: AudioPlayer
        get() = audioPlayerLazy.value
}
