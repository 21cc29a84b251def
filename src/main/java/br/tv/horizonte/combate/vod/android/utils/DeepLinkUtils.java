/*
 * Reads the data URI of the activity's launch intent and tells the listener where to go. The host
 * "ao-vivo" leads to goToLive, and the host "v" with a numeric first path segment leads to goToVOD
 * with that number. Every other case, including no URI, an empty host, no path segments or a
 * non-numeric segment, ends in noDeepLink. Each branch calls exactly one listener method.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.app.Activity;
import android.net.Uri;

import br.tv.horizonte.combate.vod.android.ui.dispatch.DeepLinkInterface;

import java.util.List;

public class DeepLinkUtils {

    private static final String TAG = "DeepLinkUtils";

    public static void verifyDeepLink(Activity activity, DeepLinkInterface deepLinkListener) {
        Uri uri = activity.getIntent().getData();

        Log.d(TAG, "uri: " + uri);

        if (uri == null) {
            deepLinkListener.noDeepLink();
            return;
        }

        String host = uri.getHost();
        if (host != null && !host.isEmpty()) {
            switch (host) {
                case "ao-vivo":
                    deepLinkListener.goToLive();
                    break;

                case "v":
                    List<String> params = uri.getPathSegments();

                    if (params != null && params.size() != 0) {
                        int videoId;
                        try {
                            // With host v and path segments "1234" and "x", this yields 1234; a
                            // first segment of "abc" fails to parse and goes to noDeepLink.
                            videoId = Integer.parseInt(params.get(0));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "formato incorreto");
                            deepLinkListener.noDeepLink();
                            // This break leaves the switch, so goToVOD below is skipped after a
                            // parse failure.
                            break;
                        }
                        deepLinkListener.goToVOD(videoId);
                    } else {
                        Log.e(TAG, "formato incorreto");
                        deepLinkListener.noDeepLink();
                    }
                    break;

                default:
                    deepLinkListener.noDeepLink();
                    break;
            }
        } else {
            Log.e(TAG, "deep link vazio");
            deepLinkListener.noDeepLink();
        }
    }
}
