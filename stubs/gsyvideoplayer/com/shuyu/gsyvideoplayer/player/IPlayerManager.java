// Stand-in for GSYVideoPlayer's IPlayerManager: names the kind of player core; the stand-in
// GSYVideoManager plays no media itself.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
