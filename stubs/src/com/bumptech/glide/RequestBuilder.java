// Stand-in for Glide's RequestBuilder (see Glide.java): loads a URL on a background thread, decodes it with BitmapFactory and sets the ImageView.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Glide stand-in request. The URL is loaded as given. The listener is called on the main thread;
 * when it returns false the drawable is set on the view (success) or the view is left as it is
 * (failure), as Glide does without an error drawable.
 */
public class RequestBuilder<TranscodeType> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "glide-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final String model;
    private RequestListener<TranscodeType> requestListener;
    private int placeholderResId;

    RequestBuilder(String model) {
        this.model = model;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public RequestBuilder<TranscodeType> placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    /**
     * Shows the placeholder at once; the loaded image replaces it, a failed load leaves it.
     */
    public void into(final ImageView view) {
        if (placeholderResId > 0) {
            view.setImageResource(placeholderResId);
        }
        final Target<TranscodeType> target = new Target<TranscodeType>() {
        };
        if (model == null || model.isEmpty()) {
            MAIN_HANDLER.post(() -> onFailed(new GlideException("Received null model", null), target));
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                Bitmap bitmap = download(model);
                if (bitmap == null) {
                    throw new IllegalStateException("undecodable image");
                }
                // The result is posted even after the view's screen has gone, because nothing here
                // ends requests with a lifecycle as Glide does.
                MAIN_HANDLER.post(() -> onReady(view, bitmap, target));
            } catch (Exception e) {
                MAIN_HANDLER.post(() -> onFailed(new GlideException("Failed to load " + model, e), target));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onReady(ImageView view, Bitmap bitmap, Target<TranscodeType> target) {
        Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        boolean handled = requestListener != null
                && requestListener.onResourceReady((TranscodeType) drawable, model, target, DataSource.REMOTE, true);
        if (!handled) {
            view.setImageDrawable(drawable);
        }
    }

    private void onFailed(GlideException e, Target<TranscodeType> target) {
        if (requestListener != null) {
            requestListener.onLoadFailed(e, model, target, true);
        }
    }

    private static Bitmap download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                byte[] bytes = out.toByteArray();
                // The image is decoded at full size, whereas Glide downsamples it to the view's
                // size.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } finally {
            connection.disconnect();
        }
    }
}
