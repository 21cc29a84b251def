/* Stand-in for loopj's SmartImageView (com.loopj.android.image): an ImageView whose setImageUrl downloads the
 * image on a background thread and shows it on the main thread. A later call supersedes an earlier one still
 * loading (views reused by adapters show the last URL given); a failed load leaves the view as it was. */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "SmartImageView");
        t.setDaemon(true);
        return t;
    });

    private volatile String url;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        this.url = url;
        if (url == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            final Bitmap bitmap = load(url);
            if (bitmap != null) {
                main.post(() -> {
                    if (url.equals(this.url)) {
                        setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * This stub keeps no cache, so every call downloads again, where loopj's SmartImageView caches
     * images in memory and on disk.
     */
    private static Bitmap load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Log.w("SmartImageView", "image not loaded: " + url, e);
            return null;
        }
    }
}
