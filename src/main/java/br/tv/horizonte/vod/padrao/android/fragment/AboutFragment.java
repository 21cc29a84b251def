/*
 * Loads a web page whose address comes from the API's info response into the host activity's
 * WebView. onCreate checks connectivity, records a page view, then calls ApiClient.getInfo on a
 * background thread. The oauthUri field carries the fetched address from that thread to a
 * UI-thread runnable, which sets up the WebView with a VodWebViewClient, a plain WebChromeClient,
 * JavaScript and a fixed user agent, and then loads the page.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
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
public class AboutFragment extends BaseFragment {

    /**
     * Set in onCreate and read later by the UI-thread runnable to find the WebView and build its
     * client.
     */
    private BaseActivity activity = null;
    /**
     * Written on the background thread and read by the UI runnable posted after it, so the load
     * always sees the fetched value.
     */
    private String oauthUri = "";

    public static AboutFragment newInstance(String text) {
        AboutFragment f = new AboutFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this.getBaseActivity();

        HttpCommon.checkConnection(this.getActivity());

        AppCommon.getVodApplication(this.getActivity()).trackView("conheca/sobre");

        // getInfo is a network call, so it runs off the main thread.
        AppCommon.performOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                try {

                    Info i = ApiClient.getInfo(getActivity());

                    oauthUri = i.getUrls().getConheca_o_produto();
                    // Concatenating with an empty string makes a null address log as the text
                    // "null".
                    Log.d("oauthUri", oauthUri + "");
                    // WebView may only be touched on the UI thread, so setup and loading are
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            WebView webView = (WebView) activity.findViewById(R.id.webview);

                            VodWebViewClient webViewClient = new VodWebViewClient(activity);
                            webView.setWebViewClient(webViewClient);

                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);

                            webView.setWebChromeClient(new WebChromeClient());
                            webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");
                            webView.loadUrl(oauthUri);
                        }
                    });

                } catch (NullPointerException e) {
                    // Each failure only prints a stack trace, and the WebView is left with no page
                    // loaded.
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
