/*
 * Serves two screens, chosen by the "aovivo" intent extra: a single live event shown by
 * AoVivoFragment with a share menu, or the list of upcoming events shown by AoVivoListaFragment
 * with a screen-view track. The mode is kept in isAoVivoActivity and later decides the title and
 * whether the share menu is inflated. Sharing reads the live data from preferences rather than
 * from the intent.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.AoVivoFragment;
import br.tv.horizonte.vod.padrao.android.fragment.AoVivoListaFragment;
import br.tv.horizonte.vod.padrao.android.trackers.EasyTrackerHelper;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

/**
 * AoVivoListaActivity
 * 
 * Atividade para exibição do Evento Ao Vivo e da Lista de Eventos Ao Vivo
 * 
 */
public class AoVivoListaActivity extends BaseActivity {

	/**
	 * Set once in onCreate; false means list mode.
	 */
	private boolean isAoVivoActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("aovivo")) {
			isAoVivoActivity = true;
			setContentView(R.layout.activity_ao_vivo);

			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new AoVivoFragment()).commit();
			}

			
		} else {

			setContentView(R.layout.activity_ao_vivo_lista);

			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new AoVivoListaFragment())
						.commit();
			}
			
			AppCommon.getVodApplication(this).trackView(getResources().getString(R.string.track_view_title_next_events));
		}

		
		// The default title is used in list mode, and also in live mode when no "title" extra is
		// present.
		String title;
		if ( isAoVivoActivity && getIntent().getSerializableExtra("title") != null) {
			title = getIntent().getSerializableExtra("title").toString();
		} else {
			title = "Próximos Eventos";
		}
		// Layouts with a custom title view get the text there; otherwise it goes to the support
		// action bar.
		TextView tvTitle = (TextView) findViewById(R.id.actionBarTitle);
		if(tvTitle != null) {
			tvTitle.setText(title);
		} else {
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.actionBarShare:

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");

			Gson gson = new GsonBuilder().create();
			AppPrefs prefs = new AppPrefs(this);
			// The live data comes back as a JSON string saved under AO_VIVO. Here gson is always a
			// Gson, so parsing goes through GsonInstrumentation.
			String json = prefs.getString(this, AppPrefs.AO_VIVO);
			AoVivo aoVivo = !(gson instanceof Gson) ? gson.fromJson(json, AoVivo.class)
					: GsonInstrumentation.fromJson(gson, json, AoVivo.class);
			
			/*adiciona link de analytic*/						
			
			if(aoVivo != null && aoVivo.getAovivo() != null && aoVivo.getAovivo().size() > 0){
			    
				// Only the first live entry is shared. Appending an empty string makes a null name
				// appear as the text "null" in the event label.
				EasyTrackerHelper.sendEvent(EasyTracker.getInstance(this),"Compartilhar",
						getResources().getString(R.string.app_name),
						aoVivo.getAovivo().get(0).getNome() + "",
						this);
				
				intent.putExtra(Intent.EXTRA_SUBJECT, aoVivo.getAovivo().get(0).getNome());
				String text = "Estou assistindo ao "
						+  aoVivo.getAovivo().get(0).getNome()
						+" no " + getResources().getString(R.string.app_name)
						+" - "+ aoVivo.getAovivo().get(0).getUrl();
				intent.putExtra(Intent.EXTRA_TEXT, text);
				
				Log.d("Compartilhamento - ", "Estou assistindo ao  "
						+  aoVivo.getAovivo().get(0).getNome()
						+" no " + getResources().getString(R.string.app_name)
						+" - "+ aoVivo.getAovivo().get(0).getUrl());
				
				// As in the single-event screen, the chooser and the COMPARTILHAMENTO flag depend
				// on a connection, while the analytics event has already been sent.
				if(HttpCommon.checkConnection(this)){
					startActivity(Intent.createChooser(intent, "Compartilhar"));
					
					prefs.putBoolean(this, AppPrefs.COMPARTILHAMENTO, true);
				}
			}

			break;
		case android.R.id.home:
			finish();
			break;

		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share icon exists only in live mode, so actionBarShare can only be selected there.
		if (isAoVivoActivity)
			getMenuInflater().inflate(R.menu.menu_icon_share, menu);
		return true;
	}

}
