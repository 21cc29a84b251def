/*
 * Walks the catalogue screens (categories, media, people and facets) against stub servers,
 * checking both the rows each screen shows and the extras of the intent each tap starts. The
 * helpers work as a chain. await polls a condition while draining the main looper, lista waits for
 * a non-empty adapter, linhas flattens each row's visible texts, and toca taps the first matching
 * row and returns the intent it started. abre then builds the next screen from that intent, and
 * menu adds the extras a first-level list gets from the sliding menu. Other tests hold tasks back
 * across a pause, scroll the list to load more pages, or recreate a screen to check that exactly
 * one fragment and the same rows survive.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StubServers;

/** Categories, media of a category or person (paged), people, facets and a facet's media. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

    /**
     * Runs once before any test, so every screen in the class loads from the same stub servers.
     */
    @BeforeClass
    public static void servidores() throws Exception {
        StubServers.start();
    }

    /**
     * Tries up to 200 rounds of 50 ms, about 10 s. Each round drains the main looper and then
     * sleeps so background loads can finish. The final assert fails the test if the condition
     * still doesn't hold.
     */
    static void await(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condicao.getAsBoolean());
    }

    /**
     * An adapter with zero rows counts as not loaded yet, so the helper keeps waiting until at
     * least one row exists.
     */
    static ListView lista(Activity activity, int id) throws InterruptedException {
        ListView lista = activity.findViewById(id);
        await(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        return lista;
    }

    /** Scrolls down until the list holds `linhas` rows, footer aside (at most 10 s). */
    static void rola(ListView lista, int linhas) throws InterruptedException {
        // Scrolls half a list height per step and advances the looper so scroll-triggered page
        // loads can run. It gives up silently after 100 steps, leaving the caller's count
        // assertion to fail. For example, a first page of 5 rows keeps scrolling until a second
        // page brings the count to 7.
        for (int i = 0; i < 100 && lista.getCount() - lista.getFooterViewsCount() < linhas; i++) {
            lista.scrollListBy(lista.getHeight() / 2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The texts each row shows. */
    static List<String> linhas(ListView lista) {
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < lista.getCount() - lista.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text comes from that
            // position's item and not from a recycled view.
            linhas.add(textos(lista.getAdapter().getView(i, null, lista)).trim());
        }
        return linhas;
    }

    static String textos(View v) {
        if (v instanceof TextView) {
            // A hidden TextView adds nothing, and each visible one adds its text plus a space. For
            // example, "Lutas" and "(11)" become "Lutas (11) ", and linhas trims the trailing
            // space.
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
        }
        StringBuilder s = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup skips the loop and adds an empty
        // string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Taps the row whose texts start with `texto`; the activity it starts. */
    static Intent toca(Activity activity, ListView lista, String texto) {
        List<String> linhas = linhas(lista);
        for (int i = 0; i < linhas.size(); i++) {
            // Uses startsWith and stops at the first match, so a prefix shared by several rows
            // picks the topmost one.
            if (linhas.get(i).startsWith(texto)) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // fail throws, so the null return is never reached.
        fail(texto + " not in " + linhas);
        return null;
    }

    /** A first-level list as the sliding menu opens it. */
    static Intent menu(Class<?> tela, String titulo, String ga) {
        // Sets both titulo and title to the same text, with from_menu true and an empty paiKey.
        return new Intent(RuntimeEnvironment.getApplication(), tela).putExtra("titulo", titulo).putExtra("from_menu", true)
                .putExtra("title", titulo).putExtra("ga", ga).putExtra("paiKey", "");
    }

    static <T extends Activity> T abre(Class<T> tela, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    @Test
    public void categoriasAbremSubcategoriasEDepoisAsMidias() throws Exception {
        CategoriasActivity raiz = abre(CategoriasActivity.class, menu(CategoriasActivity.class, "Categorias", "categorias"));
        ListView lista = lista(raiz, R.id.listViewCategorias);
        assertEquals("[Lutas (11), Programas (5), Documentários (2)]", linhas(lista).toString());
        Intent lutas = toca(raiz, lista, "Lutas");
        assertEquals("categorias/lutas", lutas.getStringExtra("pathSlug"));

        CategoriasActivity nivel = abre(CategoriasActivity.class, lutas);
        lista = lista(nivel, R.id.listViewCategorias);
        assertEquals("[UFC (7), Jungle Fight (4)]", linhas(lista).toString());
        Intent ufc = toca(nivel, lista, "UFC");
        assertEquals(MidiasActivity.class.getName(), ufc.getComponent().getClassName());
        // The key already includes its query-string prefix.
        assertEquals("&categoria_key=ufc", ufc.getStringExtra("categoriaKey"));
        assertEquals("Lutas|UFC", ufc.getStringExtra("PARAM_1") + "|" + ufc.getStringExtra("PARAM_2"));
    }

    /** Left for a moment while the categories load: back on the screen, the list still arrives. */
    @Test
    public void categoriasChegamDepoisDePausarERetomar() throws Exception {
        List<Runnable> tarefas = new ArrayList<>();
        // AsyncTasks started from here on are only queued, so the screen pauses and resumes while
        // its load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
        ActivityController<CategoriasActivity> tela = Robolectric.buildActivity(CategoriasActivity.class,
                menu(CategoriasActivity.class, "Categorias", "categorias")).setup();
        tela.pause().resume();
        // The default executor is restored before the held tasks run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held loads finish only now, after the resume, so the list must still reach the
        // resumed screen.
        tarefas.forEach(Runnable::run);
        assertEquals("[Lutas (11), Programas (5), Documentários (2)]", linhas(lista(tela.get(), R.id.listViewCategorias)).toString());
    }

    @Test
    public void temporadaAbreAsMidiasComTituloDaTemporada() throws Exception {
        // Opened without menu extras, as a second-level list identified by its paiKey and
        // pathSlug.
        CategoriasActivity temporadas = abre(CategoriasActivity.class,
                new Intent().putExtra("paiKey", "zona-de-combate").putExtra("pathSlug", "programas/zona-de-combate"));
        Intent midias = toca(temporadas, lista(temporadas, R.id.listViewCategorias), "Temporada 2");
        assertEquals("Temporada 2", midias.getStringExtra("title"));
        assertEquals("programas/zona-de-combate/temporada-2", midias.getStringExtra("pathSlug"));
        assertEquals("&categoria_key=zona-de-combate-2", midias.getStringExtra("categoriaKey"));
    }

    @Test
    public void midiasDaCategoriaPaginamEAbremOsMetadados() throws Exception {
        MidiasActivity tela = abre(MidiasActivity.class, new Intent().putExtra("categoriaKey", "&categoria_key=ufc")
                .putExtra("pathSlug", "lutas/ufc").putExtra("title", "UFC").putExtra("PARAM_2", "UFC"));
        ListView lista = lista(tela, R.id.listViewMidias);
        // The first page holds five rows; footer views aren't counted.
        assertEquals(5, lista.getCount() - lista.getFooterViewsCount());

        rola(lista, 7);
        List<String> linhas = linhas(lista);
        // Seven distinct texts show the second page was appended to the first instead of repeating
        // it.
        assertEquals(7, new LinkedHashSet<>(linhas).size());

        // Position 6 is the seventh row, which comes from the second page.
        Midia ultima = (Midia) lista.getItemAtPosition(6);
        Intent metadados = toca(tela, lista, linhas.get(6));
        assertEquals(ultima.getTitulo(), ((Midia) metadados.getSerializableExtra("midia")).getTitulo());
        // The media's slug is appended to the list's pathSlug.
        assertEquals("lutas/ufc/" + ultima.getSlug(), metadados.getStringExtra("pathSlug"));
        assertEquals("UFC", metadados.getStringExtra("PARAM_2"));
    }

    @Test
    public void pessoaAbreAsSuasMidias() throws Exception {
        PessoasActivity pessoas = abre(PessoasActivity.class, menu(PessoasActivity.class, "Lutadores", "lutadores"));
        ListView lista = lista(pessoas, R.id.listViewCategorias);
        // getCount here also includes any footer views.
        assertEquals(12, lista.getCount());
        Intent rafael = toca(pessoas, lista, "Rafael Moura (4)");
        assertEquals("&pessoa_key=rafael-moura", rafael.getStringExtra("categoriaKey"));
        assertEquals("lutadores/rafael-moura", rafael.getStringExtra("pathSlug"));

        MidiasActivity midias = abre(MidiasActivity.class, rafael);
        assertEquals("Rafael Moura", midias.getTitle().toString());
        List<String> linhas = linhas(lista(midias, R.id.listViewMidias));
        assertEquals(4, linhas.size());
        assertTrue(linhas.toString(), linhas.toString().contains("Marcos Tavares x Rafael Moura"));
    }

    /** Taps a value on the menu's facet screen; the FacetMidiasActivity intent it starts. */
    static Intent faceta(String valor) throws Exception {
        BuscaFacetadaActivity filtros = abre(BuscaFacetadaActivity.class, menu(BuscaFacetadaActivity.class, "Filtros", "filtros"));
        return toca(filtros, lista(filtros, R.id.listViewCategorias), valor);
    }

    @Test
    public void facetaAbreAListaDaFaceta() throws Exception {
        Intent peso = faceta("Peso médio (3)");
        assertEquals("Peso médio", peso.getStringExtra("title"));
        assertEquals("filtros/peso-medio", peso.getStringExtra("pathSlug"));
        String url = peso.getStringExtra("toFacet");
        // The facet URL asks for page 1 with five items per page, filtered by the tapped value.
        assertTrue(url, url.contains("quantidade=5&pagina=1") && url.contains("categoria=peso-medio"));
    }

    @Test
    public void midiasDaFacetaAbremOsMetadados() throws Exception {
        FacetMidiasActivity tela = abre(FacetMidiasActivity.class, faceta("Zona de Combate (3)"));
        ListView lista = lista(tela, R.id.listViewMidias);
        List<String> linhas = linhas(lista);
        assertEquals(3, linhas.size());
        assertTrue(linhas.toString(), linhas.get(0).startsWith("22:15 ZONA DE COMBATE"));
        Intent metadados = toca(tela, lista, linhas.get(2));
        assertEquals(((Midia) lista.getItemAtPosition(2)).getTitulo(), ((Midia) metadados.getSerializableExtra("midia")).getTitulo());
    }

    /** The fragments the screen shows in android.R.id.content. */
    static long noConteudo(android.support.v4.app.FragmentActivity tela) {
        // Counts only fragments placed in the content container; a count of 1 after recreate means
        // the restored fragment wasn't joined by a second one.
        return tela.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == android.R.id.content).count();
    }

    @Test
    public void categoriasGiradasMostramUmaListaDaMesmaCategoria() throws Exception {
        ActivityController<CategoriasActivity> tela = Robolectric.buildActivity(CategoriasActivity.class,
                new Intent().putExtra("paiKey", "zona-de-combate").putExtra("pathSlug", "programas/zona-de-combate")).setup();
        lista(tela.get(), R.id.listViewCategorias);
        // Destroys the activity and builds it again, carrying over its saved state as a rotation
        // would.
        tela.recreate();
        // Waits until the rebuilt screen holds exactly one content fragment before reading its
        // list.
        await(() -> noConteudo(tela.get()) == 1);
        assertEquals("[Temporada 1 (2), Temporada 2 (1)]", linhas(lista(tela.get(), R.id.listViewCategorias)).toString());
    }

    @Test
    public void midiasGiradasMostramUmaListaDaMesmaCategoria() throws Exception {
        ActivityController<MidiasActivity> tela = Robolectric.buildActivity(MidiasActivity.class,
                new Intent().putExtra("categoriaKey", "&categoria_key=ufc").putExtra("pathSlug", "lutas/ufc")).setup();
        List<String> antes = linhas(lista(tela.get(), R.id.listViewMidias));
        tela.recreate();
        await(() -> noConteudo(tela.get()) == 1);
        // The same rows, in the same order, must show after the recreate.
        assertEquals(antes, linhas(lista(tela.get(), R.id.listViewMidias)));
    }
}
