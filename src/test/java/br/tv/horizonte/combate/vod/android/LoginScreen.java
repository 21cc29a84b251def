package br.tv.horizonte.combate.vod.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.internal.FacebookInitProvider;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.view.GloboIDActivity;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.robolectric.Robolectric;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.com.selvoro.sessioncontroller.mobile.SessionControllerLoginCallback;

/** The login SDK's screen that the session controller's login starts from a host, filled in as a person does. */
public final class LoginScreen {

    private LoginScreen() {
    }

    /** Facebook's content provider, which the login SDK needs: a device creates it with the process, Robolectric does not. */
    public static void createFacebookProvider() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** The session controller's login from host, through the screen, until it reports the user logged in. */
    public static void logIn(Activity host, String email, String password) {
        // An array, so the callback can set it.
        final boolean[] loggedIn = {false};
        new MobileSessionController().login(host, new SessionControllerLoginCallback() {
            public void sessionControllerDidLogin(@NotNull String serviceId) { loggedIn[0] = true; }
            // Failure and cancel are not recorded, so logIn then fails with a timeout in until.
            public void sessionControllerDidFailToLogin(Throwable error) { }
            public void sessionControllerDidCancelLogin() { }
        });
        fillIn(host, email, password);
        until(() -> loggedIn[0]);
    }

    /** The screen that host has started (its push token comes by FCM): e-mail, password, submit; until it closes. */
    public static void fillIn(Activity host, String email, String password) {
        // Peek first, because getNextStartedActivity consumes the Intent.
        until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GloboIDActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started Intent, so the screen gets the extras the login put there.
        GloboIDActivity screen = Robolectric.buildActivity(GloboIDActivity.class, started).setup().get();
        // The form can appear after setup, hence the wait for the submit button.
        until(() -> screen.findViewById(R.id.fragment_globoid_login_submit) != null);
        ((EditText) screen.findViewById(R.id.fragment_globoid_login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.fragment_globoid_login_password)).setText(password);
        screen.findViewById(R.id.fragment_globoid_login_submit).performClick();
        // The screen closing marks the end of the form.
        until(screen::isFinishing);
    }

    /** Runs the main looper until condition holds, 10 s at most. */
    public static void until(BooleanSupplier condition) {
        // 200 rounds of 50 ms, 10 s in all; the looper is idled before each sleep so posted work
        // runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a success in the last round still counts.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
