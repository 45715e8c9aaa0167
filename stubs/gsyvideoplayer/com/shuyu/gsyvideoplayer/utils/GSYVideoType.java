// Stand-in for GSYVideoPlayer's GSYVideoType (render and scale settings for every player).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;
    public static final int SUFRACE = 1;
    public static final int GLSURFACE = 2;

    private static int renderType = TEXTURE;
    private static int showType = 0;

    public static int getRenderType() {
        return renderType;
    }

    public static void setShowType(int type) {
        showType = type;
    }
}
