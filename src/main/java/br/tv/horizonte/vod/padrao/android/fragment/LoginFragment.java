/*
 * Starts the login flow by loading an OAuth authorize address, built from four string resources,
 * into the WebView of the host activity. The WebView gets a VodWebViewClient that receives the
 * activity and the nanoTime taken at the start of onCreate, and JavaScript is enabled on it.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;

/**
 * Suppresses the lint warning raised by setJavaScriptEnabled(true) below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginFragment extends BaseFragment {
	
	private BaseActivity activity = null;
	private String oauthUri = "";
	long startTime = Long.MIN_VALUE;
	
	public static LoginFragment newInstance(String title) {
		LoginFragment fragment = new LoginFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startTime = System.nanoTime();
		activity = getBaseActivity();
		
		HttpCommon.checkConnection(getActivity());
			
		Resources res = activity.getResources();		
		
		String api_url 			  	  = res.getString(R.string.api_url);
		String app_name_slug          = res.getString(R.string.app_name_slug);
		String api_auth_path 		  = res.getString(R.string.api_auth_path);
		String api_auth_authorize_path = res.getString(R.string.api_auth_authorize_path);
			
		// The four parts are joined with nothing between them, so any separators must be in the
		// resource strings themselves.
		oauthUri = api_url + app_name_slug + api_auth_path + api_auth_authorize_path;
		
		Log.d("oauthUri", ""+oauthUri);
		
		// The WebView belongs to the activity's layout, which must already be set when this
		// fragment is created.
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		VodWebViewClient vodWebViewClient = new VodWebViewClient(activity, startTime);
		webView.setWebViewClient(vodWebViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(oauthUri);
	}
}
