/*
 * Holds compile-time settings shared by the app: ad unit ids, the in-app purchase product id and
 * its request code, the privacy policy link, and a purchase debug switch.
 */
package common.Moreapp.adapter.config;

public class AppConfig {
    public static final boolean INAPP_PURCHASE_DEBUG_ENABLED = false;
    public static final String MORE_APP = "";
    /**
     * Ad ids
     */
    public static final String ADMOB_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String INTERSTITIAL_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static final String SKU_PREMIUM1 = "com.example.flash.alerts.on.call.sms.removeads";
    public static final String PRIVACY_POLICY = "https://privacy.example/p/crictez-live-streaming-privacy-policy.html";
    public static final int REQUEST_PURCHASES_ADS = 1001;
    public static final String base64EncodedPublicKey = "";
}
