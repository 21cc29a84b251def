/*
 * Lists the user's watched media through AssistidosFragment and drives its edit and delete flow.
 * Each resume asks the API on a background thread whether any watched media exist, then shows or
 * hides the pencil button on the UI thread. Editing is driven either by the options menu, when not
 * opened from the slide menu, or by edit and delete. Both paths switch the list adapter's edit
 * mode and finish by asking the fragment to show its delete dialog. The static isadded flag
 * records whether the last step was a delete, and every instance shares it.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.AssistidosFragment;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidia;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * AssistidosActivity
 * 
 * Atividade de exibição do fragmento AssistidosFragment
 *
 */
public class AssistidosActivity extends BaseActivity {
	
	public static boolean isadded = false;
	public static int quantidade = 0;
	/**
	 * Reassigned in onCreate to the fragment the manager restores, so mostrarDialogDelete reaches
	 * the fragment that is actually displayed.
	 */
	AssistidosFragment assistidosFragment = new AssistidosFragment();
	Menu optionsMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritos_assistidos);

		// Offline, no action bar setup happens and no fragment is added, leaving only the layout.
		if(HttpCommon.checkConnection(this)){
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// When opened from the slide menu, the bar is replaced by the menu_open_edit
				// custom view, overriding the menu_open view the base class set up.
				if(getIntent().hasExtra("from_menu")){
					actionBar.setDisplayShowHomeEnabled(false); 

					View mActionBarView = getLayoutInflater().inflate(
							R.layout.menu_open_edit, null);
					actionBar.setCustomView(mActionBarView);
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 

					if(getResources().getBoolean(R.bool.has_background_image) 
							&& findViewById(R.id.menu_open_title_bar_favoritos) != null){
						findViewById(R.id.menu_open_title_bar_favoritos).setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
					}
					
					TextView title = (TextView) findViewById(R.id.actionBarTitle);
					if(title != null)
						title.setText(getIntent().getSerializableExtra("titulo").toString());
				}else{
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}

			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, assistidosFragment).commit();
			} else {
				Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
				if (restored instanceof AssistidosFragment)
					assistidosFragment = (AssistidosFragment) restored;
			}
		}
	}
	
	@Override
	protected void onResume() {
		
						
		// The API call runs off the main thread. Every view change is posted back with
		// runOnUiThread because views may only be touched on the UI thread.
		AppCommon.performOnBackgroundThread(new Runnable() {
			//Executando em background thread
			public void run() {

				// mostra o botão de edição apenas se houver mídias assistidas
				try{
					ArrayList<ProgressMidia> fmToRemove = ApiClient.getAssistidos(
							AssistidosActivity.this,
							AppCommon.getVodApplication(AssistidosActivity.this).getUsuario().getVodUser()
							).getProgressMidias();
					// Example: a response with three progress entries shows the pencil; zero
					// entries hide it while keeping its space in the layout.
					if( fmToRemove.size()>0 ){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.btn_lapis).setVisibility(View.VISIBLE);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.btn_lapis).setVisibility(View.INVISIBLE);
							}
						});
					}
				}catch(NullPointerException e){
					// Failures are only printed, so the button keeps whatever visibility it had
					// before.
					e.printStackTrace();
				}catch(UnknownHostException e){
					e.printStackTrace();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
		});
		
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// From the slide menu no options menu is inflated, so optionsMenu stays null there.
		if(!getIntent().hasExtra("from_menu")){
			getMenuInflater().inflate(R.menu.menu_icon_pencil, menu);		
			// Calling onResume here starts the background visibility check again after the menu
			// has been inflated.
			onResume();
			optionsMenu = menu;
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		ListView listViewFavoritosAssistidos = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
		FavoritosAssistindoAdapter favoritosAssistindoAdapter = null;
		ActionBar mActionBar = getSupportActionBar();

		
		if (listViewFavoritosAssistidos != null)
			favoritosAssistindoAdapter = (FavoritosAssistindoAdapter) listViewFavoritosAssistidos
					.getAdapter();
		
		// The pencil and delete items exist only in the inflated menu, so these cases rely on
		// optionsMenu having been stored in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case R.id.actionBarPencil:
			optionsMenu.findItem(R.id.actionBarPencil).setVisible(false);
			optionsMenu.findItem(R.id.actionBarDelete).setVisible(true);
			if (favoritosAssistindoAdapter != null)
				favoritosAssistindoAdapter.setEditMode(true);
			isadded=false;
			break;
			
		case R.id.actionBarDelete:
			mActionBar.setTitle(this.getResources().getString(R.string.title_activity_favoritos));
			optionsMenu.findItem(R.id.actionBarPencil).setVisible(true);
			optionsMenu.findItem(R.id.actionBarDelete).setVisible(false);
			if (favoritosAssistindoAdapter != null)
				favoritosAssistindoAdapter.setEditMode(false);
			
			// Leaving edit mode always ends in the fragment's delete dialog, and isadded is set to
			// true afterwards.
			assistidosFragment.mostrarDialogDelete();
			isadded=true;
			break;
		case android.R.id.home: 
	    	finish();
	        break;

		}
		return true;
	}
	
	/**
	 * Button counterpart of the pencil menu item. It hides the pencil entirely (GONE), shows the
	 * delete button and turns on the adapter's edit mode.
	 */
	public void edit(View v){
		ListView listViewFavoritosAssistidos = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
		FavoritosAssistindoAdapter favoritosAssistindoAdapter = null;

		if (listViewFavoritosAssistidos != null)
			favoritosAssistindoAdapter = (FavoritosAssistindoAdapter) listViewFavoritosAssistidos
					.getAdapter();
		
		findViewById(R.id.btn_lapis).setVisibility(View.GONE);
		findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);

		if (favoritosAssistindoAdapter != null)
			favoritosAssistindoAdapter.setEditMode(true);
		isadded=false;
	}
	
	/**
	 * Reverses edit. It swaps the buttons back, turns edit mode off and then opens the fragment's
	 * delete dialog.
	 */
	public void delete(View v){
		ListView listViewFavoritosAssistidos = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
		FavoritosAssistindoAdapter favoritosAssistindoAdapter = null;

		if (listViewFavoritosAssistidos != null)
			favoritosAssistindoAdapter = (FavoritosAssistindoAdapter) listViewFavoritosAssistidos
					.getAdapter();
		
		findViewById(R.id.btn_delete).setVisibility(View.GONE);
		findViewById(R.id.btn_lapis).setVisibility(View.VISIBLE);
		if (favoritosAssistindoAdapter != null)
			favoritosAssistindoAdapter.setEditMode(false);
		
		assistidosFragment.mostrarDialogDelete();
		isadded=true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
