/*
 * Decides what the live screen plays and shows: the linear simulcast, or a chosen VOD fight.
 * mWhatImWatching records which one is being watched. Media that is blocked plays only for an
 * authenticated session; otherwise a tapume is shown, and tapping it starts the login flow.
 * Simulcast data arrives through onSimulcastUpdate, first from the model's constructor and later
 * from broadcasts. Event lists arrive through onEventLiveUpdate and are dropped while the screen
 * is paused. Resume refreshes and registers the receivers, and pause unregisters them.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.app.Activity;
import android.content.Context;

import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.api.entity.Simulcast;
import br.tv.horizonte.combate.vod.android.player.PlayerMedia;
import br.tv.horizonte.combate.vod.android.ui.fightslists.FightAdapter;
import br.tv.horizonte.combate.vod.android.utils.AlertUtils;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import com.selvoro.video.player.PlayerOption;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.com.selvoro.sessioncontroller.mobile.SessionControllerLoginCallback;
import tv.alsavel.fightssdk.models.Fight;

class LivePresenter implements LiveInterface.ViewEvents, LiveInterface.ModelEvents {
    private final Activity mActivity;

    private final LiveInterface.PresenterViewEvens mView;

    private final LiveInterface.PresenterModelEvents mModel;

    /**
     * Set only by onEventLiveUpdate while in the foreground; false until the first such update.
     */
    private boolean mHasLiveEvent;

    /**
     * Starts as LIVE; onClickVod switches it to VOD and onClickLiveBar switches it back.
     */
    private LiveActivityType mWhatImWatching = LiveActivityType.LIVE;

    private String mEventName = "";

    private Simulcast mSimulcast;

    /**
     * Last VOD chosen, kept so a quality change can re-request it.
     */
    private PlayerMedia mVodMedia;

    /**
     * While true, onEventLiveUpdate discards its data.
     */
    private boolean mViewInBackGround = false;

    /**
     * Lets the first playable simulcast start the live player automatically once.
     */
    private boolean isFirstSimulcastUpdate = true;

    /**
     * Answers isAuthenticated for canPlayMedia and runs the login flow from the tapumes.
     */
    private MobileSessionController sessionController = new MobileSessionController();

    LivePresenter(Activity activity, LiveInterface.PresenterViewEvens view) {
        this.mActivity =   activity;
        this.mView =       view;
        // The model calls onSimulcastUpdate from its constructor, so mView must already be
        // assigned here; mModel is still null during that call.
        mModel =           new LiveModel(mActivity, this);
    }

    @Override
    public void onActivityCreated() {
        mView.hideLiveBar();

        // The screen path uses the simulcast title when a live event is known, and "/live/linear"
        // otherwise.
        if (mHasLiveEvent)
            GAListener.getInstance(mActivity).eventSendScreen("/live/" + mSimulcast.getTitle());
        else
            GAListener.getInstance(mActivity).eventSendScreen("/live/linear");
    }

    @Override
    public void onChangeVideoQualityOptions(PlayerOption.QualityOption option, Context context) {
        // The option is saved by ordinal before the media check, so it persists even when nothing
        // is re-requested.
        AlertUtils.UserUtils.sharedInstance(context).saveQualityOption(option.ordinal());
        GAListener.getInstance(context).eventChangeVideoQuality(option, "video");

        // Checar se atual midia eh liberada
        if (mWhatImWatching == LiveActivityType.VOD) {
            if (mVodMedia != null && canPlayMedia(mVodMedia)) {
                mView.onQualityChoice(String.valueOf(mVodMedia.getId()));
            }
        } else if (mSimulcast != null) {
            // The live media is built from the simulcast the same way as in onSimulcastUpdate, so
            // both paths apply the same blocked check.
            PlayerMedia playerMedia = new PlayerMedia(mSimulcast.getId_midia_live_play(), true, mSimulcast.getThumb_cms()) ;
            if (canPlayMedia(playerMedia)) {
                mView.onQualityChoice(String.valueOf(mSimulcast.getId_midia_live_play()));
            }
        }
    }

    @Override
    public void onClickLiveBar() {
        // Switching back to live reloads the player and metadata, hides the return bar and clears
        // the VOD selection.
        mWhatImWatching = LiveActivityType.LIVE;

        updatePlayerLive();

        updateMetadataToLive();

        mView.hideLiveBar();

        mView.unSelectVODList();

        if (mSimulcast != null)
            GAListener.getInstance(mActivity).eventBackToLive(mSimulcast.getTitle(), mEventName);
    }

    @Override
    public void onClickVod(Fight fight, int position) {
        // Recorded before the playability check, so isPlayingVOD is true even when only the tapume
        // is shown.
        mWhatImWatching = LiveActivityType.VOD;

        PlayerMedia playerMedia = FightUtils.convertFightToMedia(fight);
        mVodMedia = playerMedia;

        // Both branches hide any current tapume first, so a blocked fight replaces it with its own
        // tapume.
        if (canPlayMedia(playerMedia)) {
            mView.hideTapume();
            mView.updatePlayer(playerMedia, mHasLiveEvent, false);
        } else {
            mView.hideTapume();
            mView.showVodTapume(fight);
        }

        // The analytics index is 1-based: tapping position 0 reports 1.
        GAListener.getInstance(mActivity).eventClickPlaylist("consumo-live", adjustVODIndexForGA(position), fight.getVideo().getTitle());
        GAListener.getInstance(mActivity).eventSendScreen("/live/luta/" + mEventName + "/" + fight.getVideo().getTitle());

        // The live bar appears on every VOD click as the way back to live, titled with the current
        // event name.
        mView.showLiveBar(mEventName);

        mView.updateMetadata(FightUtils.buildFightersTitle(fight), fight.getVideo().getDescription());
    }

    @Override
    public void onClickHome() {
        ScreenUtils.goToHome(mActivity);
    }

    @Override
    public boolean isPlayingVOD() {
        return mWhatImWatching == LiveActivityType.VOD;
    }

    @Override
    public void onActivityResume() {
        // The flag is cleared before requestUpdate, because onEventLiveUpdate drops data while it
        // is set and the refresh would be lost.
        mViewInBackGround = false;
        mModel.requestUpdate();
        mModel.registerReceivers();
    }

    @Override
    public void onLiveTapumeClicked(final PlayerMedia playerMedia) {
        // Start play
        if (canPlayMedia(playerMedia)) {
            mView.hideTapume();
            mView.updatePlayer(playerMedia, mHasLiveEvent, true);
        }
        // Start login flow
        else {
            GAListener.getInstance(mActivity).eventClickLogin("video");
            sessionController.login(mActivity, new SessionControllerLoginCallback() {
                @Override
                public void sessionControllerDidLogin(@NotNull String s) {
                    mView.hideTapume();
                    mView.updatePlayer(playerMedia, mHasLiveEvent, true);
                }

                @Override
                public void sessionControllerDidCancelLogin() {
                    // Stay in the screen
                }

                @Override
                public void sessionControllerDidFailToLogin(@Nullable Throwable throwable) {
                }
            });
        }
    }

    @Override
    public void onVodTapumeClicked(final Fight fight) {
        final PlayerMedia playerMedia = FightUtils.convertFightToMedia(fight);

        // Start play
        if (canPlayMedia(playerMedia)) {
            mView.hideTapume();
            mView.updatePlayer(playerMedia, mHasLiveEvent, false);
        }
        // Start login flow
        else {
            // Same flow as the live tapume, except VOD playback passes false as the last
            // updatePlayer argument and sends no login analytics event.
            sessionController.login(mActivity, new SessionControllerLoginCallback() {
                @Override
                public void sessionControllerDidLogin(@NotNull String s) {
                    mView.hideTapume();
                    mView.updatePlayer(playerMedia, mHasLiveEvent, false);
                }

                @Override
                public void sessionControllerDidCancelLogin() {
                    // Stay in the screen
                }

                @Override
                public void sessionControllerDidFailToLogin(@Nullable Throwable throwable) {
                }
            });
        }
    }

    @Override
    public void onActivityPause() {
        // From here on, event updates are ignored until onActivityResume.
        mViewInBackGround = true;
        mModel.unregisterReceivers();
    }

    @Override
    public void onSimulcastUpdate(Simulcast simulcast) {
        // Simulcast update received
        if (simulcast != null) {
            // Each non-null update replaces the stored simulcast; a null update keeps the previous
            // one and changes nothing on screen.
            mSimulcast = simulcast;
            PlayerMedia playerMedia = new PlayerMedia(mSimulcast.getId_midia_live_play(), true, mSimulcast.getThumb_cms());

            if (canPlayMedia(playerMedia)) {
                // Only the first playable update starts the live player; a blocked simulcast shows
                // the tapume on every update while live is being watched.
                if (isFirstSimulcastUpdate) {
                    // The flag is cleared only on a playable update, so a blocked first simulcast
                    // leaves the auto-start pending for a later update, for example one after
                    // login.
                    isFirstSimulcastUpdate = false;
                    updatePlayerLive();
                }
            } else if (mWhatImWatching == LiveActivityType.LIVE) {
                mView.showLiveTapume(playerMedia);
            }

            // Metadata follows every simulcast update, but only while live is being watched, so a
            // VOD's metadata is not overwritten.
            if (mWhatImWatching == LiveActivityType.LIVE)
                updateMetadataToLive();
        }
    }

    @Override
    public void onEventLiveUpdate(boolean hasLiveEvent,
                                  String eventName,
                                  ArrayList<Fight> liveEventVideos,
                                  ArrayList<Fight> mainCardVideos,
                                  ArrayList<Fight> preliminaryVideos
    ) {
        // Data arriving while paused is dropped rather than queued; the resume refresh supplies
        // the current state instead.
        if (!mViewInBackGround) {
            mHasLiveEvent = hasLiveEvent;
            mEventName = eventName;

            if (mWhatImWatching == LiveActivityType.LIVE)
                updateMetadataToLive();

            // The live-event tab is refilled only when there are fights; with none, the screen
            // moves to the second tab below.
            if (liveEventVideos.size() > 0) {
                FightAdapter adapter = mView.updateTabsTitleAndVODList(liveEventVideos.size());
                adapter.update(liveEventVideos);
            }

            // The main and preliminary card lists are always refreshed, even when empty.
            FightAdapter mainCardAdapter = mView.updateMainCards(),
                    preliminaryCardAdapter = mView.updatePreliminaryCards();

            mainCardAdapter.update(mainCardVideos);
            preliminaryCardAdapter.update(preliminaryVideos);

            if (liveEventVideos.isEmpty())
                mView.selectSecondTab();

            // Applied last, after the lists are filled.
            if (mHasLiveEvent)
                mView.setHasEventLive();
            else
                mView.setHasntEventLive();
        }
    }

    /**
     * Shared by the first playable simulcast update and the live bar click; does nothing until a
     * simulcast has arrived.
     */
    private void updatePlayerLive() {
        if (mSimulcast != null){
            PlayerMedia playerMedia = new PlayerMedia(mSimulcast.getId_midia_live_play(), true, mSimulcast.getThumb_cms());

            if (canPlayMedia(playerMedia)) {
                mView.hideTapume();
                mView.updatePlayer(playerMedia, mHasLiveEvent, true);
            } else  {
                mView.hideTapume();
                mView.showLiveTapume(playerMedia);
            }

        }
    }

    /**
     * Title priority: the event name when a live event exists, then the simulcast's title_cms,
     * else empty. The description is always empty for live.
     */
    private void updateMetadataToLive() {
        if (mHasLiveEvent) {
            mView.updateMetadata(mEventName, "");
        } else if (mSimulcast != null) {
            mView.updateMetadata(mSimulcast.getTitle_cms(), "");
        } else {
            mView.updateMetadata("", "");
        }
    }

    /**
     * Unblocked media always plays; blocked media plays only while the session is authenticated.
     */
    boolean canPlayMedia(PlayerMedia playerMedia) {
        if (!playerMedia.isBlocked()) {
            return true;
        } else {
            return sessionController.isAuthenticated();
        }
    }

    private int adjustVODIndexForGA(int trueIndex) {
        // Turns a 0-based list position into the 1-based index sent to analytics, e.g. 2 becomes
        // 3.
        return trueIndex + 1;
    }
}
