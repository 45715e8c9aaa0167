// Stand-in for GSYVideoPlayer's PlayerFactory: which player core the next video uses.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }

    public static IPlayerManager getPlayManager() {
        try {
            // With no core chosen, this stub makes a SystemPlayerManager, while the library
            // defaults to its IJK core.
            return playManager == null ? new SystemPlayerManager() : playManager.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
