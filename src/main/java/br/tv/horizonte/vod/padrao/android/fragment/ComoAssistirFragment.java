/*
 * Loads the viewing help page into a WebView. After the connection check and a page-view record, a
 * background thread asks ApiClient for Info and stores its viewing URL in oauthUri. It then posts
 * to the UI thread, where the WebView gets its client, JavaScript and a fixed user agent before
 * loading that URL.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.Info;

import java.net.UnknownHostException;

@SuppressLint("SetJavaScriptEnabled")
public class ComoAssistirFragment extends BaseFragment {

	private BaseActivity activity = null;
	/**
	 * Shared between the fetching thread and the UI-thread task that loads it.
	 */
	private String oauthUri = "";

	public static ComoAssistirFragment newInstance(String text) {
		ComoAssistirFragment f = new ComoAssistirFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		activity = getBaseActivity();
		
		HttpCommon.checkConnection(getActivity());
		
		AppCommon.getVodApplication(getActivity()).trackView("conheca/como-assistir");
		
		AppCommon.performOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				Info info = null;
				try {
					info = ApiClient.getInfo(getActivity());
					oauthUri =info.getUrls().getComo_assistir();
					
					Log.d("oauthUri", ""+oauthUri);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Found through the activity rather than a fragment view, so the
							// activity's layout must already hold R.id.webview.
							WebView mWebView = (WebView) activity.findViewById(R.id.webview);
							
							 mWebView.setWebViewClient(new VodWebViewClient(activity));
							 
							 WebSettings webSettings = mWebView.getSettings();
							 webSettings.setJavaScriptEnabled(true);
							 webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");
							 
							 mWebView.loadUrl(oauthUri);
							
						}
					});

				} catch (NullPointerException e) {
					// A null Info or urls object ends up here as a NullPointerException, and a
					// failed fetch also lands in these handlers. In every case the WebView is left
					// untouched.
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
