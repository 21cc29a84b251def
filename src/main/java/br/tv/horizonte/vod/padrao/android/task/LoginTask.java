package br.tv.horizonte.vod.padrao.android.task;

import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

/**
 * Reads the login answer at the URL the login page ended on. A successful login becomes the
 * session (kept in preferences), with its expiry, operator and ids in AppPrefs, and the
 * analytics session restarts for the user.
 */
public class LoginTask extends AsyncTask<Void, Void, Usuario> {

    private BaseActivity activity;
    private String url;

    public LoginTask(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected Usuario doInBackground(Void... params) {
        try {
            Usuario usuario = ApiClient.login(activity, url);
            // A refused login stores nothing but is still returned, so the caller can react to it.
            if (usuario != null && usuario.getSuccess()) {
                VodApplication application = AppCommon.getVodApplication(activity);
                application.setUsuario(usuario);
                application.persisteUsuario();

                // Written only after the session is set and persisted, so these entries change
                // only on a successful login.
                AppPrefs prefs = new AppPrefs(activity);
                prefs.putLong(activity, AppPrefs.TOKEN_EXPIRACAO, usuario.getExpiracao());
                prefs.putString(activity, AppPrefs.OPERADORA, usuario.getOperadora());
                prefs.putString(activity, AppPrefs.OPERADORA_NOME, usuario.getOperadoraNome());
                prefs.putString(activity, AppPrefs.USER_PEID, usuario.getVodPeid());
                prefs.putString(activity, AppPrefs.USER_UEID, usuario.getVodUeid());

                // Restarted last, after the session and its AppPrefs entries are stored.
                application.reinitGoogleAnalyticsTracker();
            }
            return usuario;
        } catch (Exception e) {
            // An exception while storing also returns null, even if the session was already set.
            e.printStackTrace();
            return null;
        }
    }
}
