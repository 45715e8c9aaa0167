package com.ixnelin.moment.utils.cast_screen;

/** The result of sending a URL to the chosen renderer (called on the UI thread). */
public interface DeviceStatus {
    void onSuccess();

    void onFailure();
}
