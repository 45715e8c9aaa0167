/*
 * Starts an APK download through OkClientHelper and reports its progress, completion or failure as
 * RatioEvent posts on the default EventBus. A one-slot shared array, pendingUrl, holds the URL
 * being fetched so a second request for the same URL is ignored, and the download callbacks reset
 * it to empty.
 */
package app.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixnelin.moment.net.OkClientHelper;

import i.f.a.decor.MediaCallback;
import app.event.RatioEvent;
import app.util2.TimeUtils;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;

public final class ApkDownloader {
    public static final String[] pendingUrl = new String[]{""};

    public static final String[] getPendingUrl() {
        return pendingUrl;
    }

    @SuppressLint({"StaticFieldLeak"})
    public static final void downloadApk(final Context context, final String path, final String version, final String eventId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(version, "version");
        // A null eventId skips the download entirely.
        if (eventId != null){
            // Skipped when the path equals the URL already pending, e.g. a second call with the
            // same path before the first one has finished.
            if (!Intrinsics.areEqual(pendingUrl[0], path)) {
                pendingUrl[0] = path;
                OkClientHelper.Companion.downloadFile(context, path, version, new MediaCallback() {
                    @Override
                    public void onFailure() {
                        // Clearing the slot lets the same path be downloaded again after a
                        // failure.
                        ApkDownloader.getPendingUrl()[0] = "";
                        EventBus eventBus = EventBus.getDefault();
                        eventBus.post(new RatioEvent(3, 0.0F, null, null, 14, null));
                    }

                    @Override
                    public void onFinished() {
                        StringBuilder apkPath = new StringBuilder();
                        File externalFilesDir = context.getExternalFilesDir("apk");
                        // Builds <external apk dir>/app_<version with dots as
                        // underscores>_<compact timestamp>.apk, so version 1.2.3 gives app_1_2_3_
                        // followed by the timestamp.
                        apkPath.append(externalFilesDir == null ? null : externalFilesDir.getAbsolutePath()).append("/app_").append(version.replace(".", "_")).append('_').append(TimeUtils.formatCompactDate(System.currentTimeMillis())).append(".apk");
                        ApkDownloader.getPendingUrl()[0] = "";
                        // The completion event carries that path and the caller's eventId.
                        EventBus.getDefault().post(new RatioEvent(2, 0.0F, apkPath.toString(), eventId, 2, null));
                    }

                    @Override
                    public void onProgress(float ratio, String logstr) {
                        // 更新进度事件
                        ApkDownloader.getPendingUrl()[0] = "";
                        EventBus eventBus = EventBus.getDefault();
                        // Each progress report posts the current ratio.
                        eventBus.post(new RatioEvent(1, ratio, null, null, 12, null));
                    }
                });
            }
        }
    }

}
