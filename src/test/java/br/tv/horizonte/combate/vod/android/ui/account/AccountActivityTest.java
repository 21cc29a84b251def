/*
 * Drives the account screen the way a user reaches it. openFromHome builds Home, logs in through
 * LoginScreen when asked, clicks the profile button and builds AccountActivity from the intent
 * that Home started, then keeps the screen's name, email and login views in fields for the test to
 * read. The tests cover three paths: signed out to signed in through the login button and
 * LoginScreen.fillIn, signed in to signed out through the same button, and the intent that the
 * notifications row starts for a result.
 */
package br.tv.horizonte.combate.vod.android.ui.account;

import static br.tv.horizonte.combate.vod.android.LoginScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.LoginScreen;
import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.ui.home.HomeActivity;

import com.selvoro.globoidsdk.DeviceAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;

/** The account screen, opened from Home's profile button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAccounts.class)
public class AccountActivityTest {

    /**
     * Set again by each openFromHome call, so they always point at the current test's screen.
     */
    private TextView name;
    private TextView email;
    private TextView button;

    private AccountActivity openFromHome(boolean loggedIn) {
        LoginScreen.createFacebookProvider();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (loggedIn) {
            // The login happens while Home is already set up, so the account screen built
            // afterwards starts signed in.
            LoginScreen.logIn(home, "bruno@combate.example", "combate456");
        }
        home.findViewById(R.id.home_profile).performClick();
        // The intent comes from the profile click, so the account screen gets whatever extras Home
        // put on it, as on a device.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        name = account.findViewById(R.id.account_name);
        email = account.findViewById(R.id.account_email);
        button = account.findViewById(R.id.account_login);
        return account;
    }

    @Test
    public void signedOutTheLoginButtonLogsInAndShowsTheUser() {
        AccountActivity account = openFromHome(false);
        assertEquals("Você não está logado", name.getText().toString());
        assertEquals(View.GONE, email.getVisibility());
        assertEquals("Entrar", button.getText().toString());

        button.performClick();
        // The login button starts the login flow, and fillIn completes it with the account screen
        // as the Activity that started it.
        LoginScreen.fillIn(account, "bruno@combate.example", "combate456");
        // The login finishes asynchronously, so until polls for the new name instead of asserting
        // at once.
        until(() -> name.getText().toString().equals("Bruno Lima"));
        assertEquals("bruno@combate.example", email.getText().toString());
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("Sair", button.getText().toString());
    }

    @Test
    public void signedInItShowsTheUserAndTheButtonLogsOut() {
        openFromHome(true);
        assertEquals("Bruno Lima", name.getText().toString());
        assertEquals("bruno@combate.example", email.getText().toString());

        button.performClick();
        // Logging out is checked the same way, then against a fresh MobileSessionController, so
        // the session itself is gone and not only the screen's text.
        until(() -> name.getText().toString().equals("Você não está logado"));
        assertEquals(View.GONE, email.getVisibility());
        assertEquals("Entrar", button.getText().toString());
        assertFalse(new MobileSessionController().isAuthenticated());
    }

    @Test
    public void notificationsOpensTheAppsNotificationSettings() {
        AccountActivity account = openFromHome(false);
        account.findViewById(R.id.account_notifications).performClick();
        // The settings screen is started for a result, so it is taken with its request code rather
        // than through getNextStartedActivity.
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.getAction());
        // The app_package extra names this app's package, so the settings open on this app.
        assertEquals("br.tv.horizonte.combate.vod.android", started.intent.getStringExtra("app_package"));
        assertEquals(AccountActivity.REQUEST_NOTIFICATION_SETTINGS, started.requestCode);
    }
}
