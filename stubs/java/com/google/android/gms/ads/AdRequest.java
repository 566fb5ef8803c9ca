/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here. An ad
 * service can't be had, so no ad ever loads: this only lets the app's ad code run.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
