/*
 * Wraps Google Play in-app billing through IabHelper as one shared instance that handles a single
 * remove-ads product. initiate starts setup, which finishes asynchronously. Its success flag gates
 * both the follow-up inventory query and startPurchaseFlow; without it, startPurchaseFlow shows an
 * error dialog instead. The purchase callback and the inventory callback both write the owned
 * state into SettingsPreferences through the shared mContext. A finished purchase also broadcasts
 * an intent. initiate, setContext and startPurchaseFlow each replace mContext, so the callbacks
 * use whichever context was set last.
 */
package common.Moreapp.adapter.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.tormero.flash.alerts.on.call.sms.R;

public class InAppPurchaseManager {
    private Context mContext;
    public static volatile InAppPurchaseManager manager;
    private AlertDialog mErrorDialog;

    public IabHelper getBillingHelper() {
        return mBillingHelper;
    }

    private IabHelper mBillingHelper;

    /**
     * Lazily creates the instance on first call. The constructor is private, so this is the only
     * way to obtain one.
     */
    public static InAppPurchaseManager getInstance() {
        if (manager == null)
            manager = new InAppPurchaseManager();
        return manager;
    }

    private InAppPurchaseManager() {

    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Must run before startPurchaseFlow can succeed. mIsBillingSetupSuccess stays false until the
     * setup listener reports success, so any purchase attempted before then falls through to the
     * error dialog.
     */
    public void initiate(Context context) {
        this.mContext = context;
        mBillingHelper = new IabHelper(context, "");
        mBillingHelper.enableDebugLogging(false);
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("TEST", "IAP Setup finished.");

                if (result.isSuccess()) {
                    mIsBillingSetupSuccess = true;
                    Log.d("TEST", "IAP Setup successful. Querying inventory.");

                    // Reached only on successful setup, so each initiate triggers one inventory
                    // query that refreshes the stored remove-ads flag.
                    checkPurchases();
                } else {
                    mIsBillingSetupSuccess = false;
                }
            }
        });
    }

    private void checkPurchases() {
        if (mIsBillingSetupSuccess) {
            mBillingHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    public void startPurchaseFlow(final Activity activity, String productID) {
        this.mContext = activity;

        if (mIsBillingSetupSuccess) {
            if (mBillingHelper != null) {
                // Clears the helper's in-progress marker that an earlier async call, such as the
                // inventory query, may have left set, so launchPurchaseFlow is not refused.
                mBillingHelper.flagEndAsync();
                Log.d("TEST", "IAP startPurchaseFlow ");
                // Request code 1001 tags the result the activity receives. Completion is reported
                // to mPurchaseFinishedListener.
                mBillingHelper.launchPurchaseFlow(activity, productID, 1001, mPurchaseFinishedListener);
            }
        } else {
            // Setup failed or has not finished yet, so no purchase can start and the user gets an
            // error dialog instead.
            showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.login_needed_message));
        }
    }

    public void showAlertDialog(Activity activity, String title, String msg) {
        // Reset first so that, if building the dialog throws, the field does not keep a dialog
        // from an earlier call.
        mErrorDialog = null;
        try {
            ContextThemeWrapper wrapper = null;

            // API 11 and above get the Holo light dialog theme. Older devices fall back to a plain
            // light theme without a title bar.
            if (Build.VERSION.SDK_INT >= 11)
                wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            else
                wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(wrapper);

            dlgBuilder.setMessage(msg).setTitle(title);
            dlgBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Any exception from building or showing the dialog is swallowed by the empty catch,
            // and then no dialog appears.
            mErrorDialog = dlgBuilder.create();
            mErrorDialog.show();
        } catch (Exception e) {
        }
    }

    boolean reservedFlag1 = false;
    boolean reservedFlag2 = false;
    boolean reservedFlag3 = false;
    boolean removeAdsPurchased = false;
    boolean reservedFlag4 = false;
    boolean reservedFlag5 = false;
    private boolean mIsBillingSetupSuccess;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 removes queued copies of itself, broadcasts the same remove-ads action
            // that a completed purchase sends, then queues message 2 after 100 ms. This handler
            // has no branch for message 2.
            if (msg.what == 1) {
                mHandler.removeMessages(1);
                mContext.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
                mHandler.sendEmptyMessageDelayed(2, 100);
            }
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed purchase only logs, and no preference changes.
            if (result.isFailure()) {
                Log.d("TEST", "IAP result.isFailure() ");
            } else {
                if (purchase != null) {
                    // Only the remove-ads SKU is acted on. The flag is saved before the broadcast,
                    // so receivers that read SettingsPreferences already see true.
                    if (purchase.getSku().equals("com.tormero.flash.alerts.on.call.sms.removeads")) {
                        Log.d("TEST", "IAP setPremium1Purchased true ");
                        SettingsPreferences.setRemoveAds(mContext, true);
                        mContext.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
                    }
                }
            }
        }
    };
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after a successful setup. If the helper is gone it stops. On a failed query the
        // stored flag keeps its previous value.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("TEST", "IAP Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mBillingHelper == null) {
                Log.d("TEST", "IAP mBillingHelper null");
            } else if (result.isFailure()) {
                Log.d("TEST", "IAP Failed to query inventory: " + result);
            } else {
                Log.d("TEST", "IAP Query inventory was successful.");
                // Falls back to the application context when no context has been set.
                if (mContext == null) {
                    mContext = AppApplication.getAppContext();
                }
                if (mContext != null) {
                    // The stored flag is overwritten with whether the inventory holds the purchase
                    // right now, so this step can turn it false as well as true.
                    removeAdsPurchased = inventory.hasPurchase("com.tormero.flash.alerts.on.call.sms.removeads");
                    SettingsPreferences.setRemoveAds(mContext, removeAdsPurchased);
                    Log.d("TEST", "IAP REMOVE ADS " + removeAdsPurchased);
                } else {
                    Log.d("TEST", "IAP mGotInventoryListener context null");
                }
            }
        }
    };

}
