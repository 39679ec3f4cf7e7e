/*
 * An Application subclass that stores itself in a static field when constructed, so get() can
 * return it from anywhere. It owns one Billing object for the checkout library. The billing
 * configuration supplies its public key by running Encryption.decrypt on a stored Base64 string
 * with a fixed second string, each time getPublicKey is called.
 */
package com.sybelor.steampunkflashlight;

import android.app.Application;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.Billing;

public class SteampunkFlashlightApplication extends Application {

    /**
     * Assigned only in the constructor, so get() returns null until the application object has
     * been created.
     */
    private static SteampunkFlashlightApplication sInstance;//patron singleton

    @Nonnull
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Nonnull
        @Override
        public String getPublicKey() {
            final String encoded = "Pj0sIyQpMzcyEw4VUVNbfgoERCcgPAY0ODE7JiVoAHN0ejo2JgYmADMoNTVUU0t9S1hQRVsgGF4JODZEOwwOYWFLXAoWJVwkWnsWElsdFSBzaUsAAjgnHC8PCgM9PSw0T1FUUWB5BDYJFRxxNBYSNVQ9YFd+e1IcIC4kPAwcNBtBFlZYUV9MRiJHUgQHBBxAJwxQIl53SEhEFgEtNyQWCD0lBU4TYQhKW0YkHRM2CnYCCkEVLFV+QQBLcAoVIwYPLhc+HENVCAl5VU51RiEDAgR2RAAoGFAUTEoLaHUdARMmAiJBQB5AFDQWTHtNRiY8LjAlBBxPOho2NQ9wZQxwHjopEgYaQzEcMyoRUVtBVRwUGDRYJS5ACkEYAw1wYgoMAxQNXDEgNCIOHhAODlhUW0x3RRAjBSQNFSNfFVwMSE9+eHxDECInCCxCQBYyDwBUakN9cRw8XBMcdRdBORc2T29TBkgBBwIzC0IRHC4THzU2QUtqen0xXxICGQUbEwk6UxNwfHNocjE=";
            return Encryption.decrypt(encoded, "steamCrypted98293");
        }
    });

    public SteampunkFlashlightApplication() {
        sInstance = this;
    }


    public static SteampunkFlashlightApplication get() {
        return sInstance;
    }

    public Billing getBilling() {
        return mBilling;
    }
}
