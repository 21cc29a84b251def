/*
 * Shows the about screen in the webview layout. When the device is online it copies the menu's
 * title into the action bar if the screen was opened from the menu, and on first creation it adds
 * AboutFragment to the content area.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.AboutFragment;

/**
 * AboutActivity
 * 
 * Atividade de exibição do fragmento AboutFragment
 *
 */
public class AboutActivity extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
	
		if(HttpCommon.checkConnection(this)){
			
			if(getIntent().hasExtra("from_menu")){
				TextView title = (TextView) findViewById(R.id.actionBarTitle);
				if(title != null)
					title.setText(getIntent().getSerializableExtra("titulo").toString());
			}

			// Skipped on recreation because the fragment manager restores the existing fragment,
			// and adding it again would stack a second copy.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new AboutFragment()).commit();
			}
		}
	}

}
