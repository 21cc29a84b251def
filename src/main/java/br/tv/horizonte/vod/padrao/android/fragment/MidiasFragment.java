/*
 * Shows a paged list of media for one category and loads further pages as the user scrolls to the
 * end. onCreate requests page 1 through a MidiasTask and registers a MidiasReceiver built with
 * this fragment for MidiasTask.INTENT. Given a result with pagination, updateMidias binds the
 * adapter and installs click and scroll listeners. Each later page is fetched on a background
 * thread with a blocking get() and appended on the UI thread, with page and loading shared between
 * those threads and load deciding when to fetch. Clicking an item opens MetadadosActivity with the
 * media, its path slug and any ad parameters.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.MidiasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.MidiasReceiver;
import br.tv.horizonte.vod.padrao.android.task.MidiasTask;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Exibe e atualiza a lista de midias.
 *
 */
public class MidiasFragment extends BaseFragment {
	
	private BroadcastReceiver midiasReceiver = new MidiasReceiver(this);
	private BaseActivity activity = null;
	private String categoriaKey = "";
	private String pathSlug = "";
	private Midias midias = null;
	/**
	 * Set when a scroll fetch starts and cleared after its items are appended or by
	 * liberarCarregamento, so load refuses a second fetch while one is pending.
	 */
	protected boolean loading = false;
	private String DFPParam1;
	private String DFPParam2;
	ListView listView;
	protected View footerView;
	/**
	 * Next page to request: 1 in onCreate, 2 after the first result reaches updateMidias, and one
	 * more for each scroll fetch.
	 */
	int page = 1;
	/**
	 * Written by the background runnable and read by the UI runnable it posts.
	 */
	ArrayList<Midia> midiasNextPage = null;
	Midias resultados = null;
	
	public static MidiasFragment newInstance(String title) {
		
		MidiasFragment fragment = new MidiasFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// categoriaKey and pathSlug are read in this method, so their setters must run before
		// onCreate; otherwise both are empty strings.
		activity = getBaseActivity();
		HttpCommon.checkConnection(getActivity());
		
		if(activity != null && !activity.isFinishing()) {			
			activity.showLoading();
		}

		AppCommon.getVodApplication(activity).trackView(getPathSlug());

		MidiasTask midiasTask = new MidiasTask(activity, categoriaKey, page, true);
		midiasTask.execute();	

		IntentFilter i = new IntentFilter();
		i.addAction(MidiasTask.INTENT);
		activity.registerReceiver(midiasReceiver, i);
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Removing first, with the failure ignored when nothing is registered, leaves exactly one
		// registration after each resume, including the first one right after onCreate registered
		// the receiver.
		IntentFilter i = new IntentFilter();
		i.addAction(MidiasTask.INTENT);
		try {
			getActivity().unregisterReceiver(midiasReceiver);
		} catch(Exception e) {
		}
		getActivity().registerReceiver(midiasReceiver, i);

	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	public void updateMidias(Midias midias, boolean atualizar) {
		// A call with atualizar false or without pagination changes nothing.
		if(atualizar && midias.getPaginacao() != null) {
			page++;
			this.midias = midias;
			listView = (ListView) activity.findViewById(R.id.listViewMidias);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView =  inflater.inflate(R.layout.footer, null, false);
			// The footer is added only when the total record count exceeds the page size in
			// quantidade_midias; adding it before setAdapter makes ListView wrap the adapter in a
			// HeaderViewListAdapter.
			if(midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)){
				listView.addFooterView(footerView, null, false);
			}
			
			if(listView != null) {
				
				// The metadados_tipo string picks the row layout: "thumb" gives item_midia,
				// anything else gives item_midia_card.
				if(getResources().getString(R.string.metadados_tipo).equals("thumb")){
					listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia, midias.getMidias()));
				}
				else{
					listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia_card, midias.getMidias()));
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
					@Override
					public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
						if(HttpCommon.checkConnection(getActivity())) {
							Midia midia = MidiasFragment.this.midias.getMidias().get(position);														
							Intent intent = new Intent(getActivity(), MetadadosActivity.class);
							intent.putExtra("midia", midia);							
							intent.putExtra("pathSlug", getPathSlug() + "/" + midia.getSlug());
							if(DFPParam1 != null) {
								intent.putExtra("PARAM_1", DFPParam1);
							}
							if(DFPParam2 != null){
								intent.putExtra("PARAM_2", DFPParam2);
							}
							startActivity(intent);
						}
					}					
				});
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView arg0, int arg1) {
							
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if(MidiasFragment.this.load(firstVisibleItem, visibleItemCount, totalItemCount)){
							Log.d("Chegou ao fim do ListView", "Sim");
						
							// Set before the fetch is scheduled, so the next onScroll calls see it
							// and do not start another.
							MidiasFragment.this.loading = true;
							
							if(midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)){
								if(listView.getFooterViewsCount() < 1){
									listView.addFooterView(footerView, null, false);
								}
								AppCommon.performOnBackgroundThread(new Runnable() {
									
									@Override
									public void run() {
										// page++ passes the current value and then advances it;
										// with page 2 this requests page 2 and leaves 3 for the
										// next fetch.
										MidiasTask midiasTask = new MidiasTask(activity, categoriaKey, page++, false);
										midiasTask.execute();
										
										try {
											// get() waits for the task's result, so this code must
											// stay off the UI thread; UI work is posted back with
											// runOnUiThread.
											resultados = midiasTask.get();
											if(resultados != null){
												if(resultados.getMidias() != null){													
														midiasNextPage = resultados.getMidias();

												}
												
												activity.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														// The cast holds because this path runs only when
														// the footer was added before setAdapter in
														// updateMidias.
														MidiasAdapter midiasAdapter = (MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
														if(midiasAdapter != null){
															 if(midiasNextPage != null){
																for(Midia midia : midiasNextPage){
																	midiasAdapter.add(midia);
																}
															 	((MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
																if(listView.getFooterViewsCount() > 0) {
																	listView.removeFooterView(footerView);
																}
															 }
																// loading is cleared here when a result arrived.
																MidiasFragment.this.loading = false;
														}
														
													}
												});
												
												
											} else {
												// A null result gives back the page number and
												// clears loading, so a later scroll retries the same
												// page.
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
					}
				});
			}
		}
	}
	
	protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final boolean loadMore;
		final boolean GetNextPaginas;
		// True when the last item is reached and the bottom of the last visible row fits inside
		// the list's height, that is, the end is fully shown.
		if (firstVisibleItem + visibleItemCount == totalItemCount && listView.getChildAt(visibleItemCount -1) != null&& listView.getChildAt(visibleItemCount -1).getBottom() <= listView.getHeight()) {
			loadMore = true;
		} else {
			loadMore = false;
		}

		// getCount includes an attached footer view; for example, with 20 rows and the footer, 21
		// is compared with the total record count.
		if((listView.getCount() < midias.getPaginacao().getRegistros())){
			GetNextPaginas = true;
		}else{
			GetNextPaginas = false;
		}

		// A fetch starts only when records remain, the end is visible and no fetch is pending.
		return ((GetNextPaginas == true)? (loadMore && (loading == false)): false);
	}

	/**
	 * Posts to the UI thread so page and loading change on the thread that reads them in onScroll;
	 * after a failed request of page 2, page goes from 3 back to 2.
	 */
	private void liberarCarregamento() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				page--; // a página não carregada será solicitada novamente
				loading = false;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		try {
			// Fails when onPause already removed the receiver; the empty catch absorbs it.
			getActivity().unregisterReceiver(midiasReceiver);
		} catch(Exception e) {
		}
		
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(midiasReceiver);
		} catch(Exception e) {
		}

		super.onPause();
	}

	public String getCategoriaKey() {
		return categoriaKey;
	}


	public void setCategoriaKey(String categoriaKey) {
		this.categoriaKey = categoriaKey;
	}


	public String getPathSlug() {
		return pathSlug;
	}


	public void setPathSlug(String pathSlug) {
		this.pathSlug = pathSlug;
	}
	
	public void setDFPParam1(String DFPParam1) {
		this.DFPParam1 = DFPParam1;
	}
	
	public void setDFPParam2(String DFPParam2) {
		this.DFPParam2 = DFPParam2;
	}

}
