/*
 * Lists the media of one category in a MidiasFragment set up from intent extras.
 * onSaveInstanceState copies "categoriaKey", "pathSlug" and "title" from the intent into the
 * bundle, and onCreate puts them back before rebuilding, so first launch and restore both go
 * through createView. Nothing is built when the connection check fails.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.MidiasFragment;

/**
 * Activity da listagem de Midias de uma categoria qualquer.
 * 
 */
public class MidiasActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midias);

        if (HttpCommon.checkConnection(this)) {

            if (null == savedInstanceState) {
                createView(getIntent());
                Log.e("MidiasActivity", "MidiasActivity intent");
            } else {
                // restore do estado do objeto se perdido
                Intent intent = getIntent();
                // Writes the saved values back into the intent under the same keys that createView
                // reads.
                intent.putExtra("categoriaKey", savedInstanceState.getSerializable("categoriaKey"));
                intent.putExtra("pathSlug", savedInstanceState.getSerializable("pathSlug"));
                intent.putExtra("title", savedInstanceState.getSerializable("title"));

                createView(intent);
                Log.e("MidiasActivity", "MidiasActivity onCreate");
            }

        } else {
            Log.e("MidiasActivity", "MidiasActivity");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Copied from the intent rather than from the fragment; PARAM_1 and PARAM_2 are not among
        // the saved values.
        savedInstanceState.putSerializable("categoriaKey", this.getIntent().getSerializableExtra("categoriaKey"));
        savedInstanceState.putSerializable("pathSlug", this.getIntent().getSerializableExtra("pathSlug"));
        savedInstanceState.putSerializable("title", this.getIntent().getSerializableExtra("title"));
    }

    private void createView(final Intent intent) {
        // A new fragment is made on every call, including the restore path, and it replaces
        // whatever is in the container.
        MidiasFragment midiasFragment = new MidiasFragment();

        if (intent.hasExtra("categoriaKey")) {
            midiasFragment.setCategoriaKey((String) intent.getSerializableExtra("categoriaKey"));
        }

        if (intent.hasExtra("pathSlug")) {
            midiasFragment.setPathSlug((String) intent.getSerializableExtra("pathSlug"));
        }

        if (intent.hasExtra("title")) {
            setTitle((String) intent.getSerializableExtra("title"));
        }

        // PARAM_1 and PARAM_2 are read with getStringExtra and are passed to the fragment only
        // when present.
        if (intent.hasExtra("PARAM_1")) {
            midiasFragment.setDFPParam1(intent.getStringExtra("PARAM_1"));
        }

        if (intent.hasExtra("PARAM_2")) {
            midiasFragment.setDFPParam2(intent.getStringExtra("PARAM_2"));
        }

        String categoriaKey = (String) intent.getSerializableExtra("categoriaKey");
        // With a null or empty categoriaKey no fragment is placed, although the title may still
        // have been set.
        if (categoriaKey != null && !categoriaKey.isEmpty()) {
            // Placed in android.R.id.content, so it sits over the inflated layout rather than
            // inside it; a fragment restored there (without its category) is replaced.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, midiasFragment).commit();
        }

    }

}
