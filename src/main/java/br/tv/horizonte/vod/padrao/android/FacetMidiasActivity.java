/*
 * Shows a FacetMidiasFragment configured from the optional toFacet, pathSlug and title extras. It
 * does so only on first creation and with a connection.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.FacetMidiasFragment;

public class FacetMidiasActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_midias);
        if (HttpCommon.checkConnection(this)) {
            // Extras are read only here. After recreation, the restored fragment keeps whatever
            // state it saves, and the title is not set again.
            if (savedInstanceState == null) {
                FacetMidiasFragment midiasFragment = new FacetMidiasFragment();
                if (getIntent().hasExtra("toFacet")) {
                    // Each extra is cast to String and applied only if present, so any missing
                    // extra leaves the fragment's default in place.
                    midiasFragment.setToFacet((String) getIntent().getSerializableExtra("toFacet"));
                }
                if (getIntent().hasExtra("pathSlug")) {
                    midiasFragment.setPathSlug((String) getIntent().getSerializableExtra("pathSlug"));
                }
                if (getIntent().hasExtra("title")) {
                    setTitle((String) getIntent().getSerializableExtra("title"));
                }
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, midiasFragment).commit();
            }
        }
    }

}
