/*
 * Checks VodApplication's start-up settings, how a login stored in AppPrefs survives a reload and
 * ends on token expiry or logout, and the device count saved after login. The tests share the
 * Robolectric application and the stub servers, and log in through the Session helper.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import stubs.server.StubServers;

/** Background rules: app init, session persistence with the token expiry, device count. */
@RunWith(RobolectricTestRunner.class)
public class VodApplicationTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private final VodApplication app = (VodApplication) RuntimeEnvironment.getApplication();

    @Test
    public void initSetsPortugueseAndImageLoader() {
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals("pt", app.getResources().getConfiguration().locale.getLanguage());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void sessionIsKeptUntilTheTokenExpiresOrTheUserLeaves() throws Exception {
        Session.login(app);
        app.initUsuario(); // as a new process would
        assertTrue(app.getUsuario().getSuccess());
        assertEquals(Session.USER, app.getUsuario().getVodUser());
        assertTrue(VodApplication.isLoggedIn(app));
        // isLoggedIn reads the stored expiry, so moving it one millisecond into the past turns it
        // false with nothing else changed.
        new AppPrefs(app).putLong(app, AppPrefs.TOKEN_EXPIRACAO, System.currentTimeMillis() - 1);
        assertFalse(VodApplication.isLoggedIn(app));

        Session.logout(app);
        assertFalse(app.getUsuario().getSuccess());
        // Logout destroys the stored user and reloads it, which gives an empty user whose id is
        // Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, app.getUsuario().getVodUser());
        assertEquals("assinante@combate.example", app.getUsuario().getVodUsername()); // kept for the next login
    }

    @Test
    public void deviceCountIsStoredForTheLoggedUser() throws Exception {
        Session.login(app);
        // The expected count comes from the stub API for the same user, so the test does not
        // depend on how many devices the stub holds.
        int esperado = ApiClient.getDispositivos(app, Session.USER).getResultados().size();
        AppPrefs prefs = new AppPrefs(app);
        // The count is saved in the background after login. The loop idles the main looper and
        // sleeps 50 ms, for at most 200 rounds (about ten seconds), and stops as soon as a nonzero
        // count is stored.
        for (int i = 0; i < 200 && prefs.getInt(app, AppPrefs.DISPOSITIVOS) == 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(esperado, prefs.getInt(app, AppPrefs.DISPOSITIVOS));
    }
}
