/*
 * Drives the account-settings screen under Robolectric against stub servers and checks that edits
 * made on screen reach the server, reading them back through ApiClient. Each test logs in through
 * Session, then opens the screen with the intent the sliding menu builds. Before touching the
 * screen, it waits until the screen's root view is visible. waitFor polls a condition while
 * draining the main looper, so background tasks and their UI callbacks get to run. linha finds a
 * device row on screen, and nomes reads the device list from the server. Tests that change server
 * data restore it afterwards: the name in a finally block, the Twitter link by unlinking, the
 * deleted device by adding it again.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.task.DispositivosTask;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivo;
import stubs.server.StubServers;

/** User data, devices, Twitter link: ChangeUserDataActivity (and TwitterActivity) as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserDataActivityTest {

    /**
     * Runs once before any test in the class, so all tests here share the same server data.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private final VodApplication app = (VodApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by screen and kept so a test can drive the lifecycle later, as the Twitter test does
     * with pause and resume.
     */
    private ActivityController<ChangeUserDataActivity> controller;

    /**
     * Logs in the default subscriber before opening the screen; a test that needs another account
     * calls Session.login itself and then screen.
     */
    private ChangeUserDataActivity open() throws Exception {
        Session.login(app);
        return screen();
    }

    private ChangeUserDataActivity screen() throws Exception {
        // These extras match what the menu sends, so the activity follows the same path as when a
        // user opens it from there.
        Intent intent = new Intent(app, ChangeUserDataActivity.class).putExtra("titulo", "Configurações").putExtra("from_menu", true);
        controller = Robolectric.buildActivity(ChangeUserDataActivity.class, intent).setup();
        ChangeUserDataActivity a = controller.get();
        // setup only runs the lifecycle through resume, and the profile arrives later; the root
        // view turning visible is taken as the sign that the data is on screen.
        waitFor(() -> a.findViewById(R.id.AskUserDatactivity).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each round
     * so posted callbacks run. The final assertTrue fails the test if the condition never held.
     * LoginActivityTest also calls it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Repeats the user's three steps: the edit button unlocks the field, the text is replaced, and
     * the save button sends it. tela may be the whole window or one device row, so the button ids
     * are looked up under it.
     */
    private static void edit(View tela, int editar, EditText campo, String texto, int salvar) {
        tela.findViewById(editar).performClick();
        campo.setText(texto);
        tela.findViewById(salvar).performClick();
    }

    /**
     * Clicks the positive button of the most recent AlertDialog, then idles the main looper so the
     * confirmed action runs before the test asserts.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void profileIsShownAndTheNewNameSaved() throws Exception {
        ChangeUserDataActivity a = open();
        EditText nome = a.findViewById(R.id.EdTextNome);
        assertEquals("Maria Assinante", nome.getText().toString());
        assertEquals("assinante@combate.example", ((EditText) a.findViewById(R.id.EdTextEmail)).getText().toString());

        edit(a.getWindow().getDecorView(), R.id.btnConfigNome, nome, "Maria Lutadora", R.id.btnSaveNome);
        try {
            assertEquals("Maria Lutadora", ApiClient.getNewProfileData(a, Session.USER).getNome());
        } finally {
            // Restoring in finally keeps the stored name for the other tests even when the
            // assertion above fails.
            edit(a.getWindow().getDecorView(), R.id.btnConfigNome, nome, "Maria Assinante", R.id.btnSaveNome);
        }
    }

    /** btnTwitter → TwitterActivity (request token, Twitter's page) → callback with the verifier → access pair linked. */
    @Test
    public void twitterIsLinkedThroughItsPageAndUnlinked() throws Exception {
        ChangeUserDataActivity a = open();
        a.findViewById(R.id.btnTwitter).performClick();
        // TwitterActivity is built from the exact intent the button started, so it gets whatever
        // extras ChangeUserDataActivity put in.
        TwitterActivity t = Robolectric.buildActivity(TwitterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView web = t.findViewById(R.id.webview);
        // Both conditions are needed: the page URL shows the request token was obtained, and the
        // stored secret shows it was saved for the callback step.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null
                && PreferenceManager.getDefaultSharedPreferences(app).getString("oauth_token_secret", null) != null);
        Uri pagina = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/twitter/oauth/authorize", pagina.getPath());

        String token = pagina.getQueryParameter("oauth_token");
        // Fetches the authorize page straight from the stub server, outside the WebView, and
        // captures the href of the "Autorizar" link, which is the callback URL with the verifier.
        Matcher autorizar = Pattern.compile("href=\"([^\"]+)\">Autorizar").matcher(new String(new URL(pagina.toString()).openStream().readAllBytes(), "UTF-8"));
        assertTrue(autorizar.find());
        // Calling the client's onPageStarted with that URL stands in for the WebView navigating to
        // the callback.
        shadowOf(web).getWebViewClient().onPageStarted(web, autorizar.group(1), null);
        assertFalse(t.isFinishing()); // the page's callback does not wait for the link
        waitFor(t::isFinishing);
        String chave = ApiClient.getNewProfileData(a, Session.USER).getTwitter().getKey();
        assertFalse(chave.isEmpty() || chave.equals(token)); // the access pair, not the request one
        // Pausing and resuming makes the screen read the profile again, which is when the linked
        // state shows.
        controller.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.twitterVinculado).getVisibility());

        a.findViewById(R.id.btnDesvincTwitter).performClick();
        confirm();
        assertEquals("", ApiClient.getNewProfileData(a, Session.USER).getTwitter().getKey());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnTwitter).getVisibility());
    }

    /** The list with each device's delete rule, a rename, a delete, and the device added back. */
    @Test
    public void devicesAreListedRenamedDeletedAndAdded() throws Exception {
        ChangeUserDataActivity a = open();
        // linha waits for the row, because the device list is filled only after the profile loads.
        View tablet = linha(a, "Tablet da Maria"); // added 5 days ago: deletable 30 days after
        assertEquals(View.INVISIBLE, tablet.findViewById(R.id.btnConfigDeleteDisp).getVisibility());
        // 5 days after adding, the 30-day rule leaves 25 days. The L suffix keeps the product in
        // long: 25 * 86400000 = 2,160,000,000, which is above int's 2,147,483,647 and would
        // overflow.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 25 * 86400000L));
        assertEquals("Você só poderá excluir em: " + data, ((TextView) tablet.findViewById(R.id.textExcDate)).getText());

        View tv = linha(a, "TV da sala");
        // Passing the row as tela uses that row's own edit and save buttons and its name field.
        edit(tv, R.id.btnConfigEditDisp, tv.findViewById(R.id.edTextDisp), "TV do quarto", R.id.btnConfigSaveDisp);
        assertEquals("TV do quarto", nomes(a).get("tv-sala-0001"));
        tv.findViewById(R.id.btnConfigDeleteDisp).performClick();
        confirm();
        // The deleted row is hidden with GONE rather than removed, so the same view reference can
        // still be checked.
        assertEquals(View.GONE, tv.getVisibility());
        assertFalse(nomes(a).containsKey("tv-sala-0001"));

        // Adds the device back through the task the app uses, blocking on get(), so later tests
        // see the original list.
        assertTrue(new DispositivosTask(a, Session.USER, "TV da sala", "tv-sala-0001").execute().get().getSucesso());
        assertEquals("TV da sala", nomes(a).get("tv-sala-0001"));
    }

    /** A play from a new install adds its device (it sends its duuid), deletable 30 days on; an account with room. */
    @Test
    public void aPlayFromANewInstallAddsItsDevice() throws Exception {
        // A second account, whose device list this install is not yet on.
        Session.login(app, "novo%40combate.example", "combate456");
        long usuario = app.getUsuario().getVodUser();
        // A bare BaseActivity serves as the context; playback must be authorised for the device to
        // be added.
        assertTrue(ApiClient.checkPlayback(Robolectric.buildActivity(BaseActivity.class).create().get(), "211", usuario, 10, Long.MIN_VALUE).getAutorizado());
        View novo = linha(screen(), "Android");
        // A device added today becomes deletable 30 days from now.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals("Você só poderá excluir em: " + data, ((TextView) novo.findViewById(R.id.textExcDate)).getText());
        assertEquals(AppCommon.getUuid(app), ApiClient.getDispositivos(app, usuario).getResultados().get(0).getUuid());
    }

    /**
     * Each poll scans every row and keeps the last one whose name matches. achada is a one-element
     * array because the lambda cannot assign a local. The null check covers the list not being
     * inflated yet.
     */
    private static View linha(Activity a, String nome) throws InterruptedException {
        View[] achada = new View[1];
        waitFor(() -> {
            ViewGroup lista = a.findViewById(R.id.linearLayoutDispositivos);
            for (int i = 0; lista != null && i < lista.getChildCount(); i++) {
                View linha = lista.getChildAt(i);
                achada[0] = nome.contentEquals(((TextView) linha.findViewById(R.id.edTextDisp)).getText()) ? linha : achada[0];
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    /**
     * Maps uuid to name from the server's list; a repeated uuid would keep the last name seen.
     */
    private static Map<String, String> nomes(Activity a) throws Exception {
        Map<String, String> nomes = new HashMap<>();
        for (Dispositivo d : ApiClient.getDispositivos(a, Session.USER).getResultados()) {
            nomes.put(d.getUuid(), d.getNome());
        }
        return nomes;
    }
}
