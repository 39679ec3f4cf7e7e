/*
 * Runs a flashlight screen where one button turns the camera flash on or off, or falls back to a
 * full-brightness screen activity when the device has no flash, the flash fails to light, or the
 * user chose the screen light from the settings popup. On API 21 and up Camera2Class drives the
 * flash, otherwise CameraClass, so every camera call repeats the same SDK check. The flags
 * flashLightActivated, usingFlash, containsFlash and forceUseNoFlash are shared by the button, the
 * back key and the lifecycle methods to decide whether the camera is held, released or switched
 * off. Alongside, a billing checkout loads the no-ads product; its inventory callback decides
 * whether a banner loads and the buy entry appears, and a successful purchase removes them.
 */
package com.sybelor.steampunkflashlight.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.sybelor.steampunkflashlight.AnimationClass;
import com.sybelor.steampunkflashlight.Flash.Camera2Class;
import com.sybelor.steampunkflashlight.Flash.CameraClass;
import com.sybelor.steampunkflashlight.NotificationClass;
import com.sybelor.steampunkflashlight.R;
import com.sybelor.steampunkflashlight.Social.SavedSettingsClass;
import com.sybelor.steampunkflashlight.SteampunkFlashlightApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    SavedSettingsClass savedSettingsClass;
    BuyNoAdsClass buyNoAdsClass;
    /**
     * True while a light is meant to be on; set by the first button press and cleared by the
     * second press, the back key, or the close of NoFlashActivity.
     */
    boolean flashLightActivated;
    /**
     * True during the delay in noFlashStart so that button presses are ignored until the screen
     * light has opened.
     */
    boolean flashButtonBloqued;
    /**
     * When true the button skips the camera entirely; toggled from the settings popup and set when
     * camera permission is permanently denied.
     */
    boolean forceUseNoFlash;
    /**
     * usingFlash records whether the latest activation lit the camera flash (false after a
     * screen-light fallback), and only then do the off paths call flashOff; containsFlash comes
     * from the system feature check in onCreate.
     */
    boolean usingFlash, containsFlash;
    AnimationClass animationClass;
    ImageView fondo, tuerca1, tuerca2, tuerca3;
    CameraClass cameraClass;
    Camera2Class camera2Class;
    NotificationClass notificationClass;
    Activity activity;
    private AdView mAdView;
    /**
     * Becomes true only when the inventory shows the no-ads product unpurchased; it gates the buy
     * entry in the popup.
     */
    private boolean showAds = false;

    private Inventory mInventory;
    /**
     * Product id used both when loading the inventory and when purchasing, so both requests must
     * name the same product.
     */
    private static final String AD_FREE = new String("premium_noads");
    private static final int MENU_ITEM_CHANGE_FLASH = 0X01;
    private static final int MENU_ITEM_BUY = 0X02;

    /**
     * Links requestPermissions, its AfterPermissionGranted annotation and the EasyPermissions
     * callbacks to the same request.
     */
    private static final int RC_CAMERA_PERM = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be assigned before initClasses, which passes it to NotificationClass.
        activity = this;
        initClasses();

        // The checkout has to be started before the purchase flow and inventory are created; the
        // inventory load asks for all purchases plus the no-ads product and answers later in
        // InventoryCallback.
        mCheckout = Checkout.forActivity(this, SteampunkFlashlightApplication.get().getBilling());
        mCheckout.start();
        mCheckout.createPurchaseFlow(new PurchaseListener());
        mInventory = mCheckout.makeInventory();
        mInventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, AD_FREE), new InventoryCallback());


        MobileAds.initialize(this, getString(R.string.app_ads_id));

        final ImageView settings = (ImageView) findViewById(R.id.settingsButton);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, settings);
                Menu menu = popup.getMenu();
                // The toggle entry appears only on devices with a flash, and its label names the
                // mode it switches to: the screen light while the flash is in use, the flash while
                // the screen light is forced.
                if(containsFlash){
                    if(!forceUseNoFlash){
                        menu.add(0, MENU_ITEM_CHANGE_FLASH, 0, getString(R.string.screen_light_title));
                    }else{
                        menu.add(0, MENU_ITEM_CHANGE_FLASH, 0, getString(R.string.flash_title));
                    }
                }
                if(showAds) {
                    menu.add(0, MENU_ITEM_BUY, 1, getString(R.string.buy_title));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()){
                            case MENU_ITEM_CHANGE_FLASH:
                                // Flipping the mode affects only the next activation; a light that
                                // is already on stays as it is.
                                if(!forceUseNoFlash){
                                    forceUseNoFlash = true;
                                }else{
                                    forceUseNoFlash = false;
                                }
                                break;

                            case MENU_ITEM_BUY:
                                purchaseNoAds();
                                break;
                        }
                        
                        return true;
                    }
                });

                popup.show();

            }
        });

        fondo = (ImageView) findViewById(R.id.fondo);
        tuerca1 = (ImageView) findViewById(R.id.tuerca1);
        tuerca2 = (ImageView) findViewById(R.id.tuerca2);
        tuerca3 = (ImageView) findViewById(R.id.tuerca3);

        requestPermissions();

        flashButtonBloqued = false;
        forceUseNoFlash = false;

        usingFlash = true;
        // Set here, before onResume runs, because onResume, onPause and onDestroy all branch on
        // it.
        containsFlash = checkIfContainsFlash();
        flashLightActivated = false;

        fondo.setImageResource(R.drawable.fondo);
        tuerca1.setImageResource(R.drawable.tuerca1);
        tuerca2.setImageResource(R.drawable.tuerca2);
        tuerca3.setImageResource(R.drawable.tuerca3);

        animationClass = new AnimationClass(this, tuerca1, tuerca2, tuerca3);

        // The listener is held statically by NoFlashActivity; when the screen light closes it
        // clears the on flag and stops the gears, so the next press starts a light again.
        NoFlashActivity.setOnNoFlashCloseListener(new NoFlashActivity.OnNoFlashCloseListener() {
            @Override
            public void OnNoFlashClose() {
                flashLightActivated = false;
                animationClass.rotateAnimation(false);
            }
        });

        ImageButton boton = (ImageButton) findViewById(R.id.imageButton);
        boton.setImageResource(R.drawable.boton);
        boton.setBackgroundColor(Color.TRANSPARENT);
        boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!flashButtonBloqued) {
                    // First press picks the source: forced mode goes to the screen; with a flash,
                    // flashOn returning true keeps the flash and false falls back to the screen;
                    // without a flash the screen is used. The gears start rotating in every case.
                    if (!flashLightActivated) {
                        flashLightActivated = true;
                        if(forceUseNoFlash){
                            usingFlash = false;
                            noFlashStart();
                        }else {
                            if(containsFlash){

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (camera2Class.flashOn()) {
                                        usingFlash = true;
                                    } else {
                                        usingFlash = false;
                                        noFlashStart();
                                    }
                                }else{
                                    if (cameraClass.flashOn()) {
                                        usingFlash = true;
                                    } else {
                                        usingFlash = false;
                                        noFlashStart();
                                    }
                                }
                            }else{
                                usingFlash = false;
                                noFlashStart();
                            }
                        }

                        animationClass.rotateAnimation(true);
                    } else {
                        // Second press: only a lit camera flash is switched off here; after a
                        // screen-light fallback only the flag is cleared, and the gears are
                        // stopped by the NoFlashActivity close listener instead.
                        flashLightActivated = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if(containsFlash && usingFlash){
                                camera2Class.flashOff();
                                animationClass.rotateAnimation(false);
                            }
                        }else{
                            if(containsFlash && usingFlash){
                                cameraClass.flashOff();
                                animationClass.rotateAnimation(false);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Exactly one of camera2Class and cameraClass is created, by SDK level; the other stays null,
     * so callers must use the same SDK check before touching either.
     */
    private void initClasses(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            camera2Class = new Camera2Class(this);
        }else{
            cameraClass = new CameraClass(this);
        }
        buyNoAdsClass = new BuyNoAdsClass(this);
        savedSettingsClass = new SavedSettingsClass(this);
        notificationClass = new NotificationClass(activity);
    }

    /**
     * Needs mAdView to be assigned first, which happens only in InventoryCallback just before this
     * call; the listed devices are registered as test devices for the request.
     */
    private void bannerAdRequest(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("E6ADE9C16EDEAEC228F697937F685AD4")
                .addTestDevice("B8DFBE5FFA19130003460EA8E28E35D8")
                .addTestDevice("1FC95F86C9ED3AF8FD044582E3CE90F3")
                .addTestDevice("F800A5A3532776816A3BF480443F385B")
                .addTestDevice("52810220DCAB2DD2BA77611E31B148CD")
                .addTestDevice("A046A80D64319293D3AA3F28459F6F8A")
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // While a light is on, back turns the camera flash off instead of leaving; only a press
        // with the light off reaches the default back behaviour.
        if(flashLightActivated){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashLightActivated = false;
                if(containsFlash && usingFlash){
                    camera2Class.flashOff();
                    animationClass.rotateAnimation(false);
                }
            }else{
                flashLightActivated = false;
                if(containsFlash && usingFlash){
                    cameraClass.flashOff();
                    animationClass.rotateAnimation(false);
                }
            }

        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause(){
        // Unless the flash is lit, the camera is released so other apps can use it, also while the
        // screen light is on; while the flash is lit the camera is kept and a notification shown.
        if(containsFlash) {
            if (!flashLightActivated || !usingFlash) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    camera2Class.closeCamera();
                }else{
                    cameraClass.releaseCamera();
                }
            } else {
                // The flash stays lit in the background, so a notification is shown; onResume or
                // onDestroy cancels it.
                notificationClass.create_notification();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(containsFlash) {
            // Mirrors onPause: the camera released there is reacquired, while a lit flash kept the
            // camera, so only its notification is removed.
            if (!flashLightActivated || !usingFlash) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    camera2Class.obtainsCamera();
                }else{
                    cameraClass.obtainsCamera();
                }
            } else {
                notificationClass.cancel_notification();
            }
        }
        // On API 21 and up the camera is reopened whenever Camera2Class has flagged a
        // disconnection, independent of the branch above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(camera2Class.cameraDisconected){
                camera2Class.obtainsCamera();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The flash is switched off and the camera released here only if the flash was lit;
        // otherwise onPause has already released it.
        mCheckout.stop();
        if(containsFlash && usingFlash){
            if(flashLightActivated){
                notificationClass.cancel_notification();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    camera2Class.flashOff();
                    camera2Class.closeCamera();
                }else{
                    cameraClass.flashOff();
                    cameraClass.releaseCamera();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Static so that the static purchaseNoAds can reach it; it holds the checkout of the most
     * recently created instance.
     */
    private static ActivityCheckout mCheckout;

    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            // A successful purchase hides the buy entry and destroys the banner; mAdView is null
            // when the inventory never took the unpurchased path, hence the check.
            showAds = false;
            if(mAdView!=null) {
                mAdView.destroy();
            }
        }
    }

    private class InventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product inapp = products.get(ProductTypes.IN_APP);
            // Purchased: only the rate dialog is offered and no banner loads. Unpurchased: the
            // counter is incremented unless getBuyNoAds is true; if checkBuyNoAds is true the rate
            // dialog is offered, otherwise from a count of 10 upward buyNoAds is called; then the
            // banner loads and the buy entry is enabled.
            if (inapp.isPurchased(AD_FREE)) {
                RateThisApp.onCreate(activity);
                RateThisApp.showRateDialogIfNeeded(activity);

            } else {

                if(!savedSettingsClass.getBuyNoAds()){
                    savedSettingsClass.setBuyNoAdsNumber(savedSettingsClass.getBuyNoAdsNumber()+1);
                }

                if(buyNoAdsClass.checkBuyNoAds()){
                    RateThisApp.onCreate(activity);
                    RateThisApp.showRateDialogIfNeeded(activity);
                }else{
                    if(buyNoAdsClass.getBuyNoAdsNumber()>9) {
                        buyNoAdsClass.buyNoAds();
                    }
                }

                mAdView = (AdView) findViewById(R.id.adView);
                bannerAdRequest();

                showAds = true;
            }
        }
    }

    /**
     * Waits for billing to be ready, then starts the purchase through the flow created in
     * onCreate; the result returns through onActivityResult to PurchaseListener.
     */
    protected static void purchaseNoAds() {
        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.IN_APP, AD_FREE, null, mCheckout.getPurchaseFlow());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the checkout is what completes the purchase flow and lets
        // PurchaseListener fire.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    private boolean checkIfContainsFlash(){
        return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    // Opens the screen light after a short delay; the button is blocked meanwhile
    private void noFlashStart(){
        // The button is blocked before the timer starts and unblocked on the UI thread once
        // NoFlashActivity is started; the task cancels its own timer so the timer thread ends
        // after a single run of 2000 ms.
        flashButtonBloqued = true;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent noFlashActivity = new Intent(activity, NoFlashActivity.class);
                        activity.startActivity(noFlashActivity);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        flashButtonBloqued = false;
                    }
                });
            }
        }, 2000);
    }

    /**
     * EasyPermissions calls this method again after RC_CAMERA_PERM is granted; by then the
     * permission is held, so it does nothing.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    private void requestPermissions(){
        String[] permissions = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    RC_CAMERA_PERM, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial forces the screen light; after an ordinary denial the flash path
        // is still tried, and a failing flashOn falls back to the screen.
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            forceUseNoFlash = true;
        }
    }
}
