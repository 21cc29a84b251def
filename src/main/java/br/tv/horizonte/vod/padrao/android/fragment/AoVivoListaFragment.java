/*
 * Lists scheduled live events. onCreate shows a loading indicator, starts AgendadosTask and
 * registers agendadosReceiver for AgendadosTask.INTENT on the host activity. updateMidias fills
 * the list from getAgendados(), unregisters the receiver and hides loading. receiverRegistered
 * makes sure onDestroy unregisters only when updateMidias has not already done so. Tapping a row
 * opens AoVivoActivity for that event.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.AoVivoActivity;
import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.AoVivoListaAdapter;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.AgendadosReceiver;
import br.tv.horizonte.vod.padrao.android.task.AgendadosTask;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

public class AoVivoListaFragment extends BaseFragment {

	protected View footerView;
	ListView listView;
	/**
	 * Built with this fragment so it can hand received results back to it.
	 */
	private BroadcastReceiver agendadosReceiver = new AgendadosReceiver(AoVivoListaFragment.this);
	private BaseActivity activity = null;
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
	 * flag guards the second unregister.
	 */
	private boolean receiverRegistered = false;
	
	public static AoVivoListaFragment newInstance(String text) {
		AoVivoListaFragment f = new AoVivoListaFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this.getBaseActivity();
		
		HttpCommon.checkConnection(activity);
		
		if (activity != null && !activity.isFinishing())
			activity.showLoading();
		
		// Runs asynchronously, and its result comes back only through the broadcast registered
		// below.
		AgendadosTask midiasTask = new AgendadosTask(activity);
		midiasTask.execute();
		
		IntentFilter i = new IntentFilter();
		i.addAction(AgendadosTask.INTENT);
		// Registered on the activity, so it must be unregistered on the same activity.
		activity.registerReceiver(agendadosReceiver, i);
		receiverRegistered = true;
	}
	
	/**
	 * The adapter and the click handler both index the same getAgendados() list by position.
	 */
	public void updateMidias(final AoVivo midiasEvento) {
		listView = (ListView) activity.findViewById(R.id.listViewAoVivo);
		if (listView != null) {
			AoVivoListaAdapter adapter = new AoVivoListaAdapter(activity, R.layout.item_indice_ao_vivo,midiasEvento.getAgendados());
			listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
				// Gives feedback while AoVivoActivity starts. A Handler on the current thread
				// dismisses it after 1000 ms.
				final ProgressDialog progressDialog = new ProgressDialog(parent.getContext());
			    progressDialog.setMessage(parent.getResources().getString(R.string.texto_aguardando));
			    progressDialog.show();
			    
				Intent intent = new Intent(activity, AoVivoActivity.class);
				// Passes the tapped event's name, media and address to AoVivoActivity.
				intent.putExtra("title", midiasEvento.getAgendados().get(position).getNome());
				intent.putExtra("midias", midiasEvento.getAgendados().get(position).getMidias());
				intent.putExtra("urlEvento", midiasEvento.getAgendados().get(position).getUrl());
				activity.startActivity(intent);
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1000);
			}
		});
		}
		
		// the receiver is only needed until the scheduled events arrive
		activity.unregisterReceiver(agendadosReceiver);
		// Clearing the flag keeps onDestroy from unregistering a second time.
		receiverRegistered = false;
		if (activity != null && !activity.isFinishing())
			activity.dismissLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if updateMidias never ran.
		if (receiverRegistered) {
			activity.unregisterReceiver(agendadosReceiver);
			receiverRegistered = false;
		}
		// Asks the VM for a garbage collection, which the VM may ignore.
		System.gc();
	}
}
