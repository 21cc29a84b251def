/*
 * Cast expanded controller screen that hides three of its four customizable button slots and adds
 * the cast route button to the action bar. super.onCreate must run first so that the button views
 * and the UI media controller exist before they are fetched and bound.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import br.tv.horizonte.combate.vod.android.R;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class MyExpandedControllerActivity extends ExpandedControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slots 0 to 3 are the expanded controller's four button positions. All four are bound to
        // one shared controller, so a single status update hides the first three together.
        ImageView imageButton1 = getButtonImageViewAt(0);
        ImageView imageButton2 = getButtonImageViewAt(1);
        ImageView imageButton3 = getButtonImageViewAt(2);
        ImageView imageButton4 = getButtonImageViewAt(3);

        MyCustomUIController uiController = new MyCustomUIController(imageButton1,imageButton2,imageButton3, imageButton4);
        getUIMediaController().bindViewToUIController(imageButton1,uiController );
        getUIMediaController().bindViewToUIController(imageButton2,uiController );
        getUIMediaController().bindViewToUIController(imageButton3,uiController );
        getUIMediaController().bindViewToUIController(imageButton4,uiController );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        //Add items to the menu action bar

        getMenuInflater().inflate(R.menu.settings, menu);
        // Attaches the cast route button to the item inflated from the settings menu. Returning
        // true lets the menu be shown.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);


        return true;
    }
}
