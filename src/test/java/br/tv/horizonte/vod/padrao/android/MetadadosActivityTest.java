package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MetadadosActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** A recipe page shows its title and related media; the "Como fazer" tab its steps, headed by dish, numbered on. */
    @Test
    public void metadataPageWithRelatedAndHowTo() throws Exception {
        // Session set up but not logged in.
        app().initUsuario();
        MetadadosActivity a = open("212");
        ViewGroup relacionadas = a.findViewById(R.id.linearLayoutMetadadosMidiasRelacionadas);
        // Related media arrive from a background load.
        waitFor(() -> relacionadas.getChildCount() > 0);
        assertEquals("Frango grelhado com batata-doce", ((TextView) a.findViewById(R.id.textViewMetadadosTitulo)).getText().toString());
        ((TabHost) a.findViewById(R.id.mytabhost)).setCurrentTab(1);
        // Run the tab switch so the steps are laid out before they are counted.
        shadowOf(getMainLooper()).idle();
        ViewGroup passos = a.findViewById(R.id.linearLayoutMetadadosItensModoPreparo);
        // The fifth row reads 3. The dish headers take no number, and numbering runs on across
        // dishes instead of restarting.
        assertEquals(5, passos.getChildCount());
        assertEquals("3", ((TextView) passos.getChildAt(4).findViewById(R.id.textViewMetadadosOrdemItemModoPreparo)).getText().toString());
    }

    /** A clip under a minute given as minutes:seconds ("00:45") shows that length; a 45-minute one ("45:30") is 45 min. */
    @Test
    public void durationInMinutesAndSeconds() throws Exception {
        app().initUsuario();
        // Under a minute, the minutes:seconds text is shown as given.
        assertEquals("00:45", ((TextView) comDuracao("00:45").findViewById(R.id.textViewMetadadosTempo)).getText().toString());
        // Longer lengths show whole minutes: "45:30" reads as 45 min and drops the seconds.
        String info = ((TextView) comDuracao("45:30").findViewById(R.id.textViewMetadadosDuracaoAnoPaises)).getText().toString();
        assertTrue(info, info.startsWith("45 min"));
    }

    private static MetadadosActivity comDuracao(String duracao) throws Exception {
        Midia midia = midia("212");
        midia.setDuracao(duracao);
        // The "teste/" prefix stands for the list path the page is opened from.
        Intent intent = new Intent(app(), MetadadosActivity.class).putExtra("midia", midia).putExtra("pathSlug", "teste/" + midia.getSlug());
        return Robolectric.buildActivity(MetadadosActivity.class, intent).setup().get();
    }

    /** Logged in, "Assistir mais tarde" adds the media to the favourites; a second tap, confirmed, removes it. */
    @Test
    public void favouriteAddAndRemove() throws Exception {
        login();
        MetadadosActivity a = open("203");
        Button btn = a.findViewById(R.id.btnAssistirMaisTarde);
        String add = a.getString(R.string.texto_assistir_mais_tarde_metadados);
        String added = a.getString(R.string.texto_assistir_mais_tarde_metadados_adicionado);
        // Wait until the favourite state has loaded and the listener is attached. A click before
        // that would test nothing.
        waitFor(() -> btn.hasOnClickListeners() && add.contentEquals(btn.getText()));
        btn.performClick();
        waitFor(() -> added.contentEquals(btn.getText()));
        // Checked on the server, not only on the button text.
        assertTrue(ApiClient.checkFavorito(a, "203", 1001).getResultado());
        btn.performClick();
        // Removal needs the confirmation to be accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> add.contentEquals(btn.getText()));
        assertFalse(ApiClient.checkFavorito(a, "203", 1001).getResultado());
    }

    /** Logged out, both the favourite button and the play of a closed media lead to the login screen. */
    @Test
    public void loggedOutFavouriteAndClosedPlayGoToLogin() throws Exception {
        app().initUsuario();
        MetadadosActivity a = open("212");
        // Logged out, the favourite button leads to login.
        a.findViewById(R.id.btnAssistirMaisTarde).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Media 212 is closed, so play also leads to login when logged out.
        a.findViewById(R.id.imageViewMetadadosPlay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Progress rounding on the page: 42.6 % of "00:22:15" (read as 22 min) fills the bar to 43 and says 9 min. */
    @Test
    public void progressBarRoundsUp() throws Exception {
        login();
        MetadadosActivity a = open("201");
        ProgressBar bar = a.findViewById(R.id.progressBarProgresso);
        waitFor(() -> bar.getProgress() > 0);
        // 42.6 rounds up to 43. 42.6 % of 22 min is 9.37 min, shown as "9 min".
        assertEquals(43, bar.getProgress());
        assertEquals("9 min", ((TextView) a.findViewById(R.id.textViewProgressBarDuracao)).getText().toString());
    }

    /** Back from the player on a page whose related media are drawn: 50 % of "00:21:40" (21 min) is 10 min, whatever their lengths. */
    @Test
    public void progressAfterPlayReadsThePagesLength() throws Exception {
        login();
        // The controller is kept so the page can be paused and resumed as on return from the
        // player.
        ActivityController<MetadadosActivity> pagina = page("202");
        MetadadosActivity a = pagina.get();
        ViewGroup relacionadas = a.findViewById(R.id.linearLayoutMetadadosMidiasRelacionadas);
        waitFor(() -> relacionadas.getChildCount() > 0);
        a.findViewById(R.id.imageViewMetadadosPlay).performClick();
        assertEquals(PlayerVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The progress is given as a percentage, so 50.0 here means half, where 0.5 means 0.5 %.
        ApiClient.checkPlayback(a, "202", Session.USER, 50.0, Long.MIN_VALUE); // as the player reports it
        // Resume reloads the progress. 50 % of 21 min is 10.5 min, shown as "10 min", taken from
        // this page's length and not from a related media's.
        pagina.pause().resume();
        ProgressBar bar = a.findViewById(R.id.progressBarProgresso);
        waitFor(() -> bar.getProgress() == 50);
        assertEquals("10 min", ((TextView) a.findViewById(R.id.textViewProgressBarDuracao)).getText().toString());
    }

    /** A session whose token expired: the page stays open on resume (it does not close and reopen itself). */
    @Test
    public void expiredSessionPageStaysOpen() throws Exception {
        login();
        // The token expiry is set one ms in the past.
        new AppPrefs(app()).putLong(app(), AppPrefs.TOKEN_EXPIRACAO, System.currentTimeMillis() - 1);
        MetadadosActivity a = open("212");
        assertFalse(a.isFinishing());
    }

    /** The share text ends with the media's link. */
    @Test
    public void shareTextEndsWithTheMediaLink() throws Exception {
        app().initUsuario();
        MetadadosActivity a = open("212");
        shadowOf(a).clickMenuItem(R.id.actionBarShare);
        // The share chooser carries the actual send intent in EXTRA_INTENT.
        Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String texto = envio.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.endsWith(" - http://localhost:8081/midias/212/frango-grelhado-com-batata-doce"));
    }

    static VodApplication app() {
        return (VodApplication) RuntimeEnvironment.getApplication();
    }

    /** The media as the lists hand it on (the API's media by id). */
    static Midia midia(String id) throws Exception {
        // Created but not set up. It only serves as the Context for the API call.
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).create().get();
        // The first media in the answer for this id.
        return ApiClient.getMidias(base, "", id, 1).getMidias().get(0);
    }

    static MetadadosActivity open(String id) throws Exception {
        return page(id).get();
    }

    static ActivityController<MetadadosActivity> page(String id) throws Exception {
        Midia midia = midia(id);
        Intent intent = new Intent(app(), MetadadosActivity.class).putExtra("midia", midia).putExtra("pathSlug", "teste/" + midia.getSlug());
        return Robolectric.buildActivity(MetadadosActivity.class, intent).setup();
    }

    static void login() throws Exception {
        Session.login(app());
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 s, running the main looper's pending tasks each round.
     * The final check lets a condition met in the last round pass.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not reached in 10 s", condition.call());
    }

    /** Only back is the screen's own key: volume keys keep their default handling. */
    @Test
    public void volumeKeysAreNotConsumed() throws Exception {
        app().initUsuario();
        MetadadosActivity a = open("212");
        // false means the key was not consumed, so the system's volume handling still applies and
        // the page keeps running.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(a.isFinishing());
    }
}
