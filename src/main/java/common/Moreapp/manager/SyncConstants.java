package common.Moreapp.manager;

/**
 * Addresses of the sponsor feed. They point at the feed stand-in on this machine
 * (stubs/feedserver), which listens on FEED_PORT.
 */
public class SyncConstants {
    public static final int FEED_PORT = 18089;
    /**
     * Icon paths from the feed are appended to this, e.g. "icons/a.png".
     */
    public static final String GET_ADS_JSON_BASE_URL = "http://127.0.0.1:" + FEED_PORT + "/";
    /**
     * Answers the POST get_ads=get_ads with the "MoreApp" JSON.
     */
    public static final String GET_ADS_JSON_URL = GET_ADS_JSON_BASE_URL + "get_ads";
    /**
     * A String.format pattern taking the advertisement id and the target url.
     */
    public static final String REDIRECT_BANNER_URL = GET_ADS_JSON_BASE_URL + "redirect?id=%s&url=%s";
}
