/*
 * Gives the app one shared GAInterface implementation that forwards each event to GAHelper's
 * static methods. Creating the single instance is what initialises GAHelper's tracker with the
 * GA_UA string resource, so getInstance has to be called before any event is sent. The Context
 * from the first call is kept for the life of the instance and reused when a player error needs
 * device information.
 */
package br.tv.horizonte.combate.vod.android.analytics;

import android.content.Context;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.player.PlayerError;

import com.selvoro.video.player.PlayerOption;

public class GAListener implements GAInterface {

    /**
     * Holds the Context from the first getInstance call; later calls cannot replace it.
     */
    private final Context context;
    private static GAListener instance;

    private GAListener(Context context) {
        this.context = context;
        GAHelper.init(context, context.getResources().getString(R.string.GA_UA));
    }

    /**
     * Creates the instance on the first call; later calls return that same instance and ignore
     * their context argument.
     */
    public static GAListener getInstance(Context context) {
        if (instance == null) {
            instance = new GAListener(context);
        }
        return instance;
    }

    @Override
    public void eventClickLogin(String authOrigin) {
        GAHelper.eventClickLogin(authOrigin);
    }

    @Override
    public void eventClickProfile(String authedOrigin) {
        GAHelper.eventClickProfile(authedOrigin);
    }

    @Override
    public void eventClickSatisfactionSurvey(String origin) {
        GAHelper.eventSatisfactionSurvey(origin);
    }

    @Override
    public void eventClickGoToFormFromProfile() {
        // Fixed origins tell the two entry points to the form apart: "profile" here and "pesquisa"
        // from the survey.
        GAHelper.eventClickGoToForm("profile");
    }

    @Override
    public void eventClickGoToFormFromSurvey() {
        GAHelper.eventClickGoToForm("pesquisa");
    }

    @Override
    public void eventClickSendForm(String origin) {
        GAHelper.eventClickSendForm(origin);
    }

    @Override
    public void eventClickHomeCardPosition(String type, int index, int position, String name) {
        GAHelper.eventClickHomeCardPosition(type, index, position, name);
    }

    @Override
    public void eventClickNextEvents(int position, String name) {
        GAHelper.eventClickNextEvents(position, name);
    }

    @Override
    public void eventClickLiveTabCards() {
        GAHelper.eventClickLiveTabCards();
    }

    @Override
    public void eventClickPlaylist(String playlist, int position, String name) {
        GAHelper.eventClickPlaylist(playlist, position, name);
    }

    @Override
    public void eventSetDimensions(String dimension1, String dimension2, String dimension7,
                                   boolean all, String dimension8) {
        GAHelper.setDimensions(dimension1, dimension2, dimension7, all, dimension8);
    }

    @Override
    public void eventSetDimensions() {
        GAHelper.setDimensions();
    }

    @Override
    public void eventSendScreen(String name) {
        GAHelper.eventSendScreen(name);
    }

    @Override
    public void eventPlayerError(PlayerError error) {
        // Reports the error's code field and its name() as text, and passes the stored context for
        // the device and network dimensions.
        GAHelper.eventPlayerError(error.code, error.name(), context);
    }

    @Override
    public void eventNotificationsSettingChangedTo(boolean enabled) {
        GAHelper.eventNotificationsSettingChangedTo(enabled);
    }

    @Override
    public void eventChangeVideoQuality(PlayerOption.QualityOption qualityOption, String playName) {
        // playName becomes the unslugged label segment after the quality word.
        GAHelper.eventChangeVideoQuality(qualityOption, playName);
    }

    @Override
    public void eventKnowHow(String name) {
        GAHelper.eventKnowHow(name);

    }

    @Override
    public void sendEventCastPlay() {
        GAHelper.sendEventCastPlay();
    }

    @Override
    public void eventBackToLive(String channelName, String videoName) {
        GAHelper.eventBackToLive(channelName, videoName);
    }

    @Override
    public void eventFirstPlay(int position, String vodty, String videoId,
                               String videoTitle, String coverages) {
        // The label segments come out in the order position|vodty|videoId|videoTitle|coverages,
        // each slugged except videoId.
        GAHelper.eventFirstPlay(position, vodty, videoId, videoTitle, coverages);
    }

    @Override
    public void eventWatchLiveVideo(int position, String vodty, String name) {
        GAHelper.eventWatchLiveVideo(position, vodty, name);
    }
}
