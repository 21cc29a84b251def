/*
 * Shows only the video items of the current live programming, always fetching them through an
 * AoVivoTask. onCreate opens a ProgressDialog, starts the task and registers an AoVivoReceiver
 * built with this fragment for AoVivoTask.INTENT, and updateMidias fills the list and closes the
 * dialog. The items come from the first AoVivo entry when the TEM_AO_VIVO preference is set, or
 * else from the activity intent's "midias" extra minus its first element. receiverPausado records
 * a successful removal in onPause so that onResume registers the receiver again once.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.AoVivoItensAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.custom.ExpandableHeightListView;
import br.tv.horizonte.vod.padrao.android.receiver.AoVivoReceiver;
import br.tv.horizonte.vod.padrao.android.task.AoVivoTask;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.util.ArrayList;

public class ItensAoVivoVideoFragment extends BaseFragment {
	
	private BaseActivity activity = null;
	private BroadcastReceiver aoVivoReceiver = new AoVivoReceiver(this);
	private ExpandableHeightListView listView = null;
	/**
	 * True only after onPause removed the receiver, until onResume registers it again.
	 */
	private boolean receiverPausado = false;
	
	ArrayList<Midia> midias = null;
	ProgressDialog progressDialog;
	
	/**
	 * title is not used; the fragment is built with no arguments.
	 */
	public static ItensAoVivoVideoFragment newInstance(String title) {
		ItensAoVivoVideoFragment fragment = new ItensAoVivoVideoFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getBaseActivity();
		if(activity != null && !activity.isFinishing()) {
			HttpCommon.checkConnection(activity);
			
			// The dialog stays up until updateMidias dismisses it.
			progressDialog = new ProgressDialog(getBaseActivity());
			if(getResources().getString(R.string.texto_aguardando) != null && progressDialog != null){
				progressDialog.setMessage(getResources().getString(R.string.texto_aguardando));
				progressDialog.show();
			}
			
			// Fetching starts on every creation, including re-creation by the framework.
			AoVivoTask midiasTask = new AoVivoTask(activity, true);
			midiasTask.execute();	
			
			IntentFilter i = new IntentFilter();
			i.addAction(AoVivoTask.INTENT);
			activity.registerReceiver(aoVivoReceiver, i);
		}
	}
	
	
	@Override
	public void onResume() {
		activity = getBaseActivity();
		if(receiverPausado && activity != null) {
			IntentFilter i = new IntentFilter();
			i.addAction(AoVivoTask.INTENT);
			activity.registerReceiver(aoVivoReceiver, i);
			receiverPausado = false;
		}
		super.onResume();
	}
	
	
	public void updateMidias(AoVivo aoVivo) {
		
		ArrayList<Midia> midiasVideo = new ArrayList<Midia>();
		
		AppPrefs prefs = new AppPrefs(getActivity());
		listView = (ExpandableHeightListView) getActivity().findViewById(R.id.listViewItensAoVivoVideo);
		
		if(prefs.getBoolean(getActivity().getApplicationContext(), AppPrefs.TEM_AO_VIVO)){
			// Only the first AoVivo entry is read, so getAovivo() must hold at least one; the
			// aoVivo argument is not used when the preference is off.
			this.midias = aoVivo.getAovivo().get(0).getMidias();
		}
 		else {
 			try {
 				// The first element of the intent list is left out of a copy, so the intent's list
 				// is not changed; a missing extra or an empty list throws and is caught, leaving
 				// midias null or the whole list.
 				this.midias = (ArrayList<Midia>) getActivity().getIntent().getSerializableExtra("midias");
 				this.midias = new ArrayList<Midia>(this.midias.subList(1, this.midias.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		if(this.midias != null) {
			for(Midia midia : midias) {
				// Long.MIN_VALUE marks an item without a video id; unlike ItensAoVivoFragment,
				// only the items kept here reach the adapter below.
				if(midia.getIdGloboVideos() != Long.MIN_VALUE) {
					midiasVideo.add(midia);
				} 
			}
			
			RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutQuantidadeVideos);
			TextView quantidadeVideos = (TextView) getActivity().findViewById(R.id.quantidadeVideos);
			
			if(midiasVideo.size() == 0)
			{
				// The empty-state view is looked up by resource name at run time instead of
				// through R; when no view is found the visibility change is skipped.
				if(getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName())) != null){
				getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName())).setVisibility(View.VISIBLE); 
				}
				// listViewItensAoVivoVideo must be in the activity's layout, since listView,
				// looked up at the start of this method, is used here without a null check.
				listView.setVisibility(View.GONE);				
				if(quantidadeVideos != null && relativeLayout != null){
					relativeLayout.setVisibility(View.GONE);
				}
			}
			else{
				if(getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName())) != null){
					getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName())).setVisibility(View.GONE); 
					}
				// Passes true as the last adapter argument, where ItensAoVivoFragment passes its
				// montaVideo argument.
				listView.setAdapter(new AoVivoItensAdapter(this, R.layout.item_ao_vivo, midiasVideo, true));
				listView.setExpanded(true);
				listView.setVisibility(View.VISIBLE);
				
				if(quantidadeVideos != null && relativeLayout != null){
					quantidadeVideos.setText(midiasVideo.size() + "");
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
			

		}
		// Runs even when midias stayed null, so the dialog closes whatever the source gave.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		try {
			// Throws when onPause already removed the receiver; the empty catch absorbs it.
			getActivity().unregisterReceiver(aoVivoReceiver);
		} catch(Exception e) {
		}
		
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(aoVivoReceiver);
			// Set only after the removal returns, so a failed removal leaves onResume with nothing
			// to restore.
			receiverPausado = true;
		} catch(Exception e) {
		}

		super.onPause();
	}

}
