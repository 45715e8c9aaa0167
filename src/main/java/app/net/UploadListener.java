/*
 * Receives per-file results, completion and errors from UploadQueue's sequential uploads.
 */
package app.net;

public interface UploadListener {
    void onFileUploaded(String fileUrl, int remainingCount);

    void onComplete();

    void onError();
}
