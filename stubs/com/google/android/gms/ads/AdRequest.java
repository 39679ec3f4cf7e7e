// Stand-in for the Google Mobile Ads request, which no registry here serves: there is no ad
// service, so the test devices that the app names are taken and not used.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
