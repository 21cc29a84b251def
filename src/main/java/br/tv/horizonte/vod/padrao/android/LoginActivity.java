/*
 * Logs out the current user on each creation with a connection, then shows LoginFragment in the
 * content area. For from_menu launches, it also sets the custom title from "titulo".
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
        if (HttpCommon.checkConnection(this)) {
            if (getIntent().hasExtra("from_menu")) {
                TextView title = (TextView) findViewById(R.id.actionBarTitle);
                if (title != null) {
                    // toString is called without a null check, so a from_menu launch without
                    // "titulo" fails here.
                    title.setText(getIntent().getSerializableExtra("titulo").toString());
                }
            }
            // Logout also runs on recreation, before the fragment manager restores the existing
            // LoginFragment, which is why the add below is skipped.
            AppCommon.getVodApplication(this).getUsuario().logout();
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
            }
        }
	}
}
