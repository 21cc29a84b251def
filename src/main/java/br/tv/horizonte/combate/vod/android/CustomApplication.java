package br.tv.horizonte.combate.vod.android;

import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.api.ApiFights;
import br.tv.horizonte.combate.vod.android.ui.simulcast.SimulcastUpdateManager;
import br.tv.horizonte.combate.vod.android.utils.AlertUtils;
import br.tv.horizonte.vod.padrao.android.VodApplication;

import com.urbanairship.UAirship;

import io.clappr.player.Player;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;

/**
 * The app's Application: the older screens' VodApplication, then what the newer app's screens
 * need before any of them runs (session controller, user preferences, the player's context,
 * analytics, the fights channel and the simulcast updates). Also keeps the per-process flag that
 * lets the player show ads only once.
 */
public class CustomApplication extends VodApplication {

    private static CustomApplication instance;

    /**
     * Starts false in each new process. This class never saves it, so a restart lets ads play
     * again.
     */
    private boolean adsHasPlayed;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // VodApplication's own setup runs before any of the newer app's services below.
        super.onCreate();
        // getInstance() returns null until this line has run.
        instance = this;

        // The session controller is set up first, before the services and screens that ask it
        // whether the user is signed in.
        MobileSessionController.Companion.configureSessionController(this,
                getString(R.string.globoid_app_id), getString(R.string.globoid_gcm_sender_id), null);
        AlertUtils.UserUtils.register(this);
        UAirship.takeOff(this);
        Player.initialize(this);
        GAListener.getInstance(this);

        // The fights channel: connects the room channel, whose events fill the live, next and
        // last events and are broadcast to the screens.
        new ApiFights(this);
        // Started last, once everything above is in place.
        SimulcastUpdateManager.getInstance(this).start();
    }

    public boolean isAdsHasPlayed() {
        return adsHasPlayed;
    }

    public void setAdsHasPlayed(boolean adsHasPlayed) {
        this.adsHasPlayed = adsHasPlayed;
    }
}
