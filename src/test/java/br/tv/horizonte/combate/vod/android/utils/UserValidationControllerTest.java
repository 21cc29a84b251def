/*
 * Checks that starting HomeActivity in a freshly simulated process makes UserValidationController
 * report a reload of the logged user's permission to its listeners, and that it reports nothing
 * when no one is signed in. The test class registers itself as a listener and records each status
 * it receives, in order. Before each test the controller is detached from the process lifecycle
 * and the listener is added. startTheAppAtHome then resets the lifecycle dispatcher, installs the
 * lifecycle provider and builds Home, so a new process lifecycle sees Home start.
 */
package br.tv.horizonte.combate.vod.android.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;

import br.tv.horizonte.combate.vod.android.LoginScreen;
import br.tv.horizonte.combate.vod.android.ui.home.HomeActivity;

import com.selvoro.globoidsdk.DeviceAccounts;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The reload of the user's permission when the app's process comes to the foreground, configured by Home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAccounts.class)
public class UserValidationControllerTest implements UserValidationControllerListener {

    /**
     * Statuses in the order they arrive; a complete reload shows up as true, then false.
     */
    private final List<Boolean> statuses = new ArrayList<>();
    /**
     * Stays null when a test never reaches Home, which is why closeHome checks it.
     */
    private ActivityController<HomeActivity> home;

    @Override
    public void userDataDidUpdateReloadingDataStatus(boolean isReloading) {
        // Only records the status, so each test can assert the whole sequence afterwards.
        statuses.add(isReloading);
    }

    /** UserValidationController is an object that outlives each test's Application: nothing of it observes yet. */
    @Before
    public void listen() {
        LoginScreen.createFacebookProvider();
        // Home sets up the observation when it starts, so detaching here means the controller
        // observes only from startTheAppAtHome onwards.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(UserValidationController.INSTANCE);
        // Added before Home exists, so no status reported during Home's start is missed.
        UserValidationController.INSTANCE.addListener(this);
    }

    /** Home gone, the process in the background again, as the next test's new process expects. */
    @After
    public void closeHome() {
        // Removed first, so statuses reported while Home is torn down don't reach this finished
        // test's list.
        UserValidationController.INSTANCE.removeListener(this);
        if (home != null) {
            home.pause().stop().destroy();
            // ProcessLifecycleOwner posts its pause and stop with a delay shorter than a second,
            // so advancing the looper by one second runs them before the next test.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** A new process: the lifecycle provider that the manifest declares (Robolectric creates none); then Home. */
    private void startTheAppAtHome() throws Exception {
        // The dispatcher's static flag survives from earlier tests in the same JVM; unless it is
        // cleared, the provider's start would skip registering its callbacks on this test's
        // Application.
        Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        Context app = RuntimeEnvironment.getApplication();
        // Reads the authority the manifest declares for the initializer, so the provider is
        // registered exactly as the app declares it.
        ProviderInfo declared = app.getPackageManager().getProviderInfo(
                new ComponentName(app, ProcessLifecycleOwnerInitializer.class), 0);
        // Creating the provider runs its onCreate, which sets up the dispatcher and the process
        // lifecycle for this Application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, declared.authority);
        // Home is built only after the provider exists, so the process lifecycle sees it start.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @Test
    public void homesStartReloadsTheLoggedUsersPermission() throws Exception {
        // Logs in from a plain activity before the simulated process starts, so Home finds a
        // logged user.
        LoginScreen.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "bruno@combate.example", "combate456");
        startTheAppAtHome();
        // The reload reports a start and an end, so the test waits for two statuses before
        // comparing them.
        LoginScreen.until(() -> statuses.size() == 2);
        assertEquals(Arrays.asList(true, false), statuses);
    }

    @Test
    public void signedOutHomesStartReloadsNothing() throws Exception {
        startTheAppAtHome();
        // Checked right after Home's setup, with no waiting: without a login, no status is
        // reported at all.
        assertTrue(statuses.isEmpty());
    }
}
