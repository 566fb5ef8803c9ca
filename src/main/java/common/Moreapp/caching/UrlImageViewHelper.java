package common.Moreapp.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import common.Moreapp.manager.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets icons from urls on image views. Each icon is downloaded once into a file in the app's cache
 * folder, named by the url's hash, and read from that file afterwards.
 */
public class UrlImageViewHelper {
    private static final String CACHE_FOLDER = "url_images";

    /**
     * Shows defaultResource at once, then loads the icon off the main thread and sets it on the
     * main thread. The view's tag holds the url, so a view re-bound to another url meanwhile keeps
     * its new icon.
     */
    public static void setUrlDrawable(final ImageView imageView, final String url, int defaultResource, final UrlImageViewCallback callback) {
        imageView.setImageResource(defaultResource);
        imageView.setTag(url);
        final Context context = imageView.getContext().getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getCacheFile(context, url);
                    final boolean loadedFromCache = file.exists();
                    if (!loadedFromCache) {
                        download(url, file);
                    }
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                                if (callback != null) {
                                    callback.onLoaded(imageView, bitmap, url, loadedFromCache);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    Logging.d("setUrlDrawable ERR->" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Deletes the cached icon files last written more than age milliseconds ago.
     */
    public static void cleanup(Context context, long age) {
        File[] files = new File(context.getCacheDir(), CACHE_FOLDER).listFiles();
        if (files != null) {
            long oldest = System.currentTimeMillis() - age;
            for (File file : files) {
                if (file.lastModified() < oldest) {
                    file.delete();
                }
            }
        }
    }

    private static File getCacheFile(Context context, String url) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        folder.mkdirs();
        return new File(folder, String.valueOf(url.hashCode()));
    }

    /**
     * A failed download deletes its file, so no broken icon is kept in the cache.
     */
    private static void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
