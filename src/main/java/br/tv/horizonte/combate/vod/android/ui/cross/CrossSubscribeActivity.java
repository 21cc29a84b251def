/*
 * Gives a signed-out user three choices: log in through a new session controller, open the site
 * after an analytics event, or close. Close finishes the screen with RESULT_CANCELED. A successful
 * login sets RESULT_OK before finishing. A failed or cancelled login leaves the screen open, so
 * the user can try again or close it.
 */
package br.tv.horizonte.combate.vod.android.ui.cross;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.com.selvoro.sessioncontroller.mobile.SessionControllerLoginCallback;

/**
 * The offer shown once to a signed-out user (ScreenUtils.gotoCrossSubscriberIfNeeded): sign in
 * with a subscription, see how to subscribe, or close. A login made here ends it with RESULT_OK.
 */
public class CrossSubscribeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_subscribe);

        findViewById(R.id.cross_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.cross_know_how).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAListener.getInstance(CrossSubscribeActivity.this).eventKnowHow("cross");
                ScreenUtils.goToSite(CrossSubscribeActivity.this, "");
            }
        });
        findViewById(R.id.cross_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit cancel result lets the caller tell a close apart from a login.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        GAListener.getInstance(this).eventSendScreen("/cross");
    }

    private void login() {
        GAListener.getInstance(this).eventClickLogin("cross");
        // A fresh controller is made per click; the outcome reaches this screen only through the
        // callback below.
        new MobileSessionController().login(this, new SessionControllerLoginCallback() {
            @Override
            public void sessionControllerDidLogin(@NotNull String s) {
                // The result is set before finish so the caller receives it.
                setResult(Activity.RESULT_OK);
                finish();
            }

            // Failure and cancel are left empty: the screen stays up and its buttons stay usable.
            @Override
            public void sessionControllerDidFailToLogin(@Nullable Throwable throwable) {
            }

            @Override
            public void sessionControllerDidCancelLogin() {
            }
        });
    }
}
