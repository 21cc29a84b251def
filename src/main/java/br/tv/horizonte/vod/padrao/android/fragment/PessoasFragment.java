/*
 * Shows a list of people: onCreate starts a PessoasTask with the current paiKey and natureza and
 * registers a PessoasReceiver, bound to this fragment, for PessoasTask.INTENT broadcasts.
 * updatePessoas fills the host activity's list and opens MidiasActivity for the tapped person.
 * onPause and onResume unregister and re-register the receiver, and onDestroy unregisters it. The
 * setters have to be called before onCreate, since the task reads the fields only there.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MidiasActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.PessoasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.PessoasReceiver;
import br.tv.horizonte.vod.padrao.android.task.PessoasTask;
import br.tv.horizonte.vod.padrao.android.vo.Pessoa;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;

/**
 * Fragment com a lista de pessoas
 */
public class PessoasFragment extends BaseFragment {

	/**
	 * Created with this fragment so the receiver can reach it; the same instance is registered and
	 * unregistered in every lifecycle method.
	 */
	private BroadcastReceiver pessoasReceiver = new PessoasReceiver(this);

	/**
	 * True only after onPause unregistered without an exception, so onResume re-registers once and
	 * never on top of the onCreate registration.
	 */
	private boolean receiverPaused = false;
	
	private BaseActivity activity = null;

	ListView listView;

	private String paiKey = "";

	private String natureza = "";

	private String pathSlug = "";

	private Pessoas pessoas = null;
	Pessoas resultados = null;

	public static PessoasFragment newInstance(String title) {
     PessoasFragment fragment = new PessoasFragment();
     return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        
        activity = getBaseActivity();
        
        HttpCommon.checkConnection(getActivity());
		
		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();
		}
		
        AppCommon.getVodApplication(activity).trackView(getPathSlug() + (getPaiKey() != null && !"".equals(getPaiKey()) ? "" : ""));
        // paiKey and natureza are read here, so values set later do not reach the task; with no
        // setter calls both are empty strings.
        PessoasTask vodTask = new PessoasTask(activity, paiKey, natureza);
        vodTask.execute();
        /*Create a Registry to Recive Data Fetched from the Server*/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PessoasTask.INTENT);
        // Registered after execute, on the same activity that was given to the task, for
        // broadcasts with the PessoasTask.INTENT action.
        activity.registerReceiver(pessoasReceiver, intentFilter);
	 		
    }
	
	public void updatePessoas(Pessoas pessoas) {
		
		this.pessoas = pessoas;
		
		listView = (ListView) activity.findViewById(R.id.listViewCategorias);
		listView.setAdapter(new PessoasAdapter(this, R.layout.item_categoria, this.pessoas.getPessoas()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				
				// Rows whose view has no tag are ignored; a tagged row must hold a Pessoa or the
				// cast fails.
				if (v.getTag() != null) {
					
					final Pessoa pessoa = (Pessoa) v.getTag();
					Intent categoriaIntent = new Intent(getActivity(), MidiasActivity.class);
					categoriaIntent.putExtra("natureza", getNatureza());
					// Extends the path by one level, e.g. pathSlug "filmes" and slug "ana" give
					// "filmes/ana".
					categoriaIntent.putExtra("pathSlug", getPathSlug() + "/" + pessoa.getSlug());
					categoriaIntent.putExtra("title", pessoa.getNome());
					// Passed as a query-string fragment, e.g. key 7 becomes "&pessoa_key=7".
					categoriaIntent.putExtra("categoriaKey", "&pessoa_key=" + pessoa.getKey());
					categoriaIntent.putExtra("PARAM_1", pessoa.getNome());
					if (HttpCommon.checkConnection(getActivity())) {
						startActivity(categoriaIntent);
					}
					
				}

			}

		});

	}
	
	@Override
	public void onDestroy() {
		// Unregistering a receiver that onPause already removed throws, and the empty catch lets
		// destroy continue.
		try {
			getActivity().unregisterReceiver(pessoasReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		
		try {
			getActivity().unregisterReceiver(pessoasReceiver);
			receiverPaused = true;
		} catch (Exception e) {
			
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (receiverPaused) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(PessoasTask.INTENT);
			getActivity().registerReceiver(pessoasReceiver, intentFilter);
			receiverPaused = false;
		}
	}

	public String getPaiKey() {
		return paiKey;
	}

	public void setPaiKey(String paiKey) {
		this.paiKey = paiKey;
	}

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}

	public String getPathSlug() {
		return pathSlug;
	}

	public void setPathSlug(String pathSlug) {
		this.pathSlug = pathSlug;
	}

}
