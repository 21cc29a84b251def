/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Binds views to controllers; each bound controller is told the media status once. */
public class UIMediaController {
    private final List<View> views = new ArrayList<>();

    public void bindViewToUIController(View view, UIController controller) {
        views.add(view);
        controller.onMediaStatusUpdated();
    }
}
