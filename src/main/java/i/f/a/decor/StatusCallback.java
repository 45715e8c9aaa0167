package i.f.a.decor;

public interface StatusCallback {

    void onRetry();
    void onMessage(String path, String mType);
    void onClose();

    /**
     * Reports a status string paired with an int resId.
     */
    void onResult(String status,int resId);
}
