package common.Moreapp.model;

/**
 * One sponsor app, as the feed, a push message or a sponsorads_table row gives it. All values are
 * kept as text; the id is the feed's advertisement_id.
 */
public class SponsorAdItem {
    private String id;
    private String title;
    private String iconurl;
    private String targeturl;
    private String category;
    private String clicks;
    private String packagename;
    private String redirectLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public void setTargeturl(String targeturl) {
        this.targeturl = targeturl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    /**
     * The link a tap opens: REDIRECT_BANNER_URL filled with the id and the target url.
     */
    public String getRedirectLink() {
        return redirectLink;
    }

    public void setRedirectLink(String redirectLink) {
        this.redirectLink = redirectLink;
    }
}
