/*
 * Registers a camera with a flash, starts opening it through Camera2Class, and disconnects it
 * before the looper has run any callback. The test expects the class to mark the loss and leave
 * the camera closed.
 */
package com.sybelor.steampunkflashlight.Flash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CameraManager;

import com.sybelor.steampunkflashlight.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Camera2ClassTest {

    @Test
    public void aCameraLostBeforeItsSessionIsConfiguredIsClosed() {
        Launcher.setUpDevice(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera2Class camera2Class = new Camera2Class(activity);

        camera2Class.obtainsCamera();
        // The disconnect comes before the idle, so the device is lost while its session is still
        // being set up.
        shadowOf(activity.getSystemService(CameraManager.class)).triggerDisconnect();
        shadowOf(getMainLooper()).idle();
        assertTrue(camera2Class.cameraDisconected);
        assertFalse(Launcher.cameraOpen());
    }
}
