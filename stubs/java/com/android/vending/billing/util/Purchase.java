/*
 * Stand-in for Google Play billing (the IabHelper sample library): one completed purchase.
 */
package com.android.vending.billing.util;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
