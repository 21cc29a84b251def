/*
 * Exercises the favourites and watched lists under Robolectric against stub servers. Each test
 * seeds data through ApiClient for one user, then checks the lists' rows, taps and deletions. Each
 * test first logs in, either with MetadadosActivityTest's helper or with Session for an account
 * without favourites. It then creates a bare BaseActivity as the context for ApiClient calls,
 * builds the list activity with the menu's intent and waits for rows to appear. Deletion uses
 * deleteFirstRow or the same steps inline: edit mode, tick, delete, confirm. The test then polls
 * the server until the item is gone.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static br.tv.horizonte.vod.padrao.android.MetadadosActivityTest.login;
import static br.tv.horizonte.vod.padrao.android.MetadadosActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class FavoritosAssistidosTest {

    /**
     * The user id passed to every ApiClient seed and check in this class.
     */
    private static final long USER = 1001;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** The favourites list (newest first) opens a favourite's metadata page on a tap; edit, tick, delete. */
    @Test
    public void favouritesListOpensAndDeletes() throws Exception {
        login();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).create().get();
        // Seeded before the screen opens, so the list loads it when it is created.
        ApiClient.setFavorito(base, "142", USER);
        FavoritosActivity a = Robolectric.buildActivity(FavoritosActivity.class, fromMenu(FavoritosActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listViewFavoritosAssistidos);
        waitFor(() -> list.getChildCount() > 0);
        // A null view at position 0 still fires the list's item listener, as a tap on the first
        // row would.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MetadadosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("assistir-mais-tarde/marcos-tavares-x-rafael-moura", next.getStringExtra("pathSlug"));

        deleteFirstRow(a, list);
        // The deletion finishes off the test's thread, so the server is polled until 142 is no
        // longer a favourite.
        waitFor(() -> !ApiClient.checkFavorito(base, "142", USER).getResultado());
    }

    /** A ticked favourite scrolled out of view is still the one deleted. */
    @Test
    public void aTickedFavouriteScrolledOutOfViewIsDeleted() throws Exception {
        login();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).create().get();
        // Ten favourites make the list longer than the screen, so it can scroll.
        for (String id : new String[] {"101", "103", "111", "112", "121", "122", "131", "132", "141", "142"}) {
            ApiClient.setFavorito(base, id, USER);
        }
        FavoritosActivity a = Robolectric.buildActivity(FavoritosActivity.class, fromMenu(FavoritosActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listViewFavoritosAssistidos);
        waitFor(() -> list.getChildCount() > 0);
        a.findViewById(R.id.btn_lapis).performClick();
        shadowOf(getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.check).performClick();
        // Reads the ticked media's id from the adapter now, because after scrolling, child 0 will
        // show another item.
        String ticked = "" + ((Midia) list.getAdapter().getItem(0)).getId();
        // Jumping to the last position scrolls the ticked row off screen, as the next assertion
        // confirms, so the tick must survive view recycling.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);

        a.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ApiClient.checkFavorito(base, ticked, USER).getResultado());
    }

    /** A user without favourites gets the empty message, and the loading dialog closes. */
    @Test
    public void noFavouritesClosesTheLoading() throws Exception {
        // An account with no favourites.
        Session.login(MetadadosActivityTest.app(), "novo%40combate.example", "combate456");
        FavoritosActivity a = Robolectric.buildActivity(FavoritosActivity.class, fromMenu(FavoritosActivity.class)).setup().get();
        // The null check covers the layout not being inflated yet when polling starts.
        waitFor(() -> a.findViewById(R.id.textViewMidiaEmpty) != null && a.findViewById(R.id.textViewMidiaEmpty).getVisibility() == View.VISIBLE);
        // The latest dialog is the loading one, which must be closed even when the list is empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A watched media shows its progress in the list (0.5 % of 92 min: the bar at its minimum 2, "27 seg"); edit, tick,
     *  delete; then a tap on the row now at the top opens that row's media. */
    @Test
    public void watchedListShowsProgressAndDeletes() throws Exception {
        login();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).create().get();
        // Worked number for the doc comment: 92 min is 5520 s, and 0.5 % of that is 27.6 s, shown
        // as "27 seg".
        ApiClient.checkPlayback(base, "221", USER, 0.5, Long.MIN_VALUE);
        AssistidosActivity a = Robolectric.buildActivity(AssistidosActivity.class, fromMenu(AssistidosActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listViewFavoritosAssistidos);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("A Rota do Cinturão", ((TextView) row.findViewById(R.id.textViewFavoritoAssistindoTitulo)).getText().toString());
        assertEquals(2, ((ProgressBar) row.findViewById(R.id.progressBarProgresso)).getProgress());
        assertEquals("27 seg", ((TextView) row.findViewById(R.id.textViewProgressBarDuracao)).getText().toString());

        deleteFirstRow(a, list);
        waitFor(() -> ApiClient.getAssistidos(base, USER).getProgressMidias().stream().noneMatch(pm -> pm.getMidia().getId() == 221));
        // The server change comes first, then the adapter's reload; waiting for both ensures item
        // 0 below is another media.
        waitFor(() -> ((Midia) list.getAdapter().getItem(0)).getId() != 221);
        list.performItemClick(null, 0, 0);
        // Unlike the favourites list, which sends a path slug, this list passes the Midia object
        // itself under "midia".
        Midia aberta = (Midia) shadowOf(a).getNextStartedActivity().getSerializableExtra("midia");
        assertEquals(((Midia) list.getAdapter().getItem(0)).getId(), aberta.getId());
    }

    /** Edit mode from the bar's pencil, tick the first row, delete and confirm. */
    private static void deleteFirstRow(BaseActivity a, ListView list) {
        a.findViewById(R.id.btn_lapis).performClick();
        shadowOf(getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.check).performClick();
        a.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The intent the sliding menu's entries carry. */
    private static Intent fromMenu(Class<?> screen) {
        // Uses the application as the context, so the intent can be built before any activity
        // exists.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from_menu", true).putExtra("titulo", "Lista");
    }
}
