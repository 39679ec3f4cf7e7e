/*
 * Drives CameraClass through the deprecated android.hardware.Camera API under Robolectric's camera
 * shadow. It turns the torch on, then off, then releases the camera. Along the way it checks the
 * flash mode, the preview, the wake lock and the release.
 */
package com.sybelor.steampunkflashlight.Flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CameraClassTest {

    @Test
    public void legacyCameraTurnsTheTorchOnAndOffAndReleases() {
        CameraClass cameraClass = new CameraClass(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(cameraClass.flashOn());

        cameraClass.obtainsCamera();
        // Kept in a local variable so the same camera can still be checked after releaseCamera.
        Camera camera = cameraClass.camera;
        assertTrue(cameraClass.flashOn());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // The wake lock is held only while the torch is on. MainActivityTest reads it for the
        // torch state.
        assertTrue(cameraClass.wakelock.isHeld());

        cameraClass.flashOff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(cameraClass.wakelock.isHeld());

        cameraClass.releaseCamera();
        assertTrue(shadowOf(camera).isReleased());
        // After the release, flashOn reports false again.
        assertFalse(cameraClass.flashOn());
    }
}
