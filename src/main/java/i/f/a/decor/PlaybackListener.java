/*
 * Callback for playback lifecycle events and for errors with a message.
 */
package i.f.a.decor;

public interface PlaybackListener {
    void onStart();
    void onPrepared();
    void onCompletion();
    void onError(String message);
}
