/*
 * Activity that reads QR codes from the camera preview or from a picked image and opens a screen
 * chosen by the decoded text. onResume waits for the preview surface, then initCamera opens the
 * camera, converts the on-screen crop frame into camera-resolution pixels stored in CameraManager,
 * and creates the CaptureActivityHandler. Both decode paths end in handleDecodeResult, which beeps
 * and calls dispatchResultText, and that finishes the activity. onPause stops the handler and
 * closes the camera. hasSurface is shared between the lifecycle methods and the surface callback.
 */
package com.ixnelin.zxing.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.module.contact.UserDetailsActivity;
import com.ixnelin.moment.module.other.ScanGroupDetailsActivity;
import com.ixnelin.moment.module.windows.PCLoginConfirmAct;
import com.google.zxing.Result;

import app.util2.Utils;
import app.net.UrlChecker;
import app.common.zxing.decode.BitmapDecoder;
import app.common.zxing.scan.BeepManager;
import app.common.zxing.scan.CameraManager;
import app.common.zxing.scan.InactivityTimer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanActivity extends BaseAct {

    /**
     * Request codes that tell the two permission requests apart; onRequestPermissionsResult acts
     * only on PERMISSION_CAMERA.
     */
    private static final int PERMISSION_CAMERA = 0;
    private static final int PERMISSION_CAMERA_STORAGE = 1;

    /**
     * Created by initCamera and set back to null in onPause; null means no decoding is running.
     */
    public CaptureActivityHandler handler;
    /**
     * True from surfaceCreated until surfaceDestroyed, so onResume can open the camera at once
     * when the surface survived a pause.
     */
    public boolean hasSurface;
    public InactivityTimer inactivityTimer;
    public FrameLayout frameBoot = null;//预览画面区域
    public RelativeLayout cropLayout = null;//扫描框区域
    /**
     * Crop size in screen-resolution pixels, kept in step with CameraManager's static fields by
     * the setters below.
     */
    public int cropWidth = 0;
    public int cropHeight = 0;
    public boolean playBeep = true;

    public void btn(View view) {
        if (view.getId() == R.id.relative_Photo) {
            // Request code 1 must match the check in onActivityResult, or the picked image is
            // never decoded.
            Utils.Companion.pickImage(this, 1);
        }
    }

    /**
     * 该方法里面做权限检查和扫码初始化
     */
    @Override
    public void initState() {
        // Runtime permission checks exist only from API 23; older platforms grant permissions at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.CAMERA,
                        },
                        PERMISSION_CAMERA
                );
            }
        }
        // 初始化 CameraManager
        CameraManager.init(this);
        // Reset so that onResume waits for surfaceCreated before it opens the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    /**
     * 该方法里面做监听器绑定
     */
    @Override
    public void bindListeners() {
        findViewById(R.id.btn_Back).setOnClickListener(this::onBackButtonClick);
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    /**
     * 该方法里面做视图初始化
     */
    @Override
    public void initViews() {
        frameBoot = (FrameLayout) findViewById(R.id.frame_boot);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        // The request is made only when both permissions are missing; with one of them granted,
        // nothing is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    PERMISSION_CAMERA_STORAGE
            );
        }
    }

    /**
     * 获取layout布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, and the activity stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                ContentResolver contentResolver = getContentResolver();
                Uri imageUri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri);
                    Result result = BitmapDecoder.decode(bitmap);
                    // A null result means no code was found in the image, which gets the same
                    // toast as a read failure.
                    if (null != result) {
                        handleDecodeResult(result);
                    } else {
                        showToast("未识别到图片中的二维码");
                    }
                } catch (IOException e) {
                    showToast("未识别到图片中的二维码");
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome, including success, where dispatchResultText has
                    // already called finish.
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
        // onPause normally sets handler to null before this runs, so the dereference throws
        // NullPointerException, which the empty catch absorbs.
        try {
            handler.decodeThread.interrupt();
            handler.decodeThread = null;
            handler = null;
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.stop();
            handler = null;
        }
        // Called on every pause, even when initCamera failed and no handler exists.
        CameraManager.get().closeDriver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, and the length check then skips
        // the denial handling.
        if (requestCode == PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] != PERMISSION_GRANTED) {
            showToast("请打开相机权限");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface still exists, no new surfaceCreated call will come, so the camera is
        // opened directly.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The guard keeps the camera from being opened twice if surfaceCreated runs
                    // again while the flag is already set.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    hasSurface = false;
                }
            });
            // Setting the type has an effect only on old platform versions; newer ones ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Both the camera path and the gallery path end here, so the timer reset and the beep apply to
     * both.
     */
    public void handleDecodeResult(Result result) {
        // 成功扫描之后通知声音或者震动提示信息
        inactivityTimer.onActivity();
        BeepManager.play(ScanActivity.this, playBeep);
        dispatchResultText(result);
    }

    public final void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getScreenResolution();
            // The screen resolution's axes are swapped before scaling. The crop frame's layout
            // size is then scaled by resolution over frame size. Example: point (1920, 1080) gives
            // width 1080; a 480-wide crop in a 720-wide frame gives 480*1080/720 = 720.
            AtomicInteger width = new AtomicInteger(point.y);
            AtomicInteger height = new AtomicInteger(point.x);
            // A frame not yet laid out has width 0, and the division then throws
            // ArithmeticException, which the RuntimeException catch turns into the toast.
            int cropWidth = cropLayout.getWidth() * (width.get()) / frameBoot.getWidth();
            int cropHeight = cropLayout.getHeight() * (height.get()) / frameBoot.getHeight();
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
        } catch (IOException | RuntimeException ignored) {
            showToast("相机打开失败");
            // Returning here skips creating the handler, so no decoding starts after a failure.
            return;
        }
        // An existing handler is reused instead of replaced.
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    public final void dispatchResultText(Result result) {
        String content = result.getText();
        // The checks run in this order and match the marker anywhere in the text. The id is
        // whatever follows the last colon, so "x:group:42" gives gid "42".
        if (content.contains("group:")) {
            String gid = content.substring(content.lastIndexOf(":") + 1);
            startActivity(new Intent(this, ScanGroupDetailsActivity.class).putExtra("gid", gid));
        } else if (content.contains("user:")) {
            String uid = content.substring(content.lastIndexOf(":") + 1);
            startActivity(new Intent(this, UserDetailsActivity.class).putExtra("uid", uid));
        } else if (content.contains("178pclogin:")) {
            // replace removes every occurrence of the marker, not only a leading one.
            startActivity(
                    new Intent(this, PCLoginConfirmAct.class).putExtra("code", content.replace("178pclogin:", ""))
            );
        } else if (UrlChecker.Companion.isWebUrl(content) &&
                (content.contains("yqbg:") || content.contains("yqbu:"))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
        } else {
            showToast("无效二维码");
        }
        // The activity closes after every result, valid or not.
        finish();
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
        // The static field is how the crop size reaches the camera code, so both fields must
        // change together.
        CameraManager.cropHeight = cropHeight;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
        CameraManager.cropWidth = cropWidth;
    }

}
