/*
 * Camera error callbacks that silently ignore both general errors and a missing audio permission.
 */
package com.ixnelin.moment.module.other;

import com.cjt2325.cameralibrary.listener.ErrorLisenter;

public final class ErrorListener implements ErrorLisenter {
    @Override
    public void onError() {
    }

    @Override
    public void AudioPermissionError() {
    }
}
