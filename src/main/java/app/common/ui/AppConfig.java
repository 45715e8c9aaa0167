/*
 * Holds process-wide app state as public static fields: contexts, a device id, several on/off
 * flags, a mode number, two CDN base addresses, an access token and a cache size in bytes. Since
 * every field is public, callers can use the field directly or the static accessors, and both
 * routes reach the same value. The fields have no locking or volatile marking, and nothing here
 * resets them, so a value lasts until something replaces it or the process ends.
 */
package app.common.ui;

import android.content.Context;

public final class AppConfig {
    /**
     * Being static, whatever Context is stored here stays referenced until setAppContext replaces
     * it.
     */
    public static Context appContext;
    /**
     * The screen that MainActivity attached (app.util.attachContext), for requests made from
     * services that have no Activity of their own; null after releaseApplication.
     */
    public static Context currentContext;
    /**
     * Starts as an empty string rather than null, so it can be read before setDeviceId runs
     * without a null check.
     */
    public static String deviceId = "";
    public static boolean isAnalyticsEnabled = true;
    public static boolean isAppInForeground;
    public static boolean isLoggedIn;
    public static boolean isNightMode;
    public static boolean isTablet;
    /**
     * getMode and setMode read and write this starting value of 1 with no range check.
     */
    public static int mode = 1;
    public static String imageCdnUrl = "http://cdn.example/";
    public static String asiaCdnUrl = "http://cdn-asia.example/";
    /**
     * Empty until setAccessToken stores a value; like deviceId it is not null unless a caller sets
     * null.
     */
    public static String accessToken = "";
    /**
     * 26214400 is 25 × 1024 × 1024, so the default is 25 MiB.
     */
    public static int maxCacheBytes = 26214400;

    public static final int getMode() {
        return mode;
    }
    public static final void setMode(int value) {
        mode = value;
    }

    public static final String getImageCdnUrl() {
        return imageCdnUrl;
    }
    public static final void setImageCdnUrl(String value) {
        imageCdnUrl = value;
    }
    public static final String getAsiaCdnUrl() {
        return asiaCdnUrl;
    }
    public static final void setAsiaCdnUrl(String value) {
        asiaCdnUrl = value;
    }
    public static final String getAccessToken() {
        return accessToken;
    }
    public static final void setAccessToken(String value) {
        accessToken = value;
    }

    public static final int getMaxCacheBytes() {
        return maxCacheBytes;
    }
    public static final boolean isLoggedIn() {
        return isLoggedIn;
    }
    public static final void setLoggedIn(boolean value) {
        isLoggedIn = value;
    }
    public static final boolean isNightMode() {
        return isNightMode;
    }
    public static final void setNightMode(boolean value) {
        isNightMode = value;
    }
    public static final boolean isTablet() {
        return isTablet;
    }
    public static final void setMaxCacheBytes(int value) {
    }
    public static final boolean isAppInForeground() {
        return isAppInForeground;
    }
    public static final void setAppInForeground(boolean value) {
        isAppInForeground = value;
    }
    public static final boolean isAnalyticsEnabled() {
        return isAnalyticsEnabled;
    }
    public static final void setAnalyticsEnabled(boolean value) {
    }
    public static final String getDeviceId() {
        return deviceId;
    }
    public static final void setDeviceId(String value) {
        deviceId = value;
    }

    public static final Context getAppContext() {
        return appContext;
    }
    public static final void setAppContext(Context value) {
        appContext = value;
    }
}
