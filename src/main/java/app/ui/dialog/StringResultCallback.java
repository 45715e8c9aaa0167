package app.ui.dialog;


/**
 * 字符串结果回调接口
 * 功能：用于回传字符串结果
 */
public interface StringResultCallback {
    /**
     * 字符串结果回调
     * @param result 字符串结果
     */
    void onResult(String result);
}
