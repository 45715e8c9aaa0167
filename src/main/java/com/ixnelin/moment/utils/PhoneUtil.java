/*
 * Reads the device identifier from the telephony service. It returns an empty string when the
 * service is unavailable or the lookup throws.
 */
package com.ixnelin.moment.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机工具类
 */

public class PhoneUtil {

    /**
     * 获取手机IMEI信息，获取失败时返回空字符串
     */
    public static String getIMEI(Activity activity) {
        String IMEI = "";
        TelephonyManager tm;
        tm = (TelephonyManager) activity.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // Any exception here, such as a SecurityException when the phone-state permission
                // is missing, becomes the empty string.
                IMEI = tm.getDeviceId();
            } catch (Exception e) {
                IMEI = "";
            }
        }

        return IMEI;
    }

}
