package br.tv.horizonte.vod.padrao.android.client;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.task.ChangeUserDataTask;
import br.tv.horizonte.vod.padrao.android.task.LoginTask;
import br.tv.horizonte.vod.padrao.android.trackers.EasyTrackerHelper;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.google.analytics.tracking.android.EasyTracker;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * The handler is created on the thread that builds this client, so toasts posted from task
 * callbacks are shown on that thread.
 */
@SuppressLint("HandlerLeak")
public class VodWebViewClient extends WebViewClient {
	public static final String AUTH_PATH = "/vod/auth/token-access-tk/";
	private BaseActivity activity = null;
	private Boolean hitGA = false;
	private long startTime = Long.MIN_VALUE;
	private long estimatedTime = Long.MIN_VALUE;

	EasyTracker easyTracker = null;

	/**
	 * Each message carries the toast icon in arg1 and the text in obj.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AppCommon.showToast(activity, msg.arg1, (String)msg.obj);
		}
	};

	public VodWebViewClient(BaseActivity activity) {
		this.activity = activity;
		easyTracker = EasyTracker.getInstance(activity);
	}

	public VodWebViewClient(BaseActivity activity, long startTime) {
		this.activity = activity;
		this.startTime = startTime;
		easyTracker = EasyTracker.getInstance(activity.getApplicationContext());
	}

	public void showMessageSuccess() {
		Message msg = new Message();
		msg.arg1 = R.drawable.btn_check;
		msg.obj =   activity.getResources().getString(R.string.change_user_data_dialog_twitter_sucesso);

		mHandler.sendMessage(msg);
	}

	public void showMessageFailure() {
		Message msg = new Message();
		msg.arg1 = R.drawable.btn_alert;
		msg.obj =   activity.getResources().getString(R.string.change_user_data_dialog_salvo_falha);

		mHandler.sendMessage(msg);
	}
	
	/**
	 * The steps here run in a fixed order: show loading, handle the auth path, then the Twitter
	 * callback or the denial.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();
		}
		
		// getPath() can be null for URLs without a path, which would throw here.
		if (Uri.parse(url).getPath().endsWith(AUTH_PATH)) {
			// The login runs off the main thread; its answer is handled on it when the task ends, so
			// the success check below sees the updated user.
			LoginTask loginTask = new LoginTask(activity, url) {
				@Override
				protected void onPostExecute(Usuario result) {
					if(AppCommon.getVodApplication(activity).getUsuario().getSuccess()) {
						activity.dismissLoading();
						view.setVisibility(View.GONE);
						// estimatedTime stays at Long.MIN_VALUE unless the single-argument constructor
						// was bypassed and login succeeded; it is reported as is.
						estimatedTime = System.nanoTime() - startTime;
					}
					// The timing metric is sent and the first-access event may be recorded once the
					// login has ended.
					EasyTrackerHelper.sendCustomMetric(EasyTracker.getInstance(activity), activity, estimatedTime);
					sendPrimeiroLogin();
				}
			};
			try {
				loginTask.execute();
			} catch (Exception e) {
				activity.dismissLoading();
			}
		}

		if (url.indexOf("nemail_form") != -1) {
			activity.showLoading();
		}

		// Both tokens fall back to an empty string when they were never stored.
		if (url.indexOf("oauth_verifier") != -1) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			String token = prefs.getString("oauth_token", "");
			String secret = prefs.getString("oauth_token_secret", "");

			Usuario usuario = AppCommon.getVodApplication(activity).getUsuario();
			DadosUsuario dadosUsuario = AppCommon.getVodApplication(activity).getDadosUsuario();

			// The verifier is exchanged for the access pair off the main thread, with the request pair
			// that TwitterFragment stored (that step confirmed the callback: OAuth 1.0a); the access pair is linked.
			final OAuthConsumer consumer = new CommonsHttpOAuthConsumer(activity.getString(R.string.CONSUMER_KEY), activity.getString(R.string.CONSUMER_SECRET));
			consumer.setTokenWithSecret(token, secret);
			final OAuthProvider provider = new CommonsHttpOAuthProvider(activity.getString(R.string.REQUEST_URL), activity.getString(R.string.ACCESS_URL), activity.getString(R.string.AUTHORIZE_URL));
			provider.setOAuth10a(true);
			final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			// The exchange and the link wait on a background thread; the screen changes on the main one.
			AppCommon.performOnBackgroundThread(new Runnable() {
				public void run() {
					try {
						provider.retrieveAccessToken(consumer, verifier);
						ChangeUserDataTask changeUserDataTask = new ChangeUserDataTask(activity, usuario.getVodUser(), dadosUsuario.getNome(), dadosUsuario.getEmail(), dadosUsuario.getFacebook(), consumer.getToken(), consumer.getTokenSecret());
						changeUserDataTask.execute();
						// Waits until the user data change completes; an exception from the task lands in
						// the failure branch.
						changeUserDataTask.get();

						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (activity != null && !activity.isFinishing()) {
									activity.showLoading();
								}
								view.setVisibility(View.GONE);
								// Encerra webView
								activity.finish();
								showMessageSuccess();

								// hitGA makes the "Conectados" event fire at most once per client instance.
								if(!hitGA) {
									AppCommon.getVodApplication(activity).trackEvent("Conta", "Twitter", "Conectados", null);
									hitGA = true;
								}
							}
						});
					} catch (Exception e) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.dismissLoading();
								showMessageFailure();
							}
						});
					}
				}
			});
		} else if (url.indexOf("denied") != -1) {
			// encerra loading
			activity.dismissLoading();
			view.setVisibility(View.GONE);
	        // encerra webView
	        activity.finish();
		}

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Loading is dismissed on every finished page, before the auth and nemail checks below.
		activity.dismissLoading();

		super.onPageFinished(view, url);

		Log.d(VodWebViewClient.class.getSimpleName(), "DOMINIO WEB: " + Uri.parse(url).getHost());
		Log.d(VodWebViewClient.class.getSimpleName(), "URL COMPLETA WEB: " + Uri.parse(url));

		// On the auth path the timing metric and the first-access event wait for the login's end.
		if (!Uri.parse(url).getPath().endsWith(AUTH_PATH)) {
			// encerra loading
			activity.dismissLoading();
		}

		if (url.indexOf("nemail_form") != -1) {
			// encerra loading
			activity.dismissLoading();
			// encerra webView
			activity.finish();
		}
	}
	
	/**
	 * Any SSL error cancels the load, so the page never shows over a bad certificate.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}
	
	/**
	 * Sends the first-access event and metric once per install, guarded by the FIRST_ACCESS
	 * preference.
	 */
	private void sendPrimeiroLogin() {
		AppPrefs prefs = new AppPrefs(activity);
	 	if (!prefs.getBoolean(activity, "FIRST_ACCESS")) {
	 		EasyTrackerHelper.sendEvent(EasyTracker.getInstance(activity),
					"Geral - Primeiro Acesso",
					activity.getResources().getString(R.string.app_name),
					Build.MANUFACTURER + " " + Build.MODEL + "|Android",
					activity);

	 		Log.e("Primeiro Acesso", "Primeiro Acesso");
	 		EasyTrackerHelper.sendCustomMetricFirstLogin(EasyTracker.getInstance(activity), activity, estimatedTime);

			// Set only after both events are sent, so a crash before this point lets them repeat
			// on the next login.
			prefs.putBoolean(activity, "FIRST_ACCESS", true);
		}
	}
}
