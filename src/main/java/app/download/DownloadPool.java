/*
 * Starts background file downloads into the app's external "downFile" folder and skips a URL when
 * its file already exists, a download for it is in flight, or it has reached its attempt limit.
 * The instance from getInstance holds pendingUrls for in-flight URLs and retryCounts for attempts
 * per URL. The download callback removes the URL from pendingUrls when it finishes or fails, so a
 * later call can start it again, and passes each progress value to the caller's callback together
 * with the URL.
 */
package app.download;

import android.content.Context;

import com.ixnelin.moment.net.OkClientHelper;

import i.f.a.decor.FloatStringCallback;
import i.f.a.decor.MediaCallback;
import app.util2.FileLogKt;
import app.util2.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPool {

    public static DownloadPool instance;

    /**
     * Creates the shared instance on the first call while holding a lock on the class, then
     * returns that same object on every later call.
     */
    public static DownloadPool getInstance() {
        synchronized (DownloadPool.class) {
            if (instance == null) {
                synchronized (DownloadPool.class) {
                    instance = new DownloadPool();
                }
            }
        }
        return instance;
    }

    public final ArrayList<String> pendingUrls = new ArrayList<>();

    public HashMap<String, Integer> retryCounts = new HashMap<>();

    public void download(Context context, String url, final FloatStringCallback callback) {
        File fileFolder = context.getExternalFilesDir("downFile");
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        String fileName = Utils.Companion.getFileName(url);
        File file = new File(fileFolder, fileName);
        // 已经下载，不用再下了
        if (file.exists()) {
            return;
        }
        // A URL whose earlier download has not yet finished or failed is not started a second
        // time.
        if (pendingUrls.contains(url)) {
            return;
        }

        // give up after two attempts
        if (retryCounts.containsKey(url) && retryCounts.get(url) >= 2) {
            return;
        }

        // The count goes up before the download starts: the first call stores 1, the second stores
        // 2, and a third call returns at the check above.
        retryCounts.put(url,
                retryCounts.get(url) != null ? 1 + retryCounts.get(url) : 1);

        pendingUrls.add(url);
        OkClientHelper.downloadFile(url, new MediaCallback() {
            @Override
            public void onFailure() {
                pendingUrls.remove(url);
                FileLogKt.writeLogAsync("DownLoadPool:-> 文件下载超时,再次下载", System.currentTimeMillis());
            }

            @Override
            public void onFinished() {
                pendingUrls.remove(url);
            }

            @Override
            public void onProgress(float value, String prefix) {
                // The prefix argument is not passed on; the caller only gets the value and the URL
                // being downloaded.
                callback.onValue(value,url);
            }
        });
    }
}
