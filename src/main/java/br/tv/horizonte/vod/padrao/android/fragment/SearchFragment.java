package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.MidiasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.SearchReceiver;
import br.tv.horizonte.vod.padrao.android.task.SearchTask;
import br.tv.horizonte.vod.padrao.android.trackers.EasyTrackerHelper;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/** Busca de midias; abre a activity de metadados passando a midia clicada */
@SuppressLint("NewApi")
public class SearchFragment extends BaseFragment {

	private BroadcastReceiver searchReceiver = new SearchReceiver(this);
	private boolean receiverRegistered = false;
	
	private static final String TAG = "SearchFragment";
	
	private BaseActivity activity = null;

	ListView listView;

	private Midias midias = null;
	private long vodUser = Long.MIN_VALUE;
	private String query = "";
	

	protected View footerView;
	protected boolean loading = false;

	int page = 1;
	
	Usuario u;

	ArrayList<Midia> midiasNextPage = null;

	Midias resultados = null;

	public static SearchFragment newInstance(String title) {
     SearchFragment fragment = new SearchFragment();
     return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		// Reads the user before super.onCreate; getUsuario must not return null here or the
		// fragment fails to start.
		u = AppCommon.getVodApplication(getActivity()).getUsuario();
        vodUser = u.getVodUser();

		super.onCreate(savedInstanceState);
        
        activity = getBaseActivity();
        
        HttpCommon.checkConnection(getActivity());
		
		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();
		}

		/**Busca a primeira pagina de resultados em background**/
		SearchTask vodTask = new SearchTask(activity, vodUser, query, page, true);
		vodTask.execute();
		
		/*Create a Registry to Recive Data Fetched from the Server*/
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SearchTask.INTENT);
		// Unregistered in both onPause and onDestroy; the swallowed exception covers the second,
		// already unregistered call.
		activity.registerReceiver(searchReceiver, intentFilter);
		receiverRegistered = true;
    }
	
	/**Atualiza a lista com os resultados da busca**/
	public void updateMidias(final Midias midias, boolean atualizar) {
		//se atualizar for verdadeiro, atualiza a lista 
		if (atualizar) {
			// After the first page arrives page becomes 2, the page requested by the next scroll
			// load.
			page++;
			//midias consiste no valor inicial, que será atualizado
			this.midias = midias;
			//se a quantidade de midias for 0
			if (midias.getMidias().size() == 0) {
				//dismissa a mensagem de aviso
				activity.dismissLoading();
				//encontrar o objeto textViewMidiaEmptySearch para alterar
				TextView textViewMidiaEmptySearch = (TextView) activity.findViewById(R.id.textViewMidiaEmptySearch);
				//se textViewMidiaEmptySearch não for nulo
				if (textViewMidiaEmptySearch != null) {
					//altera o texto para informar que não foram encontrados resultados
					textViewMidiaEmptySearch.setText(activity.getResources().getString(R.string.texto_search_empty) + " \"" + query + "\" foi encontrado.");
					//esconder o texto de informar a quantidade encontrada
					activity.findViewById(R.id.linearLayoutBusca_quantidade).setVisibility(View.GONE);
					//esconder a lista da busca anterior
					activity.findViewById(R.id.SearchActivity).setVisibility(View.GONE);

					//mostrar o layout de busca vazia
					activity.findViewById(R.id.relativeLayoutBuscaEmpty).setVisibility(View.VISIBLE);
				}
				EasyTrackerHelper.sendEvent(EasyTracker.getInstance(getActivity()),
						"Geral - Busca",
						getResources().getString(R.string.app_name),
						"|" + query + "|nenhum-resultado",
						getActivity());
			} else {
				/**Evento de busca**/
				EasyTrackerHelper.sendEvent(EasyTracker.getInstance(getActivity()),
						"Geral - Busca",
						getResources().getString(R.string.app_name),
						"|" + query,
						getActivity());
				//consultar o campo referente, quantidade de videos
				TextView busca_quantidade = (TextView) activity.findViewById(R.id.busca_quantidade);
				if (busca_quantidade != null) {
					// Singular wording is chosen by the size of this page, while the number shown
					// is the total record count from the pagination.
					if (midias.getMidias().size() == 1) {
						busca_quantidade.setText(Html.fromHtml( getResources().getString(R.string.texto_quantidade_busca_singular) + " <b>" + midias.getPaginacao().getRegistros() + "</b> vídeo."));
					} else {
						busca_quantidade.setText(Html.fromHtml( getResources().getString(R.string.texto_quantidade_busca) + " <b>" + midias.getPaginacao().getRegistros() + "</b> vídeos."));				
					}

					//esconder o layout de busca vazia
					activity.findViewById(R.id.relativeLayoutBuscaEmpty).setVisibility(View.GONE);

					activity.findViewById(R.id.linearLayoutBusca_quantidade).setVisibility(View.VISIBLE);
				}

				//encontrar a listview para atualizar
				listView = (ListView) activity.findViewById(R.id.listViewMidiasSearch);
				/*Adicionar o footer view ao list view*/
				footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null, false);
				
				// The loading footer is added only when the total exceeds one page, e.g. 45
				// records against a page size of 20.
				if ( midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias) ) {
					// The footer must be added before setAdapter so the list wraps the adapter in
					// a HeaderViewListAdapter, which the page loader casts to.
					listView.addFooterView(footerView, null, false);
				}

				
				/**Chama o midiasAdapter para ser preenchido, cuja implementacao demonstra qual sera layout os dados, que recebe o 
				 * resource, que demonstra o resource layout **/
				if(getResources().getString(R.string.metadados_tipo).equals("thumb")) {
					listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia_busca, midias.getMidias()));
				} else {
					listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia_card_busca, midias.getMidias()));
				}

				activity.dismissLoading();
				/**atualizar o layout da activity de search, fazendo ela surgir em tela**/
				activity.findViewById(R.id.SearchActivity).setVisibility(View.VISIBLE);
				
				/**Setar o metodo de onItemClickListener para atualizar a activity de metadados com o clique no item da list**/
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					/**Ao clicar num item/posição da activity se obtem instancia da midia do item da list, e cria a intent para passar
					 * essa midia ao metadados, abrindo/startActivity, somente depois de haver conexão**/
					@Override
					public void onItemClick(@SuppressWarnings("rawtypes") AdapterView<?> arg0, View container, int position, long arg3) {

						/**Verificar conexão**/
						if (HttpCommon.checkConnection(getActivity())) {
							//definir o objeto midia, pegando o item clicado
							Midia midia = SearchFragment.this.midias.getMidias().get(position);
							//criar a intent para metadados
							Intent metadadosActivity = new Intent(getActivity(), MetadadosActivity.class);
							/**Putextra com o objeto midia**/
							metadadosActivity.putExtra("midia", midia);

							String programa = "";
							if (midia.getMetadados() != null && midia.getMetadados().getEvento() != null && midia.getMetadados().getEvento().getTitulo() != null) {
								programa = midia.getMetadados().getEvento().getTitulo();
							}
							// Falls back to the program name when there is no event title;
							// getPrograma may still yield null.
							if (programa.isEmpty() && midia.getMetadados() != null) {
								programa = midia.getMetadados().getPrograma();
							}
							// A NullPointerException while building the tracking label is logged
							// so the click still opens the metadata screen.
							try {
								EasyTrackerHelper.sendEvent(EasyTracker.getInstance(getActivity()),
										"Clique - Resultado de Busca",
										getResources().getString(R.string.app_name),
										"|" + query + "||" + (programa.isEmpty()? getResources().getString(R.string.track_event_program) : programa) + "|" + midia.getTitulo(),
										getActivity());
								Log.e("Clique - Resultado de Busca", "_" + (programa.isEmpty()? getResources().getString(R.string.track_event_program) : programa) + "_");
							}catch(NullPointerException e){
								Log.e(TAG, e.toString());
								e.printStackTrace();
							}

							/**Se apos clicar em alguma midia, possuir conexão**/
							if (HttpCommon.checkConnection(activity)) {
								/**Start metadados passando a midia**/
								startActivity(metadadosActivity);
							}
						}
					}

				});
				/**Setar o scroll da list**/
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					/**Ao tentar realizar scroll**/
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

						/**Carrega a proxima pagina ao chegar ao fim da lista, se nada estiver carregando no momento**/
						if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
							// Set before starting the background fetch so further scroll events do
							// not start a second load.
							loading = true;

							//se a quantidade, atual, for maior que a variavel quantidade_midias, entao inclua um novo footer
							if ( midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)
									&& listView.getFooterViewsCount() < 1) {

								listView.addFooterView(footerView, null, false);

							}

							/**Buscar a proxima pagina em segundo plano**/ 
							AppCommon.performOnBackgroundThread(new Runnable() {
								@Override
								public void run() {

									/**Instanciar uma nova task**/
									SearchTask vodTask = new SearchTask(activity, vodUser, query, page++, false);
									
									vodTask.execute();

									try {
										// get() blocks this background thread until the task
										// finishes, which is why the fetch runs off the UI thread.
										resultados = vodTask.get();

										if (resultados != null) {

											if (resultados.getMidias() != null) {
												midiasNextPage = resultados.getMidias();
											}

											/**Atualizar layout**/
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													/*Gerar midiasAdapter pela lista de resultados na proxima pagina*/
													MidiasAdapter adapter = (MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();

													if (adapter != null) {
														
														/*Se houver resultados na proxima pagina*/
														if (midiasNextPage != null) {

															for (Midia midia : midiasNextPage) {
																adapter.add(midia);
															}
															
															/*notificar mudanças a list*/
															((MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

															// The footer is removed after each page and re-added
															// by the scroll listener on the next load.
															if (listView.getFooterViewsCount() > 0) {
																/*Remover footer view ao listview*/
																listView.removeFooterView(footerView);
															}

														}

														// Reset when the adapter exists; a null resultados or
														// a failed task resets it in liberarCarregamento.
														loading = false;
													}

												}

											});

										} else {
											liberarCarregamento();
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
										liberarCarregamento();
									} catch (ExecutionException e) {
										e.printStackTrace();
										liberarCarregamento();
									}

								}
							});

						}

					}
				});
				

			}
		}
	}

	private void liberarCarregamento() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				page--; // a página não carregada será solicitada novamente
				loading = false;
			}
		});
	}

	/**Indica se a proxima pagina deve ser carregada durante o scroll da list**/
	protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//o ultimo item esta visivel, ha mais registros e nada esta carregando
		boolean atBottom = (firstVisibleItem + visibleItemCount == totalItemCount) && listView.getChildAt(visibleItemCount - 1) != null
				&& listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight();

		// getCount includes footer views, so a visible footer counts as a row in this comparison.
		boolean hasNextPage = listView.getCount() < midias.getPaginacao().getRegistros();
		return atBottom && hasNextPage && !loading;

	}
	
	@Override
	public void onDestroy() {
		
		try {
			getActivity().unregisterReceiver(searchReceiver);
		} catch (Exception e) {

		}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		
		try {
			getActivity().unregisterReceiver(searchReceiver);
		} catch (Exception e) {
			
		}
		receiverRegistered = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!receiverRegistered && getActivity() != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SearchTask.INTENT);
			getActivity().registerReceiver(searchReceiver, intentFilter);
			receiverRegistered = true;
		}
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}

}
