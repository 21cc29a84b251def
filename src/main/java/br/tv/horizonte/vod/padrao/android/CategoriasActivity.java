/*
 * Shows a CategoriasFragment configured from the launching intent's extras. On first creation,
 * createView reads the extras directly. On recreation, the saved values are first copied back into
 * the intent, so the same createView path rebuilds the fragment. onSaveInstanceState and
 * restoreExtra handle the same five keys, and those keys must stay in sync. Without a connection,
 * nothing is shown and the activity only logs.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.Serializable;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.CategoriasFragment;

public class CategoriasActivity extends BaseActivity {

    /**
     * USER_PAIKEY_STATUS serves both as the shared-preferences file name and as a key inside that
     * file.
     */
    private static final String USER_PAIKEY_STATUS = "br.tv.horizonte.vod.padrao.android.fragment.categorias.paikey";
    private static final String USER_NATUREZA_STATUS = "br.tv.horizonte.vod.padrao.android.fragment.categorais.natureza";

    private String paiKey = "";
    private String natureza = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias);
        Log.e("CategoriasActivity", "CategoriasActivity onCreate");
        SharedPreferences prefs = getSharedPreferences(USER_PAIKEY_STATUS, 0);
        // When this check fails, no fragment is added, so the activity stays on its empty layout.
        if (HttpCommon.checkConnection(this)) {
            if (savedInstanceState == null) {
                createView(getIntent());
                if (paiKey != null && !paiKey.isEmpty()) {
                    prefs.edit().putString(USER_PAIKEY_STATUS, paiKey).apply();
                    prefs.edit().putString(USER_NATUREZA_STATUS, natureza).apply();
                }
            } else {
                // Only the recreation path calls initUsuario on the application object before the
                // view is rebuilt.
                AppCommon.getVodApplication(this).initUsuario();
                Intent intent = getIntent();
                // Each call copies one saved value back into the intent. Keys that were not saved
                // leave the intent unchanged, so createView sees the same extras it had on first
                // launch.
                restoreExtra(intent, savedInstanceState, "paiKey");
                restoreExtra(intent, savedInstanceState, "natureza");
                restoreExtra(intent, savedInstanceState, "pathSlug");
                restoreExtra(intent, savedInstanceState, "ga");
                restoreExtra(intent, savedInstanceState, "title");
                createView(intent);
                Log.e("CategoriasActivity", "savedInstanceState != null");
            }
        } else {
            Log.e("CategoriasActivity", "Connection problem");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An extra the intent lacks is saved as null, and restoreExtra then skips it on restore.
        outState.putSerializable("paiKey", getIntent().getSerializableExtra("paiKey"));
        outState.putSerializable("natureza", getIntent().getSerializableExtra("natureza"));
        outState.putSerializable("pathSlug", getIntent().getSerializableExtra("pathSlug"));
        outState.putSerializable("ga", getIntent().getSerializableExtra("ga"));
        outState.putSerializable("title", getIntent().getSerializableExtra("title"));
    }

    /**
     * Does nothing when the state holds no value for the key, so an extra already in the intent is
     * never overwritten with null.
     */
    private static void restoreExtra(Intent intent, Bundle state, String key) {
        Serializable value = state.getSerializable(key);
        if (value != null) {
            intent.putExtra(key, value);
        }
    }

    /**
     * Builds a new CategoriasFragment and places it in android.R.id.content, replacing a fragment
     * restored there (which has lost its keys).
     */
    private void createView(Intent intent) {
        // This local variable shadows the field. It stays empty unless the intent carries
        // natureza, and an empty value disables the natureza fallback for the path slug.
        String natureza = "";
        final CategoriasFragment categoriasFragment = new CategoriasFragment();

        if (intent.hasExtra("paiKey")) {
            // Extras are cast to String, so a non-String value stored under one of these keys
            // throws ClassCastException.
            categoriasFragment.setPaiKey((String) intent.getSerializableExtra("paiKey"));
        }
        if (intent.hasExtra("natureza")) {
            natureza = (String) intent.getSerializableExtra("natureza");
            categoriasFragment.setNatureza(natureza);
        }

        // The path slug comes from pathSlug if present, otherwise from ga, otherwise from natureza
        // with an "s" appended when missing. For example, "filme" becomes "filmes", while "series"
        // stays as is. If none is present, no slug is set.
        if (intent.hasExtra("pathSlug")) {
            categoriasFragment.setPathSlug((String) intent.getSerializableExtra("pathSlug"));
        } else if (intent.hasExtra("ga")) {
            categoriasFragment.setPathSlug((String) intent.getSerializableExtra("ga"));
        } else if (!"".equals(natureza)) {
            if (!natureza.endsWith("s")) {
                natureza += "s";
            }
            categoriasFragment.setPathSlug(natureza);
        }

        // The title goes both to the activity and to the custom actionBarTitle view, when the
        // layout has one.
        if (intent.hasExtra("title")) {
            setTitle((String) intent.getSerializableExtra("title"));
            TextView title = (TextView) findViewById(R.id.actionBarTitle);
            if (title != null) {
                title.setText((String) intent.getSerializableExtra("title"));
            }
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, categoriasFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("CategoriasActivity", "CategoriasActivity onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
