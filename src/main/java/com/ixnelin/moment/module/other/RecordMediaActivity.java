/*
 * Hosts a JCameraView that takes a photo or records a video and returns it to the caller through
 * setResult, with a "path" extra and a "type" extra of 1 for a photo or 2 for a video. setupCamera
 * builds a fresh camera view inside flContainer. It runs from initCamera and again whenever a
 * CameraEvent arrives on the main thread, after the container is cleared. The activity registers
 * with EventBus in initEventBus and unregisters in onDestroy. onPause and onResume forward to
 * whichever camera view is current.
 */
package com.ixnelin.moment.module.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseEmptyActivity;

import camera.event.CameraEvent;


import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class RecordMediaActivity extends BaseEmptyActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();
    /**
     * Replaced by each setupCamera call and null until the first one.
     */
    public JCameraView cameraView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_media;
    }

    @Override
    public void initEventBus() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void cameraEvent(CameraEvent event) {
        try {
            ((FrameLayout) findCachedView(R.id.flContainer)).removeAllViews();
            setupCamera();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initCamera() {
        setupCamera();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.onResume();
        }
    }

    public final void setupCamera() {
        cameraView = new JCameraView(this);

        if (cameraView != null) {
            cameraView.setRes(15000);
        }
        ((FrameLayout) findCachedView(R.id.flContainer)).addView(cameraView);

        // Videos are saved under the app's external files directory. getExternalFilesDir returns
        // null when that storage is unavailable, and the null path is passed on as is.
        final File cacheFile = getExternalFilesDir("");
        final String cachePath = cacheFile == null ? null : cacheFile.getAbsolutePath();
        if (cameraView != null) {
            cameraView.setSaveVideoPath(cachePath);
        }
        if (cameraView != null) {
            cameraView.setMediaQuality(2000000);
        }
        if (cameraView != null) {
            cameraView.setFeatures(259);
        }
        if (cameraView != null) {
            cameraView.setJCameraLisenter(new JCameraListener() {
                /**
                 * 获取拍照的图片
                 */
                @Override
                public void captureSuccess(final Bitmap bitmap) {
                    try {
                        // Photos go to ".cache/image" under the external files directory, named by
                        // the current time in milliseconds with a ".jpg" suffix.
                        final File dir = new File(getExternalFilesDir(""), ".cache/image");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        final File file = new File(dir, System.currentTimeMillis() + ".jpg");

                        final FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // With a null bitmap nothing is compressed, but the empty file is still
                        // created and its path returned.
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        }
                        fileOutputStream.close();
                        setResult(Activity.RESULT_OK, new Intent()
                                .putExtra("path", file.getAbsolutePath())
                                .putExtra("type", 1));
                        finish();
                    } catch (final Exception e) {
                        showToast("图片保存失败");
                        if (cameraView != null) {
                            cameraView.resetState();
                        }
                    }
                }

                @Override
                public void recordSuccess(final String url, final Bitmap firstFrame) {
                    try {
                        // Recordings under 100 KB (102400 bytes) count as too short. For example,
                        // an 80 KB file shows the toast, resets the camera and returns no result.
                        // A missing file has length 0 and is rejected the same way. An exception
                        // during the check is ignored and the path is returned.
                        if (new File(url).length() < 1024L * 100L) {
                            showToast("录制时间过短");
                            if (cameraView != null) {
                                cameraView.resetState();
                            }
                            return;
                        }
                    } catch (final Exception ignored) {
                    }

                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("path", url)
                            .putExtra("type", 2));
                    finish();
                }
            });
        }

        if (cameraView != null) {
            // Camera errors go to ErrorListener, whose callbacks are empty.
            cameraView.setErrorLisenter(new ErrorListener());
        }
        if (cameraView != null) {
            // Both side buttons finish without calling setResult, so the caller receives the
            // default cancelled result.
            cameraView.setLeftClickListener(() -> onLeftClick(RecordMediaActivity.this));
        }
        if (cameraView != null) {
            cameraView.setRightClickListener(() -> onRightClick(RecordMediaActivity.this));
        }
    }

    public static final void onLeftClick(RecordMediaActivity activity) {
        activity.finish();
    }

    public static final void onRightClick(RecordMediaActivity activity) {
        activity.finish();
    }

    /**
     * Same lazy view memo as the other screens: hits come from viewCache, misses come from
     * findViewById, and null lookups are not stored.
     */
    public View findCachedView(int id) {
        final Map<Integer, View> views = this.viewCache;
        View viewCached = views.get(id);

        if (viewCached == null) {
            viewCached = findViewById(id);
            if (viewCached != null) {
                views.put(id, viewCached);
            }
        }
        return viewCached;
    }
}
