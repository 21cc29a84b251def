/*
 * Gives the Google Cast framework its options: the receiver application id from the cast_id string
 * resource, and media options that send both the cast notification and the expanded controller to
 * MyExpandedControllerActivity. No additional session providers are returned; the list is null.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.content.Context;

import br.tv.horizonte.combate.vod.android.R;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(MyExpandedControllerActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(
                        MyExpandedControllerActivity.class.getName())
                .build();

        // Only the media options and receiver id are set; every other cast option keeps the
        // builder's default.
        return new CastOptions.Builder()
                .setCastMediaOptions(mediaOptions)
                .setReceiverApplicationId(context.getString(R.string.cast_id))
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
