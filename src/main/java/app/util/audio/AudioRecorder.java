package app.util.audio;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

import app.util2.Utils;

/**
 * Records one voice message (AAC in .m4a under the app's "audio" folder) while the record button
 * is held. finishRecording returns the length in whole seconds, or 401 when the recorder failed.
 */
public class AudioRecorder {
    /** The result of finishRecording when nothing usable was recorded. */
    public static final int FAILED = 401;

    private MediaRecorder recorder;
    private String outputPath;
    private long startTime;

    public String getOutputPath() {
        return outputPath;
    }

    public void startRecording(Context context) {
        stopRecorder();
        File dir = Utils.Companion.getFileDir(context, "audio");
        if (!dir.exists()) dir.mkdirs();
        outputPath = new File(dir, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(16000);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecorder();
        }
    }

    /** Stops and keeps the file; returns its length in seconds, or FAILED. */
    public int finishRecording() {
        if (recorder == null) return FAILED;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopRecorder();
            return FAILED;
        }
        stopRecorder();
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /** Stops and deletes the file. */
    public void cancelRecording() {
        stopRecorder();
        if (outputPath != null) new File(outputPath).delete();
    }

    /** Releases the recorder without looking at the result. */
    public void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
        }
    }
}
