/*
 * Shows the signed-in user's name and e-mail, or a signed-out text, and turns one button into
 * login or logout through the session controller. The user view is rebuilt in onResume and after a
 * successful login, a failed login and a finished logout, so it follows the session state. The
 * notification state read at creation is the baseline; when the settings screen returns, one
 * analytics event is sent only if the live state differs from it.
 */
package br.tv.horizonte.combate.vod.android.ui.account;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback;
import tv.com.selvoro.sessioncontroller.domain.UserDataModel;
import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.com.selvoro.sessioncontroller.mobile.SessionControllerLoginCallback;

/**
 * The user's account: name and e-mail when signed in, a button that signs in or out, and the way
 * to the app's notification settings.
 */
public class AccountActivity extends AppCompatActivity {
    /**
     * onActivityResult runs the notification check only for results that carry this request code.
     */
    static final int REQUEST_NOTIFICATION_SETTINGS = 661;

    private final MobileSessionController sessionController = new MobileSessionController();
    private TextView nameView;
    private TextView emailView;
    private Button loginButton;
    /**
     * Baseline for the comparison in onActivityResult: read in onCreate and replaced only when a
     * returned result shows a different state.
     */
    private boolean notificationsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        nameView = findViewById(R.id.account_name);
        emailView = findViewById(R.id.account_email);
        loginButton = findViewById(R.id.account_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the session at click time, not from the button's
                // label, so a stale label still runs the right action.
                if (sessionController.isAuthenticated()) {
                    logout();
                } else {
                    login();
                }
            }
        });
        findViewById(R.id.account_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.goToNotificationSettings(AccountActivity.this);
            }
        });
        notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        GAListener.getInstance(this).eventSendScreen("/perfil");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume, so a sign-in or sign-out made on another screen shows here.
        showUser();
    }

    /**
     * Back from the notification settings: a change is reported once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTIFICATION_SETTINGS) {
            boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (enabled != notificationsEnabled) {
                notificationsEnabled = enabled;
                GAListener.getInstance(this).eventNotificationsSettingChangedTo(enabled);
            }
        }
    }

    private void showUser() {
        // userData is asked for only when authenticated. A null user, from either case, falls to
        // the signed-out branch.
        UserDataModel user = sessionController.isAuthenticated() ? sessionController.userData() : null;
        if (user != null) {
            nameView.setText(user.getProfile().getUsername());
            emailView.setText(user.getProfile().getUserEmail());
            emailView.setVisibility(View.VISIBLE);
            loginButton.setText(R.string.account_logout);
        } else {
            nameView.setText(R.string.account_signed_out);
            emailView.setVisibility(View.GONE);
            loginButton.setText(R.string.account_login);
        }
    }

    private void login() {
        GAListener.getInstance(this).eventClickLogin("perfil");
        sessionController.login(this, new SessionControllerLoginCallback() {
            @Override
            public void sessionControllerDidLogin(@NotNull String s) {
                // Success and failure both redraw from the session state, so a failed login leaves
                // the signed-out view in place.
                showUser();
            }

            @Override
            public void sessionControllerDidFailToLogin(@Nullable Throwable throwable) {
                showUser();
            }

            // A cancelled login changes nothing, so the view is left as it was.
            @Override
            public void sessionControllerDidCancelLogin() {
            }
        });
    }

    private void logout() {
        // Only a finished logout redraws; until then the view keeps showing the user.
        sessionController.logout(this, new SessionControllerLogoutCallback() {
            @Override
            public void sessionControllerDidFinishLogout() {
                showUser();
            }
        });
    }
}
