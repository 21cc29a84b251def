package br.tv.horizonte.vod.padrao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import stubs.server.StubServers;

/** The login page in LoginActivity's WebView, its form's answer read by VodWebViewClient → LoginTask. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private final VodApplication app = (VodApplication) RuntimeEnvironment.getApplication();

    /** Opens LoginActivity from the menu (after MainActivity's start) and returns its WebView, on the login page. */
    private WebView loginPage() {
        app.initUsuario();
        app.initGoogleAnalyticsTracker();
        Intent intent = new Intent(app, LoginActivity.class).putExtra("titulo", "Entrar").putExtra("from_menu", true);
        WebView web = Robolectric.buildActivity(LoginActivity.class, intent).setup().get().findViewById(R.id.webview);
        assertEquals("http://localhost:8081/combate/vod/auth/authorize", shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** What the WebView does when the form is sent: the client sees the token-access page start and finish;
     *  neither waits for the login, whose end is then waited for (the first access is recorded after any login). */
    private void submit(WebView web, String url) throws InterruptedException {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        ChangeUserDataActivityTest.waitFor(() -> new AppPrefs(app).getBoolean(app, "FIRST_ACCESS"));
    }

    @Test
    public void loginFormSignsTheSubscriberIn() throws Exception {
        WebView web = loginPage();
        submit(web, Session.url(app, "assinante%40combate.example", "combate123"));

        assertTrue(VodApplication.isLoggedIn(app));
        assertEquals(Session.USER, app.getUsuario().getVodUser());
        assertEquals(View.GONE, web.getVisibility());
        AppPrefs prefs = new AppPrefs(app);
        assertEquals("NET", prefs.getString(app, AppPrefs.OPERADORA_NOME));
        assertEquals("ueid-1001_NET", prefs.getString(app, "LAST_VOD_USERNAME"));
        assertTrue(prefs.getBoolean(app, "FIRST_ACCESS"));
    }

    @Test
    public void wrongPasswordKeepsTheForm() throws Exception {
        WebView web = loginPage();
        submit(web, Session.url(app, "assinante%40combate.example", "errada"));

        assertFalse(VodApplication.isLoggedIn(app));
        assertFalse(app.getUsuario().getSuccess());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
