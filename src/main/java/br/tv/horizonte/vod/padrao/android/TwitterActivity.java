/*
 * Shows a TwitterFragment over the webview layout; it is added only on first creation and only
 * when the connection check passes.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.TwitterFragment;

/**
 * Activity que exibe o twitter
 * 
 */
public class TwitterActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        if (HttpCommon.checkConnection(this)) {

            if (null == savedInstanceState) {
                // Skipped on recreation, because the fragment manager restores the existing
                // fragment and adding another would stack a duplicate.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TwitterFragment()).commit();
            }
        }

    }

}
