/*
 * Drives the torch through the legacy Camera API. obtainsCamera opens the default camera and
 * caches its parameters; flashOn and flashOff switch the flash mode and start or stop preview;
 * releaseCamera frees the camera. Both flash methods do nothing until obtainsCamera has succeeded.
 * A partial wake lock is held while the torch is on.
 */
package com.sybelor.steampunkflashlight.Flash;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.PowerManager;

/**
 * Flashlight through the legacy Camera API
 */
@SuppressWarnings("deprecation")
public class CameraClass {

    public CameraClass(Activity activity) {
        this.activity = activity;

        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, activity.getPackageName());
    }

    //The camera and its parameters that will be used
    Camera camera;
    Camera.Parameters cameraParameters;
    Activity activity;

    //WakeLock
    PowerManager powerManager;
    PowerManager.WakeLock wakelock;

    /**
     * Turn flashlight on
     * */
    public boolean flashOn() {
        if (camera == null || cameraParameters == null) {
            return false;
        }

        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParameters);
        camera.startPreview();
        wakelock.acquire();
        return true;
    }

    /**
     * Turn flashlight off
     * */
    public void flashOff() {
        wakelock.release();
        if (camera == null || cameraParameters == null) {
            return;
        }

        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        camera.stopPreview();
    }

    /**
     * Prepare camera to work
     */
    public void obtainsCamera() {
        // A camera and parameters that are already held are kept, so repeated calls do not reopen
        // the camera.
        if (camera == null || cameraParameters == null) {
            try {
                // Camera.open() returns the first back-facing camera, or null when there is none;
                // getParameters then throws, and the catch leaves both fields null so flashOn
                // returns false.
                camera = Camera.open();
                cameraParameters = camera.getParameters();
                camera.lock();
            }
            catch (Exception e) {
                camera = null;
                cameraParameters = null;
            }
        }
    }

    /**
     * Release the camera resources
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Clearing both fields lets a later obtainsCamera open the camera again.
            cameraParameters = null;
        }
    }

}
