package br.tv.horizonte.combate.vod.android.ui.home;

import android.content.Intent;
import android.view.MenuItem;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;

/**
 * Contract between the Home view, presenter and model.
 */
interface HomeInteface {

    /**
     * Lifecycle and clicks the view forwards to the presenter.
     */
    interface ViewEvents {
        void onActivityCreated();
        void onActivityResumed();
        void onActivityPaused();
        void onActivityDestroyed();
        void onActivityMenuCreated(MenuItem menuItem);
        /**
         * The list a fight came from is named by section, and the fight within it by position, as
         * the view reports them.
         */
        void onClickLastEvent(String title, Fight fight, int position, int section);
        void onClickTrackEvent(String title, Fight fight, int position, int section);
        void onClickNextEvent(Event event, int position);
        void onClickSeeMore();
        void onClickRetry();
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Results the model hands to the presenter.
     */
    interface ModelEvents {
        /**
         * eventNames and lastEvents run in parallel, one name per list of fights; a failed request
         * hands on two empty lists.
         */
        void onUpdateLastEvents(ArrayList<String> eventNames, ArrayList<ArrayList<Fight>> lastEvents);
        /**
         * From HomeModel this holds one name, the editorial title, for the whole list of fights.
         */
        void onUpdateTrackEvents(ArrayList<String> eventNames, ArrayList<Fight> lastEvents);
        void onUpdateNextEvents(ArrayList<Event> nextEvents);
        void showAd();
    }

    /**
     * What the presenter asks of the view; the adapters returned are never null.
     */
    interface PresenterViewEvents {
        void toggleSiteRedirectFrag(boolean show);
        void clearLastEventsList();
        void showNoVideosFragment();
        void onRetryEventListener();
        /**
         * The returned adapter is the one to fill with this section's fights.
         */
        FightListAdapter addLastEventList(String title, int color);
        FightListAdapter addTrackEventList(String title, int color);
        void clearNextEvents();
        FightNextEventsListAdapter addNextEventList();
        void showAppReview();
        void hideAppReview();
        void showAd();
        void verifyCast(int padding);
    }
}
