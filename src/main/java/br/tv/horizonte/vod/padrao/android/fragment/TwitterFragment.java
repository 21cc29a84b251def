/*
 * Starts an OAuth authorization flow inside the host activity's WebView. onCreate sets up the
 * WebView with a VodWebViewClient and JavaScript enabled. Then, on a background thread, it builds
 * the consumer and provider from string resources, asks for a request token and loads the returned
 * authorization URL on the UI thread. After a successful request it saves the consumer's token and
 * secret in the default SharedPreferences and loads them back into the consumer. Any OAuth
 * exception is logged and ends the run before anything is saved.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterFragment extends BaseFragment {

	DadosUsuario dadosUsuario;
	Usuario usuario;

	private BaseActivity activity = null;

	OAuthConsumer consumer;

	OAuthProvider provider;

	public static TwitterFragment newInstance(String title) {
     TwitterFragment fragment = new TwitterFragment();
     return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Final local so the background runnable can use it in its log calls.
		final String TAG = this.getClass().getName();
		
		activity = getBaseActivity();
		HttpCommon.checkConnection(getActivity());
		
		Log.i(TAG, "Retrieving request token from Google servers");

		// The host activity's layout must already contain R.id.webview, or the next call fails
		// with a NullPointerException.
		final WebView webview = (WebView) activity.findViewById(R.id.webview);
		final VodWebViewClient webClient = new VodWebViewClient(activity);
        webview.setWebViewClient(webClient);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");

        AppCommon.performOnBackgroundThread(new Runnable() {
			
			public void run() {
				
				// consumer and provider are assigned on the background thread, so they stay null
				// until that runnable runs.
				consumer = new CommonsHttpOAuthConsumer(activity.getResources().getString(R.string.CONSUMER_KEY), activity.getResources().getString(R.string.CONSUMER_SECRET));

		        provider = new CommonsHttpOAuthProvider(
		        		activity.getResources().getString(R.string.REQUEST_URL),
		        		activity.getResources().getString(R.string.ACCESS_URL),
		        		activity.getResources().getString(R.string.AUTHORIZE_URL));
		        
		        try {
		        	
		        	// Fetches a request token into the consumer and returns the authorization URL,
		        	// which carries the callback URL given here.
		        	final String authUrl = provider.retrieveRequestToken(consumer, activity.getResources().getString(R.string.OAUTH_CALLBACK_URL));
					
					// WebView methods must run on the UI thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							webview.loadUrl(authUrl);
						}
					});
					
				} catch (OAuthMessageSignerException e) {
					// Each catch returns, so a failed request neither loads a page nor touches the
					// saved token pair.
					Log.e(TAG, "Request token retrieval failed", e);
					return;
				} catch (OAuthNotAuthorizedException e) {
					Log.e(TAG, "Request token retrieval failed", e);
					return;
				} catch (OAuthExpectationFailedException e) {
					Log.e(TAG, "Request token retrieval failed", e);
					return;
				} catch (OAuthCommunicationException e) {
					Log.e(TAG, "Request token retrieval failed", e);
					return;
				}

		        // Runs only after the request token was retrieved.
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		        SharedPreferences.Editor edit = prefs.edit();
		        edit.putString("oauth_token", consumer.getToken());
		        edit.putString("oauth_token_secret", consumer.getTokenSecret());
		        // commit writes synchronously; this runs on the background thread, not the UI
		        // thread.
		        edit.commit();
		      
		        // Read back with empty-string defaults; the values just committed are what the
		        // consumer receives.
		        String token = prefs.getString("oauth_token", "");
		        String secret = prefs.getString("oauth_token_secret", "");
		        consumer.setTokenWithSecret(token, secret); 
				
			}
		});

		
	}

}
