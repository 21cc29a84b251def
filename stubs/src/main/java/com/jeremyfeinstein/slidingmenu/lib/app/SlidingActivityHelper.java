/* Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.app): the part of a sliding activity that owns
 * its SlidingMenu and puts it in the activity's window, once, as soon as a content or behind view is given. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private final AppCompatActivity activity;
    private SlidingMenu slidingMenu;
    private boolean attached;

    public SlidingActivityHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setContentView(View view) {
        slidingMenu.setContent(view);
        attach();
    }

    public void setBehindContentView(View view) {
        slidingMenu.setBehindContent(view);
        attach();
    }

    /**
     * The library attaches in onPostCreate and throws if either view is missing; this stub never
     * checks.
     */
    private void attach() {
        if (!attached) {
            attached = true;
            activity.getDelegate().setContentView(slidingMenu);
        }
    }
}
