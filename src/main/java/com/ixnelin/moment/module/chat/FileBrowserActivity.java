/*
 * Shows a file inside a TbsReaderView and lets the user open it in another app or copy it to the
 * public Downloads folder. loadData reads the path extra. A web URL is mapped to a local copy in
 * the app's downFile folder, which is opened at once if present and fetched through DownloadPool
 * otherwise; any other path is opened directly. Download callbacks are filtered by URL and
 * completion and guarded by atomic flags so each outcome runs once. openFile depends on
 * readerView, which initView creates, and the listeners and saveToDownloads all derive the local
 * file name from the shared path field.
 */
package com.ixnelin.moment.module.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.net.UrlChecker;
import app.download.DownloadPool;
import app.util2.FileNameUtils;
import app.util2.Utils;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.extension.FileUtilsKt;
import com.ixnelin.moment.extension.OreoKt;
import com.ixnelin.moment.widget.MultipleLayout;
import com.tencent.smtt.sdk.TbsReaderView;

import org.jetbrains.anko.internals.AnkoInternals;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

public final class FileBrowserActivity extends BaseAct {
    /**
     * Keys are lowercase extensions with the leading dot, so getMimeType's lookup is case
     * sensitive: .PDF finds nothing and yields null.
     */
    public static final HashMap<String, String> mimeTypes;
    /**
     * Created in initView; openFile and onDestroy both use it, so opening a file before initView
     * throws and ends in the error container.
     */
    public TbsReaderView readerView;
    /**
     * Set from the path extra in loadData. The open and download listeners and saveToDownloads
     * rebuild the local file name from it, so it must be set before any of them runs.
     */
    public String path;
    /**
     * Views found by id, filled lazily by getCachedView.
     */
    public Map<Integer, View> viewCache;
    // Makes sure a finished download is handled only once
    public final AtomicBoolean openedOnce = new AtomicBoolean(false);
    // Set when download is tapped while that download is still running, so it saves on completion
    public final AtomicBoolean saveWhenDone = new AtomicBoolean(false);

    static {
        mimeTypes = new HashMap<>();
        mimeTypes.put(".3gp", "video/3gpp");
        mimeTypes.put(".apk", "application/vnd.android.package-archive");
        mimeTypes.put(".asf", "video/x-ms-asf");
        mimeTypes.put(".avi", "video/x-msvideo");
        mimeTypes.put(".bin", "application/octet-stream");
        mimeTypes.put(".bmp", "image/bmp");
        mimeTypes.put(".c", "text/plain");
        mimeTypes.put(".chm", "application/x-chm");
        mimeTypes.put(".class", "application/octet-stream");
        mimeTypes.put(".conf", "text/plain");
        mimeTypes.put(".cpp", "text/plain");
        mimeTypes.put(".doc", "application/msword");
        mimeTypes.put(".docx", "application/msword");
        mimeTypes.put(".exe", "application/octet-stream");
        mimeTypes.put(".gif", "image/gif");
        mimeTypes.put(".gtar", "application/x-gtar");
        mimeTypes.put(".gz", "application/x-gzip");
        mimeTypes.put(".h", "text/plain");
        mimeTypes.put(".htm", "text/html");
        mimeTypes.put(".html", "text/html");
        mimeTypes.put(".jar", "application/java-archive");
        mimeTypes.put(".java", "text/plain");
        mimeTypes.put(".jpeg", "image/jpeg");
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".js", "application/x-javascript");
        mimeTypes.put(".log", "text/plain");
        mimeTypes.put(".m3u", "audio/x-mpegurl");
        mimeTypes.put(".m4a", "audio/mp4a-latm");
        mimeTypes.put(".m4b", "audio/mp4a-latm");
        mimeTypes.put(".m4p", "audio/mp4a-latm");
        mimeTypes.put(".m4u", "video/vnd.mpegurl");
        mimeTypes.put(".m4v", "video/x-m4v");
        mimeTypes.put(".mov", "video/quicktime");
        mimeTypes.put(".mp2", "audio/x-mpeg");
        mimeTypes.put(".mp3", "audio/x-mpeg");
        mimeTypes.put(".mp4", "video/mp4");
        mimeTypes.put(".mpc", "application/vnd.mpohun.certificate");
        mimeTypes.put(".mpe", "video/mpeg");
        mimeTypes.put(".mpeg", "video/mpeg");
        mimeTypes.put(".mpg", "video/mpeg");
        mimeTypes.put(".mpg4", "video/mp4");
        mimeTypes.put(".mpga", "audio/mpeg");
        mimeTypes.put(".msg", "application/vnd.ms-outlook");
        mimeTypes.put(".ogg", "audio/ogg");
        mimeTypes.put(".pdf", "application/pdf");
        mimeTypes.put(".png", "image/png");
        mimeTypes.put(".pps", "application/vnd.ms-powerpoint");
        mimeTypes.put(".ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put(".pptx", "application/vnd.ms-powerpoint");
        mimeTypes.put(".prop", "text/plain");
        mimeTypes.put(".rar", "application/x-rar-compressed");
        mimeTypes.put(".rc", "text/plain");
        mimeTypes.put(".rmvb", "audio/x-pn-realaudio");
        mimeTypes.put(".rtf", "application/rtf");
        mimeTypes.put(".sh", "text/plain");
        mimeTypes.put(".tar", "application/x-tar");
        mimeTypes.put(".tgz", "application/x-compressed");
        mimeTypes.put(".txt", "text/plain");
        mimeTypes.put(".wav", "audio/x-wav");
        mimeTypes.put(".wma", "audio/x-ms-wma");
        mimeTypes.put(".wmv", "audio/x-ms-wmv");
        mimeTypes.put(".wps", "application/vnd.ms-works");
        mimeTypes.put(".xml", "text/plain");
        mimeTypes.put(".xls", "application/vnd.ms-excel");
        mimeTypes.put(".xlsx", "application/vnd.ms-excel");
        mimeTypes.put(".z", "application/x-compress");
        mimeTypes.put(".zip", "application/zip");
        mimeTypes.put(".config", "text/plain");
        mimeTypes.put("", "*/*");
    }

    public FileBrowserActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    public int getInternalId() {
        return R.layout.activity_file_browser;
    }

    @Override
    public void loadData() {
        path = getIntent().getStringExtra("path");
        if (UrlChecker.Companion.isWebUrl(path)) {
            // The local copy lives in the app-specific downFile folder under the name Utils
            // derives from the URL, the same place the listeners and saveToDownloads look.
            File file = new File(getExternalFilesDir("downFile"), Utils.Companion.getFileName(path));
            if (file.exists()) {
                openFile(file.getAbsolutePath());
            }
            if (!file.exists()) {
                // On Android M and later without write permission, the permission is requested and
                // no download starts in this call; a non-zero result from checkSelfPermission
                // means not granted.
                if (OreoKt.isAtLeastM() && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 153);
                } else {
                    ((MultipleLayout) getCachedView(R.id.transLayout)).showLoading();
                    showToast("正在下载中...");
                    // The callback can report progress for any URL and more than once. Only a
                    // report for this path with progress at 1.0 or above passes, and openedOnce
                    // lets just the first of those through.
                    DownloadPool.getInstance().download(getApplicationContext(), path, (progress, url) -> {
                        if (Objects.equals(url, path) && progress >= 1.0f && !openedOnce.getAndSet(true)) {
                            // View changes and openFile are posted to the UI thread because the
                            // callback is not assumed to run on it.
                            runOnUiThread(() -> {
                                ((MultipleLayout) getCachedView(R.id.transLayout)).showContent();
                                File downloadedFile = new File(getExternalFilesDir("downFile"), Utils.Companion.getFileName(url));
                                openFile(downloadedFile.getAbsolutePath());
                                // Completes a download tap that was made while this download was
                                // still pending.
                                if (saveWhenDone.get()) saveToDownloads();
                            });
                        }
                    });
                }
            }
        } else {
            // Non-URL paths are treated as local files and handed straight to the reader.
            openFile(path);
        }
    }

    @Override
    public void bindListeners() {
        ((ImageView) getCachedView(R.id.ivBack)).setOnClickListener(view -> finish());
        ((TextView) getCachedView(R.id.tvOpen)).setOnClickListener(view -> {
            // Checks the same local copy loadData uses; while a download is running this copy may
            // still be partial.
            File file = new File(getExternalFilesDir("downFile"), Utils.Companion.getFileName(path));
            if (file.exists()) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri data;
                // Above API 23 the file is shared through the app's FileProvider authority, which
                // has to match the provider the app declares; older versions use a plain file Uri.
                if (Build.VERSION.SDK_INT > 23) {
                    intent.addFlags(1);
                    String authority = "com.ixnelin.moment.fileprovider";
                    data = FileProvider.getUriForFile(this, authority, file);
                } else {
                    data = Uri.fromFile(file);
                }
                intent.addFlags(268435456);
                String absolutePath = file.getAbsolutePath();
                // The Uri built above is used only in the chooser branch. Images and videos go to
                // the app's own viewers with the absolute path instead.
                String mimeType = getMimeType(absolutePath);
                if (mimeType != null) {
                    if (mimeType.contains("image")) {
                        // ShowPicActivity receives the path under the key path, while
                        // ShowVideoActivity below receives it under video.
                        AnkoInternals.internalStartActivity(this, ShowPicActivity.class, new Pair[]{new Pair<>("path", file.getAbsolutePath())});
                        overridePendingTransition(R.anim.act_enter_alpha, 0);
                    } else if (mimeType.contains("video")) {
                        AnkoInternals.internalStartActivity(this, ShowVideoActivity.class, new Pair[]{new Pair<>("video", file.getAbsolutePath())});
                        overridePendingTransition(0, 0);
                    } else {
                        intent.setDataAndType(data, mimeType);
                        startActivity(Intent.createChooser(intent, ""));
                    }
                }
                // Covers an extension missing from mimeTypes or a name without a dot.
                if (mimeType == null) {
                    showToast("未知类型");
                }
            }
            // A missing local copy shows the same toast as an unknown type.
            if (!file.exists()) {
                showToast("未知类型");
            }
        });
        ((TextView) getCachedView(R.id.tvDownload)).setOnClickListener(view -> {
            // Same permission gate as loadData: without write permission on M and later, the tap
            // only asks for it.
            if (OreoKt.isAtLeastM() && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 153);
            } else {
                File file = new File(getExternalFilesDir("downFile"), Utils.Companion.getFileName(path));
                if (DownloadPool.getInstance().pendingUrls.contains(path)) {
                    // DownloadPool ignores a second request for a URL in flight, and the local
                    // copy is still partial, so the running download saves it when it completes.
                    saveWhenDone.set(true);
                    return;
                }
                if (file.exists()) {
                    saveToDownloads();
                }
                if (!file.exists()) {
                    AtomicBoolean savedOnce = new AtomicBoolean(false);
                    // Reached only when the file is neither pending nor present; the callback may
                    // then call saveToDownloads off the UI thread.
                    DownloadPool.getInstance().download(getApplicationContext(), path, (progress, url) -> {
                        // savedOnce belongs to this download, so only its first completed
                        // report saves the file.
                        if (Objects.equals(url, path) && progress >= 1.0f && !savedOnce.getAndSet(true)) {
                            saveToDownloads();
                        }
                    });
                } else {
                    saveToDownloads();
                }
            }
        });
    }

    @Override
    public void initView() {
        initStatusBar(true);
        // The reader's callback ignores every event it receives.
        readerView = new TbsReaderView(this, (i, o, o1) -> {
        });
        ((FrameLayout) getCachedView(R.id.readerContainer)).addView(readerView, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Synchronized on the activity, so calls from different threads run one at a time against the
     * shared readerView.
     */
    public final synchronized void openFile(String path) {
        try {
            File externalFilesDir = getExternalFilesDir("downFile");
            // Working folder for the reader, named after the file
            String tempPath = (externalFilesDir == null ? null : externalFilesDir.getAbsolutePath()) + '/' + Utils.Companion.getFileName(path);
            // mkdir makes only the last level; getExternalFilesDir has already created downFile
            // when storage is available.
            if (!new File(tempPath).exists()) {
                new File(tempPath).mkdir();
            }

            Bundle localBundle = new Bundle();
            localBundle.putString("filePath", path);
            localBundle.putString("tempPath", tempPath);
            // preOpen is passed the extension. When it returns false, the error container replaces
            // the reader. An exception here also shows the error container.
            if (!readerView.preOpen(FileNameUtils.afterLastDot(path), false)) {
                ((FrameLayout) getCachedView(R.id.readerContainer)).setVisibility(View.GONE);
                ((FrameLayout) getCachedView(R.id.errorContainer)).setVisibility(View.VISIBLE);
            } else {
                readerView.openFile(localBundle);
            }
        } catch (Exception e) {
            ((FrameLayout) getCachedView(R.id.readerContainer)).setVisibility(View.GONE);
            ((FrameLayout) getCachedView(R.id.errorContainer)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies the local copy into the public Downloads folder. It may run on the download
     * callback's thread, so toasts are posted to the UI thread and skipped once the activity is
     * finishing.
     */
    public final void saveToDownloads() {
        try {
            // Source and target share the name from Utils.getFileName(path); any exception from
            // copyFile lands in the catch and shows the failure toast.
            File downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            FileUtilsKt.copyFile(new File(getExternalFilesDir("downFile"), Utils.Companion.getFileName(path)), new File(downloadDir, Utils.Companion.getFileName(path)));
            if (!isFinishing()) {
                runOnUiThread(() -> showToast("已保存至下载列表"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                runOnUiThread(() -> showToast("保存失败"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader is stopped after the base teardown; readerView has to be non-null here, so
        // initView must have run.
        readerView.onStop();
    }

    public final String getMimeType(String fileName) {
        String mimeType;
        try {
            // The extension runs from the last dot to the end, dot included, so report.v2.pdf
            // gives .pdf. With no dot, lastIndexOf returns -1, substring throws and the catch
            // returns null. A dot only in a folder name, as in /data/my.dir/file, gives .dir/file,
            // which is not found.
            String extension = fileName.substring(fileName.lastIndexOf("."));
            HashMap<String, String> types = mimeTypes;
            // Unknown extensions give null, which the open listener reports as an unknown type.
            mimeType = types.containsKey(extension) ? types.get(extension) : null;
        } catch (Exception e) {
            mimeType = null;
        }

        return mimeType;
    }

    /**
     * Looks the id up in viewCache first. A miss falls back to findViewById and caches only a
     * non-null result, so an id absent from the layout is searched again on every call and returns
     * null.
     */
    public View getCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

}
