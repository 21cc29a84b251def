package br.tv.horizonte.combate.vod.android.ui.vod;

import android.content.Context;

import com.selvoro.video.player.PlayerOption;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Fight;

/**
 * Contract between the VOD view, presenter and model.
 */
interface VODInterface {

    /**
     * Lifecycle and clicks the view forwards to the presenter.
     */
    interface ViewEvents {
        /**
         * Called once the activity exists, with the fight it was opened for.
         */
        void onActivityCreated(Fight currentFight);
        void liveLinkBarClicked();
        void onResume();
        void onPause();
        void onStop();
        void onChangeVideoQualityOptions(PlayerOption.QualityOption qualityOption, Context context);
        void onHomeSelected();
        /**
         * position is the index of the clicked row in the fight list.
         */
        void fightListItemClicked(Fight fight, int position);
        void playNextVideo(String videoID);
        void onActivityDestroyed();
        void onTapumeClicked(Fight fight);
        void onCrossResultLogin(Fight fight);
    }

    /**
     * What the model tells the presenter.
     */
    interface ModelEvents {
        void onLiveEventReceived(String liveEventName);
    }

    /**
     * What the presenter asks of the model.
     */
    interface PresenterModelEvents {
        /**
         * Pairs with unregisterReceiver; each registration should be undone by it.
         */
        void registerReceiver();
        void unregisterReceiver();
        String getEventName();
        boolean hasLiveEvent();
        ArrayList<Fight> getFightsFromLastEventsByName();
        String getLiveEventName();
        String getSimulcastTitle();
    }

    /**
     * What the presenter asks of the view; the player fragment also tells the view when a video
     * ends.
     */
    interface PresenterViewEvents {
        void setLiveLinkBarText(String text);
        /**
         * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        void setLiveLinkBarVisibility(int visibility);
        void updateMedia(Fight fight, String eventName);
        void showTapume(Fight fight, String eventName);
        void hideTapume();
        void makeFightListFrag(Fight fight, ArrayList<Fight> fights);
        void setWatchingFight(Fight fight);
        void videoFinishedPlaying(String videoId);
    }
}
