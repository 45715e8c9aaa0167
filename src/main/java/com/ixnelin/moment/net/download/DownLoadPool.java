/*
 * Starts downloads of remote files into a fixed folder on external storage, allowing one in-flight
 * download per URL and capping how often each URL is tried. addPool checks the target file, the
 * in-flight list and the per-URL start count before handing the URL to OkClientHelper.downFile.
 * The download callback clears the in-flight entry on success or failure and forwards progress to
 * the caller's listener, and isLoading reads the same in-flight list.
 */
package com.ixnelin.moment.net.download;

import android.os.Environment;

import com.ixnelin.moment.impl.DownCallbackListener;
import com.ixnelin.moment.impl.DownListener;
import com.ixnelin.moment.net.OkClientHelper;
import app.util2.Utils;
import com.ixnelin.moment.utils.LocalLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownLoadPool {
    private static DownLoadPool loadPool;

    public static DownLoadPool getInstance() {
        synchronized (DownLoadPool.class) {
            if (loadPool == null) {
                loadPool = new DownLoadPool();
            }
        }
        return loadPool;
    }


    /**
     * URLs whose download has started and has not yet reported success or failure.
     */
    private ArrayList<String> loadThread = new ArrayList<>();

    /**
     * Number of download starts per URL; entries are never removed, so a count only grows.
     */
    private HashMap<String, Integer> map = new HashMap<>();


    private DownLoadPool() {
    }

    public void addPool(String url, DownCallbackListener listener) {
        File appDir = new File(Environment.getExternalStorageDirectory(),
            "ixnelin/downFile");
        if (!appDir.exists()) appDir.mkdirs();
        // The local name comes from the URL, so an already saved file skips the download with only
        // a log line.
        File file = new File(appDir, Utils.Companion.getFileName(url));

        if (file.exists()) {
            LocalLogUtils.writeLog("DownLoadPool:-> file exists", System.currentTimeMillis());
            return;
        }


        if (loadThread.contains(url)) return;

        // A URL's count reaches 2 after its second start, so a third addPool call for it returns
        // here: each URL is started at most twice for the pool's lifetime.
        if (map.containsKey(url)) {
            if (map.get(url) >= 2)
                return;
        }

        // The first start stores 1 and later starts add one to the stored count.
        map.put(url, map.get(url) == null ? 1 : (map.get(url) + 1));
        loadThread.add(url);
        OkClientHelper.downFile(url, new DownListener() {
            @Override
            public void success() {
                loadThread.remove(url);
            }

            @Override
            public void progress(float progress, String currentPackage) {
                // Only progress reaches the caller's listener; success and failure are not
                // forwarded to it.
                listener.callback(progress, currentPackage);
            }

            @Override
            public void fail() {
                if (loadThread.contains(url)) {
                    loadThread.remove(url);
                }

                LocalLogUtils.writeLog("DownLoadPool:-> 文件下载超时,再次下载", System.currentTimeMillis());
                if (loadThread.contains(url)) loadThread.remove(url);
            }
        });
    }


    public boolean isLoading(String url) {
        return loadThread.contains(url);
    }

}
