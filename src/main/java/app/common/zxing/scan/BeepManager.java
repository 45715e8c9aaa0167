package app.common.zxing.scan;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/** The short beep when a code has been read; silent while the phone is in silent mode. */
public final class BeepManager {
    private BeepManager() {
    }

    public static void play(Context context, boolean playBeep) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!playBeep || audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }
}
