package app.net;

/**
 * Both results arrive as Object; the receiver has to cast them to the expected type.
 */
public interface ResultCallback {
    /**
     * 回调成功
     *
     * @param response 数据源
     */
    void onSuccess(Object response);

    /**
     * 回调失败
     *
     * @param t 数据源
     */
    void onFailure(Object t);
}
