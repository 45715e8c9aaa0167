/*
 * Reports how many cameras the device has and whether any of them faces back or front, and opens
 * one by id. The two facing checks share hasCamera, which walks every camera id and reads its
 * CameraInfo. The Context given to the constructor is not kept.
 */
package app.base.common.util.camera;

import android.content.Context;
import android.hardware.Camera;

/** Which cameras the device has, and opening one by id (android.hardware.Camera). */
public class CameraHelper {
    public CameraHelper(Context context) {
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * One CameraInfo is reused and overwritten by getCameraInfo on each pass. The loop stops at
     * the first camera with the wanted facing, and with zero cameras it never runs, so the answer
     * is false.
     */
    private boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return true;
        }
        return false;
    }

    /**
     * cameraId is expected in the range 0 to getCameraCount() - 1.
     */
    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }
}
