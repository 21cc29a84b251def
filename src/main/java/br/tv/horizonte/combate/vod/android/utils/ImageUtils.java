/*
 * Wraps Glide image loading into an ImageView behind a shared pair of guards. Each method returns
 * silently when its source is absent (a null or empty URL, or a null resource id). It logs and
 * returns when the activity is null or finishing, so no request is started for an activity that is
 * going away. The variants differ only in the request options they set: source disk caching, no
 * animation, or no caching at full size.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

public class ImageUtils {

    /**
     * Tag for the same-package Log class, whose methods have empty bodies, so these messages
     * produce no output.
     */
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * The placeholder is applied only when non-null. DiskCacheStrategy.SOURCE caches the
     * downloaded original data rather than resized results, so later loads of the same URL at
     * other sizes can reuse it.
     */
    public static void load(Activity activity, String url, Integer placeholderImage, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "The activity doesn't exist or is finishing.");
            return;
        }

        DrawableTypeRequest<String> requestManager = Glide.with(activity).load(url);

        if (placeholderImage != null) {
            requestManager.placeholder(placeholderImage);
        }

        requestManager
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(imageView);
    }

    /**
     * Loads a drawable resource with Glide's default options and no placeholder.
     */
    public static void load(Activity activity, Integer resourceId, ImageView imageView) {
        if (resourceId == null) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "The activity doesn't exist or is finishing.");
            return;
        }

        Glide.with(activity)
            .load(resourceId)
            .into(imageView);
    }

    /**
     * The only option set beyond the optional placeholder is dontAnimate, and disk caching is left
     * at Glide's default.
     */
    public static void loadCircular(Activity activity, String url, Integer placeholderImage, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "The activity doesn't exist or is finishing.");
            return;
        }

        DrawableTypeRequest<String> requestManager = Glide.with(activity).load(url);

        if (placeholderImage != null) {
            requestManager.placeholder(placeholderImage);
        }

        requestManager
            .dontAnimate()
            .into(imageView);
    }

    /**
     * Resource counterpart of the URL variant above, also loaded with dontAnimate.
     */
    public static void loadCircular(Activity activity, Integer resourceId, ImageView imageView) {
        if (resourceId == null) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "The activity doesn't exist or is finishing.");
            return;
        }

        Glide.with(activity)
            .load(resourceId)
            .dontAnimate()
            .into(imageView);
    }

    /**
     * Skips both memory and disk caches, so each call fetches the URL again. SIZE_ORIGINAL keeps
     * the image at its source resolution instead of fitting it to the view. The placeholder is
     * always applied because it is a primitive int.
     */
    public static void loadNoCache(Activity activity, String url, int placeholder, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "The activity doesn't exist or is finishing.");
            return;
        }

        Glide.with(activity)
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .placeholder(placeholder)
            .into(imageView);
    }
}
