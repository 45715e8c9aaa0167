// Stand-in for GSYVideoPlayer's SystemPlayerManager (the Android MediaPlayer core).
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager implements IPlayerManager {
}
