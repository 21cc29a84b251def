/*
 * Shows and edits the signed-in user's profile: name, email, linked Twitter and Facebook accounts,
 * and registered devices. onCreate loads the profile and device list on a background thread. It
 * then fills the form on the UI thread and builds one device row per result through
 * createItemDispositivo. The name, email and device fields all share one editionMode flag plus the
 * activeSave, nextField and nextEdit fields, so only one field is open at a time, and showDialog
 * can save the open one before opening another. Saves, links and unlinks each build a task from
 * the cached DadosUsuario and wait on get() for its result. They post a toast through mHandler,
 * and most then call checkVisibility to refresh the link buttons.
 */
package br.tv.horizonte.vod.padrao.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.task.ChangeUserDataTask;
import br.tv.horizonte.vod.padrao.android.task.DeleteDispositivoTask;
import br.tv.horizonte.vod.padrao.android.task.DispositivosTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivo;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivos;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.loopj.android.image.SmartImageView;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * The anonymous mHandler subclass keeps a reference to this activity, which is what this lint
 * suppression covers.
 */
@SuppressLint("HandlerLeak")
public class ChangeUserDataActivity extends BaseActivity {

	Activity activity;
	/**
	 * Re-read from the application object before each task and visibility check, so every request
	 * carries the latest cached values for the fields it does not change.
	 */
	DadosUsuario dadosUsuario;
	Usuario usuario;
	OAuthProvider provider;
	Facebook facebook;
	OAuthConsumer consumer;
	Dispositivos resultados;
	TextView label;
	/**
	 * The *Before values hold a field's text when editing began; save compares against them to
	 * skip unchanged requests, and restores them when the save runs outside edit mode or offline.
	 */
	String nomeValue, emailValue, nomeValueBefore, emailValueBefore, dispValueBefore;
	/**
	 * True while any one field (name, email or any device row) is open; because it is shared, a
	 * second edit button opens the save prompt instead of a second field.
	 */
	boolean editionMode = false;
	/**
	 * activeSave is the save button of the open field, clicked by showDialog and by the Done key;
	 * nextEdit is the edit button tapped while another field was open, clicked after that field is
	 * saved.
	 */
	Button activeSave, activeEdit, nextEdit;
	/**
	 * The edit text opened by the most recent edit click; showDialog shows or hides the keyboard
	 * for it.
	 */
	EditText nextField;
	/**
	 * Used to store the current device count under AppPrefs.DISPOSITIVOS.
	 */
	AppPrefs appPrefs;

	/**
	 * All loading and every listener are set up only when a connection is available; offline the
	 * layout is shown with no data and no working buttons.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_data);

		appPrefs = new AppPrefs(ChangeUserDataActivity.this);

		if (HttpCommon.checkConnection(this)) {

			// When opened from the menu, the caller is expected to pass a titulo extra alongside
			// from_menu for the action bar title.
			if (getIntent().hasExtra("from_menu")) {
				TextView title = (TextView) findViewById(R.id.actionBarTitle);
				if (title != null) title.setText(getIntent().getSerializableExtra("titulo").toString());
			}

			AppCommon.getVodApplication(this).trackView("configuracoes");

			// If usuario is null the background block below skips both requests, so the form is
			// not filled.
			usuario = AppCommon.getVodApplication(this).getUsuario();
			// Shared by the Facebook link button and by onActivityResult, which hands the login
			// result back to this instance.
			facebook = new Facebook(getResources().getString(R.string.app_id));

			final EditText nome = (EditText) findViewById(R.id.EdTextNome);
			final EditText email = (EditText) findViewById(R.id.EdTextEmail);
			final TextView labelNome = (TextView) findViewById(R.id.labelNome);
			final TextView labelEmail = (TextView) findViewById(R.id.labelEmail);
			final Button configNome = (Button) findViewById(R.id.btnConfigNome);
			final Button saveNome = (Button) findViewById(R.id.btnSaveNome);
			final Button configEmail = (Button) findViewById(R.id.btnConfigEmail);
			final Button saveEmail = (Button) findViewById(R.id.btnSaveEmail);
			final SmartImageView smartImageView = (SmartImageView) findViewById(R.id.labelAutorizador);
			final Button twitter = (Button) findViewById(R.id.btnTwitter);
			final Button btnfacebook = (Button) findViewById(R.id.login_button);
			final Button desvincTwitter = (Button) findViewById(R.id.btnDesvincTwitter);
			final Button desvincFacebook = (Button) findViewById(R.id.btnDesvincFacebook);

			//Dialogo Loading

			if (this != null && !isFinishing()) {
				// Closed once the data arrives on the UI thread, and again in onPause.
				showLoading();
			}

			// The profile and device requests are network calls, so they run off the main thread
			// and hand their results back through runOnUiThread.
			AppCommon.performOnBackgroundThread(new Runnable() {
				@Override
				public void run() {
					try {

						if (usuario != null) {

							// Both requests finish before the UI is touched, so the form and
							// device list are filled in a single pass.
							final DadosUsuario user = ApiClient.getNewProfileData(ChangeUserDataActivity.this, usuario.getVodUser());

							final Dispositivos dispositivosApi = ApiClient.getDispositivos(ChangeUserDataActivity.this, usuario.getVodUser()); 

							//Atualiza os dados de usuario
							AppCommon.getVodApplication(ChangeUserDataActivity.this).setDadosUsuario(user);

							// Views may only be changed on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									//Form dispositivos
									if (dispositivosApi != null) {
										LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										// Inflated without a parent; each device row goes into its
										// inner list, and the whole container is appended to the
										// activity layout below.
										LinearLayout linearLayoutDispositivos = (LinearLayout) inflater.inflate(R.layout.fragment_dispositivos, null);
										LinearLayout listDispositivos = (LinearLayout) linearLayoutDispositivos.findViewById(R.id.linearLayoutDispositivos);

										if (dispositivosApi.getResultados() != null) {
											// Stores how many devices came back, e.g. a list of 3
											// stores 3.
											appPrefs.putInt(getApplicationContext(), AppPrefs.DISPOSITIVOS, dispositivosApi.getResultados().size());
											
											for (Dispositivo disp: dispositivosApi.getResultados()) {	
												RelativeLayout itemDispositivos = (RelativeLayout) inflater.inflate(R.layout.item_dispositivo, null);
												// Adds 10 pixels of spacing above and below each
												// device row.
												itemDispositivos.setPadding(0, 10, 0, 10);
												createItemDispositivo(itemDispositivos, disp);
												listDispositivos.addView(itemDispositivos);
											}
											
											// The device block is added only when the result list
											// is non-null, so an absent list leaves the section
											// empty.
											final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activityLinearLayoutDispositivos);
											linearLayout.addView(linearLayoutDispositivos);
										}
									}

									if (user != null) {
										if (nome != null && user.getNome() != null) {
											nome.setText(user.getNome());
										}

										if (email != null && user.getEmail() != null) {
											email.setText(user.getEmail());
										}

										if (user.getAutorizador() != null && user.getAutorizador().getImagem() != null) {
											smartImageView.setImageUrl(user.getAutorizador().getImagem());
										}
									}
									//Dismiss do loading
									dismissLoading();
									// The form root is revealed only after filling, so the user
									// does not see blank fields.
									findViewById(R.id.AskUserDatactivity).setVisibility(View.VISIBLE);
									// Runs after setDadosUsuario above, so the Twitter and
									// Facebook buttons match the freshly loaded profile.
									checkVisibility();

								}

							});

						}
					} catch (UnknownHostException e) {
						// Only an unknown host is caught here, and it shows the connection dialog.
						AppCommon.showConectionDialog(ChangeUserDataActivity.this);
					}
				}
			});


			configNome.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap opens the name for editing; if another field is already open,
					// the else branch asks to save that field first.
					if (!editionMode) {
						nome.setOnEditorActionListener(new DoneOnEditorActionListener());
						// Remembered so save can detect an unchanged value and restore it when
						// needed.
						nomeValueBefore = nome.getText().toString();
						nome.setEnabled(true);
						nome.setFocusableInTouchMode(true);
						labelNome.setVisibility(View.GONE);
						configNome.setVisibility(View.INVISIBLE);
						saveNome.setVisibility(View.VISIBLE);
						editionMode = true;
						activeSave = saveNome;
						nextField = nome;

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(nome, 0);
						nome.setSelection(nome.getText().length());
						label = labelNome;
						activeEdit = configNome;
					} else {
						// The dialog's buttons act later on the UI thread, so nextEdit, set just
						// below, is already in place when Save clicks it.
						showDialog();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(nome.getWindowToken(),0);

						nextEdit = configNome;
					}

				}
			});

			saveNome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					nomeValue = nome.getText().toString();
					labelNome.setVisibility(View.VISIBLE);
					nome.setFocusable(false);

					// Refreshes the cache so the email and social values sent with the new name
					// are current.
					dadosUsuario = AppCommon.getVodApplication(ChangeUserDataActivity.this).getDadosUsuario();

					// Sends only while editing and online; otherwise the field reverts to the text
					// it had when editing began.
					if (editionMode && HttpCommon.checkConnection(ChangeUserDataActivity.this)) {
						// An unchanged name sends no request, but the code below still leaves edit
						// mode.
						if (!nomeValue.equals(nomeValueBefore)) {
							// The task receives every profile field: the new name replaces the
							// cached one, and missing Twitter credentials are sent as empty
							// strings.
							ChangeUserDataTask changeUserDataTask = new ChangeUserDataTask(ChangeUserDataActivity.this, 
									usuario.getVodUser(), 
									nomeValue, 
									dadosUsuario.getEmail(), 
									dadosUsuario.getFacebook(),
									dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getKey() : "", 
											dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getSecret() : "");

							changeUserDataTask.execute();

							ApiSuccessCheck api;
							try {
								// get() waits for the task to finish and returns its
								// ApiSuccessCheck; a null result shows no message and skips
								// checkVisibility.
								changeUserDataTask.get();
								api =  changeUserDataTask.get();
								if (api != null) {
									if (api.getSucesso())
										showMessageSuccessGeneric(getResources().getString(R.string.change_user_data_dialog_salvo_sucesso));
									else 
										showMessageFailure(); 
									checkVisibility();	
								}

							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					} else {
						nome.setText(nomeValueBefore);
					}

					// Runs whatever the outcome, so the name always leaves edit mode after a save
					// attempt.
					configNome.setVisibility(View.VISIBLE);
					saveNome.setVisibility(View.INVISIBLE);
					editionMode = false;

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nome.getWindowToken(),0);
				}
			});


			configEmail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as the name field, sharing editionMode, so name and email cannot
					// be open at once.
					if (!editionMode) {
						email.setOnEditorActionListener(new DoneOnEditorActionListener());
						emailValueBefore = email.getText().toString();
						email.setEnabled(true);
						email.setFocusableInTouchMode(true);
						configEmail.setVisibility(View.INVISIBLE);
						saveEmail.setVisibility(View.VISIBLE);
						labelEmail.setVisibility(View.GONE);
						editionMode = true;
						activeSave = saveEmail;
						nextField = email;

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(email, 0);
						email.setSelection(email.getText().length());
						label = labelEmail;
						activeEdit = configEmail;
					} else {
						showDialog();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(email.getWindowToken(),0);

						nextEdit = configEmail;
					}

				}
			});

			saveEmail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					emailValue = email.getText().toString();
					email.setFocusable(false);
					labelEmail.setVisibility(View.VISIBLE);

					dadosUsuario = AppCommon.getVodApplication(ChangeUserDataActivity.this).getDadosUsuario();

					// Sends only while editing and online; otherwise the field reverts to its
					// earlier text.
					if (editionMode && HttpCommon.checkConnection(ChangeUserDataActivity.this)) {
						if (!emailValue.equals(emailValueBefore)) {
							// The new email replaces the cached one, and all other fields are sent
							// as cached.
							ChangeUserDataTask changeUserDataTask = new ChangeUserDataTask(ChangeUserDataActivity.this, 
									usuario.getVodUser(), 
									dadosUsuario.getNome(), 
									emailValue, 
									dadosUsuario.getFacebook(),
									dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getKey() : "", 
											dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getSecret() : "");
							changeUserDataTask.execute();

							ApiSuccessCheck api;
							try {
								changeUserDataTask.get();
								api =  changeUserDataTask.get();

								// Unlike the name save, a null result here shows the failure
								// toast.
								if (api != null && api.getSucesso())
									showMessageSuccessGeneric(getResources().getString(R.string.change_user_data_dialog_salvo_sucesso));
								else 
									showMessageFailure();
								checkVisibility();

							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					} else {
						email.setText(emailValueBefore);
					}

					configEmail.setVisibility(View.VISIBLE);
					saveEmail.setVisibility(View.INVISIBLE);
					editionMode = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(email.getWindowToken(),0);
				}
			});


			twitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the Twitter linking screen; on return, onResume runs checkVisibility
					// to read the link state again.
					if (HttpCommon.checkConnection(ChangeUserDataActivity.this)) {
						Intent i = new Intent(ChangeUserDataActivity.this, TwitterActivity.class);
						startActivity(i);
					}
				}
			});

			desvincTwitter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (HttpCommon.checkConnection(ChangeUserDataActivity.this)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserDataActivity.this);
						builder.setTitle(R.string.change_user_data_dialog_ask_desvinc_twitter)
						.setPositiveButton(R.string.change_user_data_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dadosUsuario = AppCommon.getVodApplication(ChangeUserDataActivity.this).getDadosUsuario();

								// Unlinks Twitter by sending an empty key and secret, keeping the
								// name, email and Facebook value as cached.
								ChangeUserDataTask changeUserDataTask = new ChangeUserDataTask(ChangeUserDataActivity.this,
										usuario.getVodUser(),
										dadosUsuario.getNome(),
										dadosUsuario.getEmail(),
										dadosUsuario.getFacebook(),
										"",
										"");

								changeUserDataTask.execute();

								ApiSuccessCheck api;
								try {
									changeUserDataTask.get();
									api =  changeUserDataTask.get();
									if (api != null && api.getSucesso()){
										AppCommon.getVodApplication(ChangeUserDataActivity.this).trackEvent("Conta", "Twitter", "Desconectados", null);
										showMessageSuccessGeneric("Twitter " +getResources().getString(R.string.change_user_data_dialog_desvinc_rede_sucesso));
									}
									else 
										showMessageFailure();
									checkVisibility();	

								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}

								// These run whatever the request's result, setting the Twitter
								// section to its unlinked look after checkVisibility.
								findViewById(R.id.btnTwitter).setVisibility(View.VISIBLE);
								findViewById(R.id.twitterVinculado).setVisibility(View.GONE);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.change_user_data_dialog_exit_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						;
						builder.create().show();
					}
				}
			});


			btnfacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (HttpCommon.checkConnection(ChangeUserDataActivity.this)) {
						// Requests the publish_stream permission; the login result comes back
						// through onActivityResult, which triggers onComplete below.
						facebook.authorize(ChangeUserDataActivity.this, new String[]{ "publish_stream" },

								new DialogListener() {
							@Override
							public void onComplete(Bundle values) {

								dadosUsuario = AppCommon.getVodApplication(ChangeUserDataActivity.this).getDadosUsuario();
								// The access token is stored as the profile's Facebook value;
								// checkVisibility treats any non-empty value as linked.
								String token = facebook.getAccessToken();

								ChangeUserDataTask changeUserDataTask = new ChangeUserDataTask(ChangeUserDataActivity.this, 
										usuario.getVodUser(),
										dadosUsuario.getNome(), 
										dadosUsuario.getEmail(), 
										token,
										dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getKey() : "", 
												dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getSecret() : "");

								changeUserDataTask.execute();

								ApiSuccessCheck api;
								try {
									changeUserDataTask.get();
									api =  changeUserDataTask.get();
									if (api != null && api.getSucesso()) {
										AppCommon.getVodApplication(ChangeUserDataActivity.this).trackEvent("Conta", "Facebook", "Conectados", null);
										showMessageSuccessGeneric("Facebook "  +getResources().getString(R.string.change_user_data_dialog_vinc_rede_sucesso));
									}
									else 
										showMessageFailure();
									checkVisibility();

								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							}

							// Errors and cancellation are ignored, leaving the profile and buttons
							// unchanged.
							@Override
							public void onFacebookError(FacebookError e) {}

							@Override
							public void onError(DialogError e) {}

							@Override
							public void onCancel() {}
						});
					}
				}
			});

			desvincFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (HttpCommon.checkConnection(ChangeUserDataActivity.this)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserDataActivity.this);
						builder.setTitle(R.string.change_user_data_dialog_ask_desvinc_facebook)
						.setPositiveButton(R.string.change_user_data_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dadosUsuario = AppCommon.getVodApplication(ChangeUserDataActivity.this).getDadosUsuario();

								// Unlinks Facebook by sending an empty Facebook value, keeping the
								// other fields and the Twitter credentials as cached.
								ChangeUserDataTask changeUserDataTask = new ChangeUserDataTask(ChangeUserDataActivity.this, 
										usuario.getVodUser(), 
										dadosUsuario.getNome(), 
										dadosUsuario.getEmail(), 
										"",
										dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getKey() : "", 
												dadosUsuario.getTwitter() != null ? dadosUsuario.getTwitter().getSecret() : "");

								changeUserDataTask.execute();

								ApiSuccessCheck api;
								try {
									changeUserDataTask.get();
									api =  changeUserDataTask.get();
									if (api != null && api.getSucesso()){
										AppCommon.getVodApplication(ChangeUserDataActivity.this).trackEvent("Conta", "Facebook", "Desconectados", null);
										showMessageSuccessGeneric("Facebook "  + getResources().getString(R.string.change_user_data_dialog_desvinc_rede_sucesso));
									}
									else 
										showMessageFailure();
									checkVisibility();

								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}

								// Runs whatever the request's result, setting the Facebook section
								// to its unlinked look.
								findViewById(R.id.login_button).setVisibility(View.VISIBLE);
								findViewById(R.id.facebookVinculado).setVisibility(View.GONE);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.change_user_data_dialog_exit_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						;
						builder.create().show();
					}
				}
			});

		}
	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there; arg1
	 * carries an icon resource and obj the toast text, letting the show* methods be called from
	 * any thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppCommon.showToast(ChangeUserDataActivity.this, msg.arg1, (String)msg.obj);
		}
	};

	/**
	 * Posts a toast with the check icon and the given text.
	 */
	public void showMessageSuccessGeneric(String msgm) {
		Message msg = new Message();

		msg.arg1 = R.drawable.btn_check;

		msg.obj = msgm;
		mHandler.sendMessage(msg);
	}


	/**
	 * Posts a toast with the alert icon and the fixed save-failure text.
	 */
	public void showMessageFailure() {
		Message msg = new Message();
		
		msg.arg1 = R.drawable.btn_alert;

		msg.obj = this.getResources().getString(R.string.change_user_data_dialog_salvo_falha);
		mHandler.sendMessage(msg);
	}

	/**
	 * Asks whether to save the open field. Save clicks activeSave, which closes that field, then
	 * clicks nextEdit to open the tapped one. Cancel only hides the keyboard and leaves the first
	 * field in edit mode. Expects activeSave and nextField to be set by an earlier edit click.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.change_user_data_dialog_ask_save)
		.setPositiveButton(R.string.change_user_data_botao_salvar, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activeSave.performClick();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nextField, 0);
				nextField.setSelection(nextField.getText().length());
				nextEdit.performClick();
			}
		}).setNegativeButton(R.string.change_user_data_dialog_exit_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nextField.getWindowToken(),0);
			}
		});
		builder.create().show();	
	}

	/**
	 * Re-reads the cached profile and switches each social section between its link button and its
	 * linked view; a null profile shows both link buttons.
	 */
	public void checkVisibility() {
		dadosUsuario = AppCommon.getVodApplication(this).getDadosUsuario();

		// Twitter counts as linked only when key and secret are both non-null and non-empty; for
		// example, key "abc" with an empty secret shows the link button.
		if (dadosUsuario != null && dadosUsuario.getTwitter() != null && dadosUsuario.getTwitter().getKey() != null && !"".equals(dadosUsuario.getTwitter().getKey()) && dadosUsuario.getTwitter().getSecret() != null && !"".equals(dadosUsuario.getTwitter().getSecret())) {
			findViewById(R.id.btnTwitter).setVisibility(View.GONE);
			findViewById(R.id.twitterVinculado).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnTwitter).setVisibility(View.VISIBLE);
			findViewById(R.id.twitterVinculado).setVisibility(View.GONE);
		}

		if (dadosUsuario != null && dadosUsuario.getFacebook() != null && !"".equals(dadosUsuario.getFacebook())) {
			findViewById(R.id.login_button).setVisibility(View.GONE);
			findViewById(R.id.facebookVinculado).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.login_button).setVisibility(View.VISIBLE);
			findViewById(R.id.facebookVinculado).setVisibility(View.GONE);
		}

		// Reads the visibilities just set above; when both accounts are linked, the button area is
		// hidden, otherwise it is shown.
		if (findViewById(R.id.twitterVinculado).getVisibility() == View.VISIBLE && findViewById(R.id.facebookVinculado).getVisibility() == View.VISIBLE)
			findViewById(R.id.relativeBtnLayout).setVisibility(View.GONE);
		else
			findViewById(R.id.relativeBtnLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Binds one device row. It starts a thread that loads the device list; when the list is not
	 * empty, the row is filled on the UI thread from disp. It then wires the row's edit, save and
	 * delete buttons into the shared edit state.
	 */
	public void createItemDispositivo(final View view, final Dispositivo disp)
	{
		final Button configDisp = (Button) view.findViewById(R.id.btnConfigEditDisp);
		final Button saveDisp = (Button) view.findViewById(R.id.btnConfigSaveDisp);
		final Button configDeleteDisp = (Button) view.findViewById(R.id.btnConfigDeleteDisp);
		final EditText nomeDispositivo = (EditText) view.findViewById(R.id.edTextDisp);
		final TextView dataExclusao = (TextView) view.findViewById(R.id.textExcDate);

		// Each row starts its own request; the fetched list is used only to check that it is not
		// empty, and the row's content comes from disp.
		Thread thread = new Thread() {
			public void run() {

				try {
					usuario = AppCommon.getVodApplication(ChangeUserDataActivity.this).getUsuario();
					final Dispositivos dispositivosApi = ApiClient.getDispositivos(ChangeUserDataActivity.this, usuario.getVodUser());

					if (dispositivosApi.getResultados().size() > 0) {

						runOnUiThread(new Runnable() {
							public void run() {

								if (disp != null) {                           					
									final TextView textView = (TextView) view.findViewById(R.id.edTextDisp);
									textView.setText(disp.getNome());

									// When deletion is not yet allowed, the delete button is
									// hidden and the allowed date is shown as day/month/year,
									// parsed from the pattern given; a value that does not parse
									// is logged and leaves the row's default visibility.
									if (!disp.getExcluir()) {
										try {
											Calendar data = new GregorianCalendar();
											data.setTime(new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault()).parse(disp.getData_exclusao()));
											dataExclusao.setText("Você só poderá excluir em: " + new SimpleDateFormat("dd/MM/yyyy",  Locale.getDefault()).format(data.getTime()));
											dataExclusao.setVisibility(View.VISIBLE);
											configDeleteDisp.setVisibility(View.INVISIBLE);
										} catch (ParseException e) {
											Log.d("Configurações", "Data com formato inesperado: " + disp.getData_exclusao());
										}

									} else {
										configDeleteDisp.setVisibility(View.VISIBLE);
										dataExclusao.setVisibility(View.INVISIBLE);
									}
									
									findViewById(R.id.activityLinearLayoutDispositivos).setVisibility(View.VISIBLE);
								}
							}
						});
					}
				} catch(Exception e) {
					// Any failure, such as a null user or list, is printed and leaves the row with
					// its layout defaults.
					e.printStackTrace();
				}

			}
		};
		thread.start();

		configDisp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Uses the same editionMode as the name and email fields, so a device can be
				// opened only while no other field is open.
				if (!editionMode) {
					nomeDispositivo.setOnEditorActionListener(new DoneOnEditorActionListener());
					dispValueBefore = nomeDispositivo.getText().toString();
					nomeDispositivo.setEnabled(true);
					nomeDispositivo.setFocusableInTouchMode(true);
					saveDisp.setVisibility(View.VISIBLE);
					configDisp.setVisibility(View.INVISIBLE);
					// Hides the deletion date and delete button while the name is being edited;
					// save restores them.
					dataExclusao.setVisibility(View.GONE);
					configDeleteDisp.setVisibility(View.GONE);
					editionMode = true;
					activeSave = saveDisp;
					nextField = nomeDispositivo;
					activeEdit = configDisp;

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(nomeDispositivo, 0);
					nomeDispositivo.setSelection(nomeDispositivo.getText().length());

				} else {
					showDialog();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nomeDispositivo.getWindowToken(),0);

					nextEdit = configDisp;

				}

			}
		});

		saveDisp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String dispValue = nomeDispositivo.getText().toString();

				if (editionMode && HttpCommon.checkConnection(ChangeUserDataActivity.this)) {
					if (!dispValue.equals(dispValueBefore)) {

						// Renames the device identified by its uuid, using the user fetched afresh
						// from the application.
						DispositivosTask changeDispTask = new DispositivosTask(ChangeUserDataActivity.this, 
								AppCommon.getVodApplication(ChangeUserDataActivity.this).getUsuario().getVodUser(), 
						dispValue, 
						disp.getUuid());

						changeDispTask.execute();

						ApiSuccessCheck api;
						try {
							changeDispTask.get();
							api =  changeDispTask.get();
							// A null result shows no message.
							if (api != null) {
								if (api.getSucesso())
									showMessageSuccessGeneric(getResources().getString(R.string.change_user_data_dialog_edit_dispositivo_sucesso));
								else 
									showMessageFailure();
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				} else {
					nomeDispositivo.setText(dispValueBefore);
				}

				// Restores the date and delete visibility from disp.getExcluir, matching the
				// initial fill.
				if (!disp.getExcluir()) {
					configDeleteDisp.setVisibility(View.INVISIBLE);
					dataExclusao.setVisibility(View.VISIBLE);
				} else {
					dataExclusao.setVisibility(View.INVISIBLE);
					configDeleteDisp.setVisibility(View.VISIBLE);
				}

				nomeDispositivo.setFocusable(false);
				saveDisp.setVisibility(View.INVISIBLE);
				configDisp.setVisibility(View.VISIBLE);
				editionMode = false;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nomeDispositivo.getWindowToken(),0);
			}
		});

		configDeleteDisp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The confirmation text uses the name currently shown in the row.
				final String dispValue = nomeDispositivo.getText().toString();

				AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserDataActivity.this);

				builder.setMessage(getResources().getString(R.string.change_user_data_dialog_exc_dispositivo) + " " + dispValue + " do seu perfil?")
				.setPositiveButton(R.string.change_user_data_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Deletes the device by its uuid; on success the row is hidden at once.
						DeleteDispositivoTask deleteDispTask = new DeleteDispositivoTask(ChangeUserDataActivity.this, 
								AppCommon.getVodApplication(ChangeUserDataActivity.this).getUsuario().getVodUser(), 
						disp.getUuid());

						deleteDispTask.execute();

						ApiSuccessCheck api;

						try {
							deleteDispTask.get();
							api =  deleteDispTask.get();
							if (api != null && api.getSucesso()) {

								view.setVisibility(View.GONE);

								// Re-fetches the list in the background to update the stored count
								// and the section's visibility.
								AppCommon.performOnBackgroundThread(new Runnable() {
									@Override
									public void run() {
										try {
											ArrayList<Dispositivo> dispositivos = ApiClient.getDispositivos(
													ChangeUserDataActivity.this, 
													AppCommon.getVodApplication(ChangeUserDataActivity.this).getUsuario().getVodUser()).getResultados();
											Log.d("dispositivos", ""+dispositivos);
											// With no devices left, the whole device section is
											// hidden.
											if (dispositivos == null || dispositivos.size() == 0) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														findViewById(R.id.activityLinearLayoutDispositivos).setVisibility(View.GONE);
													}
												});
											}
											// Stores the remaining count, e.g. deleting one of 2
											// devices stores 1.
											appPrefs.putInt(getApplicationContext(), AppPrefs.DISPOSITIVOS, dispositivos.size());
										} catch (NullPointerException npe) {
											npe.printStackTrace();
										} catch (UnknownHostException e) {
											AppCommon.showConectionDialog(ChangeUserDataActivity.this);
											e.printStackTrace();
										} catch (RuntimeException e) {
											e.printStackTrace();
										}
									}
								});

								showMessageSuccessGeneric(getResources().getString(R.string.change_user_data_dialog_exc_dispositivo_sucesso));
							}
							else
								showMessageFailure();

						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}

						dialog.dismiss();
					}
				}).setNegativeButton(R.string.change_user_data_dialog_exit_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				;
				builder.create().show();
			}
		});

	}


	/**
	 * Refreshes the link buttons and makes sure the loading dialog is closed before the activity
	 * leaves the foreground.
	 */
	protected void onPause() {
		checkVisibility();
		dismissLoading();
		super.onPause();
	}

	/**
	 * Passes activity results to the Facebook object so the authorize listener receives
	 * onComplete.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}	

	/**
	 * Back while a field is open asks before leaving, and finish discards the unsaved edit. Back
	 * outside edit mode behaves normally. Returns true for every key, so no key event goes on to
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editionMode) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.change_user_data_dialog_exit)
				.setPositiveButton(R.string.change_user_data_dialog_exit_out, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNegativeButton(R.string.change_user_data_dialog_exit_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				;
				builder.create().show();
			} else
				super.onBackPressed();
		}
		return true;
	}

	/**
	 * Refreshes the link buttons each time the screen returns, e.g. after the Twitter screen
	 * closes.
	 */
	protected void onResume() {
		checkVisibility();
		super.onResume();
	}

	/**
	 * Makes the keyboard's Done action press the open field's save button; other actions return
	 * false so default handling continues.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (activeSave != null) {
					activeSave.performClick();
				}

				handled = true;
			}
			return handled;
		}
	}
}
