/*
 * Shows one live event. The media list passed in the intent is handed to EventoFragment as
 * arguments, the event title is tracked as a screen view, and the share action builds a plain-text
 * message about the event. The first element of midias is the one read for tracking, sharing and
 * the subject line.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.fragment.EventoFragment;
import br.tv.horizonte.vod.padrao.android.trackers.EasyTrackerHelper;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * AoVivoActivity
 * 
 * Atividade para exibição das informaçoes do Evento Ao Vivo
 *
 */
public class AoVivoActivity extends BaseActivity {


	/**
	 * Created with the activity so that onCreate can set its arguments before it is added.
	 */
	private EventoFragment eventoFragment = new EventoFragment();
	private ArrayList<Midia> midias = new ArrayList<Midia>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the empty default list. The result is null when the intent carries no "midias"
		// extra, and the checks below allow for that.
		midias = (ArrayList<Midia>)getIntent().getSerializableExtra("midias");

		// The list reaches the fragment through its arguments, which must be set before the add
		// transaction commits.
		Bundle bundle = new Bundle();
		bundle.putSerializable("midias", midias);
		eventoFragment.setArguments(bundle);
		setContentView(R.layout.activity_ao_vivo);

		if(getIntent().hasExtra("title")) {
			setTitle((String) getIntent().getSerializableExtra("title"));
			TextView title = (TextView) findViewById(R.id.actionBarTitle);
			if (title != null)
				title.setText((String) getIntent().getSerializableExtra("title"));
		}

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, eventoFragment).commit();
		}

		
		// Each link of the chain is checked, so a media without metadata, event or title skips
		// tracking. The tracked name is the next-events view title plus "/" and the slug of the
		// event title.
		if(midias != null && midias.get(0) != null 
				&& midias.get(0).getMetadados() != null 
				&& midias.get(0).getMetadados().getEvento() != null
				&& midias.get(0).getMetadados().getEvento().getTitulo() != null ){
			
			AppCommon.getVodApplication(this).trackView(getResources()
					.getString(R.string.track_view_title_next_events)
					+ "/" + StringCommon.toSlug(midias.get(0).getMetadados().getEvento().getTitulo()));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

		case R.id.actionBarShare:
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");

			if(midias != null && midias.get(0).getMetadados() != null
					&& midias.get(0).getMetadados().getEvento() != null){
				/*adiciona link de analytic*/
				EasyTrackerHelper.sendEvent(EasyTracker.getInstance(this),"Compartilhar",
						getResources().getString(R.string.app_name),
						midias.get(0).getTitulo(),
						this);

				// Add data to the intent, the receiving app will decide what to do with it.
				intent.putExtra(Intent.EXTRA_SUBJECT, midias.get(0).getTitulo());				
				// Like onCreate, this reads the first media's metadata and event only after the
				// condition above has checked that they are present.
				String text = "Vou assistir ao " + midias.get(0).getMetadados().getEvento().getTitulo() + " ao vivo no "
						+ getResources().getString(R.string.app_name)
						+" - "+ getIntent().getSerializableExtra("urlEvento");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				
				// The chooser opens and the share flag is stored in preferences only when a
				// connection exists. Offline, the analytics event above has already been sent, but
				// nothing opens.
				if(HttpCommon.checkConnection(this)){
					startActivity(Intent.createChooser(intent, "Compartilhar"));
					AppPrefs prefs = new AppPrefs(this);
					prefs.putBoolean(this, AppPrefs.COMPARTILHAMENTO, true);
				}   
				
			}
			
			break;
	    case android.R.id.home: 
	    	finish();
	        break;

		}

		// Returns true for every item, so items not listed here, including the search item the
		// base class handles, do nothing on this screen.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_icon_share, menu);
		return true;
	}

}
