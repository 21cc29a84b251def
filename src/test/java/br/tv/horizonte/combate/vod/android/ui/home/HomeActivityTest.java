/*
 * Covers Home's rows as they are filled from the fights API. startHome sets the default zone to
 * America/Sao_Paulo and builds Home from the intent that DispatchActivity starts; restoreZone puts
 * the old zone back after each test. Each test uses Screens.waitFor until a row shows the expected
 * number of texts, then compares them. Clicks on a fight or a next event are checked through the
 * intent Home starts. One test points the stubs at an empty events list through the stubs.data
 * property to reach the retry view.
 */
package br.tv.horizonte.combate.vod.android.ui.home;

import static br.tv.horizonte.combate.vod.android.Screens.texts;
import static br.tv.horizonte.combate.vod.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.ui.dispatch.DispatchActivity;
import br.tv.horizonte.combate.vod.android.ui.nextevent.NextEventActivity;
import br.tv.horizonte.combate.vod.android.ui.vod.VODActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.alsavel.fightssdk.models.Fight;

/** Home's rows from the fights API: a row per last event, whose fights open in VOD, and the next events. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The zone in force before the test, kept for restoreZone. TimeZone.setDefault affects the
     * whole JVM, so without the restore later test classes would run in the São Paulo zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private HomeActivity home;

    @Before
    public void startHome() {
        // The expected dates, such as 13/07/2019 23:00, are local times in this zone; under
        // another default zone the same instants would format differently.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // Home is built from the intent that DispatchActivity started, so it gets the extras that
        // the launch path gives it.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(dispatch).getNextStartedActivity()).setup().get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aRowPerLastEventOpensItsFightInVOD() throws Exception {
        ViewGroup rows = home.findViewById(R.id.home_last_events);
        // Six texts are two rows, each with an event name and two fights; waiting on the count
        // lets the API's answer arrive before the comparison.
        waitFor(() -> texts(rows).size() == 6);
        assertEquals(Arrays.asList("UFC 238", "Henry Cejudo x Marlon Moraes", "Petr Yan x Jimmie Rivera",
                "UFC FIGHT NIGHT GREENVILLE", "Chan Sung Jung x Renato Moicano", "Kevin Holland x Alessio Di Chirico"),
                texts(rows));

        // The first row's fight list; child 1 is its second fight, Petr Yan x Jimmie Rivera, whose
        // VOD intent must carry video 7612.
        RecyclerView fights = rows.getChildAt(0).findViewById(R.id.track_list);
        fights.getChildAt(1).performClick();
        Intent vod = shadowOf(home).getNextStartedActivity();
        assertEquals(VODActivity.class.getName(), vod.getComponent().getClassName());
        assertEquals(7612, ((Fight) vod.getSerializableExtra(VODActivity.FIGHT_EXTRA)).getVideo().getId());
        // The default of true makes the assertion fail when the extra is missing, so passing
        // proves that Home set it to false.
        assertFalse(vod.getBooleanExtra(VODActivity.TRACK_EVENT_EXTRA, true));
    }

    @Test
    public void tentarNovamenteFetchesTheLastEventsThatCameBackEmpty() throws Exception {
        // A temporary directory holding fights/events.json with an empty array; while stubs.data
        // points at it, the stub fights API answers with no events.
        Path data = Files.createTempDirectory("stubs-data"); // the fights API with no events, for this Home only
        Files.createDirectories(data.resolve("fights"));
        Files.write(data.resolve("fights/events.json"), "[]".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.data", data.toString());
        HomeActivity empty;
        try {
            empty = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(() -> empty.findViewById(R.id.no_videos_retry) != null);
        } finally {
            // Cleared in finally, so the retry below, and any later test, gets the regular data
            // even if the wait fails.
            System.clearProperty("stubs.data");
        }
        // The property is gone by now, so the retry's fetch brings the six texts back and the
        // no-videos view hides.
        empty.findViewById(R.id.no_videos_retry).performClick();
        ViewGroup rows = empty.findViewById(R.id.home_last_events);
        waitFor(() -> texts(rows).size() == 6);
        assertEquals(View.GONE, empty.findViewById(R.id.home_no_videos).getVisibility());
    }

    @Test
    public void aNextEventOpensWithItsDateAndCards() throws Exception {
        RecyclerView events = home.findViewById(R.id.home_next_events);
        // Four texts are two events, each shown as a name and a formatted date.
        waitFor(() -> texts(events).size() == 4);
        assertEquals(Arrays.asList("UFC Fight Night Sacramento", "13/07/2019 23:00", "UFC 240", "27/07/2019 22:00"),
                texts(events));

        // Child 1 is the second event, UFC 240, which the opened screen must show.
        events.getChildAt(1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NextEventActivity.class.getName(), next.getComponent().getClassName());
        NextEventActivity screen = Robolectric.buildActivity(NextEventActivity.class, next).setup().get();
        ViewGroup main = screen.findViewById(R.id.next_event_main_cards);
        // The next-event screen loads its cards after it opens, so the test waits for any
        // main-card text before checking.
        waitFor(() -> !texts(main).isEmpty());
        assertEquals("UFC 240", ((TextView) screen.findViewById(R.id.next_event_name)).getText().toString());
        assertEquals("27/07/2019 22:00", ((TextView) screen.findViewById(R.id.next_event_date)).getText().toString());
        assertEquals(Collections.singletonList("Max Holloway x Frankie Edgar"), texts(main));
        assertEquals(Collections.singletonList("Hakeem Dawodu x Yoshinori Horie"),
                texts(screen.findViewById(R.id.next_event_preliminary_cards)));
    }
}
