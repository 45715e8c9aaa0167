package com.ixnelin.moment.listener;

/**
 * Told when the soft keyboard opens or closes, with the keyboard's height in pixels.
 */
public interface OnKeyboardStateListener {

    void onStateChanged(boolean isShowing, int height);
}
