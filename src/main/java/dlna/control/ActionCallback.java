/*
 * Receives the outcome of a cast action; CastDialogController calls it on the UI thread.
 */
package dlna.control;

public interface ActionCallback {

    void onSuccess();

    void onFailure();
}
