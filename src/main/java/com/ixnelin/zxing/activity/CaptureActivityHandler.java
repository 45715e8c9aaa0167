/*
 * Drives frame-by-frame barcode decoding. The constructor starts the preview and a decode thread;
 * each frame goes to that thread as a DECODE message, and the outcome comes back to this
 * main-thread handler. A failure asks for another frame, so the loop runs until a code is found or
 * stop is called.
 */
package com.ixnelin.zxing.activity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import app.common.zxing.scan.CameraManager;

/**
 * Runs the scan loop of ScanActivity: asks the camera for a preview frame, decodes the scan box
 * of it on decodeThread, and either hands the result to the activity or asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final ScanActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler decodeHandler;
    public Thread decodeThread;
    /**
     * Cleared by the first success or by stop; checked before each frame request and each result.
     */
    private boolean running = true;

    public CaptureActivityHandler(ScanActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        HandlerThread thread = new HandlerThread("decode");
        thread.start();
        decodeThread = thread;
        decodeHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The frame bytes arrive in obj, its width in arg1 and its height in arg2.
                if (msg.what == DECODE) decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        CameraManager.get().startPreview();
        requestFrame();
    }

    private void requestFrame() {
        if (running) CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    private void decode(byte[] data, int width, int height) {
        // The box is cropHeight wide and cropWidth high in the landscape frame, centred.
        int boxWidth = CameraManager.cropHeight > 0 ? Math.min(CameraManager.cropHeight, width) : width;
        // Example: a 1920 x 1080 frame with both crop values at 600 gives a 600 x 600 box at left
        // 660, top 240; a crop value of 0 or less uses the whole side.
        int boxHeight = CameraManager.cropWidth > 0 ? Math.min(CameraManager.cropWidth, height) : height;
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    (width - boxWidth) / 2, (height - boxHeight) / 2, boxWidth, boxHeight, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException ignored) {
        } finally {
            // Reset after every frame so one frame's reader state does not carry into the next.
            reader.reset();
        }
        // The result is posted rather than handled here, so the activity is called on the main
        // thread.
        if (result != null) obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        else obtainMessage(DECODE_FAILED).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) return;
        if (msg.what == DECODE_SUCCEEDED) {
            // Set before the callback so any result still queued is ignored.
            running = false;
            activity.handleDecodeResult((Result) msg.obj);
        } else if (msg.what == DECODE_FAILED) {
            requestFrame();
        }
    }

    public void stop() {
        running = false;
        CameraManager.get().stopPreview();
        // Quitting ends the decode thread's loop; removeMessages drops results that are already
        // queued.
        if (decodeThread instanceof HandlerThread) ((HandlerThread) decodeThread).quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
