/*
 * Checks the counter of launches that leads to the no-ads prompt, as the tests expect it to
 * behave. Each test stores a count in the app's package-named preferences and launches the main
 * screen through Launcher. It then clicks a button of the latest dialog, or sends it the back key,
 * and reads the stored values back. The count and the "BuyNoAds" flag live in that same
 * preferences file, which stays in place across the launches of one test.
 */
package com.sybelor.steampunkflashlight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.sybelor.steampunkflashlight.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyNoAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, and the file name is the package name. These are the values the
     * app's own keys are read from here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void setUp() {
        Launcher.setUpDevice(true);
    }

    @Test
    public void promptFromTheEleventhLaunchAndLaterOrBackResetTheCount() {
        // A launch adds one to the count, as MainActivityTest sees when it goes from none to 1. So
        // 9 becomes 10 here, which is still one launch short of the prompt.
        prefs.edit().putInt("BuyNoAdsNumber", 9).commit();
        Launcher.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This 11th launch shows the prompt. The neutral button must bring the count back to 0.
        Launcher.launch();
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt("BuyNoAdsNumber", -1));

        prefs.edit().putInt("BuyNoAdsNumber", 10).commit();
        Launcher.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Only the key-down event is sent. The test expects it to end in the same reset as the
        // neutral button.
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, prefs.getInt("BuyNoAdsNumber", -1));
    }

    @Test
    public void neverStopsTheCountAndLeadsToTheRatingDialog() {
        prefs.edit().putInt("BuyNoAdsNumber", 10).commit();
        Launcher.launch();
        // The negative button still sets "BuyNoAds" to true, so a later launch must not prompt
        // again.
        AlertDialog prompt = click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("BuyNoAds", false));

        for (int launch = 0; launch < 3; launch++) {
            Launcher.launch();
        }
        // The count stays at 10 after three more launches, which shows that counting stopped once
        // "BuyNoAds" was set.
        assertEquals(10, prefs.getInt("BuyNoAdsNumber", -1));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        // Four launches have run in this test by now, enough for the three-launch rule in the
        // RateThisApp code here. The latest dialog must be a different one from the prompt, and it
        // must be showing.
        assertNotSame(prompt, rating);
        assertTrue(rating.isShowing());
    }

    @Test
    public void okAndTheBuyEntryStartAPurchaseThatEndsUnpaid() {
        prefs.edit().putInt("BuyNoAdsNumber", 10).commit();
        MainActivity activity = Launcher.launch().get();
        // Counting the bound connections before the click means a later growth can only come from
        // the purchase step.
        int binds = shadowOf(app).getBoundServiceConnections().size();

        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("BuyNoAds", false));
        assertEquals(10, prefs.getInt("BuyNoAdsNumber", -1));
        // A new service binding is what this test takes as the start of the purchase.
        assertTrue(shadowOf(app).getBoundServiceConnections().size() > binds);

        // The baseline is taken again so the settings entry must add its own binding.
        binds = shadowOf(app).getBoundServiceConnections().size();
        PopupMenu popup = MainActivityTest.openSettings(activity);
        MenuItem buy = popup.getMenu().getItem(1);
        // The title is checked so that a change in menu order fails here, and not at the click.
        assertEquals(activity.getString(R.string.buy_title), buy.getTitle());
        // The popup's listener is called directly. The idle on the next line then runs whatever it
        // posted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(buy);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().size() > binds);
    }

    /**
     * Takes the most recent dialog, not a fixed one. Idling the main looper after the click lets
     * the handlers and preference writes finish before callers assert. The dialog is returned so
     * callers can compare identity.
     */
    private static AlertDialog click(int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return prompt;
    }
}
