/*
 * Robolectric tests of SearchActivity against stub servers, reusing CatalogoTest's list helpers
 * for waiting, reading rows, tapping and scrolling. Before each test the user session is set up
 * and a fresh search screen is built. busca types into the search field and fires the IME done
 * action, as the keyboard would.
 */
package br.tv.horizonte.vod.padrao.android;

import static br.tv.horizonte.vod.padrao.android.CatalogoTest.await;
import static br.tv.horizonte.vod.padrao.android.CatalogoTest.linhas;
import static br.tv.horizonte.vod.padrao.android.CatalogoTest.lista;
import static br.tv.horizonte.vod.padrao.android.CatalogoTest.rola;
import static br.tv.horizonte.vod.padrao.android.CatalogoTest.toca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.custom.CustomEditText;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServers;

/** Text search with paging, from the action bar's search item. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Rebuilt before each test, so no earlier query lingers.
     */
    private SearchActivity busca;

    @BeforeClass
    public static void servidores() throws Exception {
        StubServers.start();
    }

    @Before
    public void abre() {
        // as MainActivity does before any other screen
        ((VodApplication) RuntimeEnvironment.getApplication()).initUsuario();
        // setup runs the whole create-to-resume lifecycle.
        busca = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void busca(String texto) {
        CustomEditText campo = busca.findViewById(R.id.searchMenu);
        campo.setText(texto);
        // The done action submits the query, as the keyboard's own key does.
        campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String quantidade() {
        return ((TextView) busca.findViewById(R.id.busca_quantidade)).getText().toString();
    }

    @Test
    public void buscaComEspacoMostraOsVideosEAbreOsMetadados() throws Exception {
        busca("Rafael Moura");
        ListView lista = lista(busca, R.id.listViewMidiasSearch);
        assertEquals("Foram encontrados 4 vídeos.", quantidade());
        List<String> linhas = linhas(lista);
        assertEquals(4, linhas.size());
        // Tapping the first row opens metadata with that media as the "midia" extra.
        Intent metadados = toca(busca, lista, linhas.get(0));
        assertEquals("Rafael Moura x Diego Alencar", ((Midia) metadados.getSerializableExtra("midia")).getTitulo());
    }

    @Test
    public void rolarAteOFimAcrescentaAsProximasPaginas() throws Exception {
        busca("peso");
        ListView lista = lista(busca, R.id.listViewMidiasSearch);
        assertEquals("Foram encontrados 12 vídeos.", quantidade());
        // 12 found, but the first page holds only 5 rows; footer views are excluded from the
        // count.
        assertEquals(5, lista.getCount() - lista.getFooterViewsCount());
        rola(lista, 12);
        // Distinct rows are counted, so a page appended twice would fail.
        assertEquals(12, new LinkedHashSet<>(linhas(lista)).size());
    }

    /** Depois de uma busca com resultados: o aviso, sem a lista anterior. */
    @Test
    public void buscaSemResultadoMostraOAviso() throws Exception {
        busca("Rafael Moura");
        lista(busca, R.id.listViewMidiasSearch);
        // A second query after results, to check that the old list is gone.
        busca("xyzw");
        await(() -> busca.findViewById(R.id.relativeLayoutBuscaEmpty).getVisibility() == View.VISIBLE);
        assertEquals("Nenhum vídeo com o termo \"xyzw\" foi encontrado.",
                ((TextView) busca.findViewById(R.id.textViewMidiaEmptySearch)).getText().toString());
        // The count strip and the results container are both hidden.
        assertEquals(View.GONE, busca.findViewById(R.id.linearLayoutBusca_quantidade).getVisibility());
        assertEquals(View.GONE, busca.findViewById(R.id.SearchActivity).getVisibility());
    }

    @Test
    public void menosDeTresLetrasPedemOutraBusca() {
        // The surrounding spaces do not lift two letters to three.
        busca(" ab ");
        assertEquals(busca.getString(R.string.busca_empty_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No results fragment is added for a rejected query.
        assertNull(busca.getSupportFragmentManager().findFragmentById(R.id.listViewMidiasSearch));
    }

    @Test
    public void voltarComOTecladoAbertoSaiDaBusca() {
        CustomEditText campo = busca.findViewById(R.id.searchMenu);
        // Back, seen before the keyboard handles it, finishes the screen.
        campo.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(busca.isFinishing());
    }
}
