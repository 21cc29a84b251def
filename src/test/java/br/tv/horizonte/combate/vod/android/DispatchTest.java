/*
 * Drives DispatchActivity through Robolectric against the servers that StubServers starts. The
 * first test follows the intent Dispatch starts into HomeActivity, then reads the featured track,
 * and builds Home a second time to compare. The second checks that launching Dispatch turns on the
 * ads flag that a separately built AVCInteractor reads. The third clears CurrentData's last
 * events, opens a fight link, destroys Dispatch while it waits, and checks that nothing is started
 * afterwards.
 */
package br.tv.horizonte.combate.vod.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static br.tv.horizonte.combate.vod.android.Screens.channelJoined;
import static br.tv.horizonte.combate.vod.android.Screens.texts;
import static br.tv.horizonte.combate.vod.android.Screens.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import br.com.alsavel.avcapiclient.domain.AVCInteractor;
import br.tv.horizonte.combate.vod.android.ui.dispatch.DispatchActivity;
import br.tv.horizonte.combate.vod.android.ui.home.HomeActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServers;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.utilities.CurrentData;

/** The newer app's start: Dispatch without a deep link opens Home, which shows the editorial track; it checks the ads flag. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    /**
     * Once for the class, before any activity sends a request.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void startOpensHomeWithTheFeaturedVideos() throws Exception {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // Without a deep link Dispatch finishes during setup, and the intent it started names
        // HomeActivity.
        assertTrue(dispatch.isFinishing());
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // The track title followed by the two video titles, in this order.
        List<String> featured = Arrays.asList("VÍDEOS EM DESTAQUE", "Pereira x Hill", "Oliveira x Chandler");
        assertEquals(featured, featuredTexts(Robolectric.buildActivity(HomeActivity.class, next).setup().get()));
        // Home again (ScreenUtils.goToHome recreates it): the featured videos are fetched again, not added twice
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(featured, featuredTexts(again));
        // Two items, one for each featured video.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.track_list)).getAdapter().getItemCount());
    }

    private static List<String> featuredTexts(HomeActivity home) throws InterruptedException {
        ViewGroup tracks = home.findViewById(R.id.home_tracks);
        // Runs the main looper until home_tracks shows at least three texts, then returns all of
        // them.
        waitFor(() -> texts(tracks).size() >= 3);
        return texts(tracks);
    }

    @Test
    public void startChecksWhetherThePlayerMayShowAds() throws Exception {
        AVCInteractor avc = new AVCInteractor.Builder().create(RuntimeEnvironment.getApplication());
        // False before Dispatch runs; waitFor then needs Dispatch's own check to turn it on.
        assertFalse(avc.isAdsEnabled());
        Robolectric.buildActivity(DispatchActivity.class).setup();
        waitFor(avc::isAdsEnabled);
    }

    @Test
    public void aFightLinkLeftWhileWaitingForTheLastEventsOpensNothingLater() throws Exception {
        // Joins the room channel and keeps the current last events, so the finally block can
        // restore them.
        channelJoined();
        List<Event> before = CurrentData.getInstance().getLastEvents();
        // No last events: the fight link has nothing to resolve against and must wait for them.
        CurrentData.getInstance().onPreviousEventsListReceived(null);
        try {
            ActivityController<DispatchActivity> dispatch = Robolectric.buildActivity(DispatchActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("combateplay://v/7711"))).setup();
            // Nothing is started right after setup, while the events are missing.
            assertNull(shadowOf(dispatch.get()).getNextStartedActivity());
            dispatch.pause().stop().destroy();
            // Moves the main looper 11 s ahead after destroy, so any delayed step posted by
            // Dispatch runs; it must still start nothing.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertNull(shadowOf(dispatch.get()).getNextStartedActivity());
        } finally {
            // Restores the saved events even when an assertion fails, so the other tests see them.
            CurrentData.getInstance().onPreviousEventsListReceived(before);
        }
    }
}
