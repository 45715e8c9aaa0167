// Stand-in for the cjt2325 camera library's JCameraView (a camera capture widget). A JVM has no
// camera: the view keeps its settings and listeners and captures nothing.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorLisenter;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    private String saveVideoPath;
    private int mediaQuality;
    private int features;
    private int duration;
    private JCameraListener cameraListener;
    private ErrorLisenter errorListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        super(context);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setFeatures(int state) {
        features = state;
    }

    /** Longest recording, in milliseconds. */
    public void setRes(int duration) {
        this.duration = duration;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setErrorLisenter(ErrorLisenter listener) {
        errorListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    /** Back to the ready state after a capture or recording; nothing is held here. */
    public void resetState() {}

    public void onResume() {}

    public void onPause() {}
}
