/*
 * Lists facet filters and opens the media that match a tapped filter. The host sets paiKey,
 * natureza and pathSlug before onCreate. onCreate then records a screen view, starts
 * BuscaFacetadaTask with paiKey and natureza and registers categoriasReceiver for
 * BuscaFacetadaTask.INTENT. updateFiltros binds the received filters to the list. A tap builds a
 * FacetMidiasActivity intent from the filter's URL and name and from pathSlug. The receiver is
 * unregistered in onPause and onDestroy and registered again in each onResume.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.FacetMidiasActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.BuscaFacetadaAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.receiver.BuscaFacetadaReceiver;
import br.tv.horizonte.vod.padrao.android.task.BuscaFacetadaTask;
import br.tv.horizonte.vod.padrao.android.vo.Filtro;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Trace;

import java.util.ArrayList;

public class BuscaFacetadaFragment extends BaseFragment{
	private BroadcastReceiver categoriasReceiver = new BuscaFacetadaReceiver(this);
	private BaseActivity activity = null;
	private String paiKey = "";
	private String natureza = "";
	private String pathSlug = "";

	private ArrayList<Filtro.Item.ItemFiltro> filtros = null;

	public static BuscaFacetadaFragment newInstance(String title) {
		return new BuscaFacetadaFragment();
	}

	@Trace
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getBaseActivity();

		HttpCommon.checkConnection(getActivity());
		if((activity != null) && !activity.isFinishing())
			activity.showLoading();

		//track google analytics
		String path = getPathSlug() + ((getPaiKey() != null) && !"".equals(getPaiKey())?"":"/"+"todos");
		AppCommon.getVodApplication(activity).trackView(path);

		// Reads the fields as they stand now, so setters called after onCreate do not change this
		// request.
		BuscaFacetadaTask buscaFacetadaTask = new BuscaFacetadaTask(activity, paiKey, natureza);
		Void[] vs = new Void[0];
		if (!(buscaFacetadaTask instanceof AsyncTask)) {
			buscaFacetadaTask.execute(vs);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) buscaFacetadaTask, vs);
		}

		// Register as a receiver of the task results
		IntentFilter i = new IntentFilter();
		i.addAction(BuscaFacetadaTask.INTENT);
		activity.registerReceiver(categoriasReceiver, i);
	}

	/**
	 * Stores the filters and binds them to the list through a new BuscaFacetadaAdapter; the
	 * ListView is looked up on the activity, so its layout must contain listViewCategorias.
	 */
	public void updateFiltros(ArrayList<Filtro.Item.ItemFiltro> filtros){
		this.filtros = filtros;
		ListView listView = (ListView) activity.findViewById(R.id.listViewCategorias);		
		listView.setAdapter(new BuscaFacetadaAdapter(this, R.layout.item_categoria, this.filtros));
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View container, int position, long id) {
				// Rows are identified by the ItemFiltro in the row view's tag; a row without a tag
				// ignores the tap.
				if(container.getTag() != null){
					final Filtro.Item.ItemFiltro filtro = (Filtro.Item.ItemFiltro) container.getTag();
					final Intent intent = new Intent(getActivity(), FacetMidiasActivity.class);
					// Raises the page size in the filter URL from 1 to the quantidade_midias
					// integer resource; with that resource set to 20, "quantidade=1" becomes
					// "quantidade=20".
					String url = filtro.getUrl().replace("quantidade=1", "quantidade="+getResources().getInteger(R.integer.quantidade_midias));
					intent.putExtra("pathSlug", getPathSlug() + "/" + StringCommon.toSlug(filtro.getNome()));
					intent.putExtra("toFacet", url);
					intent.putExtra("title", capitalize(filtro.getNome()));
					
					// The intent is always built, but the activity starts only when a connection
					// is present.
					if(HttpCommon.checkConnection(getActivity()))
						startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		try{
			getActivity().unregisterReceiver(categoriasReceiver);	
		} catch(Exception e){}
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try{
			getActivity().unregisterReceiver(categoriasReceiver);	
		} catch(Exception e){}
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregistering before registering keeps a single registration across onCreate and
		// repeated resumes; the exception thrown for a receiver that is not registered is ignored.
		try{
			getActivity().unregisterReceiver(categoriasReceiver);
		} catch(Exception e){}
		IntentFilter i = new IntentFilter(BuscaFacetadaTask.INTENT);
		getActivity().registerReceiver(categoriasReceiver, i);
	}

	/**
	 * Upper-cases only the first character; line must be non-null and non-empty, or charAt(0)
	 * throws.
	 */
	private String capitalize(String line)
	{
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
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
