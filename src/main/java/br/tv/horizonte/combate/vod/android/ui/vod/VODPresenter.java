/*
 * Drives the VOD screen, sitting between the activity (which serves as both context and view) and
 * a VODModel it builds itself. For each fight it either calls updateMedia or showTapume. Media
 * plays when the fight's video is open or the session controller is authenticated; otherwise
 * onTapumeClicked starts a login and plays the fight once login succeeds. The fight on screen is
 * kept in currentFight, which is set on create, on list clicks and when playNextVideo advances,
 * and is reused after a quality change. Lifecycle calls register the model's receiver on resume
 * and unregister it on pause, stop and destroy, so live-event updates reach the live link bar only
 * in between.
 */
package br.tv.horizonte.combate.vod.android.ui.vod;

import android.content.Context;
import android.view.View;

import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.utils.AlertUtils;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import com.selvoro.video.player.PlayerOption;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.com.selvoro.sessioncontroller.mobile.SessionControllerLoginCallback;
import tv.alsavel.fightssdk.models.Fight;

class VODPresenter implements VODInterface.ViewEvents, VODInterface.ModelEvents {

    private final VODInterface.PresenterViewEvents view;
    private final VODInterface.PresenterModelEvents model;
    private final VODActivity context;

    private Fight currentFight;

    /**
     * Used both for the authentication check in canPlayMedia and to start login in
     * onTapumeClicked.
     */
    private MobileSessionController sessionController = new MobileSessionController();

    VODPresenter(VODActivity context, Fight fight, boolean isEditorialTrack) {
        this.context = context;
        this.view = context;
        // The model gets this presenter so its broadcast receiver can call back
        // onLiveEventReceived.
        this.model = new VODModel(this.context, this, fight, isEditorialTrack);
    }

    @Override
    public void onActivityCreated(Fight currentFight) {
        // Live state is checked once at creation; a bar hidden here can be shown again later only
        // through onLiveEventReceived.
        if (model.hasLiveEvent()) {
            view.setLiveLinkBarText(model.getLiveEventName());
        } else {
            view.setLiveLinkBarVisibility(View.GONE);
        }
        // onQualityCheck replays whatever fight is stored here.
        this.currentFight = currentFight;

        String eventName = model.getEventName();

        if (canPlayMedia(currentFight)) {
            view.updateMedia(currentFight, eventName);
        } else {
            view.showTapume(currentFight, eventName);
        }

        ArrayList<Fight> fights = model.getFightsFromLastEventsByName();
        view.makeFightListFrag(currentFight, fights);
        // The screen path joins the event name and video title; for example, event "X" and title
        // "Y" give "/vod/X/Y".
        GAListener.getInstance(context).eventSendScreen("/vod/" + eventName + "/" + currentFight.getVideo().getTitle());
    }

    @Override
    public void liveLinkBarClicked() {
        ScreenUtils.goToLive(context);
    }

    @Override
    public void onResume() {
        // The live bar follows the fights channel while the screen is in front.
        model.registerReceiver();
    }

    @Override
    public void onPause() {
        model.unregisterReceiver();
    }

    @Override
    public void onStop() {
        model.unregisterReceiver();
    }

    @Override
    public void onChangeVideoQualityOptions(PlayerOption.QualityOption qualityOption, Context context) {
        // Stores the option's ordinal, which UserUtils.quality() maps back to a QualityOption by
        // index.
        AlertUtils.UserUtils.sharedInstance(context).saveQualityOption(qualityOption.ordinal());

        GAListener.getInstance(context).eventChangeVideoQuality(qualityOption, "video");
        onQualityCheck();
    }

    @Override
    public void onHomeSelected() {
        ScreenUtils.goToHome(context);
    }

    @Override
    public void fightListItemClicked(final Fight fight, int position) {
        String eventName = model.getEventName();
        // Clears the stored playback time before switching to the chosen fight.
        AlertUtils.UserUtils.sharedInstance(context).setCurrentVideoTime(0.0);
        currentFight = fight;

        if (canPlayMedia(fight)) {
            view.updateMedia(fight, eventName);
        } else {
            view.showTapume(fight, eventName);
        }

        String videoName = fight.getVideo().getTitle();
        // The position arrives zero-based and is reported one-based, so the first list item is
        // sent as 1.
        position++;
        GAListener.getInstance(context).eventClickPlaylist("encerrado", position, videoName);
    }

    @Override
    public void playNextVideo(String videoID) {
        // Finds the fight whose video id, as a string, equals videoID and switches to the one
        // after it. For ids 10, 11, 12 and videoID "11", fight 12 is shown; for "12", or an id not
        // in the list, nothing changes.
        for (int i = 0; i < model.getFightsFromLastEventsByName().size(); i++) {
            String videoId = String.valueOf(model.getFightsFromLastEventsByName().get(i).getVideo().getId());
            if (videoId.equals(videoID)) {
                if (i < (model.getFightsFromLastEventsByName().size() - 1)) {

                    Fight fight = model.getFightsFromLastEventsByName().get(i + 1);
                    currentFight = fight;

                    if (canPlayMedia(fight)) {
                        view.updateMedia(fight, model.getEventName());
                    } else {
                        view.showTapume(fight, model.getEventName());
                    }
                    view.setWatchingFight(fight);
                    break;
                }
            }
        }
    }

    /**
     * Re-applies the stored fight after a quality change, choosing updateMedia or showTapume by
     * the same access rule.
     */
    private void onQualityCheck() {
        String videoName = model.getEventName();

        if (canPlayMedia(currentFight)) {
            view.updateMedia(currentFight, videoName);
        } else {
            view.showTapume(currentFight, videoName);
        }
    }

    @Override
    public void onLiveEventReceived(String liveEventName) {
        view.setLiveLinkBarText(liveEventName);
        view.setLiveLinkBarVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityDestroyed() {
        model.unregisterReceiver();
    }

    @Override
    public void onTapumeClicked(final Fight fight) {

        if (canPlayMedia(fight)) { // se possuir acesso liberado
            view.hideTapume();
            view.updateMedia(fight, model.getEventName());
        } else {
            GAListener.getInstance(context).eventClickLogin("video");
            // On success the fight is shown without checking canPlayMedia again; on failure or
            // cancel the activity handles the outcome through onLoginResult.
            sessionController.login(context, new SessionControllerLoginCallback() {
                @Override
                public void sessionControllerDidLogin(@NotNull String s) {
                    view.hideTapume();
                    view.updateMedia(fight, model.getEventName());
                }

                @Override
                public void sessionControllerDidFailToLogin(@Nullable Throwable throwable) {
                    context.onLoginResult();
                }

                @Override
                public void sessionControllerDidCancelLogin() {
                    context.onLoginResult();
                }
            });
        }
    }

    /**
     * Open videos play for everyone; closed ones need an authenticated session.
     */
    boolean canPlayMedia(Fight fight) {
        if (fight.getVideo().isOpen()) {
            return true;
        } else {
            return sessionController.isAuthenticated();
        }
    }

    @Override
    public void onCrossResultLogin(Fight fight) {
        if (canPlayMedia(fight)) {
            view.hideTapume();
            view.updateMedia(fight, model.getEventName());
        }
    }
}
