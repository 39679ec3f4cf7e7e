/*
 * Drives the rear camera's torch through the camera2 API. obtainsCamera picks the first non-front
 * camera that reports a flash and opens it asynchronously. The device callback then builds a
 * still-capture request aimed at a small off-screen SurfaceTexture and starts a capture session,
 * and the session callback stores that session. flashOn and flashOff work only once the session
 * exists; each sends one capture with a torch or off flash mode and acquires or releases a partial
 * wake lock. closeCamera tears down the session and device, and it also runs when the device
 * disconnects or fails.
 */
package com.sybelor.steampunkflashlight.Flash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera2Class for API 21+
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Class {

    private CameraManager mCameraManager;
    private CaptureRequest.Builder mBuilder;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private SurfaceTexture mSurfaceTexture;
    private Activity activity;
    /**
     * Set true by the device callback on disconnect or error, and reset by obtainsCamera after it
     * issues a new open request.
     */
    public boolean cameraDisconected;
    //wakeLockAcquire
    PowerManager powerManager;
    PowerManager.WakeLock wakelock;

    public Camera2Class(Activity activity) {
        this.activity = activity;

        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Partial wake lock tagged with the package name; flashOn acquires it and flashOff
        // releases it, keeping the CPU running while the torch is lit.
        wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, activity.getPackageName());

        cameraDisconected = false;
    }

    /**
     * Prepare camera to work
     */
    public void obtainsCamera() {
        mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        String id = getCameraId();    //get id of flash device
        // An empty id means no camera matched or listing the cameras failed, so nothing is opened.
        if (id == null || id.isEmpty()) return;

        try {
            // Without CAMERA permission the method returns silently; it does not ask for the
            // permission.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
            // Opening is asynchronous: the result arrives in MyCameraDeviceStateCallback, and with
            // a null handler the callbacks run on this thread's Looper.
            mCameraManager.openCamera(id, new MyCameraDeviceStateCallback(), null);
            if (cameraDisconected) cameraDisconected = false;

        } catch (CameraAccessException e) {}
    }

    /**
     * @return the camera id which has flash
     */
    @NonNull
    private String getCameraId() {
        // Stays empty when no camera qualifies or access fails, so callers test for emptiness
        // rather than null.
        String cameraId = "";
        try {
            String[] ids = mCameraManager.getCameraIdList();
            for (String id : ids) {
                CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);

                Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensDirection = c.get(CameraCharacteristics.LENS_FACING);

                // Takes the first camera in list order that is not front-facing and has a flash
                // unit, so back and external lenses both qualify.
                if (lensDirection != CameraCharacteristics.LENS_FACING_FRONT &&
                        flashAvailable) {
                    cameraId = id;
                    break;
                }
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return cameraId;
    }

    /**
     * @param id The camera id you want to query
     * @return The smallest output resolution of the camera
     * @throws CameraAccessException
     */
    @NonNull
    private Size getSmallestSize(String id) throws CameraAccessException {
        CameraCharacteristics cc = mCameraManager.getCameraCharacteristics(id);
        StreamConfigurationMap streamConfigs = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] outputSizes = streamConfigs.getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null || outputSizes.length == 0) {
            // This exception is unchecked, so onOpened's CameraAccessException handler does not
            // catch it.
            throw new IllegalStateException(
                    "Camera " + id + "doesn't support any outputSize.");
        }
        Size chosen = outputSizes[0];
        for (Size s : outputSizes) {
            // A candidate replaces the current pick only when it is no larger in both width and
            // height. For 1920x1080, 640x480 and 320x240 the result is 320x240; for 640x480
            // followed by 480x640, neither beats the other and 640x480 stays.
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                chosen = s;
            }
        }
        return chosen;
    }

    class MyCameraDeviceStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            //obtain builder
            try {
                // The same builder is reused by flashOn and flashOff, which change only FLASH_MODE
                // before each capture.
                mBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mSurfaceTexture = new SurfaceTexture(1);
                Size size = getSmallestSize(mCameraDevice.getId());  //smallest output size
                // The buffer is never displayed, so the smallest supported size is enough.
                mSurfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(mSurfaceTexture);

                //用具体实现(实际上就是SurfaceTexture)作为输出填到列表里
                List<Surface> previews = new ArrayList<>();
                previews.add(surface);
                //告诉Builder, 它的输出目标就是SurfaceTexture
                mBuilder.addTarget(surface);

                // The session arrives later in MyCameraCaptureSessionStateCallback; until
                // onConfigured runs, mSession is null and flashOn returns false.
                mCameraDevice.createCaptureSession(previews, new MyCameraCaptureSessionStateCallback(), null);

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            cameraDisconected = true;
            // closeCamera skips fields that are still null, so it can run even if setup never
            // finished.
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            cameraDisconected = true;
            closeCamera();
        }
    }

    /**
     * On configure failure mSession stays null, so flash requests keep failing until the camera is
     * reopened.
     */
    class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            mSession = session;
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    }

    /**
     * Release the camera resources
     */
    public void closeCamera(){
        // Session first, then texture, then device; a device opened without a configured session
        // is closed too.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            // The texture is released only in this branch, when a device is open.
            if (mSurfaceTexture != null) mSurfaceTexture.release();
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    /**
     * Turn flashlight on
     * */
    public boolean flashOn() {
        try {
            // Any exception, including a null builder or session before setup completes, is caught
            // and reported as false; the wake lock is taken only after the capture is sent.
            mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            mSession.capture(mBuilder.build(), null, null);
            wakelock.acquire();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turn flashlight off
     * */
    public void flashOff(){
        // The wake lock is released before the capture is attempted, so it is dropped even if
        // turning the torch off fails.
        wakelock.release();
        try {
            mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mSession.capture(mBuilder.build(), null, null);
        } catch (Exception e) {
        }

    }
}
