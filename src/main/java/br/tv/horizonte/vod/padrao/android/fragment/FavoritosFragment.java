/*
 * Shows the user's favourites list and deletes the entries ticked in it. onCreate reads the user
 * id, starts a FavoritosTask and registers a receiver for FavoritosTask.INTENT. updateFavoritos
 * copies the result into midias, which backs the adapter, and binds item clicks.
 * mostrarDialogDelete turns the ticked positions in FavoritosAssistindoAdapter.checkedItens into a
 * comma-separated id string and asks for confirmation. It then deletes on a background thread,
 * shrinks midias on the UI thread, switches to an empty-list layout when the server reports none
 * left, and reports through a Handler toast.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.FavoritosActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.FavoritosReceiver;
import br.tv.horizonte.vod.padrao.android.task.FavoritosTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class FavoritosFragment extends BaseFragment {
    // Built with this fragment so it can call back into it. It follows the same pattern as other
    // receivers: registered in onCreate, dropped in onPause and onDestroy, and registered again in
    // onResume after a pause.
    private BroadcastReceiver favoritosReceiver = new FavoritosReceiver(this);
    private BaseActivity activity = null;

    private ListView listView = null;

    // Backing list of the adapter. updateFavoritos appends to it rather than replacing it, and
    // successful deletes remove entries from it.
    private ArrayList<Midia> midias = new ArrayList<Midia>();

    private Midias favoritos = null;

    // Stays Long.MIN_VALUE until onCreate reads the logged-in user's id. That id is then passed to
    // the task, the adapter and both API calls.
    private long vodUser = Long.MIN_VALUE;

    private Midia midia = null;

    // Ids of the ticked items joined by commas, e.g. ids 7 and 12 give "7,12". It is rebuilt on
    // each mostrarDialogDelete call.
    private String toDelete = "";

    // Used both as the tracked view path and as the slug prefix handed to MetadadosActivity.
    private String pathGa = "assistir-mais-tarde";

    // Ticked items, collected for the confirmation text, the local removal and the result toast.
    private ArrayList<Midia> midiasToDelete = null;

    private boolean receiverPaused = false;

    // This is an instance method, so it needs an existing fragment to call it; the title argument
    // is not used.
    public FavoritosFragment newInstance(String title) {
        FavoritosFragment fragment = new FavoritosFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this.getBaseActivity();

        HttpCommon.checkConnection(this.activity);

        if(activity != null && !activity.isFinishing())
            activity.showLoading();

        AppCommon.getVodApplication(activity).trackView(this.pathGa);

        // Requires getUsuario() to be non-null when the fragment is created.
        this.vodUser = AppCommon.getVodApplication(activity).getUsuario().getVodUser();

        FavoritosTask task = new FavoritosTask(this.activity, this.vodUser);

        task.execute();

        // registra receiver
        IntentFilter iff = new IntentFilter();
        iff.addAction(FavoritosTask.INTENT);
        activity.registerReceiver(favoritosReceiver, iff);
    }

    public void updateFavoritos( Midias favoritos ) {
        this.favoritos = favoritos;
        this.listView = (ListView) this.activity.findViewById(R.id.listViewFavoritosAssistidos);

        for(Midia midia : this.favoritos.getMidias() )
            this.midias.add(midia);


        // The row layout depends on metadados_tipo: "thumb" selects item_favorito_assistindo, and
        // any other value selects the card layout.
        if(this.getResources().getString(R.string.metadados_tipo).equals("thumb"))
            this.listView.setAdapter(new FavoritosAssistindoAdapter(this, R.layout.item_favorito_assistindo, midias, vodUser));
        else
            this.listView.setAdapter(new FavoritosAssistindoAdapter(this, R.layout.item_favorito_assistindo_card, midias, vodUser));

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                if(HttpCommon.checkConnection(getActivity())) {
                    // a lista exibida pelo adapter é "midias", que perde itens após exclusões
                    Midia midia = midias.get(position);
                    // Items whose getVigente() is false ignore the click.
                    if(midia.getVigente()) {
                        Intent intent = new Intent(getActivity(), MetadadosActivity.class);
                        intent.putExtra("midia", midia);
                        // For example, slug "abc" becomes "assistir-mais-tarde/abc".
                        intent.putExtra("pathSlug", pathGa + "/" + midia.getSlug());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public void mostrarDialogDelete() {
        toDelete = "";
        midiasToDelete = new ArrayList<Midia>();

        // Every position is inspected: checkedItens keeps the ticked ones, rows scrolled out of view
        // too. Only the rows on screen have a checkbox to hide.
        for(int i = 0; i < this.listView.getCount(); i++) {
            // getChildAt takes an index relative to the first visible row. With the first visible
            // position at 5, position 7 maps to child 2, and positions off screen give null.
            View row = this.listView.getChildAt(i - listView.getFirstVisiblePosition());
            CheckBox cb = row == null ? null : (CheckBox) row.findViewById(R.id.check);
            // The midia field is overwritten on every pass, so afterwards it holds the last row's
            // item.
            midia = (Midia) ((FavoritosAssistindoAdapter) listView.getAdapter()).getItem(i);

            // A position is collected only if it is ticked and FavoritosActivity.isadded is false.
            if(FavoritosAssistindoAdapter.checkedItens.contains(i) && !FavoritosActivity.isadded) {
                midiasToDelete.add(midia);


                // The first id is written without a leading comma and each later one with it.
                if(!toDelete.equals(""))
                    toDelete += "," + midia.getId();
                else
                    toDelete += midia.getId();
            }

            // Checkboxes on screen are hidden whether ticked or not.
            if(cb != null)
                cb.setVisibility(View.GONE);
        }

        Log.d("Midias a deletar", "" + midiasToDelete.size());

        // The no-argument Handler binds to the calling thread's Looper, here the UI thread, so the
        // background thread can show toasts through sendMessage.
        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                AppCommon.showToast(activity, msg.arg1, (String) msg.obj);
            }
        };

        // If nothing was collected, only an informational dialog is shown.
        if(midiasToDelete.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // With two or more items the plural text is used; with one, that item's label goes
            // between the two message parts.
            if(midiasToDelete.size() > 1)
                builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_1_plural) + " itens?");
            else
                builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_1) + " " + midiasToDelete.get(0).getLabel() + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_2));

            builder.setPositiveButton(R.string.favorito_assistindo_dialog_excluir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppCommon.performOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            if (HttpCommon.checkConnection(activity)) {
                                // If deleteFavorito throws UnknownHostException, status keeps this
                                // fresh object. Which branch runs then depends on that object's
                                // default getSucesso().
                                ApiSuccessCheck status = new ApiSuccessCheck();

                                // The ticked positions are cleared before the request, so they are
                                // gone whether the delete succeeds or fails.
                                if (FavoritosAssistindoAdapter.checkedItens != null)
                                    FavoritosAssistindoAdapter.checkedItens.clear();

                                try {
                                    status = ApiClient.deleteFavorito(activity, "" + toDelete, vodUser);
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                }

                                Message msg = new Message();

                                // A null status shows no toast and changes nothing locally.
                                if (status != null) {
                                    if (status.getSucesso()) {
                                        // midias is changed with the adapter refresh on the UI
                                        // thread. Removal depends on Midia equality.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (Midia midia : midiasToDelete)
                                                    midias.remove(midia);
                                                ((FavoritosAssistindoAdapter) listView.getAdapter()).notifyDataSetChanged();
                                            }
                                        });

                                        try {
                                            // This second request asks the server for the
                                            // remaining favourites. When the list is empty, the
                                            // activity content is replaced by the empty-message
                                            // layout.
                                            if (ApiClient.getFavoritos(activity, vodUser).getMidias().size() == 0) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.setContentView(R.layout.msg_empty_media);

                                                        TextView t = (TextView) activity.findViewById(R.id.textViewMidiaEmpty);

                                                        // The text is set only if the empty layout contains
                                                        // textViewMidiaEmpty.
                                                        if (t != null) {
                                                            t.setText(activity.getResources().getString(R.string.texto_media_empty_favorito));
                                                            activity.findViewById(R.id.textViewMidiaEmpty).setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }

                                        } catch (UnknownHostException e) {
                                            e.printStackTrace();
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }

                                        // The success toast uses the check icon. Its text names
                                        // the single item's label, or uses the plural wording for
                                        // two or more items.
                                        msg.arg1 = R.drawable.btn_check;
                                        if (midiasToDelete.size() > 1)
                                            msg.obj = "Itens " + activity.getResources().getString(R.string.favorito_dialog_excluido_sucesso_plural);
                                        else if (midiasToDelete.size() == 1)
                                            msg.obj = ApiCommon.capitalize(midiasToDelete.get(0).getLabel()) + " " + activity.getResources().getString(R.string.favorito_dialog_excluido_sucesso);

                                        mHandler.sendMessage(msg);
                                    } else {
                                        // The failure toast uses the alert icon. For a single item
                                        // its label is capitalised and then lower-cased under the
                                        // default locale.
                                        msg.arg1 = R.drawable.btn_alert;
                                        if (midiasToDelete.size() > 1)
                                            msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_1_plural) + " itens " + activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_2);
                                        else if (midiasToDelete.size() == 1)
                                            msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_1) + " " + ApiCommon.capitalize(midiasToDelete.get(0).getLabel()).toLowerCase(Locale.getDefault()) + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_2);

                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    });
                }
            });

            // Cancelling only dismisses the dialog. The checkboxes stay hidden and checkedItens
            // keeps the ticked positions.
            builder.setNegativeButton(R.string.favorito_assistindo_dialog_cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_nao_selecionado));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // onPause may already have unregistered the receiver; the exception unregisterReceiver
        // then throws is swallowed.
        try {
            // unregister receiver
            getActivity().unregisterReceiver(favoritosReceiver);
        } catch(Exception e) {}

        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // unregister receiver
            getActivity().unregisterReceiver(favoritosReceiver);
        } catch(Exception e) {}
        // This flag tells onResume to register again. It is false on the first resume after
        // onCreate, which has already registered the receiver.
        receiverPaused = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (receiverPaused) {
            IntentFilter iff = new IntentFilter();
            iff.addAction(FavoritosTask.INTENT);
            getActivity().registerReceiver(favoritosReceiver, iff);
            receiverPaused = false;
        }
    }
}
