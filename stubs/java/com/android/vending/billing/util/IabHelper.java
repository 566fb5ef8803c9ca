/*
 * Stand-in for Google Play billing (the IabHelper sample library), which can't be had here. It
 * answers unpaid: setup reports billing unavailable, nothing is owned and no purchase completes.
 * Only a test's own call to allowPurchaseForTest makes billing available and lets a purchase of
 * that one SKU complete.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static String sPurchasableSku;
    private static Inventory sInventory = new Inventory();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: billing becomes available and a purchase of sku completes; null makes the
     * stand-in unpaid again and forgets what was bought.
     */
    public static void allowPurchaseForTest(String sku) {
        sPurchasableSku = sku;
        if (sku == null) {
            sInventory = new Inventory();
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(sPurchasableSku != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (sPurchasableSku == null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable."), null);
        } else {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."),
                    sInventory);
        }
    }

    public void flagEndAsync() {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        if (sPurchasableSku == null || !sPurchasableSku.equals(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Item unavailable: " + sku), null);
            return;
        }
        Purchase purchase = new Purchase(sku);
        sInventory.addPurchase(purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
    }
}
