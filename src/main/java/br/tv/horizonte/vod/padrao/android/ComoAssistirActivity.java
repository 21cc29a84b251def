/*
 * Shows ComoAssistirFragment in the content area when a connection is available. When launched
 * with from_menu, it sets the custom action bar title from the "titulo" extra.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.ComoAssistirFragment;

public class ComoAssistirActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
        if (HttpCommon.checkConnection(this)) {
            if (getIntent().hasExtra("from_menu")) {
                TextView title = (TextView) findViewById(R.id.actionBarTitle);
                if (title != null) {
                    // A from_menu launch without "titulo" fails here, because toString is called
                    // on the extra without a null check.
                    title.setText(getIntent().getSerializableExtra("titulo").toString());
                }
            }
            // The fragment is added only when there is no saved state, since the fragment manager
            // restores it on recreation; adding it again would duplicate it.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ComoAssistirFragment()).commit();
            }
        }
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
