/*
 * Shows the signed-in user's recently watched media in a list and lets them delete checked entries
 * from that history. onCreate shows the loading indicator, records the screen view, starts
 * AssistidosTask for the user's vodUser and registers assistidosReceiver for AssistidosTask.INTENT
 * broadcasts. updateAssistidos then fills midias and binds it to the list. mostrarDialogDelete
 * reads the checked row indices from the adapter's static checkedItens and asks for confirmation.
 * It then calls the delete API on a background thread, updates midias and the list on the UI
 * thread and posts a toast through a Handler. onPause, onResume and onDestroy keep the receiver
 * registration in step with the lifecycle.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.AssistidosActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.AssistidosReceiver;
import br.tv.horizonte.vod.padrao.android.task.AssistidosTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidia;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Trace;

import java.net.UnknownHostException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class AssistidosFragment extends BaseFragment {
	public static ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	/**
	 * Built with a reference to this fragment; registered in onCreate, unregistered in onPause and
	 * onDestroy, and registered again in onResume only after a pause.
	 */
	private BroadcastReceiver assistidosReceiver = new AssistidosReceiver(this);
	BaseActivity activity = null;
	ListView listView = null;
	private ProgressMidias assistidos = null;
	private ArrayList<Midia> midias = new ArrayList<Midia>();
	/**
	 * Holds Long.MIN_VALUE until onCreate reads the user's id; the task, the adapter and both API
	 * calls in the delete flow all use this value.
	 */
	private long vodUser = Long.MIN_VALUE;
	/**
	 * Comma-separated ids of the checked media, rebuilt by each mostrarDialogDelete call and sent
	 * as-is to ApiClient.deleteProgress.
	 */
	String toDelete = "";

	/**
	 * Screen path sent to trackView and prefixed to each media slug passed to MetadadosActivity,
	 * e.g. slug "abc" gives "assistidos-recentemente/abc".
	 */
	private String pathGa = "assistidos-recentemente";
	private Midia midia = null;

	/**
	 * Media picked in the latest mostrarDialogDelete call; the delete callbacks read it later to
	 * remove rows from midias and to choose the singular or plural toast.
	 */
	ArrayList<Midia> midiasToDelete = null;

	/**
	 * True only between onPause and the next onResume, so onResume re-registers the receiver after
	 * a pause but adds no second registration on top of the one made in onCreate.
	 */
	private boolean receiverPaused = false;

	/**
	 * The title argument is not used; every call returns a fresh fragment with default fields.
	 */
	public static AssistidosFragment newInstance(String title) {
		return new AssistidosFragment();
	}

	@Trace
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getBaseActivity();

		HttpCommon.checkConnection(activity);
		// The loading indicator is shown only when a host activity exists and is not finishing.
		if ((activity != null) && !activity.isFinishing()) activity.showLoading();

		//track google analytics
		AppCommon.getVodApplication(activity).trackView(pathGa);

		// The id read here is reused for every later request made by this fragment; getUsuario()
		// must return a user at this point.
		vodUser = AppCommon.getVodApplication(activity).getUsuario().getVodUser();
		AssistidosTask assistidosTask = new AssistidosTask(activity, this.vodUser);
		Void[] vs = new Void[0];
		// An AsyncTask is started through AsyncTaskInstrumentation.execute so the run is traced;
		// anything else runs through its own execute, both with an empty Void array.
		if (!(assistidosTask instanceof AsyncTask)) {
			assistidosTask.execute(vs);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) assistidosTask, vs);
		}

		// Register as a receiver of the task results
		IntentFilter i = new IntentFilter();
		i.addAction(AssistidosTask.INTENT);
		// Registered on the host activity, so results broadcast under AssistidosTask.INTENT reach
		// assistidosReceiver.
		activity.registerReceiver(assistidosReceiver, i);

		//zera check de adicionar/deletar
		AssistidosActivity.isadded = false;
		// Clearing the shared static selection keeps checks left from an earlier screen from being
		// counted as rows to delete here.
		if (FavoritosAssistindoAdapter.checkedItens != null)
			FavoritosAssistindoAdapter.checkedItens.clear();
	}

	/**
	 * Stores the loaded history, appends each entry's Midia to midias and binds that list to the
	 * ListView through a FavoritosAssistindoAdapter. The activity's layout must contain
	 * listViewFavoritosAssistidos, because the view is looked up on the activity rather than on
	 * this fragment's view.
	 */
	public void updateAssistidos(ProgressMidias assistidos) {
		this.assistidos = assistidos;
		listView = ((ListView) activity.findViewById(R.id.listViewFavoritosAssistidos));

		for (ProgressMidia progressMidia : assistidos.getProgressMidias())
			midias.add(progressMidia.getMidia());

		// The metadados_tipo string resource chooses the row layout: the value "thumb" uses
		// item_favorito_assistindo, any other value the card layout.
		if(getResources().getString(R.string.metadados_tipo).equals("thumb"))
			listView.setAdapter(new FavoritosAssistindoAdapter(this, R.layout.item_favorito_assistindo, midias, this.vodUser));
		else
			listView.setAdapter(new FavoritosAssistindoAdapter(this, R.layout.item_favorito_assistindo_card, midias, this.vodUser));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View container, int position, long id) {
				// Taps do nothing while there is no connection.
				if (HttpCommon.checkConnection(getActivity())) {
					// The row is looked up in midias, the list the adapter shows (deletions shrink it).
					Midia assistido = midias.get(position);

					// Only media whose getVigente() is true open MetadadosActivity; other rows
					// ignore the tap.
					if(assistido.getVigente()) {
						Intent intent = new Intent(getActivity(), MetadadosActivity.class);
						intent.putExtra("midia", assistido);
						intent.putExtra("pathSlug", pathGa + "/" + assistido.getSlug());
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Walks every list row, collects the rows whose index is in checkedItens into midiasToDelete
	 * and joins their ids into toDelete; e.g. checked rows with ids 12 and 40 give "12,40". With a
	 * selection it asks for confirmation, naming the single item or using the plural text; with
	 * none it shows a notice that has only an OK button.
	 */
	public void mostrarDialogDelete() {
		toDelete = "";
		midiasToDelete = new ArrayList<Midia>();

		for (int i = 0; i < listView.getCount(); i++) {
			Log.e("DELETE ASS ", "" + i);

			if (FavoritosAssistindoAdapter.checkedItens != null) {
				// midia is set for every row, checked or not, so it always holds the row currently
				// being tested.
				midia = ((FavoritosAssistindoAdapter) listView.getAdapter()).getItem(i);
				Log.e("DELETE ASS ", FavoritosAssistindoAdapter.checkedItens.toString());

				if (FavoritosAssistindoAdapter.checkedItens.contains(i)) {
					Log.e("DELETE ASS ", "delete item " + i);

					// While AssistidosActivity.isadded is true, no checked row is collected and the
					// empty-selection dialog is shown.
					if (!AssistidosActivity.isadded) {
						Log.e("DELETE ASS ", "FavoritosActivity.isadded");
						midiasToDelete.add(midia);
						// The comma goes only between ids, so a single selection sends just one id
						// with no separator.
						if (!toDelete.equals("")) {
							toDelete = toDelete + "," + midia.getId();
						} else {
							toDelete = toDelete + midia.getId();
						}
					}
				}
			}
		}
		
		Log.d("Midias a deletar", "" + midiasToDelete.size());

		// Created on the thread running this method, so toasts posted from the background delete
		// work are shown on that thread; arg1 carries the icon resource and obj the text.
		final Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				AppCommon.showToast(activity, msg.arg1, (String) msg.obj);

			}
		};

		if (midiasToDelete.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			if (midiasToDelete.size() > 1) {
				builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_1_plural) + " itens?");
			} else {
				builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_1) + " " + midiasToDelete.get(0).getLabel() + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_2));
			}

			builder.setPositiveButton(R.string.favorito_assistindo_dialog_excluir, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					// The network calls run inside this Runnable; UI changes made from it go back
					// through runOnUiThread or mHandler.
					AppCommon.performOnBackgroundThread(new Runnable() {

							@Override
							public void run() {
                                if(HttpCommon.checkConnection(activity)) {
                                    ApiSuccessCheck deleteAssistido = new ApiSuccessCheck();

                                    // The selection is cleared before the request is made,
                                    // whatever its outcome.
                                    if (FavoritosAssistindoAdapter.checkedItens != null)
                                        FavoritosAssistindoAdapter.checkedItens.clear();

                                    try {
                                        // On UnknownHostException deleteAssistido keeps the
                                        // ApiSuccessCheck made above, so the branch below then
                                        // depends on that object's getSucesso().
                                        deleteAssistido = ApiClient.deleteProgress(activity, "" + toDelete, vodUser);
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                    }

                                    Message msg = new Message();

                                    // A null result skips both branches, so no toast is shown.
                                    if (deleteAssistido != null) {
                                        if (deleteAssistido.getSucesso()) {

                                            // Removal relies on Midia equality against the
                                            // adapter's list and runs with the adapter refresh on
                                            // the UI thread.
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    for (Midia midia : midiasToDelete)
                                                        midias.remove(midia);
                                                    ((FavoritosAssistindoAdapter) listView.getAdapter()).notifyDataSetChanged();
                                                }
                                            });

                                            try {
                                                // After a successful delete the history is fetched
                                                // again; a null or empty list replaces the whole
                                                // activity content with the empty-media layout and
                                                // its message.
                                                ArrayList<ProgressMidia> progressMidias = ApiClient.getAssistidos(activity, vodUser).getProgressMidias();
                                                if(progressMidias == null || (progressMidias != null && progressMidias.isEmpty())) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.setContentView(R.layout.msg_empty_media);
                                                            TextView t = (TextView) activity.findViewById(R.id.textViewMidiaEmpty);
                                                            t.setText(activity.getResources().getString(R.string.texto_media_empty_assistido));
                                                            t.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                }
                                            } catch (UnknownHostException e) {
                                                e.printStackTrace();
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            }

                                            // Success toasts use the check icon; one item is named
                                            // with its label capitalized, several use the plural
                                            // text.
                                            msg.arg1 = R.drawable.btn_check;

                                            if (midiasToDelete.size() > 1) {
                                                msg.obj = "Itens " + activity.getResources().getString(R.string.assistindo_dialog_excluido_sucesso_plural);
                                            } else if (midiasToDelete.size() == 1) {
                                                msg.obj = ApiCommon.capitalize(midiasToDelete.get(0).getLabel()) + " " + activity.getResources().getString(R.string.assistindo_dialog_excluido_sucesso);
                                            }

                                            mHandler.sendMessage(msg);
                                        } else {
                                            // Failure toasts use the alert icon and name the
                                            // single item, or say "itens" when there are several.
                                            msg.arg1 = R.drawable.btn_alert;

                                            if (midiasToDelete.size() > 1) {
                                                msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_1_plural) + " itens " + activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_2);

                                            } else if (midiasToDelete.size() == 1) {
                                                msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_1) + " " + midiasToDelete.get(0).getLabel() + " " + activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_2);
                                            }

                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                }
							}
						});

				}
			});

			builder.setNegativeButton(R.string.favorito_assistindo_dialog_cancelar, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		} else if (midiasToDelete.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_nao_selecionado));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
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
		// unregisterReceiver throws if the receiver is not registered, e.g. when onPause already
		// removed it, so the exception is ignored.
		try {
			getActivity().unregisterReceiver(assistidosReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(assistidosReceiver);
		} catch (Exception e) {
		}
		receiverPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (receiverPaused) {
			IntentFilter i = new IntentFilter();
			i.addAction(AssistidosTask.INTENT);
			getActivity().registerReceiver(assistidosReceiver, i);
			receiverPaused = false;
		}
	}
}
