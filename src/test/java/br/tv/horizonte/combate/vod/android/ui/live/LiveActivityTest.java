/*
 * Drives LiveActivity through its deep link, Home's live button and the fights channel, and reads
 * what plays from the PlayerFragment in vod_player through playing(). Before each test,
 * SimulcastUpdateManager must already hold the simulcast. When a test needs a signed-in user, it
 * logs in through LoginScreen on a throwaway Activity. pushLiveEvents injects live-event changes
 * by feeding a message to LiveEventsMessageCallback after the channel has joined, and afterwards
 * it restores CurrentData's previous live event. The helpers idle the main looper before they
 * read, so posted fragment work has run.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import static android.os.Looper.getMainLooper;
import static br.tv.horizonte.combate.vod.android.Screens.channelJoined;
import static br.tv.horizonte.combate.vod.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import br.tv.horizonte.combate.vod.android.LoginScreen;
import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.ui.dispatch.DispatchActivity;
import br.tv.horizonte.combate.vod.android.ui.home.HomeActivity;
import br.tv.horizonte.combate.vod.android.ui.simulcast.SimulcastUpdateManager;
import br.tv.horizonte.combate.vod.android.ui.vod.PlayerFragment;
import br.tv.horizonte.combate.vod.android.utils.AlertUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvoro.globoidsdk.DeviceAccounts;
import com.selvoro.globoidsdk.view.GloboIDActivity;
import com.selvoro.video.player.Player;
import com.selvoro.video.player.PlayerOption;
import com.selvoro.video.player.playback.IdPlayback;
import com.selvoro.video.player.plugin.MediaControl;

import io.clappr.player.components.Playback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.phoenixframework.channels.Envelope;
import tv.alsavel.fightssdk.callbacks.LiveEventsMessageCallback;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.utilities.CurrentData;

/** The live screen: the channel's simulcast or its tapume, the live event's fights, the quality menu, the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAccounts.class)
public class LiveActivityTest {

    @Before
    public void loginSdkAndSimulcast() throws Exception {
        LoginScreen.createFacebookProvider();
        // The Application's poller asks once per process: its answer is lost if the first test of the run ends before it.
        if (SimulcastUpdateManager.getSimulcast() == null) {
            SimulcastUpdateManager.getInstance(RuntimeEnvironment.getApplication()).requestUpdate();
        }
        // requestUpdate only starts the request; this wait is what blocks until an answer is
        // stored.
        waitFor(() -> SimulcastUpdateManager.getSimulcast() != null);
    }

    private static void logIn() {
        // Any set-up Activity can host the login; the screens built later read the session it
        // leaves behind.
        LoginScreen.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "bruno@combate.example", "combate456");
    }

    @Test
    public void deepLinkOpensLiveThatPlaysTheSimulcastForASignedInUser() throws Exception {
        logIn();
        LiveActivity live = fromDeepLink();
        // The player fragment appears only after the screen has its data, so the wait polls
        // playing() until it holds video 2001.
        waitFor(() -> "2001".equals(playing(live)));
        // btn_play is the tapume; its being gone means this signed-in user went straight to the
        // player.
        assertEquals(View.GONE, live.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void signedOutUserGetsTheTapumeWhoseClickStartsTheLogin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's live button reaches LiveActivity without a deep link, so this path is checked
        // separately from fromDeepLink.
        home.findViewById(R.id.home_live).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, next).setup().get();
        View tapume = live.findViewById(R.id.btn_play);
        // The tapume shows once the screen has its data, so the test waits for it before checking
        // that nothing is in the player.
        waitFor(() -> tapume.getVisibility() == View.VISIBLE);
        assertNull(playing(live));

        tapume.performClick();
        // The login is started after the click's own work, so the wait only peeks at the queue and
        // the next line takes the intent.
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        assertEquals(GloboIDActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveEventFightsFillTheListsAndAFightPlaysUnderTheLiveBar() throws Exception {
        LiveActivity live = fromDeepLink();
        RecyclerView videos = live.findViewById(R.id.live_vod_list);
        // The stub's live event brings three videos, two main cards and one preliminary card. Tab
        // 0 is selected because the event has videos; compare
        // aLiveEventWithoutVideosOpensOnTheCardsTab, which opens on tab 1.
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        assertEquals(2, ((RecyclerView) live.findViewById(R.id.live_main_cards)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) live.findViewById(R.id.live_preliminary_cards)).getAdapter().getItemCount());
        assertEquals("UFC 239", ((TextView) live.findViewById(R.id.live_title)).getText().toString());
        assertEquals(0, ((TabLayout) live.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        // Position 2 is a fight that a signed-out user may watch. It plays as video 7713, the
        // title changes to the fight, and the live bar appears with the event's name so the user
        // can go back.
        click(videos, 2);
        assertEquals("7713", playing(live));
        assertEquals(View.GONE, live.findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_link_bar).getVisibility());
        assertEquals("UFC 239", ((TextView) live.findViewById(R.id.live_link_bar_title)).getText().toString());
        assertEquals("Jan Blachowicz x Luke Rockhold", ((TextView) live.findViewById(R.id.live_title)).getText().toString());

        // Clicking the live bar returns to the live event: the bar hides and, because this user is
        // signed out, the tapume takes the player's place.
        live.findViewById(R.id.live_link_bar).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, live.findViewById(R.id.live_link_bar).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.btn_play).getVisibility());
        assertNull(playing(live));
    }

    @Test
    public void anOpenFightWatchedSignedOutKeepsPlayingWhenTheScreenResumes() throws Exception {
        // Built inline rather than through fromDeepLink, so the test keeps the controller and can
        // pause and resume the same screen.
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("combateplay://ao-vivo"))).setup().get();
        ActivityController<LiveActivity> controller =
                Robolectric.buildActivity(LiveActivity.class, shadowOf(dispatch).getNextStartedActivity()).setup();
        LiveActivity live = controller.get();
        RecyclerView videos = live.findViewById(R.id.live_vod_list);
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        click(videos, 2);
        assertEquals("7713", playing(live));

        // After a resume the screen must still show the picked fight and must not switch back to
        // the live event or its tapume.
        controller.pause().resume();
        assertEquals("7713", playing(live));
        assertEquals(View.GONE, live.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void aFightForSubscribersShowsTheVodTapumeToASignedOutUser() throws Exception {
        LiveActivity live = fromDeepLink();
        RecyclerView videos = live.findViewById(R.id.live_vod_list);
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        // Position 0 is a fight for subscribers. A signed-out user gets the tapume with nothing in
        // the player, while the live bar still leads back to the live event.
        click(videos, 0);
        assertNull(playing(live));
        assertEquals(View.VISIBLE, live.findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_link_bar).getVisibility());
    }

    @Test
    public void aLiveEventWithoutVideosOpensOnTheCardsTab() throws Exception {
        LiveActivity live = fromDeepLink();
        // Waiting for the stub's event first means the pushed event replaces a screen that is
        // already filled.
        waitFor(() -> ((RecyclerView) live.findViewById(R.id.live_vod_list)).getAdapter().getItemCount() == 3);
        // An event with one main fight, no preliminary ones and no videos; the screen must move to
        // tab 1 and to the switcher's second child.
        pushLiveEvents("[{\"nome\":\"UFC 241\",\"status\":\"live\",\"cards\":{\"principal\":{\"lutas\":[{\"lutadores\":"
                + "{\"principal\":{\"nome\":\"Daniel Cormier\"},\"desafiante\":{\"nome\":\"Stipe Miocic\"}}}]},"
                + "\"preliminar\":{\"lutas\":[]}}}]");
        assertEquals(1, ((TabLayout) live.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(1, ((ViewSwitcher) live.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertEquals(View.VISIBLE, live.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void aLiveEventWithoutCardsLeavesTheCardListsEmpty() throws Exception {
        LiveActivity live = fromDeepLink();
        waitFor(() -> ((RecyclerView) live.findViewById(R.id.live_vod_list)).getAdapter().getItemCount() == 3);
        // An event with no cards object at all; both card lists end up with no items.
        pushLiveEvents("[{\"nome\":\"UFC 241\",\"status\":\"live\"}]");
        assertEquals(0, ((RecyclerView) live.findViewById(R.id.live_main_cards)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) live.findViewById(R.id.live_preliminary_cards)).getAdapter().getItemCount());
    }

    @Test
    public void withTheEventOffTheAirTheListsGiveWayToTheNoVideosMessage() throws Exception {
        LiveActivity live = fromDeepLink();
        waitFor(() -> ((RecyclerView) live.findViewById(R.id.live_vod_list)).getAdapter().getItemCount() == 3);
        // An empty events list means no event is live: the tabs hide and live_hide holds a
        // NoVideosFragment in their place.
        pushLiveEvents("[]");
        assertEquals(View.GONE, live.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_hide).getVisibility());
        assertTrue(live.getSupportFragmentManager().findFragmentById(R.id.live_hide) instanceof NoVideosFragment);
    }

    @Test
    public void qualityTipShowsOnceAndAQualityChoiceIsSavedAndReloadsThePlayer() throws Exception {
        logIn();
        LiveActivity live = fromDeepLink();
        waitFor(() -> "2001".equals(playing(live)));
        // Kept so the test can show later that the quality choice replaced the player fragment
        // instead of reusing it.
        PlayerFragment before = (PlayerFragment) live.getSupportFragmentManager().findFragmentById(R.id.vod_player);
        // The quality tip shows on this fresh install's first signed-in play. A click hides it,
        // and the last assertion opens a new screen to show that the dismissal was stored.
        View tip = live.findViewById(R.id.view_tutorial_quality_box);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());

        Toolbar toolbar = live.findViewById(R.id.live_toolbar);
        // The toolbar's first item holds the quality submenu, whose item ids are the QualityOption
        // ordinals; performIdentifierAction returns true when it found and performed that item.
        assertTrue(toolbar.getMenu().getItem(0).getSubMenu().performIdentifierAction(PlayerOption.QualityOption.LOW.ordinal(), 0));
        shadowOf(getMainLooper()).idle();
        // The choice goes to the user's preferences, and the player is rebuilt with the same
        // simulcast video.
        assertEquals(PlayerOption.QualityOption.LOW, AlertUtils.UserUtils.sharedInstance(live).quality());
        assertEquals("2001", playing(live));
        assertNotSame(before, live.getSupportFragmentManager().findFragmentById(R.id.vod_player));
        // clappr takes the Player from the platform fragment manager, and the rebuilt player's
        // options carry the quality as the string low.
        assertEquals("low", clappr(live).getCore().getOptions().get(PlayerOption.VIDEO_QUALITY.getValue()));
        assertEquals(View.GONE, fromDeepLink().findViewById(R.id.view_tutorial_quality_box).getVisibility());
    }

    @Test
    public void aQualityChoiceDuringAFightReloadsThatFight() throws Exception {
        logIn();
        LiveActivity live = fromDeepLink();
        waitFor(() -> "2001".equals(playing(live)));
        RecyclerView videos = live.findViewById(R.id.live_vod_list);
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        click(videos, 2);
        assertEquals("7713", playing(live));
        PlayerFragment before = (PlayerFragment) live.getSupportFragmentManager().findFragmentById(R.id.vod_player);

        Toolbar toolbar = live.findViewById(R.id.live_toolbar);
        assertTrue(toolbar.getMenu().getItem(0).getSubMenu().performIdentifierAction(PlayerOption.QualityOption.LOW.ordinal(), 0));
        // The reload keeps the picked fight, 7713, instead of going back to the simulcast.
        assertEquals("7713", playing(live));
        assertNotSame(before, live.getSupportFragmentManager().findFragmentById(R.id.vod_player));
        assertEquals("low", clappr(live).getCore().getOptions().get(PlayerOption.VIDEO_QUALITY.getValue()));
    }

    @Test
    public void playerFullscreenButtonHidesTheScreenAroundThePlayerAndBack() throws Exception {
        logIn();
        LiveActivity live = fromDeepLink();
        waitFor(() -> "2001".equals(playing(live)));
        // The fullscreen button belongs to the player's MediaControl plugin, which is found by
        // scanning the core's plugins.
        View button = null;
        for (Object plugin : clappr(live).getCore().getPlugins()) {
            if (plugin instanceof MediaControl) {
                button = ((MediaControl) plugin).getFullscreenButton();
            }
        }
        button.performClick();
        assertTrue(live.isFullscreen());
        assertEquals(View.GONE, live.findViewById(R.id.live_toolbar).getVisibility());
        // A second click leaves fullscreen, and the toolbar shows again.
        button.performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_toolbar).getVisibility());
    }

    @Test
    public void aSubscriberWatchesAClosedFightWithTheOperatorKnownToThePlayer() throws Exception {
        // Gives every source a media info with a 90.5-second duration and no preparation delay, so
        // Robolectric's media player can prepare it and the playback can reach PLAYING.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90_500, 0));
        // A different account from the other tests, one that is a subscriber, so the closed fight
        // at position 0 plays instead of showing the tapume.
        LoginScreen.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "ana@combate.example", "combate123");
        LiveActivity live = fromDeepLink();
        RecyclerView videos = live.findViewById(R.id.live_vod_list);
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        click(videos, 0);
        waitFor(() -> clappr(live).getCore().getActivePlayback().getState() == Playback.State.PLAYING);
        // The active playback is an IdPlayback, and its video id shows that the closed fight's
        // video, 7711, was loaded.
        assertEquals(7711, ((IdPlayback) clappr(live).getCore().getActivePlayback()).getVideoInfo().getVideoId());
        // the provider API's operator, stored at the login
        assertEquals("Operadora Sul", clappr(live).getCore().getOptions().get(PlayerOption.PAY_TV_SERVICE_PROVIDER.getValue()));
    }

    private static LiveActivity fromDeepLink() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("combateplay://ao-vivo"))).setup().get();
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LiveActivity.class, next).setup().get();
    }

    /** What the fights channel sends when the live event changes (the stub server sends it on join only). */
    private void pushLiveEvents(String events) throws Exception {
        channelJoined(); // the test's message comes after the one that the Application's connection brings
        // The live event before the push; it is restored in finally, so later tests and screens
        // see the stub's event again.
        Event before = CurrentData.getInstance().getLiveEvent();
        try {
            // The envelope has the shape of a reply on room:lobby, with the events list under
            // response, and it is handed to onMessage directly, as the channel would hand it.
            new LiveEventsMessageCallback().onMessage(new Envelope("room:lobby", "room:live_events",
                    new ObjectMapper().readTree("{\"status\":\"ok\",\"response\":{\"events\":" + events + "}}"), null, null));
            // The callback's screen updates are posted, so idling runs them before the caller
            // asserts.
            shadowOf(getMainLooper()).idle();
        } finally {
            CurrentData.getInstance().onLiveEventReceived(before);
        }
    }

    /**
     * Idles first so that fragment transactions posted by the screen have run. The video id comes
     * from the fragment's arguments, and null means no player, as when the tapume shows.
     */
    private static String playing(LiveActivity live) {
        shadowOf(getMainLooper()).idle();
        PlayerFragment f = (PlayerFragment) live.getSupportFragmentManager().findFragmentById(R.id.vod_player);
        return f == null ? null : f.getArguments().getString(PlayerFragment.EXTRA_VIDEO_ID);
    }

    /** The player that PlayerFragment puts in its view. */
    private static Player clappr(LiveActivity live) {
        shadowOf(getMainLooper()).idle();
        return (Player) live.getFragmentManager().findFragmentById(R.id.rlPlayer);
    }

    private static void click(RecyclerView list, int position) {
        // A RecyclerView has no row views until it is measured and laid out; the 1000 by 2000
        // bounds give room for the rows, so findViewHolderForAdapterPosition can find the position
        // asked for.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
