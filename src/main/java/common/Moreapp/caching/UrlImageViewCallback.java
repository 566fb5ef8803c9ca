package common.Moreapp.caching;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told on the main thread once UrlImageViewHelper has set an icon on its view.
 */
public interface UrlImageViewCallback {
    /**
     * loadedFromCache is true when the icon was read from the cache file, false when it was just
     * downloaded.
     */
    void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
