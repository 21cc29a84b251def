/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

/** The full-screen cast controller: four button slots and a media controller. */
public class ExpandedControllerActivity extends AppCompatActivity {
    private final ImageView[] buttons = new ImageView[4];
    private UIMediaController uiMediaController;

    public ImageView getButtonImageViewAt(int slot) {
        if (buttons[slot] == null) {
            buttons[slot] = new ImageView(this);
        }
        return buttons[slot];
    }

    public UIMediaController getUIMediaController() {
        if (uiMediaController == null) {
            uiMediaController = new UIMediaController();
        }
        return uiMediaController;
    }
}
