/*
 * Checks VODActivity for a signed-out user, except where a test logs in, along with the deep links
 * that DispatchActivity turns into VOD or Home. Each test first waits until ApiFights has the last
 * events that the Application's fights channel brought. open() then starts VOD from a bare host as
 * Home does: it passes the fight that ApiFights finds by video id to ScreenUtils.goToVOD.
 * playing() reads the video id in the player fragment's arguments and returns null when the tapume
 * shows. Tests that drive the channel themselves first wait for its join, and they restore
 * CurrentData in finally.
 */
package br.tv.horizonte.combate.vod.android.ui.vod;

import static android.os.Looper.getMainLooper;
import static br.tv.horizonte.combate.vod.android.Screens.channelJoined;
import static br.tv.horizonte.combate.vod.android.Screens.texts;
import static br.tv.horizonte.combate.vod.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.LoginScreen;
import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.api.ApiFights;
import br.tv.horizonte.combate.vod.android.ui.cross.CrossSubscribeActivity;
import br.tv.horizonte.combate.vod.android.ui.dispatch.DispatchActivity;
import br.tv.horizonte.combate.vod.android.ui.fightslists.FightAdapter;
import br.tv.horizonte.combate.vod.android.ui.home.HomeActivity;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import com.facebook.internal.FacebookInitProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvoro.globoidsdk.DeviceAccounts;
import com.selvoro.globoidsdk.view.GloboIDActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import org.phoenixframework.channels.Envelope;

import tv.alsavel.fightssdk.IRoomCallback;
import tv.alsavel.fightssdk.RoomChannel;
import tv.alsavel.fightssdk.callbacks.LiveEventsMessageCallback;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;
import tv.alsavel.fightssdk.utilities.CurrentData;

/** VOD of a last event's fight for a signed-out user, and the deep links that open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class VODActivityTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own host and an empty
     * queue of started activities.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** The last events that the fights channel, opened by the Application, brings. */
    @Before
    public void lastEvents() throws Exception {
        // open() looks fights up among these events, so no test may start before they have
        // arrived.
        waitFor(ApiFights::hasLastEvents);
    }

    @Test
    public void anOpenFightPlaysWithItsEventAsPlaylist() throws Exception {
        // 7612 is UFC 238's second fight, so the playlist lists that event's two fights and marks
        // the second one as selected.
        VODActivity vod = open(7612);
        assertEquals("7612", playing(vod));
        assertEquals(View.GONE, vod.findViewById(R.id.btn_play).getVisibility());
        assertEquals("UFC 238", ((TextView) vod.findViewById(R.id.vod_event_name)).getText().toString());
        RecyclerView playlist = vod.findViewById(R.id.vod_fight_list);
        waitFor(() -> texts(playlist).size() == 2);
        assertEquals(Arrays.asList("Henry Cejudo x Marlon Moraes", "Petr Yan x Jimmie Rivera"), texts(playlist));
        assertTrue(playlist.getChildAt(1).isSelected());
    }

    @Test
    public void aClosedFightPickedInThePlaylistShowsTheTapume() throws Exception {
        VODActivity vod = open(7612);
        RecyclerView playlist = vod.findViewById(R.id.vod_fight_list);
        // The playlist's rows are added after its adapter gets the fights, so the wait is on the
        // child count.
        waitFor(() -> playlist.getChildCount() == 2);
        // Child 0 is a fight closed to signed-out users: nothing plays, the tapume shows, and that
        // row becomes the selected one.
        playlist.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(playing(vod));
        assertEquals(View.VISIBLE, vod.findViewById(R.id.btn_play).getVisibility());
        assertTrue(playlist.getChildAt(0).isSelected());
    }

    @Test
    public void aCancelledLoginFromTheTapumeOffersTheSubscriptionOnce() throws Exception {
        // the manifest's provider that starts the login SDK's Facebook part on a device
        Robolectric.setupContentProvider(FacebookInitProvider.class, host.getPackageName() + ".FacebookInitProvider");
        // 7611 is a closed fight, so the screen opens on the tapume with nothing in the player.
        VODActivity vod = open(7611);
        assertNull(playing(vod));
        assertEquals(View.VISIBLE, vod.findViewById(R.id.btn_play).getVisibility());

        // The first cancelled login leads to the cross-subscribe offer, started for a result with
        // VOD's request code.
        cancelLogin(vod);
        ShadowActivity.IntentForResult cross = shadowOf(vod).getNextStartedActivityForResult();
        assertEquals(CrossSubscribeActivity.class.getName(), cross.intent.getComponent().getClassName());
        assertEquals(VODActivity.REQUEST_CROSS_SUBSCRIBE, cross.requestCode);

        // A second cancelled login starts nothing, so the offer is not made again.
        cancelLogin(vod);
        assertNull(shadowOf(vod).getNextStartedActivity());
    }

    @Test
    @Config(shadows = DeviceAccounts.class)
    public void aClosedFightTellsASignedInUserWithoutTheProductThatItIsForSubscribers() throws Exception {
        LoginScreen.createFacebookProvider();
        LoginScreen.logIn(host, "bruno@combate.example", "combate456");
        VODActivity vod = open(7611);
        // The fight still goes into the player fragment for this signed-in user; the refusal comes
        // as a dialog, found by its message text among every dialog shown.
        assertEquals("7611", playing(vod));
        // among the dialogs shown (the login screen's Google API client may show Play services' own)
        waitFor(() -> ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(android.R.id.message))
                .anyMatch(m -> m != null && "Conteúdo disponível apenas para assinantes".equals(m.getText().toString())));
    }

    @Test
    public void aFinishedVideoPlaysTheNextFightOrItsTapume() throws Exception {
        // Each call to videoFinishedPlaying with the current id moves the selection one row down.
        // First it goes from 7511 to 7512 at position 1, which plays; then it goes to position 2,
        // a closed fight that shows the tapume.
        VODActivity vod = open(7511);
        vod.videoFinishedPlaying("7511");
        shadowOf(getMainLooper()).idle();
        assertEquals("7512", playing(vod));
        RecyclerView playlist = vod.findViewById(R.id.vod_fight_list);
        FightAdapter fights = (FightAdapter) playlist.getAdapter();
        assertEquals(1, fights.getSelectedPosition());

        vod.videoFinishedPlaying("7512");
        shadowOf(getMainLooper()).idle();
        assertNull(playing(vod));
        assertEquals(View.VISIBLE, vod.findViewById(R.id.btn_play).getVisibility());
        assertEquals(2, fights.getSelectedPosition());
    }

    @Test
    public void afterAPauseTheLiveBarStillFollowsTheFightsChannel() throws Exception {
        channelJoined(); // the test's message comes after the one that the Application's connection brings
        ScreenUtils.goToVOD(host, ApiFights.getLastEventsFightById(7612).second, false);
        // The pause and resume come before the message, so the bar must still be listening to the
        // channel after the screen has resumed.
        VODActivity vod = Robolectric.buildActivity(VODActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().pause().resume().get();
        // Restored in finally, so later tests see the channel's own live event.
        Event before = CurrentData.getInstance().getLiveEvent();
        try {
            new LiveEventsMessageCallback().onMessage(new Envelope("room:lobby", "room:live_events", new ObjectMapper()
                    .readTree("{\"status\":\"ok\",\"response\":{\"events\":[{\"nome\":\"UFC 241\"}]}}"), null, null));
            shadowOf(getMainLooper()).idle();
            assertEquals("UFC 241", ((TextView) vod.findViewById(R.id.vod_live_link_bar_title)).getText().toString());
        } finally {
            CurrentData.getInstance().onLiveEventReceived(before);
        }
    }

    @Test
    public void aDeepLinkToALastEventFightOpensItInVOD() {
        // DispatchActivity finishes and starts VOD with the matching fight from the last events.
        Intent next = dispatch("combateplay://v/7612");
        assertEquals(VODActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7612, ((Fight) next.getSerializableExtra(VODActivity.FIGHT_EXTRA)).getVideo().getId());
    }

    @Test
    public void aDeepLinkToAnUnknownOrMalformedVideoOpensHome() {
        // One id is not among the last events and the other is not a number; in both cases the
        // link falls back to Home.
        assertEquals(HomeActivity.class.getName(), dispatch("combateplay://v/9999").getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), dispatch("combateplay://v/ufc-238").getComponent().getClassName());
    }

    @Test
    public void aDeepLinkAtAColdStartWaitsForTheLastEvents() throws Exception {
        channelJoined();
        RoomChannel room = RoomChannel.getInstance();
        room.disconnect(); // from here the test plays the channel
        // With the real channel disconnected, clearing the last events in CurrentData gives
        // Dispatch a cold start with nothing to resolve the link against.
        List<Event> lastEvents = CurrentData.getInstance().getLastEvents();
        CurrentData.getInstance().onPreviousEventsListReceived(null);
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("combateplay://v/7612"))).setup().get();
        // With no last events, Dispatch starts nothing yet and waits.
        assertNull(shadowOf(dispatch).getNextStartedActivity());

        // Handing the saved events to every registered room callback stands in for the channel's
        // answer; Dispatch then resolves the link and starts VOD.
        for (IRoomCallback callback : room.getRoomCallbackList()) {
            callback.onPreviousEventsListReceived(lastEvents);
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(VODActivity.class.getName(), shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
    }

    /** As Home does on a click on a last event's fight. */
    private VODActivity open(int videoId) {
        // The lookup returns a pair whose second part is the fight that goToVOD takes.
        ScreenUtils.goToVOD(host, ApiFights.getLastEventsFightById(videoId).second, false);
        VODActivity vod = Robolectric.buildActivity(VODActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // Idles so that the player fragment the screen posts is in place before playing() reads
        // it.
        shadowOf(getMainLooper()).idle();
        return vod;
    }

    private static String playing(VODActivity vod) {
        // Unlike the live test's helper, this one does not idle, so callers idle before they read.
        Fragment player = vod.getSupportFragmentManager().findFragmentById(R.id.vod_player);
        return player == null ? null : player.getArguments().getString(PlayerFragment.EXTRA_VIDEO_ID);
    }

    /** A tap on the tapume, then the login screen closed. */
    private static void cancelLogin(VODActivity vod) throws Exception {
        // Cleared so that the login intent taken below is the one this tap starts, not one left
        // over from an earlier cancel or the offer.
        shadowOf(vod).clearNextStartedActivities();
        vod.findViewById(R.id.btn_play).performClick();
        // The login is started after the tap's own work, so the loop only peeks at the queue and
        // the next line takes the intent.
        waitFor(() -> shadowOf(vod).peekNextStartedActivity() != null);
        Intent login = shadowOf(vod).getNextStartedActivity();
        assertEquals(GloboIDActivity.class.getName(), login.getComponent().getClassName());
        GloboIDActivity screen = Robolectric.buildActivity(GloboIDActivity.class, login).setup().get();
        // The close button in the login screen's header ends the login without a user, and the
        // idle lets VOD react to that.
        screen.findViewById(com.selvoro.globoidsdk.R.id.view_globoid_header_close).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent dispatch(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class, intent).setup().get();
        // Dispatch must be finishing after it routes a link, so the link never leaves it on
        // screen.
        assertTrue(dispatch.isFinishing());
        return shadowOf(dispatch).getNextStartedActivity();
    }
}
