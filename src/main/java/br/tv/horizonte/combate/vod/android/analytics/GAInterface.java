/*
 * Declares the analytics events the app can report, one method per user action or player
 * occurrence. It also declares two overloads that set custom dimensions and one that records a
 * screen view. GAListener implements it by forwarding each call to GAHelper.
 */
package br.tv.horizonte.combate.vod.android.analytics;

import br.tv.horizonte.combate.vod.android.player.PlayerError;

import com.selvoro.video.player.PlayerOption;

interface GAInterface {

    void eventClickLogin(String authOrigin);

    void eventClickProfile(String authedOrigin);

    void eventClickSatisfactionSurvey(String origin);

    /**
     * These two take no origin argument, because the implementation supplies a fixed origin for
     * each entry point.
     */
    void eventClickGoToFormFromProfile();

    void eventClickGoToFormFromSurvey();

    void eventClickSendForm(String origin);

    void eventClickHomeCardPosition(String type, int index, int position, String name);

    void eventClickNextEvents(int position, String name);

    void eventClickLiveTabCards();

    void eventClickPlaylist(String playlist, int position, String name);

    void eventSetDimensions(String dimension1, String dimension2, String dimension7,
                            boolean all, String dimension8);

    /**
     * In GAListener, this sends placeholder dimensions marked as not logged in.
     */
    void eventSetDimensions();

    void eventSendScreen(String name);

    void eventPlayerError(PlayerError error);

    void eventNotificationsSettingChangedTo(boolean enabled);

    void eventChangeVideoQuality(PlayerOption.QualityOption qualityOption, String playName);

    void eventKnowHow(String name);

    void sendEventCastPlay();

    void eventBackToLive(String channelName, String videoName);

    void eventFirstPlay(int position, String vodty, String videoId, String videoTitle, String coverages);

    void eventWatchLiveVideo(int position, String vodty, String name);
}
