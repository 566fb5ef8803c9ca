/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads). No ad loads, so none of these is
 * ever called by the stand-in.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
