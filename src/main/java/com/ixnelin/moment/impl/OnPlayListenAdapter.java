/*
 * Empty implementation of every OnPlayListener callback, so a subclass overrides only the ones it
 * needs.
 */
package com.ixnelin.moment.impl;

public class OnPlayListenAdapter implements OnPlayListener {
    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onPlaying(long time) {

    }
}
