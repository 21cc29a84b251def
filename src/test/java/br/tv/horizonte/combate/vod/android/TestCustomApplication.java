package br.tv.horizonte.combate.vod.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import br.tv.horizonte.combate.vod.android.utils.AlertUtils;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.TestLifecycleApplication;

import stubs.server.StubServers;

/**
 * The app's Application in the tests (Robolectric takes Test + the manifest's name): CustomApplication, with the stub
 * servers up before the first test of the run (so that the trust in their TLS certificate is set before any TLS is),
 * the manifest's Firebase provider created before it as a device does (Robolectric creates no providers), and whose
 * pollers' background tasks end within the test that started them, so none ends inside the next one.
 */
public class TestCustomApplication extends CustomApplication implements TestLifecycleApplication {

    static {
        try {
            // A static initializer cannot throw IOException, so a failed start is rethrown
            // unchecked and loading this Application fails with the cause.
            StubServers.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tasks that were running before this Application started its pollers and never end (Facebook's wait for Google's
     * ad service).
     */
    private int running;

    /** Each test is a new install: AlertUtils.UserUtils keeps the first Application's preferences in a static. */
    @Override
    public void onCreate() {
        // The static is cleared before super.onCreate, so nothing this Application starts can
        // reach the previous test's preferences.
        try {
            Field preferences = AlertUtils.UserUtils.class.getDeclaredField("sharedInstance");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Counted before super.onCreate starts the pollers, so afterTest waits only for tasks
        // above this baseline.
        running = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
        // Created before super.onCreate, since a device runs manifest providers before
        // Application.onCreate.
        new FirebaseInitProvider().attachInfo(this, null);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // This waits at most 100 rounds of 50 ms (about 5 s), then lets the test end anyway. Each
        // round idles the main looper so tasks that post to it can finish.
        for (int i = 0; i < 100 && (pool.getActiveCount() > running || !pool.getQueue().isEmpty()); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt it stops waiting and skips the final idle.
                return;
            }
        }
        // This delivers what tasks that ended during the last sleep posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }
}
