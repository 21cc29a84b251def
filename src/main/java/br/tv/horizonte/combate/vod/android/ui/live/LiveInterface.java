/*
 * Declares the four contracts that split the live screen into view, presenter and model. The view
 * reports user and lifecycle actions to the presenter through ViewEvents. The presenter asks the
 * model to listen or refresh through PresenterModelEvents. The model pushes data back through
 * ModelEvents, and the presenter drives the screen through PresenterViewEvens.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.content.Context;

import br.tv.horizonte.combate.vod.android.api.entity.Simulcast;
import br.tv.horizonte.combate.vod.android.player.PlayerMedia;
import br.tv.horizonte.combate.vod.android.ui.fightslists.FightAdapter;

import com.selvoro.video.player.PlayerOption;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Fight;

/**
 * Interface responsible to management contract between Model, Presenter and View
 */

interface LiveInterface {
    /**
     * Implemented by the screen; the methods that return a FightAdapter hand the presenter an
     * adapter for it to fill with fights.
     */
    interface PresenterViewEvens {
        void showVodTapume(Fight fight);
        void showLiveTapume(PlayerMedia playerMedia);
        /**
         * videosSize is the number of live-event fights; the caller only calls this when that
         * number is above zero.
         */
        FightAdapter updateTabsTitleAndVODList(int videosSize);
        FightAdapter updateMainCards();
        FightAdapter updatePreliminaryCards();
        void updatePlayer(PlayerMedia media, boolean hasLiveEvent, boolean isLive);
        void showLiveBar(String title);
        void hideLiveBar();
        void unSelectVODList();
        void setHasEventLive();
        void setHasntEventLive();
        void hideTapume();
        void onQualityChoice(String mediaID);
        void updateMetadata(String title, String description);
        void selectSecondTab();
    }

    /**
     * registerReceivers and unregisterReceivers are meant to be paired with resume and pause.
     */
    interface PresenterModelEvents {
        void registerReceivers();
        void unregisterReceivers();
        void requestUpdate();
    }

    interface ModelEvents {
        void onSimulcastUpdate(Simulcast simulcast);
        /**
         * When hasLiveEvent is false, LiveModel passes an empty eventName.
         */
        void onEventLiveUpdate(boolean hasLiveEvent,
                               String eventName,
                               ArrayList<Fight> liveEventVideos,
                               ArrayList<Fight> mainCardVideos,
                               ArrayList<Fight> preliminaryVideos
        );
    }

    /**
     * Called by the screen; isPlayingVOD is the only query, the rest are notifications.
     */
    interface ViewEvents {
        void onActivityCreated();
        void onChangeVideoQualityOptions(PlayerOption.QualityOption option, Context context);
        void onClickLiveBar();
        void onClickVod(Fight fight, int position);
        void onClickHome();
        boolean isPlayingVOD();
        void onActivityResume();
        void onLiveTapumeClicked(PlayerMedia playerMedia);
        void onVodTapumeClicked(Fight fight);
        void onActivityPause();
    }
}
