package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnelin.moment.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player of the floating live window (FloatPlayerView): a small player with a start button,
 * a loading spinner and a thin progress line; no title bar, back or fullscreen button.
 */
public class FloatingVideo extends StandardGSYVideoPlayer {

    public FloatingVideo(Context context) {
        super(context);
    }

    public FloatingVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_floating;
    }
}
