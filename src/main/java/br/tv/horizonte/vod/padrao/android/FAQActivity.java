/*
 * Adds FAQFragment to the content area on first creation, but only when HttpCommon reports a
 * connection.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.FAQFragment;

public class FAQActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		if (HttpCommon.checkConnection(this)){
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FAQFragment()).commit();
			}
		}
	}
}
