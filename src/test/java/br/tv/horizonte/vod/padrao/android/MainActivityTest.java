/*
 * Robolectric tests that drive MainActivity against stub servers and check which home rails show
 * as the live event goes on or off the air. The helpers build on each other. waitFor idles the
 * main looper until a condition holds, and sent counts broadcasts of one action. tick advances the
 * looper clock and then waits for an exact number of new live-poll broadcasts. poll first waits
 * for the start's first polls, then flips the stub's on-air property before one more live poll.
 * The @After clears that property so one test's on-air choice does not reach the next.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.custom.InfinitePagerAdapter;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.task.AoVivoTask;
import br.tv.horizonte.vod.padrao.android.task.LoginTask;
import br.tv.horizonte.vod.padrao.android.task.SinalAbertoTask;
import stubs.server.StubServers;

/** Home, open live channel and the live-signal / open-signal pollers of VodApplication. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Address LoginTask posts to in login; it points at the stub server on port 8081.
     */
    static final String LOGIN = "http://localhost:8081/combate/vod/auth/token-access-tk/?usuario=assinante@combate.example&senha=combate123";

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class, before any test builds an activity that calls the stubs.
        StubServers.start();
    }

    @After
    public void onAir() {
        System.clearProperty("stubs.vod.aovivo");
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of about 50 ms give the 10 s limit; idling each round runs whatever
        // background work has posted back to the main thread.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met on the last round still passes.
        assertTrue("condition not met in 10 s", condition.call());
    }

    static int sent(String action) {
        int n = 0;
        // a copy: the fights channel (CustomApplication) broadcasts from its socket's thread
        for (Object i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray()) {
            // Intents with no action never match, since equals(null) is false.
            n += action.equals(((Intent) i).getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Lets VodApplication's pollers run for `ms` and waits until the live poller has answered `polls` times more. */
    static void tick(long ms, int polls) throws Exception {
        // Counted before the clock moves, so only polls answered inside this window count.
        int before = sent(AoVivoTask.INTENT);
        // idleFor moves the paused looper's clock forward and runs the delayed runnables due
        // within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Waits for an exact count: with 2 broadcasts before and polls 1 it needs 3, and an extra
        // poll would fail the wait.
        waitFor(() -> sent(AoVivoTask.INTENT) == before + polls);
    }

    /** Once the start's polls are in, puts the live event on or off the air and lets the live poller run once more. */
    static void poll(boolean aoVivo) throws Exception {
        // Waiting for both pollers' first answers keeps the property change from landing before
        // the start's own polls.
        waitFor(() -> sent(AoVivoTask.INTENT) > 0 && sent(SinalAbertoTask.INTENT) > 0);
        System.setProperty("stubs.vod.aovivo", String.valueOf(aoVivo));
        // One live-poll period, so exactly one more live broadcast is expected.
        tick(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.tempo_runnable_ao_vivo), 1);
    }

    /** Logs in as the login screen does; the session and tracker are set up first, as MainActivity does on start. */
    static void login(BaseActivity activity) throws Exception {
        AppCommon.getVodApplication(activity).initUsuario();
        AppCommon.getVodApplication(activity).initGoogleAnalyticsTracker();
        // The task runs asynchronously, so the login is awaited rather than assumed.
        new LoginTask(activity, LOGIN).execute();
        waitFor(() -> VodApplication.isLoggedIn(activity));
    }

    static boolean shown(MainActivity a, int id) {
        // INVISIBLE and GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsCarouselAndLiveRail() throws Exception {
        // Set before the activity is built, so home starts with the event on the air.
        poll(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        InfiniteViewPager pager = home.findViewById(R.id.viewPagerDestaques);
        waitFor(() -> pager.getAdapter() != null && shown(home, R.id.rlTrilhoEventoAoVivo));

        // getRealCount is the count of real pages behind the looping adapter.
        assertEquals(3, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
        assertEquals("RAFAEL MOURA X DIEGO ALENCAR", ((TextView) home.findViewById(R.id.tvEventoTitulo)).getText().toString());
        assertTrue(!shown(home, R.id.llTrilhoProximosEventos) && !shown(home, R.id.llTrilhoSinalAberto));
        home.findViewById(R.id.rlTrilhoEventoAoVivo).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(AoVivoListaActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("aovivo", false));
        assertEquals("Agora no Ar", live.getStringExtra("title"));
    }

    @Test
    public void openSignalRailOpensLoginThenThePlayer() throws Exception {
        // Off the air, the home shows the open-signal and upcoming rails instead of the live rail.
        poll(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(home, R.id.llTrilhoSinalAberto) && shown(home, R.id.llTrilhoProximosEventos));
        // Time shown as two digits, "h", two digits, e.g. "21h30".
        assertTrue(((TextView) home.findViewById(R.id.tvSinalAbertoHorario)).getText().toString().matches("\\d\\dh\\d\\d"));
        assertTrue(((TextView) home.findViewById(R.id.tvSinalAbertoPrograma)).length() > 0);

        home.findViewById(R.id.llTrilhoSinalAberto).performClick();
        // Logged out, the open-signal rail leads to login first; after login the same click opens
        // the player.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login(home);
        home.findViewById(R.id.llTrilhoSinalAberto).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("8001", player.getStringExtra("idAoVivo"));
        assertEquals("combate-ao-vivo", player.getStringExtra("PARAM_1"));
    }

    @Test
    public void pollersRebuildTheRailsWhileHomeShows() throws Exception {
        poll(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(home, R.id.llTrilhoSinalAberto) && shown(home, R.id.llTrilhoProximosEventos));

        poll(true);
        waitFor(() -> shown(home, R.id.rlTrilhoEventoAoVivo));
        assertTrue(!shown(home, R.id.llTrilhoSinalAberto) && !shown(home, R.id.llTrilhoProximosEventos));

        AppPrefs prefs = new AppPrefs(home);
        // Clearing the stored open-signal value lets the next assert prove that the poller wrote
        // it again.
        prefs.putString(home, AppPrefs.SINAL_ABERTO, null);
        int sinal = home.getResources().getInteger(R.integer.tempo_runnable_sinal_aberto);
        // One open-signal period holds sinal / aoVivo live polls by integer division, e.g. periods
        // of 60 and 15 units expect 4.
        tick(sinal, sinal / home.getResources().getInteger(R.integer.tempo_runnable_ao_vivo));
        assertTrue(prefs.getString(home, AppPrefs.SINAL_ABERTO).contains("\"programa\""));
        poll(false);
        waitFor(() -> shown(home, R.id.llTrilhoSinalAberto) && shown(home, R.id.llTrilhoProximosEventos));
        assertTrue(!shown(home, R.id.rlTrilhoEventoAoVivo));
    }
}
