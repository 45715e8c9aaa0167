// Stand-in for the JPush SDK's callback of JPushUPSManager.turnOnPush/turnOffPush.
package cn.jpush.android.ups;

public interface UPSTurnCallBack {
    void onResult(int returnCode);
}
