/*
 * Uploads a list of files one at a time through a single OssUploader, reporting each through an
 * UploadListener. The constructor copies the file list and starts the first upload at once. Each
 * success removes the head of pendingFiles and starts the next, and an empty list reports
 * onComplete.
 */
package app.net;

import android.content.Context;

import com.ixnelin.moment.entity.OssToken;

import i.f.a.decor.TextCallback;

import java.util.LinkedList;
import java.util.List;

public class UploadQueue {
    public UploadListener callback;
    public LinkedList<String> pendingFiles = new LinkedList<>();
    public final OssUploader uploader;
    public Context context;
    public String bucketName = null;
    public String userId = null;
    public String baseUrl;
    public String fileType = "conversation";

    public UploadQueue(Context context, String bucketName, String userId,String fileType, OssToken credentials, UploadListener callback, List<String> fileNames) {
        pendingFiles.clear();
        this.context = context;
        if (fileNames != null) {
            pendingFiles.addAll(fileNames);
        }
        this.callback = callback;
        this.bucketName = bucketName;
        this.userId = userId;
        // credentials must be non-null; its URL prefixes each reported file URL.
        this.baseUrl = credentials.getUrl();
        this.uploader = new OssUploader(
                credentials.getAccessKeyId(),
                credentials.getAccessKeySecret(),
                credentials.getSecurityToken()
        );
        // A null fileType keeps conversation, which OssUploader stores under expired/.
        if (fileType != null) {
            this.fileType = fileType;
        }
        uploadNext();
    }

    public void uploadNext() {
        if (pendingFiles != null) {
            if (pendingFiles.size() > 0) {
                // The head stays in the list until its upload succeeds.
                uploadFile(pendingFiles.getFirst());
            } else {
                if (callback != null) {
                    callback.onComplete();
                    pendingFiles.clear();
                }
            }
        }
    }

    public final void uploadFile(String filePathOrUrl) {
        try {
            // bucketName and userId fill OssUploader's endpoint and bucket arguments.
            uploader.upload(context, bucketName, userId, filePathOrUrl, fileType, new TextCallback() {
                @Override
                public void onReady() {
                    if (callback != null) {
                        // onReady is OssUploader's failure signal; the queue stops here without
                        // uploading later files.
                        callback.onError();
                    }
                }

                @Override
                public void onFailure(String result) {
                    try {
                        if (callback != null) {
                            // remainingCount is taken before removal: with 3 files the successes
                            // report 2, 1, then 0, and onComplete follows.
                            callback.onFileUploaded(baseUrl + "/" + result, pendingFiles.size() - 1);
                        }
                        pendingFiles.removeFirst();
                    } catch (Exception e) {
                        callback.onError();
                    }
                    uploadNext();
                }
            });
        } catch (NullPointerException e) {
            if (callback != null) {
                callback.onError();
            }
        }
    }
}
