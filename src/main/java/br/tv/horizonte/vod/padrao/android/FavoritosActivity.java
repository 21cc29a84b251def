/*
 * Lists the user's favorites through FavoritosFragment and switches the list between a normal mode
 * and an edit mode for deletion. There are two editing controls. Normal launches get pencil and
 * delete items in the options menu, handled by onOptionsItemSelected. from_menu launches get a
 * custom action bar whose btn_lapis and btn_delete views are driven by edit and delete. In both
 * cases, a background fetch of the favorites decides whether the pencil control is shown. Entering
 * edit mode clears the static isadded flag. Leaving it asks the fragment to show its delete dialog
 * and sets the flag.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.FavoritosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class FavoritosActivity extends BaseActivity {
    /**
     * The fragment is created with the activity but only added on first creation; after
     * recreation this field is pointed at the restored fragment.
     */
    private FavoritosFragment favoritosFragment = new FavoritosFragment();
    ArrayList<Midia> midias;
    /**
     * Static, so the value is shared by every instance of the activity. It is false while edit
     * mode is on and true after the delete dialog has been requested.
     */
    public static boolean isadded = false;
    /**
     * Set only for launches without from_menu, which are the only ones that inflate the pencil
     * menu that onOptionsItemSelected toggles.
     */
    private Menu optionsMenu = null;
    public static int quantidade = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos_assistidos);
        if (HttpCommon.checkConnection(this)) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // A normal launch shows the up arrow. A from_menu launch replaces the action bar
                // with the menu_open_edit layout, which holds the title and the pencil and delete
                // buttons.
                if (!getIntent().hasExtra("from_menu")) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                } else {
                    actionBar.setDisplayShowHomeEnabled(false);
                    View mActionBarView = getLayoutInflater().inflate(R.layout.menu_open_edit, null);
                    actionBar.setCustomView(mActionBarView);

                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                    if (getResources().getBoolean(R.bool.has_background_image) && findViewById(R.id.menu_open_title_bar_favoritos) != null) {
                        //noinspection deprecation
                        findViewById(R.id.menu_open_title_bar_favoritos).setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
                    }

                    TextView title = (TextView) findViewById(R.id.actionBarTitle);
                    if (title != null) {
                        // A from_menu launch must carry "titulo", because toString is called on it
                        // without a null check.
                        title.setText(getIntent().getSerializableExtra("titulo").toString());
                    }
                }
            }
            // On recreation, the field is re-pointed at the restored fragment. Otherwise
            // mostrarDialogDelete would run on the unattached instance created with the activity.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, favoritosFragment, null).commit();
            } else if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FavoritosFragment) {
                favoritosFragment = (FavoritosFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            }
        }
    }

    @Override
    protected void onResume() {
        // Each resume refetches the favorites off the UI thread and then, on the UI thread, shows
        // btn_lapis only if the list is non-empty. If the fetch throws one of the caught
        // exceptions, the stack trace is printed and the button keeps its current visibility.
        AppCommon.performOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call chain declares UnknownHostException, and the catch blocks below
                    // require that declaration in order to compile.
                    ArrayList<Midia> midias = ApiClient.getFavoritos(FavoritosActivity.this, AppCommon.getVodApplication(FavoritosActivity.this).getUsuario().getVodUser()).getMidias();
                    if (midias.size() > 0)
                        FavoritosActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                findViewById(R.id.btn_lapis).setVisibility(View.VISIBLE);

                            }
                        });

                    else {
                        FavoritosActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                findViewById(R.id.btn_lapis).setVisibility(View.INVISIBLE);

                            }
                        });
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        });
        // super.onResume runs right after the task is scheduled, not after the fetch finishes.
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pencil menu appears only for normal launches. from_menu launches use the buttons in
        // the custom action bar instead.
        if (!getIntent().hasExtra("from_menu")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_icon_pencil, menu);

            final Menu menuPencil = menu;
            AppCommon.performOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This fetch runs off the UI thread; the item is updated on the UI thread.
                        ArrayList<Midia> midias = ApiClient.getFavoritos(FavoritosActivity.this, AppCommon.getVodApplication(FavoritosActivity.this).getUsuario().getVodUser()).getMidias();
                        // The result is copied into a final local so the UI-thread runnable can
                        // capture it.
                        final boolean temFavoritos = midias.size() > 0;
                        FavoritosActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                menuPencil.findItem(R.id.actionBarPencil).setVisible(temFavoritos);
                            }
                        });

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The menu is stored at once, before the background fetch decides whether the pencil
            // item is visible.
            optionsMenu = menu;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The list's adapter is assumed to be a FavoritosAssistindoAdapter. If the list view is
        // absent, the mode change skips the adapter and only updates the menu items.
        ListView listView = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
        FavoritosAssistindoAdapter adapter = null;
        if (listView != null) {
            adapter = (FavoritosAssistindoAdapter) listView.getAdapter();
        }
        int id = item.getItemId();
        // Pencil turns on edit mode and swaps in the delete item. Delete reverses the swap, turns
        // edit mode off and asks the fragment for its delete dialog.
        if (id == R.id.actionBarPencil) {
            optionsMenu.findItem(R.id.actionBarPencil).setVisible(false);
            optionsMenu.findItem(R.id.actionBarDelete).setVisible(true);
            if (adapter != null) {
                adapter.setEditMode(true);
            }
            isadded = false;
        }
        if (id == R.id.actionBarDelete) {
            optionsMenu.findItem(R.id.actionBarPencil).setVisible(true);
            optionsMenu.findItem(R.id.actionBarDelete).setVisible(false);
            if (adapter != null) {
                adapter.setEditMode(false);
            }
            favoritosFragment.mostrarDialogDelete();
            isadded = true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
    /**
     * Mirrors the pencil menu action for the custom action bar: it hides btn_lapis, shows
     * btn_delete and turns on adapter edit mode.
     */
    public void edit(View v){
        ListView listView = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
        FavoritosAssistindoAdapter adapter = null;
        if (listView != null) {
            adapter = (FavoritosAssistindoAdapter) listView.getAdapter();
        }
        // GONE and VISIBLE are static View constants, read here through the instance.
        findViewById(R.id.btn_lapis).setVisibility(v.GONE);
        findViewById(R.id.btn_delete).setVisibility(v.VISIBLE);
        if (adapter != null) {
            adapter.setEditMode(true);
        }
        isadded=false;
    }
    /**
     * Mirrors the delete menu action for the custom action bar buttons, then reruns the favorites
     * fetch through onResume.
     */
    public void delete(View v){
        ListView listView = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
        FavoritosAssistindoAdapter adapter = null;
        if (listView != null) {
            adapter = (FavoritosAssistindoAdapter) listView.getAdapter();
        }
        findViewById(R.id.btn_delete).setVisibility(v.GONE);
        findViewById(R.id.btn_lapis).setVisibility(v.VISIBLE);
        if (adapter != null) {
            adapter.setEditMode(false);
        }
        favoritosFragment.mostrarDialogDelete();
        isadded=true;
        // Calling onResume directly repeats the background fetch, so btn_lapis visibility follows
        // the current list size.
        onResume();

    }
}
