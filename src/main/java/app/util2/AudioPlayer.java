package app.util2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixnelin.moment.entity.msg.MsgBean;

import i.f.a.decor.PlaybackListener;

/**
 * Plays the voice messages of the chat screens. The output follows the stream type: 0
 * (STREAM_VOICE_CALL) plays through the earpiece, 3 (STREAM_MUSIC) through the speaker, and
 * setting it starts the current source again on that output. The message being played is kept
 * so that the list can mark it and move on to the next one when playback completes.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private String path;
    private int streamType = AudioManager.STREAM_MUSIC;
    private MsgBean playingMsg;

    public AudioPlayer(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /** Headset and Bluetooth state, read by the screens to pick the output. */
    public AudioManager getDeviceStatus() {
        return audioManager;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setListener(PlaybackListener listener) {
        setPlaybackListener(listener);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSource(String path) {
        setPath(path);
    }

    public MsgBean getPlayingMsg() {
        return playingMsg;
    }

    public void setPlayingMsg(MsgBean msg) {
        playingMsg = msg;
    }

    public MsgBean getCurrentMsg() {
        return playingMsg;
    }

    public void setCurrentMsg(MsgBean msg) {
        playingMsg = msg;
    }

    /** Plays [path] on the current output. */
    public void play(String path) {
        this.path = path;
        start();
    }

    /** Plays the source set with setPath on the given output. */
    public void play(int streamType) {
        setStreamType(streamType);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
        if (path != null) start();
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    private void start() {
        stop();
        boolean earpiece = streamType == AudioManager.STREAM_VOICE_CALL;
        audioManager.setMode(earpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!earpiece);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (listener != null) listener.onStart();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (listener != null) listener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
        if (listener != null) listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        if (listener != null) listener.onError("play error " + what + "/" + extra);
        return true;
    }
}
