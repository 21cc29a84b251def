/*
 * Runs GloboIDManager's flows end to end against the stub servers: login by password and by
 * screen, sign-up, logout, reading the user, service authorization, missing-data requests and
 * event batches. Before each test the SDK is initialized and a plain host activity is built. Flows
 * that open GloboIDActivity are followed by taking the host's next started intent and building
 * that screen. waitFor idles the main looper and polls until a value appears, and Recorder queues
 * every callback outcome for await.
 */
package com.selvoro.globoidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.selvoro.globoid.pushauth.PushAuthToken;
import com.selvoro.globoidsdk.eventtracker.HorizonBatchService;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.model.RemoteSettings;
import com.selvoro.globoidsdk.service.GloboIDSDKService;
import com.selvoro.globoidsdk.service.UserDataEnhancementService;
import com.selvoro.globoidsdk.service.routes.FlowAPI;
import com.selvoro.globoidsdk.service.routes.RegistrationPayload;
import com.selvoro.globoidsdk.view.GloboIDActivity;
import com.selvoro.globoidsdk.view.userdata.GloboIDUserDataEnhancementActivity;
import com.selvoro.globoidsdk.view.userdata.TextField;
import com.selvoro.globoidsdk.view.userdata.UserData;

import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.HorizonDispatcher;
import stubs.server.PushAuthDispatcher;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAccounts.class)
public class GloboIDManagerTest {

    private final GloboIDManager manager = GloboIDManager.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity host;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void initialize() throws Exception {
        // what the manifest's Facebook provider does at start; Robolectric installs no providers
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        GloboIDSDK.sdkInitialize(app); // AppID, GCM sender and environment from the manifest's meta-data
        // A bare activity that only hosts the SDK's calls; the intents those calls start are read
        // back from its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializesInMockAndReadsTheServiceSettings() throws Exception {
        assertEquals("http://localhost:9876", GloboIDSDK.getBaseUrl());
        Recorder settings = new Recorder();
        // The settings for the service arrive through the callback, which Recorder queues.
        GloboIDSDK.getRemoteSettings().withRemoteSettings("4654", settings::add);
        RemoteSettings got = (RemoteSettings) settings.await();
        assertTrue(got.isGoogleEnabled());
        assertFalse(got.minimumVersion().isGreatherThan(BuildConfig.VERSION_NAME));
    }

    @Test
    public void logsInWithEmailAndPasswordIntoADeviceAccount() {
        // logIn starts the password login, builds the screen it opens and waits for the user the
        // callback reports.
        GloboUser user = logIn("ana@combate.example", "combate123", "4654");
        assertEquals("Ana Souza", user.getName());
        // The manager then reports the same glbId as the logged user.
        assertEquals(user.getGlbId(), manager.getLoggedUser(app).getGlbId());
    }

    @Test
    public void aPushTokenThatPushAuthDidNotSendIsReplacedThroughFcm() {
        manager.setAPIAuthenticationToken("GLB-combate-android.earlier"); // kept from an earlier install
        assertEquals("Bruno Lima", logIn("bruno@combate.example", "combate456", "6807").getName()); // after a 498
        // After login the stored token must be the one the stub pushed to this device, not the one
        // planted before.
        String sent = PushAuthDispatcher.sentTo(PushAuthToken.getDeviceToken()).get("message");
        assertEquals(sent, PushAuthToken.getAuthToken(app));
    }

    @Test
    public void theLoginScreensEventsReachHorizon() {
        Robolectric.setupService(HorizonBatchService.class); // a device creates what the SDK binds, Robolectric not
        HorizonBatchService.start(app); // the SDK's start binds it
        // Batches recorded earlier are counted so that only the ones sent after this point are
        // searched.
        int before = HorizonDispatcher.batches("auth-session").size();
        manager.logIn(host, "6807", new Recorder());
        GloboIDActivity screen = open();
        // Waiting for the email field ensures the login form is on screen before its events are
        // looked for.
        waitFor(() -> screen.findViewById(R.id.fragment_globoid_login_email));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the SDK sends on the emulated clock
            List<String> batches = HorizonDispatcher.batches("auth-session");
            String sent = String.join("\n", batches.subList(before, batches.size()));
            // Returning null keeps waitFor polling until a new batch mentions LoginFragment.
            return sent.contains("\"LoginFragment\"") ? sent : null;
        });
    }

    @Test
    public void showsAWrongPasswordOnTheLoginForm() {
        manager.logIn(host, "4654", new Recorder());
        GloboIDActivity screen = open();
        EditText email = waitFor(() -> (EditText) screen.findViewById(R.id.fragment_globoid_login_email));
        email.setText("ana@combate.example");
        ((EditText) screen.findViewById(R.id.fragment_globoid_login_password)).setText("errada");
        screen.findViewById(R.id.fragment_globoid_login_submit).performClick();
        // The message view is looked up once and its text is polled, since the password check
        // answers later than the click.
        TextView error = (TextView) screen.findViewById(R.id.fragment_globoid_login_error_message);
        assertEquals("E-mail ou senha incorretos.", waitFor(() -> error.length() > 0 ? error.getText().toString() : null));
        // A rejected password leaves nobody logged in.
        assertFalse(manager.isLogged(app));
    }

    @Test
    public void signsUpOnTheFormIntoANewAccount() {
        // A nanoTime-based address keeps repeated runs against the same stub from reusing an
        // account.
        String email = "nova" + System.nanoTime() + "@combate.example";
        Recorder signUp = new Recorder();
        manager.signUp(host, "6807", signUp);
        GloboIDActivity screen = open();
        EditText name = waitFor(() -> (EditText) screen.findViewById(R.id.globoid_fragment_signup_name_input));
        name.setText("Nova Pessoa");
        ((EditText) screen.findViewById(R.id.globoid_fragment_signup_email_input)).setText(email);
        ((EditText) screen.findViewById(R.id.globoid_input_password)).setText("segredo123");
        ((CheckBox) screen.findViewById(R.id.globoid_checkbox_user_terms_agreement)).setChecked(true);
        // The click submits the form. Both the callback's user and the manager's logged user must
        // then carry the new e-mail.
        screen.findViewById(R.id.globoid_btn_register).performClick();
        assertEquals(email, ((GloboUser) signUp.await()).getEmail());
        assertEquals(email, manager.getLoggedUser(app).getEmail());
    }

    @Test
    public void logOutEndsTheSessionAndRemovesTheAccount() throws Exception {
        GloboUser user = logIn("bruno@combate.example", "combate456", "6807");
        Recorder out = new Recorder();
        manager.logOut(host, out);
        // Recorder stores onLoggedOut as this marker.
        assertEquals("logged out", out.await());
        assertFalse(manager.isLogged(app));
        // A null lookup for that glbId shows the session ended on the server too, not only
        // locally.
        assertNull(FlowAPI.getGloboUserFromFlow(user.getGlbId()));
    }

    @Test
    public void aServicesLogoutEndsTheSessionOfItsCookie() throws Exception {
        GloboUser user = logIn("bruno@combate.example", "combate456", "6807");
        String logoutUrl = "http://localhost:9876/servicos/combate/logout"; // one that the login service hands on
        // The URL is called for the user's glbId; after its 200 answer the same lookup finds no
        // session.
        assertEquals(200, FlowAPI.logoutExternalURL(logoutUrl, user.getGlbId()).getStatusCode());
        assertNull(FlowAPI.getGloboUserFromFlow(user.getGlbId()));
    }

    @Test
    public void readsTheLoggedUserFromTheServer() {
        logIn("ana@combate.example", "combate123", "4654");
        Recorder read = new Recorder();
        // The user is read through the manager after login, and the phone number is checked from
        // that answer.
        manager.getLoggedGloboUser(host, read);
        GloboUser user = (GloboUser) read.await();
        assertEquals("ana@combate.example", user.getEmail());
        assertEquals("987654321", user.getPhone().getNumber());
    }

    @Test
    public void checksTheServicesTheUserMayUse() {
        logIn("bruno@combate.example", "combate456", "6807");
        Recorder allowed = new Recorder();
        // The user is authorized for the service it logged into and refused for the other one.
        manager.checkIfUserIsAllowedToUseService(host, "6807", allowed);
        assertEquals("authorized", allowed.await());
        Recorder other = new Recorder();
        manager.checkIfUserIsAllowedToUseService(host, "4654", other);
        assertEquals("not authorized", other.await());
    }

    @Test
    public void asksForTheMissingDataAndSavesIt() {
        RegistrationPayload newUser = new RegistrationPayload("dados" + System.nanoTime() + "@combate.example",
                "Dora Dias", "segredo123", "6807", true);
        Recorder pushToken = new Recorder();
        // Signing up directly needs the device token and a push-auth token, so one is fetched and
        // awaited first.
        PushAuthToken.fetchAuthToken(app, GloboIDSDK.getAppID(), pushToken);
        GloboUser user = GloboIDSDKService.signUp(newUser, PushAuthToken.getDeviceToken(), (String) pushToken.await())
                .toBlocking().first().getGloboUser();
        // The same set is passed to the form request and later to checkMissingData.
        Set<UserData> wanted = EnumSet.of(UserData.CPF, UserData.PHONE);
        Recorder request = new Recorder();
        manager.requestMissingData(host, user, "6807", wanted, request);
        // requestMissingData starts GloboIDUserDataEnhancementActivity from the host; its intent
        // is built into an activity here so the form can be filled.
        Intent started = waitFor(() -> shadowOf(host).getNextStartedActivity());
        Activity form = Robolectric.buildActivity(GloboIDUserDataEnhancementActivity.class, started).setup().get();
        ((TextField) form.findViewById(R.id.view_user_data_enhancement_cpf_input)).setValue("529.982.247-25");
        ((TextField) form.findViewById(R.id.view_user_data_enhancement_phone_field)).setValue("(21) 987654321");
        form.findViewById(R.id.activity_user_data_enhancement_save).performClick();
        assertEquals("saved", request.await());
        Recorder check = new Recorder();
        manager.checkMissingData(user, wanted, check);
        // false, as reported through onSuccess(boolean), means none of the wanted fields is still
        // missing after the save.
        assertEquals(false, check.await());
    }

    @Test
    public void backWhileTheLoginScreenLoadsCancelsTheLogin() {
        Recorder login = new Recorder();
        manager.logIn(host, "4654", login);
        Intent started = waitFor(() -> shadowOf(host).getNextStartedActivity());
        // Only create is run, so the screen stays in its loading state with no fragment pushed.
        GloboIDActivity screen = Robolectric.buildActivity(GloboIDActivity.class, started).create().get();
        assertEquals(0, screen.getFragmentManager().getBackStackEntryCount()); // loading: no login form yet
        screen.onBackPressed();
        // Back before the form appears reports onCancel, which Recorder stores as cancel.
        assertEquals("cancel", login.await());
    }

    @Test
    public void answersOnTheMainThreadWhenNoUserIsLogged() {
        LinkedBlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        manager.getLoggedGloboUser(host, new GloboIDManager.UserCallback() {
            @Override public void onCompleted(GloboUser user) {
                // The check runs inside the callback to capture the thread that delivers the
                // answer. true means a null user delivered on the main looper's thread.
                answer.add(user == null && Looper.myLooper() == Looper.getMainLooper());
            }
            @Override public void onFailure(Exception e) { answer.add(e); }
        });
        // waitFor idles the main looper, which lets a posted answer run before each poll.
        assertEquals(true, waitFor(answer::poll));
    }

    /**
     * The password login opens GloboIDActivity, so that screen is built before waiting for the
     * user the callback reports.
     */
    private GloboUser logIn(String email, String password, String serviceId) {
        Recorder login = new Recorder();
        manager.logInWithUsernameAndPassword(host, serviceId, email, password, login);
        open();
        return (GloboUser) login.await();
    }

    private GloboIDActivity open() {
        // The activity may be started only after some background work, so the host's next started
        // intent is polled.
        Intent started = waitFor(() -> shadowOf(host).getNextStartedActivity());
        return Robolectric.buildActivity(GloboIDActivity.class, started).setup().get();
    }

    /**
     * Runs up to 200 rounds of idling the main looper, reading the supplier and sleeping 50 ms,
     * about ten seconds in all, then fails with timed out. An interrupt during a sleep also fails
     * the test.
     */
    static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = value.get();
            if (got != null) {
                return got;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Keeps what the SDK's callbacks report. */
    static class Recorder implements GloboLoginCallback, GloboLogoutCallback, GloboIDManager.UserCallback,
            UserServiceAuthorizationCallback, UserDataEnhancementService.CheckCallback,
            UserDataEnhancementService.RequestCallback, PushAuthToken.Callback {
        /**
         * One unbounded queue for all callback kinds; events keep their arrival order and await
         * takes the oldest.
         */
        private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        void add(Object event) {
            // LinkedBlockingQueue rejects null, so a null result is stored as the string null,
            // which await cannot tell apart from that text.
            events.add(event == null ? "null" : event);
        }

        /**
         * Returns the next event through waitFor, so a callback that never comes ends the test
         * with timed out.
         */
        Object await() {
            return waitFor(events::poll);
        }

        @Override public void onCompleted(GloboUser user) { add(user); }
        @Override public void onComplete(String pushToken) { add(pushToken); }
        @Override public void onFailure(Exception e) { add(e); }
        @Override public void onFailure(GloboIDException e) { add(e); }
        @Override public void onCancel() { add("cancel"); }
        @Override public void onLoggedOut() { add("logged out"); }
        @Override public void onAuthorized() { add("authorized"); }
        @Override public void onNotAuthorized() { add("not authorized"); }
        /**
         * onSuccess(boolean) is the missing-data check's answer and is queued as a Boolean;
         * onSuccess() marks a saved request.
         */
        @Override public void onSuccess(boolean missing) { add(missing); }
        @Override public void onSuccess() { add("saved"); }
    }
}
