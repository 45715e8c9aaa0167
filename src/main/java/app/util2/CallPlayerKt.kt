/*
 * Plays the bundled asset call_voice.mp3 on a loop through the speaker, keeping one MediaPlayer in
 * a companion field shared by the whole process. playCallVoice always calls stopPlayer first, so a
 * second call restarts the sound instead of layering a second player on top. stopPlayer releases
 * the player and clears the field, so calling it twice is harmless.
 */
package app.util2

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

class CallPlayerUtils {
    companion object {
        var player: MediaPlayer? = null

        fun playCallVoice(context: Context) {
            try {
                stopPlayer()

                player = MediaPlayer()
                player?.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.isSpeakerphoneOn = true // 外放
                val afd: AssetFileDescriptor = context.assets.openFd("call_voice.mp3")
                // use closes the asset descriptor as soon as setDataSource returns, and the player
                // does not need it open after that.
                afd.use { player?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                player?.isLooping = true
                player?.prepare()
                player?.start()
            } catch (e: Exception) {
                // Any failure, such as a missing asset, releases the half-built player so that the
                // field is null again.
                stopPlayer()
            }
        }

        fun stopPlayer() {
            try {
                player?.apply {
                    try {
                        // stop throws when the player was never prepared, as after an early
                        // failure, and catching it here lets reset and release still run.
                        stop()
                    } catch (e: Exception) {
                    }
                    reset()
                    release()
                    player = null
                }
            } catch (e: Exception) {
            }
        }
    }
}
