/*
 * Supplies the shared frame for the app's screens: a sliding side menu holding SlideMenuFragment,
 * an action bar set up according to the "from_menu" extra, a per-activity progress dialog,
 * comScore foreground reporting, and ad loading through PublicidadeTask. Subclasses call
 * super.onCreate first and then set their own content view. dismissLoading triggers the ads, and
 * getPublicidade acts only when ads are enabled, the close timer has expired and this activity has
 * not loaded one yet.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.fragment.SlideMenuFragment;
import br.tv.horizonte.vod.padrao.android.task.PublicidadeTask;

import com.comscore.analytics.comScore;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.Date;

/**
 * BaseActivity
 * 
 * Atividade base para todas as outras atividades, possui
 * menu slide, ação de mostrar o progress durante uma requisição,
 * e publicidades.
 * 
 */
public class BaseActivity extends SlidingFragmentActivity {

	 	static final float TRIGGER_DELTA = 150;
	    float historicY = Float.NaN;
	    float historicX = Float.NaN;
		
		/**
		 * Each activity owns its dialog; onPause of the activity dismisses it.
		 */
		private ProgressDialog progressDialog = null;
		boolean carregouPublicidade = false;
		SlideMenuFragment slideMenuFragment = new SlideMenuFragment();
		boolean menuAberto =  false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.e("BaseActivity", "onCreate");
			overridePendingTransition(0, 0);
			
			slideMenuFragment = new SlideMenuFragment();
			// The behind view and menu fragment are installed only when no menu_frame exists yet,
			// so the slide menu is set up once per activity.
			if (findViewById(R.id.menu_frame) == null) {
				setBehindContentView(R.layout.menu_frame);
				getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, slideMenuFragment).commit();
				getSlidingMenu().setSlidingEnabled(true); 
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); 
			}


			SlidingMenu sm = getSlidingMenu(); 

	        sm.setShadowWidthRes(R.dimen.shadow_width); 
	        sm.setShadowDrawable(R.drawable.shadow); 
	        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset); 
	        sm.setFadeDegree(0.35f); 
	        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); 


			ActionBar actionBar = getSupportActionBar();

			if (actionBar != null) {
				// When opened from the slide menu, the bar shows the menu_open custom view instead
				// of the home button. Otherwise the home icon acts as up, which
				// onOptionsItemSelected turns into finish().
				if(getIntent().hasExtra("from_menu")){
					actionBar.setDisplayShowHomeEnabled(false); 

					View mActionBarView = getLayoutInflater().inflate(
							R.layout.menu_open, null);
					actionBar.setCustomView(mActionBarView);
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 

	    			if(getResources().getBoolean(R.bool.has_background_image) && findViewById(R.id.menu_open_title_bar) != null){
						findViewById(R.id.menu_open_title_bar).setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
					}


				}else{
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}

		
			// Created last in onCreate; showLoading, dismissLoading and updateLoading all use this
			// one instance.
			progressDialog = new ProgressDialog(this);
	        
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			Log.d("comScore.onEnterForeground()", "comScore.onEnterForeground()");
			comScore.onEnterForeground();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			Log.d("comScore.onExitForeground()", "comScore.onExitForeground()");			
			comScore.onExitForeground();
			// Dismissing on pause keeps the dialog from outliving the visible activity.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		public void showLoading() {
			Log.d("Mostrando dialog", "Mostrando dialog");
			if(getResources().getString(R.string.texto_aguardando) != null) {
				if(progressDialog != null) {
					progressDialog.setMessage(getResources().getString(
						R.string.texto_aguardando));
					// Any dialog already showing is dismissed before show is called again. Show is
					// skipped while the activity finishes, and exceptions from show are ignored.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (!isFinishing()) {
						try {
							progressDialog.show();
						} catch (Exception e) {
							
						}						
					}
				}
			}
		}

		public void dismissLoading() {
			progressDialog.dismiss();
			
			// Ads are requested only after a loading dialog is closed.
			getPublicidade();
		}

		public void updateLoading(int percentual) {
			progressDialog.setMessage(getResources().getString(
					R.string.texto_aguardando)
					+ " (" + percentual + "%)");
		}
		
		@Override
		public void onDestroy() {
			// Only the task's root resets the close timestamp to 0. On the next launch
			// getPublicidade then finds the timer expired, since 0 plus the timer is less than the
			// current time.
			if(isTaskRoot()) {
				AppCommon.getVodApplication(this).setPublicidadeTimestampFechado(0);
			}
			super.onDestroy();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){
			case R.id.actionBarBusca:
				Intent i = new Intent(getApplicationContext(), SearchActivity.class);
				startActivity(i);
				break;
				
		    case android.R.id.home: 
		    	finish();
		        break;
		    }
		    
			return true;
		}		

		
		/**
		 * Example: an intent without "titulo" only toggles the menu, and one whose "titulo" equals
		 * this activity's "titulo" does nothing. Any other title starts the activity with no
		 * transition. If this activity's intent has no "titulo", the comparison is against null
		 * and the new activity starts.
		 */
		public void switchContent(Intent intent, View v) {

			if(!intent.hasExtra("titulo"))
				toggleMenu(v);

			if (intent.hasExtra("titulo") && !intent.getSerializableExtra("titulo").equals(
					(String) getIntent().getSerializableExtra("titulo"))) {
				overridePendingTransition(0, 0);
				startActivity(intent);
			
			}
		
		}
		
		//toggle estilo global para abrir/ fechar menu
		public void toggleMenu(View v){
			toggle();

			// A menu_frame that is visible after toggle() leads to a "menu" view being tracked.
			if(findViewById(R.id.menu_frame).getVisibility()==View.VISIBLE){
				//Start da Activity de Menu
				AppCommon.getVodApplication(this).trackView("menu");
				Log.e("MENU", "SCREEN MENU");

			}
		}
		
		/**
		 * Carrega publicidade baseado na configuração (exibe_publicidade)
		 * 
		 */
		public void getPublicidade(){
			if(getResources().getBoolean(R.bool.exibe_publicidade)) {
				boolean tempoExpirou = false;
				// Times are in milliseconds from Date.getTime(). Example: closed at 1,000,000 with
				// a timer of 60,000, ads load only once the clock passes 1,060,000.
				if((AppCommon.getVodApplication(this).getPublicidadeTimestampFechado() + getResources().getInteger(R.integer.timer_publicidade)) < new Date().getTime()) {
					tempoExpirou = true;
				}
				// carregouPublicidade limits loading to one PublicidadeTask per activity instance,
				// even if dismissLoading runs many times.
				if(tempoExpirou && !carregouPublicidade) {
					PublicidadeTask pTask = new PublicidadeTask(this);
					//Executando em background
					if (pTask instanceof AsyncTask) {
						AsyncTaskInstrumentation.execute((AsyncTask)pTask);
					} else {
						pTask.execute();
					}
					
					carregouPublicidade = true;
				}
			}
		}
		

}
