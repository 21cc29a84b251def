/*
 * Tests the mobile session controller against the stub servers, using the login SDK's own login
 * flow. Each test configures the controller as the application does, then creates a host activity
 * and a new controller. Callbacks from the SDK and from the controller all go onto one blocking
 * queue. next drains the main looper while polling that queue, so each assertion takes the next
 * result in order of arrival. logIn starts the SDK's login, waits for it to launch its activity,
 * runs that activity and expects a user as the first event.
 */
package tv.com.selvoro.sessioncontroller.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.facebook.internal.FacebookInitProvider;
import com.selvoro.globoidsdk.DeviceAccounts;
import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboLoginCallback;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.view.GloboIDActivity;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;
import tv.com.selvoro.sessioncontroller.R;
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback;
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback;
import tv.com.selvoro.sessioncontroller.domain.UserDataModel;
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError;
import tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile.EditProfileWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAccounts.class)
public class MobileSessionControllerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One queue for every callback, so results are read back in the order they arrived.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private Activity host;
    private MobileSessionController controller;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void configure() {
        // Robolectric does not run content providers on its own, so this one is set up by hand
        // before anything else.
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        // what the Application does
        MobileSessionController.Companion.configureSessionController(app, app.getString(R.string.globoid_app_id),
                app.getString(R.string.globoid_gcm_sender_id), null);
        // A plain Activity serves as the context for calls and records the activities they start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new controller each test; the SDK configuration above is applied before it is created.
        controller = new MobileSessionController();
    }

    @Test
    public void validatesALoggedUserWithoutPaidServices() throws Exception {
        // An account without paid services.
        logIn("bruno@combate.example", "combate456");
        controller.updatePermissionToProduct(host, validation());
        assertEquals("validated", next());
        assertTrue(controller.isAuthenticated());
        assertFalse(controller.isOTTUser() || controller.hasPermissionToProduct());
        assertEquals("Bruno Lima", controller.userData().getProfile().getUsername());
        assertNull(controller.userData().getAuthorizer());
    }

    @Test
    public void reloadsTheUserDataWithTheProviderAccount() throws Exception {
        logIn("ana@combate.example", "combate123");
        controller.reloadUserData(host, userData());
        // next returns the UserDataModel passed to the data callback.
        assertEquals("Operadora Sul", ((UserDataModel) next()).getAuthorizer().getName());
        assertEquals("ueid-ana-01", controller.userData().getAuthorizer().getUeid());
    }

    @Test
    public void theOperatorsChannelsNeedNoGrantAccessPage() throws Exception {
        logIn("ana@combate.example", "combate123"); // her own services and her operator's channels, one set of rights
        controller.updatePermissionToProduct(host, validation());
        assertEquals("validated", next());
        assertTrue(controller.hasPermissionToProduct());
        // No started activity means no grant-access page was opened.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theAccountPageReportsToNoScreenDestroyedMeanwhile() throws Exception {
        logIn("ana@combate.example", "combate123");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The account page is started from a FragmentActivity that is destroyed before the page
        // returns.
        controller.manageAccount(screen.get(), userData());
        Intent page = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause().stop().destroy(); // a rotation, say

        // The page is built from the intent manageAccount started, with the screen that opened it
        // already destroyed.
        EditProfileWebViewActivity account = Robolectric.buildActivity(EditProfileWebViewActivity.class, page).setup().get();
        account.onBackPressed();
        // Waits up to 200 × 50 ms for the back press to finish the page, idling the main looper
        // each round.
        for (int i = 0; i < 200 && !account.isFinishing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(account.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The queue stays empty, so no callback fired on the destroyed screen's behalf.
        assertNull(events.poll());
    }

    @Test
    public void validationWithoutALoggedUserFails() {
        // This test never calls logIn, so no user is signed in.
        assertFalse(controller.isAuthenticated());
        controller.updatePermissionToProduct(host, validation());
        assertTrue(next() instanceof UserNotFoundError);
    }

    /**
     * Queues the user on success or the error on failure, for next to return.
     */
    private SessionControllerUserDataCallback userData() {
        return new SessionControllerUserDataCallback() {
            public void sessionControllerDidRequestUserData(UserDataModel user) { events.add(user); }
            public void sessionControllerDidFailToRequestUserData(Throwable error) { events.add(error); }
        };
    }

    /**
     * Queues a marker string for expiry or success, or the error on failure.
     */
    private SessionControllerUserValidationCallback validation() {
        return new SessionControllerUserValidationCallback() {
            public void sessionControllerUserSessionDidExpired() { events.add("expired"); }
            public void sessionControllerUserValidationDidFinish() { events.add("validated"); }
            public void sessionControllerUserValidationDidFail(Throwable error) { events.add(error); }
        };
    }

    /** The SDK's own login, as its login screen does it. */
    private void logIn(String email, String password) throws InterruptedException {
        GloboIDManager.getInstance().logInWithUsernameAndPassword(host, "6807", email, password, new GloboLoginCallback() {
            public void onCompleted(GloboUser user) { events.add(user); }
            public void onFailure(Exception e) { events.add(e); }
            public void onCancel() { events.add("cancel"); }
        });
        // Waits up to 100 × 50 ms for the SDK to start its login activity.
        for (int i = 0; i < 100 && shadowOf(host).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Running the SDK's activity through setup lets the login finish; the next event must be
        // the user from onCompleted.
        Robolectric.buildActivity(GloboIDActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertTrue(next() instanceof GloboUser);
    }

    /**
     * Each of up to 200 rounds idles the main looper, polls the queue and sleeps 50 ms, about 10
     * seconds in all. A timeout or an interruption ends the test with an AssertionError.
     */
    private Object next() {
        for (int i = 0; i < 200; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Object event = events.poll();
            if (event != null) {
                return event;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
