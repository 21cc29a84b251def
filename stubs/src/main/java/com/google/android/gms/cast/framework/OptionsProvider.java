/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/** Gives the cast options of the app (named by manifest meta-data). */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
