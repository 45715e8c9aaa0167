/*
 * Full-screen photo capture on the legacy android.hardware.Camera API. The SurfaceHolder callback
 * opens the camera when the surface exists and releases it when the surface is destroyed.
 * applyCameraParameters picks picture and preview sizes once per opened camera, forces JPEG and
 * continuous focus, rotates the preview 90 degrees and restarts preview. Taps focus and meter at
 * the touch point, and pinches zoom. The shutter releases the camera and hands the JPEG bytes to
 * SavePhotoTask, which crops a square, rotates it, writes it to the image cache and shows it.
 * Confirm returns the path as the "path" extra with RESULT_OK, and retake deletes the file and
 * reopens the camera.
 */
package com.ixnelin.moment.module.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseEmptyActivity;
import com.ixnelin.moment.widget.CameraGrid;

import app.util2.Utils;
import app.base.common.util.camera.CameraHelper;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 当前只支持jpeg格式，只返回jpeg格式照片路径
 */
public class CameraActivity extends BaseEmptyActivity {
    private static final String TAG = "Camera";

    public ImageView backButton, switchCameraButton, flashButton;
    public Button takePictureButton;
    public View panelTakePhoto;
    public View focusIndex;
    public ImageView previewImage;

    public SurfaceView surfaceView;
    public CameraHelper cameraHelper;
    public SurfaceHolder surfaceHolder;
    /**
     * Shared by applyCameraParameters, focusAt and applyMeteringArea; each entry point re-reads it
     * from the camera before editing it.
     */
    public Camera.Parameters cameraParameters = null;
    public Camera camera = null;

    /**
     * Overwritten by saveJpeg with the shorter side of each captured JPEG, which becomes the side
     * of the square crop.
     */
    public int imageSize = 2000;
    /**
     * Passed to cameraHelper.openCamera. switchCamera cycles it modulo the camera count, and the
     * value 1 is treated as the front lens when cropping and mirroring.
     */
    public int currentCameraId = 0;
    /**
     * Created with the activity; used only to hide the focus indicator 800 ms after a tap.
     */
    public Handler handler = new Handler();
    /**
     * Holds SavePhotoTask's result, which is null if saving failed. Retake deletes its file and
     * clears it, and confirm returns it.
     */
    public String photoPath = null;
    /**
     * Last ACTION_DOWN position in surface view coordinates. onPreviewClick reads it because click
     * listeners receive no coordinates.
     */
    public float touchX;
    public float touchY;
    /**
     * Set to 1 after a single-finger down or any up, and to 2 once a second finger lands more than
     * 10 px from the first. Only state 2 lets ACTION_MOVE zoom; the initial 0 does nothing.
     */
    public int pinchState;
    /**
     * Finger spacing that zoom is measured from. It is reset to the current spacing after each
     * applied zoom step.
     */
    public float pinchStartDistance;
    public View confirmButton, cancelButton, operatorLayout;
    public CameraGrid grid;

    //放大等级
    public int zoomLevel = 0;

    /**
     * Cached by ensurePictureSize and ensurePreviewSize so the size search runs once per opened
     * camera. releaseCamera clears both, so a switched camera chooses its own sizes.
     */
    public Camera.Size pictureSize = null;
    public Camera.Size previewSize = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_camera_capture;
    }

    /**
     * Needs surfaceView and grid from findViews. Nothing is opened here: the SurfaceCallback opens
     * the camera only once the surface exists.
     */
    @Override
    public void setupSurface() {
        cameraHelper = new CameraHelper(this);
        surfaceHolder = surfaceView.getHolder();
        // setType is ignored on API 11 and later, where the surface type is set automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceView.setFocusable(true);
        surfaceView.setBackgroundColor(0x28);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        grid.getLayoutParams().height = Utils.Companion.getScreenHeight(this);
    }

    @SuppressLint ("ClickableViewAccessibility")
    @Override
    public void bindListeners() {
        takePictureButton.setOnClickListener(this::onTakePictureClick);
        flashButton.setOnClickListener(this::onFlashClick);
        // Switching is offered only when both a back and a front camera are reported. An exception
        // from the helper leaves couldSwitch false, which hides the button.
        boolean couldSwitch = false;
        try {
            couldSwitch = cameraHelper.hasBackCamera() && cameraHelper.hasFrontCamera();
        } catch (Exception e) {
        }
        if (!couldSwitch) {
            switchCameraButton.setVisibility(View.GONE);
        } else {
            switchCameraButton.setOnClickListener(this::onSwitchClick);
        }
        backButton.setOnClickListener(this::onCloseClick);
        surfaceView.setOnTouchListener(this::onPreviewTouch);
        surfaceView.setOnClickListener(this::onPreviewClick);
        // A listener, even an empty one, makes the panel clickable, so it consumes taps instead of
        // letting them reach views beneath it.
        panelTakePhoto.setOnClickListener(v -> {});
        cancelButton.setOnClickListener(this::onRetakeClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void findViews() {
        grid = findViewById(R.id.masking);
        panelTakePhoto = findViewById(R.id.panel_take_photo);
        takePictureButton = findViewById(R.id.takepicture);
        flashButton = findViewById(R.id.flashBtn);
        switchCameraButton = findViewById(R.id.change);
        backButton = findViewById(R.id.back);
        focusIndex = findViewById(R.id.focus_index);
        surfaceView = findViewById(R.id.surfaceView);
        previewImage = findViewById(R.id.ivPreview);
        cancelButton = findViewById(R.id.tvCancel);
        confirmButton = findViewById(R.id.tvConfirm);
        operatorLayout = findViewById(R.id.linearOperator);
    }

    /**
     * The shutter is hidden only if takePicture returns without throwing. With a null or failing
     * camera the button stays visible.
     */
    private void onTakePictureClick(View v) {
        try {
            camera.takePicture(null, null, new TakePictureCallback());
            takePictureButton.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void onFlashClick(View v) {
        toggleFlashMode(camera);
    }

    private void onSwitchClick(View v) {
        this.switchCamera();
    }

    private void onCloseClick(View v) {
        this.finish();
    }

    private boolean onPreviewTouch(View v, MotionEvent event) {
        // Masking with ACTION_MASK strips the pointer index, so down and up events of a second
        // finger match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = this.getFingerSpacing(event);
                if (getFingerSpacing(event) > 10f) {
                    pinchState = 2;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
            // ACTION_DOWN has no break: it records the position and then falls through to set
            // pinchState to 1, like the up events.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                //点击聚焦
                pinchState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinchState == 1) {
                    break;
                }
                if (pinchState == 2) {
                    float dis = getFingerSpacing(event);
                    if (dis > 10) {
                        // This is the relative change since the pinch began or the last zoom
                        // step, truncated to whole zoom steps: 100 to 300 px gives 2, and 100 to
                        // 150 gives 0. Shrinking only reaches -1..0, so it is scaled by 10: 100 to
                        // 50 gives -5.
                        float scale = (dis - pinchStartDistance) / pinchStartDistance;
                        if (scale < 0) {
                            scale *= 10;
                        }
                        // Only whole steps are applied, and the baseline moves only when a step is
                        // applied, so small movements add up until they reach a full step.
                        if ((int) scale != 0) {
                            this.zoomBy((int) scale);
                            pinchStartDistance = dis;
                        }
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and fires onPreviewClick.
        return false;
    }

    private void onPreviewClick(View v) {
        // focusAt throws while camera is null, for example while a captured photo is displayed.
        // The exception is printed and the indicator is still drawn.
        try {
            this.focusAt((int) touchX, (int) touchY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //显示对焦指示器
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(focusIndex.getLayoutParams());
        layoutParams.setMargins((int) touchX - 60, (int) touchY - 60, 0, 0);

        focusIndex.setLayoutParams(layoutParams);
        focusIndex.setVisibility(View.VISIBLE);

        // Scales from 3x down to normal size about its centre over 800 ms, the same delay after
        // which hideFocusView hides it.
        ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(800);

        focusIndex.startAnimation(sa);

        handler.postDelayed(this::hideFocusView, 800);
    }

    private void onRetakeClick(View v) {
        // Opens a new instance without releasing the old one, so this relies on
        // TakePictureCallback having already released and cleared camera.
        openCamera();
        takePictureButton.setVisibility(View.VISIBLE);
        operatorLayout.setVisibility(View.GONE);
        // Deselecting confirm blocks onConfirmClick until SavePhotoTask finishes for the next
        // shot.
        confirmButton.setSelected(false);
        previewImage.setVisibility(View.GONE);
        try {
            if (photoPath != null) {
                new File(photoPath).delete();
                photoPath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // openCamera already starts preview. A failure here, including a null camera after a
        // failed open, is ignored.
        try {
            camera.startPreview();
        } catch (Throwable ignored) {}
    }

    private void onConfirmClick(View v) {
        // Only SavePhotoTask.onPostExecute selects confirm. A tap before saving finishes, or after
        // a failed save that left photoPath null, does nothing.
        if (confirmButton.isSelected() && photoPath != null) {
            this.setResult(Activity.RESULT_OK, new Intent().putExtra("path", photoPath));
            finish();
        }
    }

    private void hideFocusView() {
        focusIndex.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs saveJpeg on a background thread, then updates the preview and operator views on the
     * main thread through the enclosing activity.
     */
    @SuppressLint ("StaticFieldLeak")
    public class SavePhotoTask extends AsyncTask<Void, Void, String> {
        public byte[] photoData;

        public SavePhotoTask(byte[] data) {
            photoData = data;
        }

        @Override
        public void onPreExecute() {}

        @Override
        public String doInBackground(Void... params) {
            try {
                return CameraActivity.this.saveJpeg(photoData);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Confirm is selected even when result is null; onConfirmClick still refuses because
            // photoPath is then null.
            confirmButton.setSelected(true);
            photoPath = result;
            try {
                // Skips all view work if the activity was destroyed while the save was running.
                if (!CameraActivity.this.isDestroyed()) {
                    previewImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(CameraActivity.this).load(result).into(previewImage);
                    operatorLayout.setVisibility(View.VISIBLE);
                    // Slides the operator bar from 60 dp below its resting place up to 0 over 200
                    // ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(operatorLayout, "translationY", Utils.Companion.dpToPx(CameraActivity.this, 60), 0);
                    animator.setDuration(200);
                    animator.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            // Every size or format change of the surface schedules a delayed autofocus.
            CameraActivity.this.startAutoFocus();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The null check stops a re-created surface from opening a second camera while one is
            // still held.
            if (camera == null) {
                CameraActivity.this.openCamera();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // surfaceCreated reopens the camera after this release, because camera is set back
                // to null here.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Edits cameraParameters in place without applying it. The caller must have read it from the
     * camera and must call setParameters afterwards, as focusAt does. The area weight of 800 ranks
     * this region among metering areas.
     */
    @TargetApi(14)
    public final void applyMeteringArea(int windowX, int windowY) {
        //测光
        if (cameraParameters.getMaxNumMeteringAreas() > 0) {

            List<Camera.Area> areas = new ArrayList<>();
            int height = 2000;
            final int canvasHeight = Utils.Companion.getScreenWidth(this);
            // Maps the tap into the camera's -1000..1000 area space, with screen x driving the
            // vertical coordinate (inverted) and screen y the horizontal one. On a 1080x1920
            // screen, the centre tap (540, 960) gives cy = -540*2000/1080 + 1000 = 0 and cx =
            // 960*2000/1920 - 1000 = 0, so the rect is (-100, -100, 100, 100).
            int cy = -(windowX) * height / canvasHeight + height / 2;
            final int canvasWidth = Utils.Companion.getScreenHeight(this);
            int cx = (windowY) * height / canvasWidth - height / 2;

            int l, t, r, b;
            // Each edge is the centre plus or minus 100, but a centre beyond plus or minus 900
            // pins that edge to plus or minus 1000. A tap at (0, 0) on 1080x1920 gives cx -1000
            // and cy 1000, so the rect is (-1000, 900, -900, 1000).
            if (cx < -900) {
                l = -1000;
            }
            else {
                l = cx - 100;
            }
            if (cy < -900) {
                t = -1000;
            }
            else {
                t = cy - 100;
            }
            if (cx > 900) {
                r = 1000;
            }
            else {
                r = cx + 100;
            }
            if (cy > 900) {
                b = 1000;
            }
            else {
                b = cy + 100;
            }
            Rect rect = new Rect(l, t, r, b);

            areas.add(new Camera.Area(rect, 800));
            cameraParameters.setMeteringAreas(areas);
        }
        // Continuous-picture focus is set even when the device supports no metering areas.
        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    /**
     * Needs a second pointer at index 1. It is called only from ACTION_POINTER_DOWN and from
     * ACTION_MOVE in pinch state 2, when two fingers are down. Fingers at (0, 0) and (30, 40) give
     * 50.
     */
    public final float getFingerSpacing(MotionEvent event) {
        if (event == null) {
            return 0;
        }

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public final void openCamera() {
        // Any failure, including a null camera from openCameraById, is caught and printed. camera
        // may then be null, or open without preview.
        try {
            // Opens the camera selected by currentCameraId.
            camera = openCameraById(currentCameraId);
            camera.setPreviewDisplay(surfaceHolder);
            this.applyCameraParameters();
            camera.startPreview();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With two cameras the id cycles 0, 1, 0. The current camera is released before the next is
     * opened, and releaseCamera's size reset makes the new camera pick its own sizes.
     */
    public final void switchCamera() {
        final int cameraCount = cameraHelper.getCameraCount();
        currentCameraId = (currentCameraId + 1) % cameraCount;
        releaseCamera();
        Log.d("DDDD", "DDDD----mCurrentCameraId" + currentCameraId);
        switchToCamera(currentCameraId);
    }

    /**
     * Cycles OFF to ON to AUTO to OFF. ON goes straight to OFF when AUTO is unsupported. Nothing
     * changes, icon included, if the current mode is outside this cycle or the next mode is
     * unsupported. The icon is updated only when a mode is applied.
     */
    public final void toggleFlashMode(Camera camera) {
        if (camera != null) {
            if (camera.getParameters() != null) {
                if (camera.getParameters().getSupportedFlashModes() == null) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                String currentFlashMode = camera.getParameters().getFlashMode();
                List<String> flashMode = camera.getParameters().getSupportedFlashModes();

                if (Camera.Parameters.FLASH_MODE_OFF.equals(currentFlashMode) && flashMode.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    camera.setParameters(parameters);
                    flashButton.setImageResource(R.drawable.camera_flash_on);
                }
                else if (Camera.Parameters.FLASH_MODE_ON.equals(currentFlashMode)) {
                    if (flashMode.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        flashButton.setImageResource(R.drawable.camera_flash_auto);
                    }
                    else if (flashMode.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashButton.setImageResource(R.drawable.camera_flash_off);
                    }
                    else {
                        return;
                    }
                    camera.setParameters(parameters);
                }
                else if (Camera.Parameters.FLASH_MODE_AUTO.equals(currentFlashMode) && flashMode.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    flashButton.setImageResource(R.drawable.camera_flash_off);
                }
            }
        }
    }

    /**
     * takePicture was given this as its JPEG callback, so data holds JPEG bytes. The camera is
     * released at once, and camera stays null until onRetakeClick reopens it.
     */
    public final class TakePictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            camera.release();
            CameraActivity.this.camera = null;
            new SavePhotoTask(data).execute();
        }
    }

    /**
     * Adds the steps to zoomLevel and clamps the result to 0..getMaxZoom(). For example, level 3
     * with ratio -5 gives 0. With smooth zoom the camera animates to the level; otherwise the
     * level is set directly. Exceptions, such as one from a null camera, are printed and ignored.
     */
    public final void zoomBy(int zoomRatio) {
        try {
            Camera.Parameters zoomParameters = camera.getParameters();
            Log.d(TAG, "Is support Zoom " + zoomParameters.isZoomSupported());
            if (!zoomParameters.isZoomSupported()) {
                return;
            }
            zoomLevel = zoomLevel + zoomRatio; // ZOOM STEP
            if (zoomLevel < 0) {
                zoomLevel = 0;
            }
            else if (zoomLevel > zoomParameters.getMaxZoom()) {
                zoomLevel = zoomParameters.getMaxZoom();
            }
            if (!zoomParameters.isSmoothZoomSupported()) {

                zoomParameters.setZoom(zoomLevel);
                camera.setParameters(zoomParameters);
                return;
            }
            camera.startSmoothZoom(zoomLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Waits 100 ms on a new thread, then starts autofocus. A successful focus re-applies all
     * parameters, which restarts preview and cancels autofocus.
     */
    public final void startAutoFocus() {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (camera == null)
                    return;

                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                CameraActivity.this.applyCameraParameters();
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    // The camera may be released or its preview stopped while this thread slept.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Decodes only toRect from the JPEG, then rotates it 90 degrees. For camera id 1 it also flips
     * vertically after rotating, which mirrors the front image. If decoding fails, bitmap stays
     * null, getWidth throws, and saveJpeg turns that into a null path.
     */
    public final Bitmap decodeRotatedBitmap(byte[] data, Rect toRect) {
        Bitmap bitmap = null;
        System.gc();

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(data);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
            bitmap = decoder.decodeRegion(toRect, new BitmapFactory.Options());
            decoder.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {}
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        if (currentCameraId == 1) {
            // 前置镜头
            matrix.postScale(1f, -1f);
        }
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // createBitmap can hand back the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (dstBitmap != bitmap) {
            bitmap.recycle();
        }
        return dstBitmap;
    }

    /**
     * Sorts sizes by pixel count, largest first, and drops any whose short-to-long ratio differs
     * from screen width over height by more than 0.15. It returns the largest size left, or else
     * the camera's current picture size. On a 1080x1920 screen (0.5625), 4000x3000 (0.75) is
     * dropped and 4000x2250 (0.5625) is kept.
     */
    public final Camera.Size chooseBestPictureSize() {
        final Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (Camera.Size supportedSize : supportedSizes) {
                stringBuilder.append(supportedSize.width).append('x').append(supportedSize.height).append(" ");
            }
            Log.d(TAG, "Supported picture resolutions: " + stringBuilder);
        }
        Camera.Size defaultSize = parameters.getPictureSize();
        Log.d(TAG, "default picture resolution " + defaultSize.width + "x" + defaultSize.height);
        List<Camera.Size> filteredSupportedSizes = new ArrayList<>(supportedSizes);
        Collections.sort(filteredSupportedSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });
        final double screenAspectRatio = (double) Utils.Companion.getScreenWidth(this) / Utils.Companion.getScreenHeight(this);
        for (Iterator<Camera.Size> iterator = filteredSupportedSizes.iterator(); iterator.hasNext(); ) {
            Camera.Size supportedSize = iterator.next();
            int width = supportedSize.width, height = supportedSize.height;

            //纵横比小的值
            double aspectRatio;
            if (width > height) {
                aspectRatio = (double) height / width;
            }
            else {
                aspectRatio = (double) width / height;
            }

            final double ASPECT_RATIO_TOLERANCE = 0.15;
            if (Math.abs(aspectRatio - screenAspectRatio) > ASPECT_RATIO_TOLERANCE) {
                iterator.remove();
            }

        }
        return !filteredSupportedSizes.isEmpty() ? filteredSupportedSizes.get(0) : defaultSize;
    }

    /**
     * Uses the same sort and ratio filter as the picture search, and also drops sizes under
     * 480x320 pixels. It returns at once on a size whose short side equals the screen width and
     * whose long side equals the screen height; 1920x1080 matches on a 1080x1920 screen.
     */
    public final Camera.Size chooseBestPreviewSize() {
        final Camera.Parameters parameters = camera.getParameters();
        final Camera.Size defaultSize = parameters.getPreviewSize();
        final List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        if (supportedSizes == null)
            return defaultSize;
        final List<Camera.Size> filteredSupportedSizes = new ArrayList<>(supportedSizes);
        Collections.sort(filteredSupportedSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (Camera.Size supportedSize : filteredSupportedSizes) {
                stringBuilder.append(supportedSize.width).append('x').append(supportedSize.height).append(' ');
            }
            Log.v(TAG, "Supported preview resolutions: " + stringBuilder);
        }
        final int MIN_PREVIEW_PIXELS = 480 * 320;
        final double screenAspectRatio = (double) Utils.Companion.getScreenWidth(this) / Utils.Companion.getScreenHeight(this);
        for (Iterator<Camera.Size> it = filteredSupportedSizes.iterator(); it.hasNext(); ) {
            Camera.Size supportedPreviewSize = it.next();
            int width = supportedPreviewSize.width;
            int height = supportedPreviewSize.height;
            if (width * height < MIN_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }
            double aspectRatio;
            if (width > height) {
                aspectRatio = (double) height / width;
            }
            else {
                aspectRatio = (double) width / height;
            }
            final double ASPECT_RATIO_TOLERANCE = 0.15;
            if (Math.abs(aspectRatio - screenAspectRatio) > ASPECT_RATIO_TOLERANCE) {
                it.remove();
                continue;
            }
            // 短边对应屏幕宽，长边对应屏幕高
            if (Math.min(width, height) == Utils.Companion.getScreenWidth(this)
                    && Math.max(width, height) == Utils.Companion.getScreenHeight(this)) {
                return supportedPreviewSize;
            }
        }
        // If no exact match, use largest preview size.
        if (!filteredSupportedSizes.isEmpty()) {
            return filteredSupportedSizes.get(0);
        }
        // If there is nothing at all suitable, return current preview size
        return defaultSize;
    }

    /**
     * Returns null instead of throwing when the helper fails, so every caller must handle a null
     * camera.
     */
    public final Camera openCameraById(int cameraId) {
        Camera _camera = null;
        try {
            _camera = cameraHelper.openCamera(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _camera;
    }

    /**
     * Runs on open, on switch and after each successful autofocus. Sizes are searched only once
     * per camera because the ensure methods return early when a size is cached. A failed
     * setParameters is printed, and preview is restarted anyway.
     */
    public final void applyCameraParameters() {
        cameraParameters = camera.getParameters();
        // 设置拍摄的照片类型
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        // 获取最合适的照片尺寸和预览尺寸
        this.ensurePictureSize(cameraParameters);
        this.ensurePreviewSize(cameraParameters);

        // 将最合适的尺寸设置到Camera.Parameters
        if (pictureSize != null) {
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        if (previewSize != null) {
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        // apply orientation
        this.applyDisplayOrientation(cameraParameters, camera);

        // 将参数保存到Camera里面
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.startPreview();
        camera.cancelAutoFocus();
    }

    /**
     * 根据屏幕窗口位置对焦
     *
     * @param windowX x坐标
     * @param windowY y坐标
     */
    public final void focusAt(int windowX, int windowY) {
        // cameraParameters must be fetched fresh before applyMeteringArea edits it. setParameters
        // then pushes the metering area and focus mode before a delayed autofocus starts.
        camera.cancelAutoFocus();
        cameraParameters = camera.getParameters();
        this.applyMeteringArea(windowX, windowY);

        camera.setParameters(cameraParameters);
        this.startAutoFocus();
    }

    /**
     * 关闭相机
     */
    public final void releaseCamera() {
        if (camera != null) {
            // The preview callback is detached before release. When camera is already null, only
            // the cached sizes are cleared.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        pictureSize = null;
        previewSize = null;
    }

    /**
     * 保存拍摄的jpeg格式图片
     *
     * @param jpegData 拍摄得到的数据
     * @return 保存的文件路径，解码失败时为null
     * @throws IOException 写文件失败
     */
    public String saveJpeg(byte[] jpegData) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        imageSize = Math.min(options.outHeight, options.outWidth);
        int max = Math.max(options.outHeight, options.outWidth);
        options.inJustDecodeBounds = false;

        Rect toRect;
        // The crop is a square with a side equal to the shorter edge. For a 4000x3000 JPEG the
        // back camera takes (0, 0, 3000, 3000), and camera id 1 takes (1000, 0, 4000, 3000) from
        // the far end.
        if (currentCameraId == 1) {
            // 前置镜头
            toRect = new Rect(max - imageSize, 0, max, imageSize);
        }
        else {
            toRect = new Rect(0, 0, imageSize, imageSize);
        }
        Bitmap bitmap;
        try {
            bitmap = decodeRotatedBitmap(jpegData, toRect);
        } catch (Exception e) {
            return null;
        }
        // The file is named by the current time in milliseconds under the image cache directory
        // and written as JPEG at quality 60. An IOException propagates to SavePhotoTask, which
        // returns null.
        String outFile = Utils.Companion.getImageCacheFile(this).getAbsolutePath() + '/' + System.currentTimeMillis() + ".png";
        FileOutputStream fileOutputStream = new FileOutputStream(outFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
        fileOutputStream.close();
        bitmap.recycle();
        return outFile;
    }

    /**
     * 将预览旋转90度
     */
    public final void applyDisplayOrientation(Camera.Parameters cameraParameters, Camera camera) {
        // Always 90 degrees, whatever the camera id; the parameters argument is not read.
        this.invokeSetDisplayOrientation(camera, 90);
    }

    /**
     * 配置/获取 最合适的 拍照尺寸
     */
    public final void ensurePictureSize(Camera.Parameters cameraParameters) {
        if (pictureSize != null) {
            return;
        }
        pictureSize = this.chooseBestPictureSize();
    }

    /**
     * 配置/获取 最合适的 预览尺寸
     */
    public final void ensurePreviewSize(Camera.Parameters cameraParameters) {
        if (previewSize != null) {
            return;
        }
        previewSize = this.chooseBestPreviewSize();
    }

    /**
     * 方向
     */
    public final void invokeSetDisplayOrientation(Camera camera, int degrees) {
        try {
            // Looked up and invoked by reflection, so any failure is only logged and leaves the
            // orientation unchanged.
            Method mDisplayOrientation = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});

            if (mDisplayOrientation != null) {
                mDisplayOrientation.invoke(camera, new Object[]{degrees});

            }
        } catch (Exception e) {
            Log.e("Came_e", "图像出错");
        }
    }

    public final void switchToCamera(int currentCameraIndex) {
        // Unlike openCamera, this checks for a null camera and catches only IOException; other
        // exceptions propagate to the caller.
        camera = openCameraById(currentCameraIndex);
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                this.applyCameraParameters();
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
