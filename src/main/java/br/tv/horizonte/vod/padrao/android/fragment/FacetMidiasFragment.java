/*
 * Shows a facet's media list, loading it in pages as the user scrolls to the end. onCreate starts
 * a MidiasTask for the current page and registers a receiver for MidiasTask.INTENT. updateMidias
 * binds the list, the item clicks and the scroll listener. When the scroll listener's check
 * passes, a background thread runs the next MidiasTask, blocks on its result and appends the items
 * on the UI thread. The fields page, loading, midias, midiasNextPage and resultados are shared
 * between the UI thread and that background thread.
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

public class FacetMidiasFragment extends BaseFragment {
    /**
     * Built with this fragment so it can call back into it. It is registered in onCreate and again
     * in onResume after a pause, and unregistered in onPause and onDestroy.
     */
    private BroadcastReceiver midiasReceiver = new MidiasReceiver(this);
    private BaseActivity activity = null;

    /**
     * Passed to every MidiasTask, so it must be set through setToFacet before onCreate for the
     * first request to use it.
     */
    private String toFacet = "";

    private String pathSlug = "";

    private String natureza = "";

    private Midias midias = null;

    ListView listView;

    protected View footerView;

    /**
     * Set true when a next-page fetch starts. It is cleared on the UI thread after the append, or
     * by liberarCarregamento on failure. While it is true, load() returns false, so further scroll
     * events start no second fetch.
     */
    protected boolean loading = false;

    /**
     * Next page to request. The first updateMidias(…, true) raises it from 1 to 2. The scroll
     * fetch passes page++, so it requests 2 and leaves 3; a failed fetch steps it back to 2.
     */
    int page = 1;

    ArrayList<Midia> midiasNextPage = null;

    Midias resultados = null;

    private boolean receiverPaused = false;

    /**
     * The title argument is not used; toFacet and pathSlug stay empty until their setters are
     * called.
     */
    public static FacetMidiasFragment newInstance(String title) {
        FacetMidiasFragment fragment = new FacetMidiasFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this.getBaseActivity();

        // The result is ignored here: loading, tracking and the first task go ahead even without a
        // connection.
        HttpCommon.checkConnection(this.getActivity());

        if(activity != null && !activity.isFinishing())
            activity.showLoading();

        AppCommon.getVodApplication(activity).trackView(this.getPathSlug());

        // The first load passes true as the last argument; the scroll-driven fetch passes false.
        MidiasTask task = new MidiasTask(this.toFacet, this.activity, this.page, true);

        task.execute();

        // registra receiver
        IntentFilter i = new IntentFilter();
        i.addAction(MidiasTask.INTENT);
        activity.registerReceiver(midiasReceiver, i);
    }

    /**
     * Does nothing when atualizar is false. Otherwise it replaces midias, advances page and
     * rebinds the list with a new adapter over midias.getMidias().
     */
    public void updateMidias( Midias midias, boolean atualizar ) {
        if(atualizar) {
            this.page++;
            this.midias = midias; //atualiza o objeto de midias
            this.listView = (ListView) this.activity.findViewById(R.id.listViewMidias);
            this.footerView = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null, false);

            // The loading footer is added only when the total record count exceeds one page
            // (quantidade_midias). For example, 45 records with 20 per page shows it; 15 does not.
            if (midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias))
                this.listView.addFooterView(this.footerView, null, false);

            if (listView != null) {
                // The row layout depends on the metadados_tipo string resource: "thumb" uses
                // item_midia, and any other value uses item_midia_card.
                if (this.getResources().getString(R.string.metadados_tipo).equals("thumb"))
                    listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia, midias.getMidias()));
                else
                    listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia_card, midias.getMidias()));

                // The footer was added as not selectable, so clicks come only from media rows.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                        if(HttpCommon.checkConnection(getActivity())) {
                            Midia midia = FacetMidiasFragment.this.midias.getMidias().get(position);

                            Intent intent = new Intent(getActivity(), MetadadosActivity.class);
                            intent.putExtra("midia", midia);
                            // The next screen's slug is this fragment's slug joined to the media
                            // slug, e.g. "series" and "abc" give "series/abc".
                            intent.putExtra("pathSlug", getPathSlug() + "/" + midia.getSlug());
                            startActivity(intent);
                        }
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // This fires only when the last row is fully visible, the list holds fewer
                        // rows than the total, and no fetch is running.
                        if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
                            Log.d("Chegou ao fim do ListView", "Sim");
                            loading = true; // informa que está carregando a próxima página

                            // This is the same paging threshold as the footer: with one page or
                            // less, scrolling never fetches.
                            if (midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)) {
                                // The footer is removed after each successful append, so it is put
                                // back for the new fetch.
                                if (listView.getFooterViewsCount() < 1) // caso não esteja exibido, mostra o footerView (com loading)
                                    listView.addFooterView(footerView, null, false);

                                // task.get() blocks, so the whole fetch runs off the UI thread.
                                AppCommon.performOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MidiasTask task = new MidiasTask(toFacet, activity, page++, false);

                                        task.execute();

                                        try {
                                            // get() blocks this background thread until the task
                                            // finishes, so the UI thread is never held up. If
                                            // resultados is null, the page number is restored and
                                            // loading is cleared so the page can be requested again.
                                            resultados = task.get();
                                            if (resultados != null) {
                                                if (resultados.getMidias() != null)
                                                    midiasNextPage = resultados.getMidias();

                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The list adapter is wrapped in a
                                                        // HeaderViewListAdapter. The registros check that
                                                        // guards this fetch also added the footer before
                                                        // setAdapter, so the cast finds the MidiasAdapter
                                                        // inside.
                                                        MidiasAdapter adapter = (MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                                                        if (adapter != null) {
                                                            if (midiasNextPage != null) {
                                                                for (Midia midia : midiasNextPage)
                                                                    adapter.add(midia); // insere as midias da próxima página

                                                                ((MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                                                                if (listView.getFooterViewsCount() > 0) // remove o loading
                                                                    listView.removeFooterView(footerView);
                                                            }

                                                            // loading is cleared even when no new items came
                                                            // back, but not when the adapter is null.
                                                            loading = false;
                                                        }
                                                    }
                                                });
                                            } else {
                                                // A null result undoes the page++ and clears
                                                // loading, so the next scroll to the end asks for
                                                // the same page again.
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

    /**
     * load() tests three conditions. start holds when the last visible position reaches
     * totalItemCount. finish holds when the last visible child's bottom is inside the list height.
     * rows holds when getCount(), which includes the footer, is below the total record count. For
     * example, first=15, visible=6, total=21 gives start true, and 21 < 45 gives rows true.
     */
    protected boolean load(int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
        boolean start = ((firstVisibleItem + visibleItemCount) == totalItemCount), finish;

        finish = (start && listView.getChildAt(visibleItemCount - 1) != null && (listView
                .getChildAt(visibleItemCount - 1).getBottom()) <= listView
                .getHeight());

        boolean rows; // verifica se ainda possui mais linhas a serem adicionadas

        rows = (listView.getCount() < midias.getPaginacao().getRegistros());

        return rows && finish && !loading;
    }

    /**
     * Runs on the UI thread so that page and loading change on the same thread where load() and
     * the append read them. page-- reverses the post-increment made for the failed request.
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
        // onPause may already have unregistered the receiver, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. Any exception here is
        // swallowed.
        try {
            // unregister receiver
            getActivity().unregisterReceiver(midiasReceiver);
        } catch(Exception e) {}

        System.gc();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // unregister receiver
            getActivity().unregisterReceiver(midiasReceiver);
        } catch(Exception e) {}
        // This flag tells onResume to register again. On the first onResume after onCreate it is
        // still false, so the receiver that onCreate registered is not added twice.
        receiverPaused = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (receiverPaused) {
            IntentFilter i = new IntentFilter();
            i.addAction(MidiasTask.INTENT);
            getActivity().registerReceiver(midiasReceiver, i);
            receiverPaused = false;
        }
    }

    //getters and setters
    public String getPathSlug() {
        return pathSlug;
    }

    public void setPathSlug(String pathSlug) {
        this.pathSlug = pathSlug;
    }

    public String getToFacet() {
        return toFacet;
    }

    public void setToFacet(String toFacet) {
        this.toFacet = toFacet;
    }

    public String getNatureza() {
        return natureza;
    }

    public void setNatureza(String natureza) {
        this.natureza = natureza;
    }
}
