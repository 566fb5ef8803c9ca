/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads): the banner sizes the app picks.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
