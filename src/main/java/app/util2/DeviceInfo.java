/*
 * Reads the telephony device identifier for an activity, keeping the empty-string default when the
 * telephony service is absent or the lookup throws, for example without the permission.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Activity activity) {
        final TelephonyManager telephonyManager = (TelephonyManager) activity.
                getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        if (telephonyManager != null) {
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception ignore) {
            }
        }
        return deviceId;
    }
}
