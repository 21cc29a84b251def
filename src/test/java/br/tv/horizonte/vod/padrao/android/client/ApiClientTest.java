/*
 * Exercises ApiClient's token step against the stub API. A stale token held by the application is
 * refused and replaced, and a wrong API password yields empty results instead of exceptions.
 * SemCredenciais wraps the resources so that only api_password changes. Tela makes an activity
 * read the application's resources so that ApiClient sees that change. The first test waits for
 * the start-up pollers before planting its token, so they cannot overwrite it.
 */
package br.tv.horizonte.vod.padrao.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.vo.TokenUser;

import com.google.gson.Gson;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** The token step that every catalogue call makes first. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** The app built with an api_password that the API does not know. */
    public static class SemCredenciais extends VodApplication {
        private Resources resources;

        @Override
        public Resources getResources() {
            // The wrapper is built once and cached, so every call returns the same object. Ids
            // other than api_password fall through to the real resources.
            if (resources == null) {
                Resources r = super.getResources();
                resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.api_password ? "senha-errada" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    /** A screen reading the app's settings. */
    public static class Tela extends Activity {
        @Override
        public Resources getResources() {
            // An activity normally resolves resources through its own context. Returning the
            // application's makes ApiClient read SemCredenciais' api_password.
            return RuntimeEnvironment.getApplication().getResources();
        }
    }

    @BeforeClass
    public static void servidores() throws Exception {
        StubServers.start();
    }

    @Test
    public void tokenRecusadoETrocadoPorUmNovo() throws Exception {
        VodApplication app = (VodApplication) RuntimeEnvironment.getApplication();
        // after the start-up pollers (AsyncTask's serial queue), which take a token first
        FutureTask<Void> pollers = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this empty task
        // completes only after everything queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(pollers);
        pollers.get(10, TimeUnit.SECONDS);
        app.setTokenUser(new Gson().fromJson("{\"token\":\"expirado\",\"user\":\"android\"}", TokenUser.class));
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();

        // Three categories come back despite the planted token, and the application ends up
        // holding a different token.
        assertEquals(3, ApiClient.getCategorias(tela, "", "").getCategorias().size());
        assertNotEquals("expirado", app.getTokenUser().getToken());
    }

    @Test
    @Config(application = SemCredenciais.class)
    public void credenciaisErradasDaoListasVaziasSemErro() throws Exception {
        Activity tela = Robolectric.buildActivity(Tela.class).setup().get();

        assertEquals("", ApiClient.getAuthToken(tela).getToken());
        // With the refused credentials every catalogue call still returns an object: empty lists
        // for categories and people, and no pagination for media.
        assertTrue(ApiClient.getCategorias(tela, "", "").getCategorias().isEmpty());
        assertTrue(ApiClient.getPessoas(tela, "", "").getPessoas().isEmpty());
        assertNull(ApiClient.getMidias(tela, "&categoria_key=ufc", "", 1).getPaginacao());
    }
}
