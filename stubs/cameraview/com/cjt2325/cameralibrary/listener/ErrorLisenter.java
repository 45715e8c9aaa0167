// Stand-in for the cjt2325 camera library's ErrorLisenter (its own spelling).
package com.cjt2325.cameralibrary.listener;

public interface ErrorLisenter {
    void onError();

    void AudioPermissionError();
}
