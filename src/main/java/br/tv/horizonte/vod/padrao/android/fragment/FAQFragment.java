/*
 * Shows the FAQ page in the layout's WebView. onCreate fetches Info through ApiClient on a
 * background thread and stores the FAQ URL from its urls in oauthUri. It then posts to the UI
 * thread, where the WebView gets a VodWebViewClient, JavaScript and a fixed user-agent string
 * before loading that URL. If the fetch fails, the error is printed and nothing is loaded.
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
public class FAQFragment extends BaseFragment {

    private BaseActivity activity = null;
    /**
     * Written on the background thread and read afterwards by the UI runnable it posts.
     */
    private String oauthUri = "";

    public static FAQFragment newInstance(String title) {
        FAQFragment fragment = new FAQFragment();
        return fragment;
    }

    public FAQFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();

        HttpCommon.checkConnection(getActivity());

        // The API request runs off the main thread, since Android forbids network access on the
        // main thread.
        AppCommon.performOnBackgroundThread(new Runnable() {

            @Override
            public void run() {

                // A null Info or urls, or a detached fragment whose getActivity() is null, ends up
                // in the NullPointerException handler. The WebView is then never configured.
                try {
                    Info info = ApiClient.getInfo(getActivity());
                    oauthUri = info.getUrls().getPerguntas_e_respostas();
                    Log.d("oauthUri", "" + oauthUri);

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            WebView webView = (WebView) activity.findViewById(R.id.webview);
                            VodWebViewClient vodWebViewClient = new VodWebViewClient(activity);

                            webView.setWebViewClient(vodWebViewClient);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            // Replaces the WebView's default user-agent with this fixed string for
                            // every request the page makes.
                            webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");

                            webView.loadUrl(oauthUri);
                        }
                    });

                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
