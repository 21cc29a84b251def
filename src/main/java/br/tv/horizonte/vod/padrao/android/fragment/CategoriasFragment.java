/*
 * Shows a list of categories loaded by a background task and opens the next screen when a row is
 * tapped. onCreate starts CategoriasTask with paiKey and natureza and registers a receiver for the
 * task's broadcast, and updateCategorias then fills the ListView and handles the clicks. paiKey,
 * natureza and pathSlug must be set through their setters before onCreate runs, because onCreate
 * and the click handler read them. The receiver is removed in onPause and onDestroy and added
 * again in onResume.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.CategoriasActivity;
import br.tv.horizonte.vod.padrao.android.MidiasActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.adapter.CategoriasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.CategoriasReceiver;
import br.tv.horizonte.vod.padrao.android.task.CategoriasTask;
import br.tv.horizonte.vod.padrao.android.vo.Categoria;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public class CategoriasFragment extends BaseFragment {

	private static final String USER_PAIKEY_STATUS = "br.tv.horizonte.vod.padrao.android.fragment.categorias.paikey";
	private static final String USER_NATUREZA_STATUS = "br.tv.horizonte.vod.padrao.android.fragment.categorais.natureza";
	private BroadcastReceiver categoriasReceiver = new CategoriasReceiver(this);
	private BaseActivity activity = null;
	private String paiKey = "";
	private String natureza = "";
	private String pathSlug = "";
	private Categorias categorias = null;
	/**
	 * True only between an onPause that removed the receiver and the next onResume. It stops the
	 * first onResume after onCreate from registering the receiver a second time.
	 */
	private boolean receiverUnregistered = false;

	public static CategoriasFragment newInstance(String text) {
		CategoriasFragment f = new CategoriasFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getBaseActivity();

		HttpCommon.checkConnection(getActivity());

		// The loading indicator is skipped when there is no activity or it is finishing, and any
		// failure while showing it is ignored.
		if (activity != null && !activity.isFinishing()) {
			try {
				activity.showLoading();
			} catch (Exception e) {
			}
		}

		VodApplication vodApplication = AppCommon.getVodApplication(activity);
		// Appending an empty string turns a null pathSlug into the text "null" rather than passing
		// null.
		vodApplication.trackView(getPathSlug() + "");
		
		// A missing parent key, whether null, empty or the literal text "null", goes to the task
		// as an empty string.
		if(paiKey == null || paiKey.isEmpty() || paiKey.equals("null")){
			paiKey = "";
		}
		
		Log.e("TAGGGGG", "updateCategoria dscfdsfdss"+paiKey);


		Log.e("TAGGGGG", "updateCategoria dscfdsfdss"+natureza);
		
		
		CategoriasTask task = new CategoriasTask(activity,paiKey,natureza);
		AsyncTaskInstrumentation.execute(task);

		// The task broadcasts its result; the receiver hands it to updateCategorias
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CategoriasTask.INTENT);
		activity.registerReceiver(categoriasReceiver, intentFilter);

	}

	@Override
	public void onResume() {

		super.onResume();

		if (receiverUnregistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CategoriasTask.INTENT);
			getActivity().registerReceiver(categoriasReceiver, intentFilter);
			receiverUnregistered = false;
		}
	}

	public void updateCategorias(Categorias categorias) {

		// Empties the previous list before the new result replaces it. The new result's list must
		// not be null, since its size is logged and it is handed to the adapter.
		if(this.categorias != null && this.categorias.getCategorias() != null)
			this.categorias.getCategorias().clear();
		
		this.categorias = categorias;

		Log.e("TAGGGGG", "updateCategorias" + categorias.getCategorias().size());

		
		ListView listView = (ListView) activity.findViewById(R.id.listViewCategorias);
		listView.setAdapter(new CategoriasAdapter(this, R.layout.item_categoria, this.categorias.getCategorias()));
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {

				// Rows without a Categoria tag do nothing.
				if (container.getTag() == null) {
					return;
				}

				Categoria categoria = (Categoria) container.getTag();
				
				Intent intent;
				
				// There are three routes. A model containing "tema" with at least one child theme
				// opens another category list and passes natureza on. A model without "tema" that
				// has children opens a category list without natureza. Everything else, including
				// a "tema" model with no child themes, opens the media list.
				if (categoria.getModelo().indexOf("tema") > -1 && categoria.getTemasFilhos().size() > 0) {

					intent = new Intent(getActivity(), CategoriasActivity.class);
					intent.putExtra("paiKey", categoria.getKey());
					intent.putExtra("natureza", getNatureza());
					intent.putExtra("pathSlug", getPathSlug() + "/" + categoria.getSlug());
					intent.putExtra("title", categoria.getTitulo());
					intent.putExtra("PARAM_1", categoria.getTitulo());
					
					
					
				}else if (categoria.getModelo().indexOf("tema") == -1 && categoria.getFilhos() > 0) {

					intent = new Intent(getActivity(), CategoriasActivity.class);
					intent.putExtra("paiKey", categoria.getKey());
					
					// Season entries build their path and heading from the title instead of the
					// slug: under pathSlug "serie", a title "2" gives "serie/temporada-2" and the
					// heading "Temporada 2".
					if(categoria.getModelo().indexOf("temporada") != -1) {
						intent.putExtra("pathSlug", getPathSlug() + "/temporada-" + categoria.getTitulo());
						intent.putExtra("title", "Temporada " + categoria.getTitulo());
					}else {	
						intent.putExtra("pathSlug", getPathSlug() + "/" + categoria.getSlug());
						intent.putExtra("title", categoria.getTitulo());
					}
					
					
					intent.putExtra("PARAM_1", categoria.getTitulo());
					
				} else {

					intent = new Intent(getActivity(), MidiasActivity.class);
					// The key is sent already shaped as a query fragment: for key abc the extra is
					// "&categoria_key=abc".
					intent.putExtra("categoriaKey", "&categoria_key=" + categoria.getKey());
					
					if(categoria.getModelo().indexOf("temporada") != -1) {
						intent.putExtra("pathSlug", getPathSlug() + "/temporada-" + categoria.getTitulo());
						intent.putExtra("title", "Temporada " + categoria.getTitulo());
					}else {
						intent.putExtra("pathSlug", getPathSlug() + "/" + categoria.getSlug());
						intent.putExtra("title", categoria.getTitulo());
					}
					
					
					// PARAM_1 is carried over from the intent that opened this screen, and the
					// tapped title becomes PARAM_2.
					if (activity.getIntent().hasExtra("PARAM_1")) {
						intent.putExtra("PARAM_1", activity.getIntent().getStringExtra("PARAM_1"));
					}
					intent.putExtra("PARAM_2", categoria.getTitulo());

				}

				// The next screen opens only when the connection check passes.
				if(HttpCommon.checkConnection(getActivity()))
				startActivity(intent);

			}
		});

	}

	@Override
	public void onDestroy() {

		try {
			// This call throws when the receiver is no longer registered, for example after
			// onPause has already removed it, so the failure is swallowed.
			getActivity().unregisterReceiver(categoriasReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {

		try {
			// After a pause the receiver is registered again in onResume.
			getActivity().unregisterReceiver(categoriasReceiver);
			receiverUnregistered = true;
		} catch (Exception e) {
		}

		super.onPause();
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
