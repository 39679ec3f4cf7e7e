/*
 * Persists a no-ads flag and a related number in a private SharedPreferences file named after the
 * package. Each setter commits synchronously, and the getters return false and 0 when nothing has
 * been stored.
 */
package com.sybelor.steampunkflashlight.Social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SavedSettingsClass {
    Activity activity;
    SharedPreferences prefs;

    public SavedSettingsClass(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setBuyNoAds(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("BuyNoAds", value);
        editor.commit();
    }

    public boolean getBuyNoAds() {
        return prefs.getBoolean("BuyNoAds", false);
    }

    /**
     * value must not be null, because it is unboxed for putInt.
     */
    public void setBuyNoAdsNumber(Integer value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("BuyNoAdsNumber", value);
        editor.commit();
    }

    public Integer getBuyNoAdsNumber() {
        return prefs.getInt("BuyNoAdsNumber", 0);
    }

}
