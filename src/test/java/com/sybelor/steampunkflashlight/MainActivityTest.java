/*
 * Checks the main screen's behaviour from taps, lifecycle calls and permission results, on a
 * device built by Launcher with or without flash. Some checks have no direct probe: the torch is
 * read through the latest wake lock, the gears through a view's rotation after the animation time,
 * and the screen light through the activity intent the main screen starts. The helpers tap, gear
 * and waitForScreenLight advance the main looper or real time before reading, and openSettings
 * returns the popup for BuyNoAdsTest as well.
 */
package com.sybelor.steampunkflashlight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sybelor.steampunkflashlight.Activities.MainActivity;
import com.sybelor.steampunkflashlight.Activities.NoFlashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheScreenAsksForTheCameraAndLoadsTheBanner() {
        Launcher.setUpDevice(true);
        // Denied after setUpDevice, which grants it, so the launch has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Launcher.launch().get();

        for (int id : new int[]{R.id.fondo, R.id.tuerca1, R.id.tuerca2, R.id.tuerca3, R.id.imageButton, R.id.settingsButton}) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // One launch gives a count of 1.
        assertEquals(1, app.getSharedPreferences(app.getPackageName(), 0).getInt("BuyNoAdsNumber", 0));
        // The banner is read as a TextView. The AdView class here extends TextView and puts text
        // in it on loadAd.
        assertFalse(((TextView) activity.findViewById(R.id.adView)).getText().toString().isEmpty());
    }

    @Test
    public void tapsTurnTheFlashOnAndOffAndTurnTheGears() {
        Launcher.setUpDevice(true);
        MainActivity activity = Launcher.launch().get();

        tap(activity, R.id.imageButton);
        assertTrue(torchOn());
        // No activity was started, so the tap lit the torch and did not open the screen light.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(360f, gear(activity), 0f);

        tap(activity, R.id.imageButton);
        assertFalse(torchOn());
        assertEquals(0f, gear(activity), 0f);
    }

    @Test
    public void withoutFlashOneScreenLightOpensAndClosingItTurnsOff() throws Exception {
        Launcher.setUpDevice(false);
        MainActivity activity = Launcher.launch().get();

        tap(activity, R.id.imageButton);
        // Three taps are made before the wait. The next check expects a single screen light start
        // from them.
        tap(activity, R.id.imageButton);
        tap(activity, R.id.imageButton);
        Intent intent = waitForScreenLight(activity);
        // getNextStartedActivity takes the intent off the queue, so null here means only one start
        // happened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // Robolectric does not launch started activities, so the screen light is built by hand
        // from the captured intent.
        ActivityController<NoFlashActivity> screen = Robolectric.buildActivity(NoFlashActivity.class, intent).setup();
        WindowManager.LayoutParams window = screen.get().getWindow().getAttributes();
        assertEquals(1.0f, window.screenBrightness, 0f);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        screen.get().findViewById(R.id.layout).performClick();
        assertTrue(screen.get().isFinishing());
        // Ending its lifecycle lets the main screen see the screen light closed, and the gears
        // turn back to 0.
        screen.pause().stop().destroy();
        assertEquals(0f, gear(activity), 0f);

        tap(activity, R.id.imageButton);
        assertNotNull(waitForScreenLight(activity));
    }

    @Test
    public void whenFlashOnFailsTheScreenLightTakesOver() throws Exception {
        Launcher.setUpDevice(true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Launcher.launch();

        tap(controller.get(), R.id.imageButton);
        // With the permission denied, the torch fails and the screen light is expected to open in
        // its place.
        assertFalse(torchOn());
        assertNotNull(waitForScreenLight(controller.get()));
        controller.pause();
        // Pausing with only the screen light on posts no notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void settingsMenuForcesTheScreenLight() throws Exception {
        Launcher.setUpDevice(true);
        ActivityController<MainActivity> controller = Launcher.launch();
        MainActivity activity = controller.get();

        PopupMenu popup = openSettings(activity);
        Menu menu = popup.getMenu();
        assertEquals(2, menu.size());
        assertEquals(activity.getString(R.string.screen_light_title), menu.getItem(0).getTitle());
        assertEquals(activity.getString(R.string.buy_title), menu.getItem(1).getTitle());
        // Item 0 switches to forced screen light. After that, its title becomes flash_title, which
        // is checked below.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(0));

        tap(activity, R.id.imageButton);
        assertFalse(torchOn());
        assertNotNull(waitForScreenLight(activity));
        assertEquals(activity.getString(R.string.flash_title), openSettings(activity).getMenu().getItem(0).getTitle());

        // Even in screen-light mode, a pause closes the camera and a resume opens it again.
        controller.pause();
        assertFalse(Launcher.cameraOpen());
        controller.resume();
        assertTrue(Launcher.cameraOpen());
    }

    @Test
    public void backTurnsTheFlashOffThenLeaves() {
        Launcher.setUpDevice(true);
        MainActivity activity = Launcher.launch().get();

        tap(activity, R.id.imageButton);
        // The first back press only turns the torch off and keeps the activity.
        activity.onBackPressed();
        assertFalse(torchOn());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileLitNotifiesAndLeavingWhileOffReleasesTheCamera() {
        Launcher.setUpDevice(true);
        ActivityController<MainActivity> controller = Launcher.launch();
        MainActivity activity = controller.get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        tap(activity, R.id.imageButton);
        // Leaving with the torch lit posts one notification, with the app name and the
        // notification subtext.
        controller.pause();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(activity.getString(R.string.notification_subtext), shadowOf(notification).getContentText());
        controller.resume();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        tap(activity, R.id.imageButton);
        // The torch is off for this pause and resume. The next tap must be able to light it again
        // afterwards.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        tap(activity, R.id.imageButton);
        assertTrue(torchOn());

        controller.pause().stop().destroy();
        // Destroying the activity turns the torch off.
        assertFalse(torchOn());
    }

    @Test
    public void permanentDenialSwitchesToTheScreenLight() {
        Launcher.setUpDevice(true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Launcher.launch().get();

        // The test passes 123 as the request code, with the camera denied.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Item 0 now reads flash_title, which shows the screen light was switched on.
        assertEquals(activity.getString(R.string.flash_title), openSettings(activity).getMenu().getItem(0).getTitle());
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the work the click posted.
        shadowOf(getMainLooper()).idle();
    }

    private static boolean torchOn() {
        // The latest wake lock is used as the torch state. It is null when no wake lock was ever
        // made, which counts as off.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        return wakeLock != null && wakeLock.isHeld();
    }

    private static float gear(Activity activity) {
        // Advances the looper clock by 2 s so the gear animation has finished before the rotation
        // is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.findViewById(R.id.tuerca1).getRotation();
    }

    /** The screen light opens after a 2 s timer on its own thread. */
    private static Intent waitForScreenLight(MainActivity activity) throws InterruptedException {
        // The sleep uses real time because that timer runs on its own thread and not on the looper
        // clock. The idle then runs what it posted.
        Thread.sleep(3000);
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static PopupMenu openSettings(Activity activity) {
        tap(activity, R.id.settingsButton);
        // The settings tap opens a popup, and the latest one is returned.
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
