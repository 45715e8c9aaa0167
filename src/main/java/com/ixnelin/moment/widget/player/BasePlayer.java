/*
 * Abstract base over the GSY normal video player that passes three constructors through and
 * requires subclasses to accept an error type, which decides how their error state is shown.
 */
package com.ixnelin.moment.widget.player;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

public abstract class BasePlayer extends NormalGSYVideoPlayer {

    public BasePlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public BasePlayer(Context context) {
        super(context);
    }

    public BasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setErrorType(int errorType) ;
}
