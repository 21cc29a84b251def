package br.tv.horizonte.vod.padrao.android;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.task.LoginTask;

/**
 * Shared test helper: the stub account (stubs/server/data/vod/contas.json) logged in through the app's own LoginTask
 * (ApiClient.login at the URL the login page's form ends on), and logged out as the menu's "Sair" does.
 */
public final class Session {

    /**
     * The stub account's vod user id; VodApplicationTest compares getVodUser with it.
     */
    public static final long USER = 1001;

    private Session() {
    }

    /** MainActivity's start (initUsuario, initGoogleAnalyticsTracker), then the login as VodWebViewClient runs it. */
    public static void login(VodApplication app) throws Exception {
        // The e-mail is already URL-encoded (%40 for @) because url() puts it into the query
        // unchanged.
        login(app, "assinante%40combate.example", "combate123");
    }

    /** The same for another account of the stub (e-mail URL-encoded). */
    public static void login(VodApplication app, String email, String senha) throws Exception {
        app.initUsuario();
        app.initGoogleAnalyticsTracker();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        // get waits up to 10 s, so login() returns only once the task has finished; a slower task
        // throws TimeoutException.
        new LoginTask(activity, url(app, email, senha)).execute().get(10, TimeUnit.SECONDS);
    }

    /** The URL the stub's login form submits to (its path ends with VodWebViewClient.AUTH_PATH). */
    public static String url(Context context, String email, String senha) {
        return context.getString(R.string.api_url) + context.getString(R.string.app_name_slug) + VodWebViewClient.AUTH_PATH
                + "?usuario=" + email + "&senha=" + senha;
    }

    public static void logout(VodApplication app) {
        // Destroying and then initialising leaves a non-null, logged-out user, as after "Sair".
        app.destruirUsuario();
        app.initUsuario();
    }
}
