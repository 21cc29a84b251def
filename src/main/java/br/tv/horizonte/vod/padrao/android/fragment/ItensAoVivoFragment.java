/*
 * Fills the live-items list in the host activity's layout, either from a list given to the
 * constructor or from data fetched by an AoVivoTask. Without a list, onCreate shows the activity's
 * loading indicator, starts the task and registers an AoVivoReceiver built with this fragment for
 * AoVivoTask.INTENT. With a list, updateMidias runs at once and the indicator is dismissed.
 * updateMidias picks its source by the TEM_AO_VIVO preference, counts the items that carry a video
 * id and binds every item to an AoVivoItensAdapter.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.util.ArrayList;

/**
 * Exibe e atualiza os cards de itens de AoVivo.
 *
 */
public class ItensAoVivoFragment extends BaseFragment {
	
	
	private ExpandableHeightListView listView = null;
	private BroadcastReceiver aoVivoReceiver = new AoVivoReceiver(this);
	ArrayList<Midia> midias = null;
	private BaseActivity activity = null; 
	private ArrayList<Midia> midiasAgendadas = null;
	/**
	 * True only between a registration and the next onPause, so onResume does not register the
	 * receiver a second time.
	 */
	private boolean receiverRegistrado = false;
	
	
	/**
	 * A null list here makes onCreate fetch the data itself.
	 */
	public ItensAoVivoFragment(ArrayList<Midia> midiasAgendadas) {
	       this.midiasAgendadas = midiasAgendadas;
	}

	/**
	 * For the framework's re-creation of the fragment: no list, so the items are fetched.
	 */
	public ItensAoVivoFragment() {
		this(null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// updateMidias also uses this field, so it depends on onCreate having found a non-null
		// activity.
		activity = getBaseActivity();
		
		if(activity != null) {
			HttpCommon.checkConnection(activity);
			
			if(midiasAgendadas == null) {
				activity.showLoading();
				
				AoVivoTask midiasTask = new AoVivoTask(activity, true);
				midiasTask.execute();	
				
				IntentFilter i = new IntentFilter();
				i.addAction(AoVivoTask.INTENT);
				activity.registerReceiver(aoVivoReceiver, i);
				receiverRegistrado = true;
			} else {
				// Runs during onCreate, so the views updateMidias looks up must already be in the
				// activity's layout; no receiver is registered on this path.
				updateMidias(midiasAgendadas);
				activity.dismissLoading();
			}
		}
	}
	
	public void updateMidias(ArrayList<Midia> midias) {
		AppPrefs prefs = new AppPrefs(getActivity());
		ArrayList<Midia> midiasVideo = new ArrayList<Midia>();
		// With TEM_AO_VIVO set the argument is used; otherwise it is ignored and the list comes
		// from the activity intent's "midias" extra, and a failing read or cast is caught, leaving
		// midias unchanged.
		if(prefs.getBoolean(activity.getApplicationContext(), AppPrefs.TEM_AO_VIVO)){
			this.midias = midias;
		}
 		else {
 			try {
 				this.midias = (ArrayList<Midia>) getActivity().getIntent().getSerializableExtra("midias");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// Whenever a list was handed to the constructor, the first element is left out of a copy;
		// the caller's list is not changed, and a null or empty list is kept as it is.
		if(midiasAgendadas != null && this.midias != null && !this.midias.isEmpty()) {
			this.midias = new ArrayList<Midia>(this.midias.subList(1, this.midias.size()));
		}
		if(this.midias != null) {
			for(Midia midia : this.midias) {
				// Long.MIN_VALUE marks an item without a video id; for three items where one has
				// that value, the count shown is 2.
				if(midia.getIdGloboVideos() != Long.MIN_VALUE) {
					midiasVideo.add(midia);
				} 
			}
			
			RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutQuantidadeVideos);
			TextView quantidadeVideos = (TextView) getActivity().findViewById(R.id.quantidadeVideos);
			
			listView = (ExpandableHeightListView) activity.findViewById(R.id.listViewItensAoVivo);
			if(midiasVideo.size() == 0)
			{
				if(quantidadeVideos != null && relativeLayout != null){
					relativeLayout.setVisibility(View.GONE);
				}
			}
			else{
				if(quantidadeVideos != null && relativeLayout != null){
					quantidadeVideos.setText(midiasVideo.size() + "");
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
			if(listView != null) {
				Log.d("Itens do card", "Itens do card");
				// All items, not only the counted ones, go to the adapter; getArguments() must be
				// non-null because montaVideo is read from it.
				listView.setAdapter(new AoVivoItensAdapter(this, R.layout.item_ao_vivo, this.midias, getArguments().getBoolean("montaVideo")));
				listView.setExpanded(true);
				listView.setVisibility(View.VISIBLE);
			}
			
			activity.findViewById(R.id.relativeLayoutDestaqueAoVivo).requestFocus();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			// Fails when onPause already removed the receiver; the empty catch absorbs that.
			getActivity().unregisterReceiver(aoVivoReceiver);
		} catch(Exception e) {
		}
		
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers only on the fetching path while no data has arrived; once midias is set, a
		// resumed fragment stays unregistered.
		if(!receiverRegistrado && midiasAgendadas == null && midias == null && getActivity() != null) {
			IntentFilter i = new IntentFilter();
			i.addAction(AoVivoTask.INTENT);
			getActivity().registerReceiver(aoVivoReceiver, i);
			receiverRegistrado = true;
		}
	}

	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(aoVivoReceiver);
		} catch(Exception e) {
		}
		receiverRegistrado = false;

		super.onPause();
	}

}
