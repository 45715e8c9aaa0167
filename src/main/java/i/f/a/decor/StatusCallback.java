package i.f.a.decor;

public interface StatusCallback {

    void onSendAction();
    void onStickerPicked(String imageUrl, String remark);
    void onVoiceTouch();

    /**
     * A finished voice recording: its file and its length in seconds (at most 60).
     */
    void onVoiceRecorded(String path,int seconds);
}
