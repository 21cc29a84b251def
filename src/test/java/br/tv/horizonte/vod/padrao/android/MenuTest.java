/*
 * Robolectric tests of the sliding menu, the info WebView pages, the ad-round timer and a DFP
 * pre-roll that gets no ad, all against stub servers. tap looks up a menu entry by its MenuItem
 * text in the menu fragment's ListView, clicks it and returns the intent that started. The menu
 * test builds each started screen from that intent and records its class and action-bar title.
 * waitFor comes from ChangeUserDataActivityTest.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static br.tv.horizonte.vod.padrao.android.ChangeUserDataActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.tv.horizonte.vod.padrao.android.dfp.DfpHandler;
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;
import stubs.server.StubServers;

/** The sliding menu, the info pages, the ads. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private final VodApplication app = (VodApplication) RuntimeEnvironment.getApplication();

    /** Taps the menu entry with this text; the screen it starts, or null. */
    private static Intent tap(BaseActivity activity, String texto) {
        // The menu fragment's root view is itself the ListView.
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (texto.equals(((MenuItem) menu.getItemAtPosition(i)).getTexto())) {
                // Every position whose text matches is clicked; the row view is built fresh from
                // the adapter, and the position doubles as the id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        // Null when the click started no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensEveryScreenWithItsTitle() throws Exception {
        // Logged in first, so the entries for a signed-in user are present until "Sair".
        Session.login(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> telas = new ArrayList<>();
        // Order matters: "Entrar" only appears after "Sair" has ended the session.
        for (String entrada : new String[] {"Início", "Busca", "Próximos Eventos", "Categorias", "Lutadores", "Filtros",
                "Assistir mais tarde", "Assistidos", "Configurações", "Sobre", "Como assinar", "Como assistir",
                "Perguntas frequentes", "Sair", "Entrar"}) {
            Intent intent = tap(main, entrada);
            if (intent != null) {
                // Built with the very intent the menu sent, so the screen gets that entry's
                // extras.
                Activity tela = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                TextView titulo = tela.findViewById(R.id.actionBarTitle);
                // Empty title when the screen has no actionBarTitle view, giving entries like
                // "SearchActivity:".
                telas.add(tela.getClass().getSimpleName() + ":" + (titulo == null ? "" : titulo.getText()));
            }
        }
        // "Início" on the home screen only closes the menu; "Sair" ends the session and brings "Entrar" in
        assertEquals(Arrays.asList("SearchActivity:", "AoVivoListaActivity:Próximos Eventos", "CategoriasActivity:Categorias",
                "PessoasActivity:Lutadores", "BuscaFacetadaActivity:Filtros", "FavoritosActivity:Assistir mais tarde",
                "AssistidosActivity:Assistidos", "ChangeUserDataActivity:Configurações", "AboutActivity:Sobre",
                "ComoAssinarActivity:Como assinar", "ComoAssistirActivity:Como assistir", "FAQActivity:",
                "LoginActivity:Entrar"), telas);
    }

    @Test
    public void infoPagesLoadTheirAddresses() throws Exception {
        Class<?>[] telas = {AboutActivity.class, FAQActivity.class, ComoAssinarActivity.class, ComoAssistirActivity.class};
        String[] paginas = {"conheca_o_produto", "perguntas_e_respostas", "como_assinar", "como_assistir"};
        for (int i = 0; i < telas.length; i++) {
            // "titulo" carries the page key that the address is built from.
            Intent intent = new Intent(app, telas[i]).putExtra("titulo", paginas[i]).putExtra("from_menu", true);
            WebView web = Robolectric.buildActivity(telas[i].asSubclass(Activity.class), intent).setup().get().findViewById(R.id.webview);
            // The WebView loads asynchronously, so the wait is for its first URL.
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals("http://localhost:8081/info/" + paginas[i] + ".html", shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Each end of loading may start the screens' ad round, at most once per timer_publicidade. */
    @Test
    public void adRoundRunsOnceUntilItsTimerEnds() throws Exception {
        Robolectric.buildActivity(AboutActivity.class).setup().get().dismissLoading();
        waitFor(() -> app.getPublicidadeTimestampFechado() > 0);
        long fechado = app.getPublicidadeTimestampFechado();
        // A later round would record a later timestamp, so this short gap makes a second round
        // visible.
        Thread.sleep(5);
        Robolectric.buildActivity(FAQActivity.class).setup().get().dismissLoading();
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        // An unchanged timestamp means the second screen's end of loading started no new round.
        assertEquals(fechado, app.getPublicidadeTimestampFechado());
    }

    /** The DFP pre-roll with no ad served hands back to the content and hides the ad view. */
    @Test
    public void preRollWithoutAdReturnsToTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup anuncio = LayoutInflater.from(activity).inflate(R.layout.activity_player_video, null).findViewById(R.id.adContainer);
        // An array, so the lambda can set it.
        boolean[] conteudo = {false};
        DfpHandler dfp = new DfpHandler(anuncio, activity, () -> conteudo[0] = true);
        dfp.setURL("cust_params=PARAM_1%3Dcombate");
        dfp.playPreRoll();
        // Visible right away, before the looper has run the no-ad result.
        assertEquals(View.VISIBLE, anuncio.getVisibility());

        // Running the main looper delivers the no-ad result, which calls the content callback.
        shadowOf(getMainLooper()).idle();
        assertTrue(conteudo[0]);
        assertEquals(View.GONE, anuncio.getVisibility());
        assertNull(anuncio.findViewById(R.id.adVideoPlayer));
    }
}
