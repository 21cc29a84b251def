/* Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.app): an AppCompat activity whose content view
 * sits above a menu set with setBehindContentView; toggle, showMenu and showContent open and close the menu. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Unlike the library, which checks in onPostCreate that both views were set and throws otherwise,
 * this stub puts the menu in the window on whichever view comes first and checks nothing.
 */
public class SlidingFragmentActivity extends AppCompatActivity {

    private SlidingActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SlidingActivityHelper(this);
        helper.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        helper.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        helper.setContentView(view);
    }

    public void setBehindContentView(int layoutResID) {
        helper.setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    public SlidingMenu getSlidingMenu() {
        return helper.getSlidingMenu();
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }
}
