/*
 * Keeps a local SQLite table of sponsored-app ads in step with a remote JSON list and with push
 * messages, and reads it back as SponsorAdItem lists. pushAddAdsSpot stores the context in a
 * static field and starts FetchAdsJsonTask. In the background that task downloads the list through
 * getBannerJson into a static list, then merges it with populateAds: rows whose target_url already
 * exists are updated, and new ones are inserted unless their package is this app's own. Push
 * update and remove messages change or delete rows found by the target_url passed as path. Every
 * method that touches the table goes through DBHelper.getInstance, and the public ones synchronize
 * on the class, while the static context, list and task fields are shared between calls.
 */
package common.Moreapp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.caching.UrlImageViewHelper;
import common.Moreapp.db.DBHelper;
import common.Moreapp.model.SponsorAdItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdsSpotManager {
    /**
     * Splits a push message into key-value pairs. For "title-My-App####clicks-4",
     * populateSponsorAdItem sees the pairs "title-My-App" and "clicks-4".
     */
    public static final String PUSH_MESSAGE_SEPARATOR = "####";
    /**
     * Splits each pair only at its first dash in effect, because the parts after the key are
     * joined again with this separator, so "title-My-App" keeps the value "My-App".
     */
    public static final String PUSH_KEY_VALUE_SEPARATOR = "-";
    /**
     * These key names match the JSON fields read by getBannerJson and the column names of
     * sponsorads_table.
     */
    public static final String PUSH_KEY_TITLE = "title";
    public static final String ADVERTISEMENT_ID = "advertisement_id";
    public static final String PUSH_KEY_ICONURL = "iconurl";
    public static final String PUSH_KEY_TARGETURL = "target_url";
    public static final String PUSH_KEY_CLICKS = "clicks";
    public static final String PUSH_KEY_CATEGORY = "category";
    public static final String PUSH_KEY_PACKAHENAME = "packagename";
    public static final String DATE_FORMAT = "dd-MM-yyyy kk:mm:ss";
    /**
     * Sent as both the name and the value of the single form field in the download request.
     */
    private static final String GET_ADS = "get_ads";

    /**
     * The one task that may be running. startLoadTask cancels it before it starts a new one.
     */
    private static FetchAdsJsonTask mFetchAdsJson;
    /**
     * Null until pushAddAdsSpot is first given a context. The background task and populateAds read
     * it.
     */
    private static Context mContext;

    /**
     * Written by the background task. It is null when the download fails before a list is made or
     * when the body is empty or "[]".
     */
    private static ArrayList<SponsorAdItem> mSponsorAdItemsList;

    /**
     * A null context starts no download and leaves the stored context as it was.
     */
    public synchronized static void pushAddAdsSpot(Context context) {
        if (context != null) {
            mContext = context;
            Logging.d("TEST", "pushAddAdsSpot start fetch");
            startLoadTask();
        }

    }

    /**
     * The row is chosen by path, not by any target_url inside the message. An empty message or
     * path changes nothing.
     */
    public synchronized static void pushUpdateAdsSpot(Context context, String path, String pushMessage) {
        if (!TextUtils.isEmpty(pushMessage) && !TextUtils.isEmpty(path)) {
            SponsorAdItem adsItem = populateSponsorAdItem(pushMessage);
            updateSponsorAdItem(context, path, adsItem);
        }


    }

    /**
     * Only path is used. Every row whose target_url equals it is deleted.
     */
    public synchronized static void pushRemoveAdsSpot(Context context, String path, String pushMessage) {

        if (!TextUtils.isEmpty(path)) {
            removeSponsorAd(context, path);
        }
    }

    /**
     * Inserts one row inside a transaction. It returns true only when execute() inserts the row
     * (it gives -1 for a failed insert) and the transaction is marked successful. populateAds
     * calls isAdsExist first, so it does not insert the same url twice.
     */
    public static synchronized boolean addSponsorAdItem(Context context, SponsorAdItem sponsorAdItem) {

        SQLiteDatabase db = null;
        DatabaseUtils.InsertHelper ih = null;
        boolean result = false;
        try {
            db = DBHelper.getInstance(context).getSqLiteDb();
            db.beginTransaction();
            // The helper is bound to sponsorads_table. The steps below must come after
            // beginTransaction so the insert is part of it.
            ih = new DatabaseUtils.InsertHelper(db, "sponsorads_table");

            int titleColIndex = -1;
            int idfkColIndex = -1;

            int iconurlColIndex = -1;
            int targeturlColIndex = -1;
            int categoryColIndex = -1;
            int clicksColIndex = -1;
            int packagenameColIndex = -1;

            try {
                db.setLockingEnabled(false);
                // Must come before the bind calls, which fill the row that execute() then writes.
                ih.prepareForInsert();

                // A column missing from the table gives a lookup failure. The catch below turns
                // that into a false result.
                titleColIndex = ih.getColumnIndex("title");
                idfkColIndex = ih.getColumnIndex("advertisement_id");
                iconurlColIndex = ih.getColumnIndex("iconurl");
                targeturlColIndex = ih.getColumnIndex("target_url");
                clicksColIndex = ih.getColumnIndex("clicks");
                categoryColIndex = ih.getColumnIndex("category");
                packagenameColIndex = ih.getColumnIndex("packagename");

                ih.bind(titleColIndex, sponsorAdItem.getTitle());
                ih.bind(idfkColIndex, sponsorAdItem.getId());
                ih.bind(iconurlColIndex, sponsorAdItem.getIconurl());
                ih.bind(targeturlColIndex, sponsorAdItem.getTargeturl());
                ih.bind(clicksColIndex, sponsorAdItem.getClicks());
                ih.bind(categoryColIndex, sponsorAdItem.getCategory());
                ih.bind(packagenameColIndex, sponsorAdItem.getPackagename());


                if (ih.execute() != -1) {
                    db.setTransactionSuccessful();
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logging.d("addSponsorAdItem ERR->" + e.getMessage());
                result = false;
            } finally {
                if (ih != null) {
                    ih.close();
                }
                // Runs on success and on failure. Without setTransactionSuccessful, endTransaction
                // rolls the insert back.
                db.setLockingEnabled(true);
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logging.d("addSponsorAdItem ERR->" + e.getMessage());
        }

        Logging.d("addSponsorAdItem result->" + result);


        return result;
    }

    /**
     * Only non-empty title, id, iconurl and category are written. target_url, clicks and
     * packagename are never changed here. If all four are empty, there is nothing to update.
     */
    public static synchronized void updateSponsorAdItem(Context context, String targetUrl, SponsorAdItem adsItem) {
        String whereClause = "target_url" + "=?";
        // String.valueOf on a null String gives the text "null", so a null url matches only a row
        // whose target_url is literally "null".
        String[] whereArgs = new String[]{String.valueOf(targetUrl)};
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(adsItem.getTitle())) {
            cv.put("title", adsItem.getTitle());
        }
        if (!TextUtils.isEmpty(adsItem.getId())) {
            cv.put("advertisement_id", adsItem.getId());
        }
        if (!TextUtils.isEmpty(adsItem.getIconurl())) {
            cv.put("iconurl", adsItem.getIconurl());
        }

        if (!TextUtils.isEmpty(adsItem.getCategory())) {
            cv.put("category", adsItem.getCategory());
        }

        if (cv.size() == 0) {
            return;
        }
        // Updates every row with this target_url, and the returned count, 0 when none match, is
        // only logged.
        int rows = DBHelper.getInstance(context).update("sponsorads_table", cv, whereClause, whereArgs);
        if (rows > 0) {
            Logging.d("updateSponsorAdItem result true->");
        } else {
            Logging.d("updateSponsorAdItem result false->");
        }
    }

    /**
     * Stores the item's own count plus one, so "4" becomes "5". The count comes from adsItem, not
     * from the stored row. An empty or non-numeric count means no update is made.
     */
    public static synchronized void updateSponsorAdItemInstallClick(Context context, String targetUrl, SponsorAdItem adsItem) {
        try {


            String whereClause = "target_url" + "=?";
            String[] whereArgs = new String[]{String.valueOf(targetUrl)};
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(adsItem.getClicks())) {
                // A value with spaces, such as " 4", also fails parseInt and leaves the row as it
                // is. Every row with this target_url gets the same new count.
                int n = Integer.parseInt(adsItem.getClicks()) + 1;
                cv.put("clicks", String.valueOf(n));
                DBHelper.getInstance(context).update("sponsorads_table", cv, whereClause, whereArgs);
            }


        } catch (NumberFormatException e) {

        }
    }

    /**
     * True when at least one row has this target_url. The cursor is closed before the result is
     * returned. populateAds uses this to choose between update and insert.
     */
    public static synchronized boolean isAdsExist(Context context, String targerurl) {
        boolean isExist = false;
        String whereClause = "target_url" + "=?";
        String[] whereArgs = new String[]{String.valueOf(targerurl)};
        Cursor cur = DBHelper.getInstance(context).select("sponsorads_table", null, whereClause, whereArgs, null, null, null);

        if (cur != null && cur.getCount() > 0) {
            isExist = true;
        }

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return isExist;
    }

    /**
     * Returns true only when at least one row was deleted. An empty url returns false without
     * touching the table.
     */
    public static synchronized boolean removeSponsorAd(Context context, String targerurl) {
        boolean result = false;
        if (!TextUtils.isEmpty(targerurl)) {
            getSponsorAdsItem(context, targerurl);
            String whereClause = "target_url" + "=?";
            String[] whereArgs = new String[]{String.valueOf(targerurl)};

            int rows = DBHelper.getInstance(context).delete("sponsorads_table", whereClause, whereArgs);
            if (rows > 0) {
                result = true;
            }

        }
        return result;
    }

    /**
     * Returns null, not an empty list, when the table has no rows. The cursor is closed after the
     * list is built.
     */
    public static synchronized ArrayList<SponsorAdItem> getSponsorAdsList(Context context) {
        ArrayList<SponsorAdItem> sponsorDeliveredList;
        Cursor cursor = DBHelper.getInstance(context).select("sponsorads_table", null, null, null, null, null, null);
        sponsorDeliveredList = populateSponsorAdsList(context, cursor);
        if (cursor != null) {
            cursor.close();
        }
        return sponsorDeliveredList;
    }

    /**
     * packagename is not read here, so items from this list do not get it set from the table. A
     * row that throws is logged and left out, and the rest are still read.
     */
    private static ArrayList<SponsorAdItem> populateSponsorAdsList(Context context, Cursor cursor) {
        ArrayList<SponsorAdItem> MessageList = null;
        SponsorAdItem item;
        if (cursor != null && cursor.getCount() > 0) {
            MessageList = new ArrayList<SponsorAdItem>();
            final int size = cursor.getCount();
            Logging.d("populateSponsorAdsList size->" + size);

            int titleColIndex = -1;
            int idfkColIndex = -1;

            int iconurlColIndex = -1;
            int targeturlColIndex = -1;
            int categoryColIndex = -1;
            int clicksColIndex = -1;

            cursor.moveToFirst();
            for (int i = 0; i < size; i++) {
                try {
                    item = new SponsorAdItem();

                    // getColumnIndex gives -1 for an unknown name, and getString(-1) throws, so a
                    // missing column drops each row through the catch.
                    titleColIndex = cursor.getColumnIndex("title");
                    idfkColIndex = cursor.getColumnIndex("advertisement_id");
                    iconurlColIndex = cursor.getColumnIndex("iconurl");
                    targeturlColIndex = cursor.getColumnIndex("target_url");
                    clicksColIndex = cursor.getColumnIndex("clicks");
                    categoryColIndex = cursor.getColumnIndex("category");

                    item.setTitle(cursor.getString(titleColIndex));
                    item.setId(cursor.getString(idfkColIndex));
                    item.setIconurl(cursor.getString(iconurlColIndex));
                    item.setTargeturl(cursor.getString(targeturlColIndex));
                    item.setClicks(cursor.getString(clicksColIndex));
                    item.setCategory(cursor.getString(categoryColIndex));
                    // The link is not stored in the table. It is rebuilt on each read from the
                    // format, with the id first and the target url second.
                    item.setRedirectLink(String.format(SyncConstants.REDIRECT_BANNER_URL, item.getId(),
                            item.getTargeturl()));

                    MessageList.add(item);


                } catch (Exception e) {

                    e.printStackTrace();
                    Logging.d("populateSponsorAdsList ERR-->" + e.getMessage());
                }


                // Sits outside the try so a failed row still moves the cursor on, and the loop
                // runs exactly getCount times.
                cursor.moveToNext();

            }

        }


        return MessageList;
    }

    /**
     * Reads only the first matching row. Returns null when none match or when reading throws, and
     * the cursor is closed in both cases.
     */
    private static SponsorAdItem getSponsorAdsItem(Context context, String targerurl) {
        Cursor cur = null;
        String whereClause = "target_url" + "=?";
        String[] whereArgs = new String[]{String.valueOf(targerurl)};
        cur = DBHelper.getInstance(context).select("sponsorads_table", null, whereClause, whereArgs, null, null, null);

        int titleColIndex = -1;
        int idfkColIndex = -1;

        int iconurlColIndex = -1;
        int targeturlColIndex = -1;
        int categoryColIndex = -1;
        int clicksColIndex = -1;
        int packagenameColIndex = -1;

        SponsorAdItem ads = null;
        try {


            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                ads = new SponsorAdItem();
                // Overwritten further down by the stored target_url, which equals this argument
                // because the query matched on it.
                ads.setTargeturl(targerurl);
                titleColIndex = cur.getColumnIndex("title");
                idfkColIndex = cur.getColumnIndex("advertisement_id");
                iconurlColIndex = cur.getColumnIndex("iconurl");
                targeturlColIndex = cur.getColumnIndex("target_url");
                clicksColIndex = cur.getColumnIndex("clicks");
                categoryColIndex = cur.getColumnIndex("category");
                packagenameColIndex = cur.getColumnIndex("packagename");

                ads.setPackagename(cur.getString(packagenameColIndex));
                ads.setTitle(cur.getString(titleColIndex));
                ads.setId(cur.getString(idfkColIndex));
                ads.setIconurl(cur.getString(iconurlColIndex));
                ads.setTargeturl(cur.getString(targeturlColIndex));
                ads.setClicks(cur.getString(clicksColIndex));
                ads.setCategory(cur.getString(categoryColIndex));
                ads.setRedirectLink(String.format(SyncConstants.REDIRECT_BANNER_URL, ads.getId(),
                        ads.getTargeturl()));

            }
        } catch (Exception e) {

        }

        if (cur != null) {
            cur.close();
        }
        return ads;
    }

    /**
     * Returns an item whose unknown keys are ignored and whose repeated keys keep the last value.
     * Keys match without regard to case.
     */
    private static SponsorAdItem populateSponsorAdItem(String pushMessage) {
        SponsorAdItem item = null;
        // split takes a regular expression, and "#" and "-" have no special meaning in one, so
        // they split literally. Trailing empty parts are dropped, so "title-" yields just "title"
        // and an empty value.
        String[] keyValueList = pushMessage.split(AdsSpotManager.PUSH_MESSAGE_SEPARATOR);
        if (keyValueList != null && keyValueList.length > 0) {
            item = new SponsorAdItem();
        } else {
            return item;
        }
        String key = null;
        String value = "";
        for (String keyValue : keyValueList) {
            String[] s = keyValue.split(AdsSpotManager.PUSH_KEY_VALUE_SEPARATOR);
            if (s != null) {
                key = s[0];
                value = "";
                // Rejoins parts 1 onward with a dash. For "title-My-App", s is ["title", "My",
                // "App"], so value becomes "My" + "-" + "App" = "My-App".
                for (int i = 1; i < s.length; i++) {
                    value += s[i];
                    if (i != s.length - 1) {
                        value += AdsSpotManager.PUSH_KEY_VALUE_SEPARATOR;
                    }
                }
                if (AdsSpotManager.PUSH_KEY_TITLE.equalsIgnoreCase(key)) {
                    item.setTitle(value);
                } else if (AdsSpotManager.PUSH_KEY_TARGETURL.equalsIgnoreCase(key)) {
                    item.setTargeturl(value);
                } else if (AdsSpotManager.PUSH_KEY_CATEGORY.equalsIgnoreCase(key)) {
                    item.setCategory(value);
                } else if (AdsSpotManager.PUSH_KEY_CLICKS.equalsIgnoreCase(key)) {
                    item.setClicks(value);
                } else if (AdsSpotManager.PUSH_KEY_PACKAHENAME.equalsIgnoreCase(key)) {
                    item.setPackagename(value);
                } else if (AdsSpotManager.PUSH_KEY_ICONURL.equalsIgnoreCase(key)) {
                    item.setIconurl(value);
                } else if (AdsSpotManager.ADVERTISEMENT_ID.equalsIgnoreCase(key)) {
                    item.setId(value);
                }
            }
        }
        return item;
    }

    /**
     * A fresh task is made each time, because an AsyncTask instance can execute only once.
     * cancel(true) asks the old one to stop and may interrupt it.
     */
    private static void startLoadTask() {
        if (mFetchAdsJson != null) {
            mFetchAdsJson.cancel(true);
            mFetchAdsJson = null;
        }
        mFetchAdsJson = new FetchAdsJsonTask();
        mFetchAdsJson.execute();
    }


    /**
     * Runs on the background thread from doInBackground. Does nothing when there is no context or
     * when the list is null or empty.
     */
    private static void populateAds() {
        if (mContext != null && mSponsorAdItemsList != null && mSponsorAdItemsList.size() > 0) {
            final int adsBannerListSize = mSponsorAdItemsList.size();
            for (int i = 0; i < adsBannerListSize; i++) {
                SponsorAdItem sponsorAd = mSponsorAdItemsList.get(i);
                if (isAdsExist(mContext, sponsorAd.getTargeturl())) {
                    updateSponsorAdItem(mContext, sponsorAd.getTargeturl(), sponsorAd);
                } else {
                    // An ad for this app's own package, compared without case, is never inserted.
                    // One already in the table is still updated by the branch above.
                    if (sponsorAd != null && !mContext.getPackageName().equalsIgnoreCase(sponsorAd.getPackagename())) {
                        addSponsorAdItem(mContext, sponsorAd);
                    }
                }
            }
            // The flag is cleared only after a non-empty list has been merged.
            SettingsPreferences.setSponserAdsFetch(mContext, false);
        }
    }

    /**
     * POSTs the form field to GET_ADS_JSON_URL and expects an object with a "MoreApp" array.
     * Returns null when the request fails or the body is empty or "[]". It returns an empty list
     * when parsing fails after the list was made, and otherwise a list of the elements that
     * parsed.
     */
    public static ArrayList<SponsorAdItem> getBannerJson(Context context) {
        ArrayList<SponsorAdItem> adsItemArray = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(SyncConstants.GET_ADS_JSON_URL);
            Logging.d("GET_ADS_JSON_URL-->" + SyncConstants.GET_ADS_JSON_URL);
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            parms.add(new BasicNameValuePair(GET_ADS, GET_ADS));
            httpPost.setEntity(new UrlEncodedFormEntity(parms));

            final HttpResponse httpResponse = httpClient
                    .execute(httpPost);
            String jsonString = EntityUtils.toString(httpResponse.getEntity());
            Logging.d("TEST", "getBannerJson response:" + jsonString);

            JSONObject json_data = null;
            // Compared without case. Any other body is parsed as an object, so a top-level array
            // other than "[]" throws and gives back the empty list.
            if (!TextUtils.isEmpty(jsonString) && !jsonString.equalsIgnoreCase("[]")) {
                adsItemArray = new ArrayList<SponsorAdItem>();
                json_data = new JSONObject(jsonString);
                if (json_data != null) {
                    JSONArray array = json_data.getJSONArray("MoreApp");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                if (jsonObject != null) {
                                    SponsorAdItem adItem = new SponsorAdItem();
                                    // getString throws when the key is absent, so an element
                                    // missing any of the seven keys is skipped whole by the inner
                                    // catch.
                                    String title = jsonObject.getString(PUSH_KEY_TITLE);
                                    if (!TextUtils.isEmpty(title)) {
                                        adItem.setTitle(title);
                                    }
                                    String targeturl = jsonObject.getString(PUSH_KEY_TARGETURL);
                                    if (!TextUtils.isEmpty(targeturl)) {
                                        adItem.setTargeturl(targeturl);
                                    }
                                    String clicks = jsonObject.getString(PUSH_KEY_CLICKS);
                                    if (!TextUtils.isEmpty(clicks)) {
                                        adItem.setClicks(clicks);
                                    }
                                    String category = jsonObject.getString(PUSH_KEY_CATEGORY);
                                    if (!TextUtils.isEmpty(category)) {
                                        adItem.setCategory(category);
                                    }
                                    String packagename = jsonObject.getString(PUSH_KEY_PACKAHENAME);
                                    if (!TextUtils.isEmpty(packagename)) {
                                        adItem.setPackagename(packagename);
                                    }

                                    String advertisementId = jsonObject.getString(ADVERTISEMENT_ID);
                                    if (!TextUtils.isEmpty(advertisementId)) {
                                        adItem.setId(advertisementId);
                                    }
                                    String iconUrl = jsonObject.getString(PUSH_KEY_ICONURL);
                                    if (!TextUtils.isEmpty(iconUrl)) {
                                        // The icon path is relative. "icons/a.png" becomes
                                        // GET_ADS_JSON_BASE_URL followed by "icons/a.png".
                                        iconUrl = SyncConstants.GET_ADS_JSON_BASE_URL + iconUrl;
                                        adItem.setIconurl(iconUrl);
                                    }

                                    // String.format prints "null" for an id or target url that was
                                    // left unset because it was empty.
                                    adItem.setRedirectLink(String.format(SyncConstants.REDIRECT_BANNER_URL, adItem.getId(), adItem.getTargeturl()));
                                    Logging.d("REDIRECT_BANNER_URL-->" + adItem.getRedirectLink());
                                    Logging.d("iconUrl-->" + adItem.getIconurl());
                                    adsItemArray.add(adItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logging.d("TEST", "SPonser err->" + e.getMessage());
                            }


                        }


                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logging.d("TEST", "SPonser err->" + e.getMessage());
        }

        return adsItemArray;
    }

    /**
     * Static, so it holds no outer instance. It reads and writes the shared static fields.
     */
    public static class FetchAdsJsonTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The number is one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
                UrlImageViewHelper.cleanup(mContext, 24 * 60 * 60 * 1000L);
                // getBannerJson catches its own errors, so false comes back only when the cleanup
                // or populateAds throws.
                mSponsorAdItemsList = AdsSpotManager.getBannerJson(mContext);
                AdsSpotManager.populateAds();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mContext != null) {
                super.onPostExecute(result);
            }
        }
    }
}
