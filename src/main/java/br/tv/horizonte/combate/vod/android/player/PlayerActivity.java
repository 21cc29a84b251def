package br.tv.horizonte.combate.vod.android.player;

import android.content.pm.ActivityInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the screens that host a PlayerFragment: the player asks it to go fullscreen or back,
 * and each screen hides or shows its own views around the player in onFullscreenChanged.
 */
public abstract class PlayerActivity extends AppCompatActivity {

    /**
     * Holds the last force call, not the window's real state. onBackPressed decides by this flag.
     */
    private boolean fullscreen;

    public void forceFullscreen() {
        fullscreen = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With IMMERSIVE_STICKY, bars shown by a swipe hide again on their own, so the player
        // stays fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Sensor landscape lets the user turn the device to either landscape side.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The subclass hook runs after the window has changed, so the views it shows or hides lay
        // out in the new mode.
        onFullscreenChanged(true);
    }

    public void forceNormalScreen() {
        fullscreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // UNSPECIFIED hands the orientation back to the system rather than locking portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        onFullscreenChanged(false);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Back leaves fullscreen first.
     */
    @Override
    public void onBackPressed() {
        if (fullscreen) {
            forceNormalScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows or hides the views around the player container.
     */
    protected abstract void onFullscreenChanged(boolean fullscreen);
}
