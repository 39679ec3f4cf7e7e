/*
 * Holds the device setup and launch steps that the other tests call, plus one test of its own that
 * renders the main screen. setUpDevice must run before launch, because the activity looks for the
 * camera and permission that it registers. cameraOpen reads Robolectric's record of the last
 * opened device, so it only means something after a camera has been opened in the same test.
 */
package com.sybelor.steampunkflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import com.sybelor.steampunkflashlight.Activities.MainActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start on Robolectric, the phone's stand-in: boots the launcher activity through the
 * manifest's Application, on a device with a rear flash camera and the camera permission, and
 * saves the main screen to target/main-screen.png. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Robolectric's session posts to a null handler; Android takes the calling thread's looper. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class CameraDeviceShadow extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            // The handler is made on the calling thread's looper. When that is the test thread,
            // which is Robolectric's main looper, the session callbacks run when a test idles the
            // main looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /**
     * One flag sets both the package's flash feature and the camera's FLASH_INFO_AVAILABLE. With
     * false, a rear camera still exists but has no flash. The camera permission is granted here,
     * so tests that need it denied must deny it after this call.
     */
    public static void setUpDevice(boolean flash) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(camera);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Gives the camera one 640×480 output size, for code that asks the stream configuration
        // map for sizes.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        // The camera is registered under the id "0".
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
    }

    /** Whether the camera device opened last is still open. */
    public static boolean cameraOpen() {
        // Read by reflection from a private static field. It is null when no camera has been
        // opened in this test, and then the result is false.
        CameraDevice device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        return device != null && !(Boolean) ReflectionHelpers.getField(Shadow.extract(device), "closed");
    }

    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The intent comes from the manifest's launcher entry. setup runs the activity through
        // create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling runs the work posted during startup, such as dialogs and camera callbacks, before
        // the caller asserts anything. Each call builds a new activity, while the preferences
        // carry over within a test.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        setUpDevice(true);
        View screen = launch().get().getWindow().getDecorView();
        // NATIVE graphics mode, set on the class, lets draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there. For PNG the quality of 100 is ignored, since the format is lossless.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
