/*
 * Drives the live-event screens against stub servers that are started once for the class. The
 * tests go from the home screen's live rail into AoVivoListaActivity, open the upcoming-events
 * list, and build an AoVivoActivity from a tapped event. Screens are chained by intent: liveScreen
 * and tapUpcoming return what a tap starts, and Robolectric builds the next screen from that same
 * intent, so its extras are exactly the ones the app sent. shared taps the share action and reads
 * the text out of the chooser's wrapped intent. After each test the stubs.vod.aovivo system
 * property is cleared, so a value set during one test doesn't reach the next.
 */
package br.tv.horizonte.vod.padrao.android;

import static br.tv.horizonte.vod.padrao.android.MainActivityTest.login;
import static br.tv.horizonte.vod.padrao.android.MainActivityTest.poll;
import static br.tv.horizonte.vod.padrao.android.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import stubs.server.StubServers;

/** Live event screen, upcoming events and a scheduled event's detail. */
@RunWith(RobolectricTestRunner.class)
public class AoVivoTest {

    /**
     * Runs once before any test of the class, so every screen loads from the same stub data.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void onAir() {
        // Clears the property whatever the test set, so tests don't depend on their order.
        System.clearProperty("stubs.vod.aovivo");
    }

    /**
     * findViewById returns null when the id is absent, and the cast fails if the view isn't a
     * TextView; either way the calling test fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the share item; the text offered to the chooser. */
    private static String shared(BaseActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.actionBarShare);
        // The share action starts a chooser whose EXTRA_INTENT holds the actual share intent; the
        // return line unwraps that intent to read its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Every caller also checks that sharing set the COMPARTILHAMENTO preference.
        assertTrue(new AppPrefs(activity).getBoolean(activity, AppPrefs.COMPARTILHAMENTO));
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Home's live rail opens the live event screen. */
    private static AoVivoListaActivity liveScreen() throws Exception {
        poll(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rail becomes visible only after the live data loads, so the click waits for it.
        waitFor(() -> home.findViewById(R.id.rlTrilhoEventoAoVivo).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rlTrilhoEventoAoVivo).performClick();
        // Built from the intent home actually started, so the live screen receives home's extras.
        return Robolectric.buildActivity(AoVivoListaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void liveEventShowsFightsAndVideosTabs() throws Exception {
        AoVivoListaActivity live = liveScreen();
        ListView fights = live.findViewById(R.id.listViewItensAoVivo);
        // The adapter is set only once the fights have loaded; assertions before that point would
        // see nothing.
        waitFor(() -> fights.getAdapter() != null);
        assertEquals("Agora no Ar", live.getSupportActionBar().getTitle());
        assertEquals("UFC Rio: Moura x Alencar", text(live.getWindow().getDecorView(), R.id.textViewAoVivoTitulo));
        assertEquals(3, fights.getAdapter().getCount());

        TabHost tabs = live.findViewById(R.id.mytabhost);
        assertEquals("Lutas", tabs.getCurrentTabTag());
        // The tab indicator is a custom view; its quantidadeVideos text shows how many videos the
        // tab holds.
        View videosTab = shadowOf(shadowOf(tabs).getSpecByTag("Vídeos")).getIndicatorAsView();
        assertEquals("2", text(videosTab, R.id.quantidadeVideos));
        // Index 1 is the Vídeos tab, the second tab after Lutas.
        tabs.setCurrentTab(1);
        ListView videos = live.findViewById(R.id.listViewItensAoVivoVideo);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals(2, videos.getAdapter().getCount());
        // Showing the videos tab hides the fights container.
        assertEquals(View.GONE, live.findViewById(R.id.ItensAoVivo).getVisibility());

        live.findViewById(R.id.imageViewAoVivoPlay).performClick();
        // Without a login, play leads to LoginActivity instead of the player.
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveEventPlaysWhenLoggedIn() throws Exception {
        AoVivoListaActivity live = liveScreen();
        login(live);
        live.findViewById(R.id.imageViewAoVivoPlay).performClick();
        Intent player = shadowOf(live).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the live id both as a string extra and inside the Midia as a long.
        assertEquals("9001", player.getStringExtra("idAoVivo"));
        assertEquals(9001L, ((Midia) player.getSerializableExtra("midiaAoVivo")).getIdGloboVideos());
        assertEquals("Estou assistindo ao UFC Rio: Moura x Alencar no Combate - http://localhost:8081/eventos/ufc-rio-moura-x-alencar",
                shared(live));
    }

    /** The upcoming events, nearest first; a tap opens the event with the extras AoVivoActivity reads. */
    private static Intent tapUpcoming(int position) throws Exception {
        // Built with no extras, the screen lists upcoming events instead of the live one.
        AoVivoListaActivity list = Robolectric.buildActivity(AoVivoListaActivity.class).setup().get();
        ListView events = list.findViewById(R.id.listViewAoVivo);
        waitFor(() -> events.getAdapter() != null);
        assertEquals("Próximos Eventos", list.getSupportActionBar().getTitle());
        assertEquals(3, events.getAdapter().getCount());
        // No row view is passed; the position doubles as the row id.
        events.performItemClick(null, position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void upcomingEventsOpenTheTappedEvent() throws Exception {
        // Position 1 is the second-nearest event.
        Intent event = tapUpcoming(1);
        assertEquals(AoVivoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("Jungle Fight 95: Bezerra x Pimenta", event.getStringExtra("title"));
        assertEquals(2, ((ArrayList<?>) event.getSerializableExtra("midias")).size());
        assertTrue(event.getStringExtra("urlEvento").endsWith("/eventos/jungle-fight-95-bezerra-x-pimenta"));
    }

    @Test
    public void scheduledEventShowsMainFightAndTheRest() throws Exception {
        // Position 0, the nearest event; the intent its tap starts builds AoVivoActivity directly.
        AoVivoActivity event = Robolectric.buildActivity(AoVivoActivity.class, tapUpcoming(0)).setup().get();
        ListView rest = event.findViewById(R.id.listViewItensAoVivo);
        waitFor(() -> rest.getAdapter() != null);
        View card = event.findViewById(R.id.relativeLayoutDestaqueAoVivo);
        assertEquals("UFC São Paulo: Falcão x Mendes", text(card, R.id.infoChapeu));
        assertEquals("Falcão", text(card, R.id.infoUm));
        assertEquals("Mendes", text(card, R.id.infoDois));
        // The footer must match a pattern rather than a fixed text: three uppercase letters with
        // an optional dot, a comma, a one- or two-digit day, three uppercase letters with an
        // optional dot, then a trailing space.
        assertTrue(text(card, R.id.infoFooter).matches("[A-ZÁÇÉ]{3}\\.?, \\d{1,2} [A-ZÇ]{3}\\.? "));
        // Only one fight is left in the list below the main-fight card.
        assertEquals(1, rest.getAdapter().getCount());
        assertEquals("Vou assistir ao UFC São Paulo: Falcão x Mendes ao vivo no Combate - http://localhost:8081/eventos/ufc-sao-paulo-falcao-x-mendes",
                shared(event));
    }
}
