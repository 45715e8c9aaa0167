/*
 * Playback callbacks: prepared, completed, interrupted, an error text, and a long playing time.
 */
package com.ixnelin.moment.impl;

public interface OnPlayListener {
    void onPrepared();

    void onCompletion();

    void onInterrupt();

    void onError(String error);
    void onPlaying(long time);
}
