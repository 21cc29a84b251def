/*
 * Sends the whole profile to ApiClient in one call. When the answer reports success, it fetches
 * the profile again and puts it on the VodApplication. All of this runs in doInBackground and
 * there is no onPostExecute, so the answer reaches callers only as the task's result.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;

/**
 * Saves the user's profile (all fields at once) and returns the answer. On success the stored
 * profile is read again, as callers redraw from it right after get().
 */
public class ChangeUserDataTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

    private Activity activity;
    private long vodUser;
    private String nome;
    private String email;
    private String facebook;
    private String twitterKey;
    private String twitterSecret;

    public ChangeUserDataTask(Activity activity, long vodUser, String nome, String email, String facebook, String twitterKey, String twitterSecret) {
        this.activity = activity;
        this.vodUser = vodUser;
        this.nome = nome;
        this.email = email;
        this.facebook = facebook;
        this.twitterKey = twitterKey;
        this.twitterSecret = twitterSecret;
    }

    @Override
    protected ApiSuccessCheck doInBackground(Void... params) {
        try {
            ApiSuccessCheck check = ApiClient.setNewProfileData(activity, vodUser, nome, email, facebook, twitterKey, twitterSecret);
            // A null answer or a false sucesso skips the re-read, and the stored profile stays as
            // it was.
            if (check != null && check.getSucesso()) {
                DadosUsuario dadosUsuario = ApiClient.getNewProfileData(activity, vodUser);
                // If the re-read gives nothing, the success answer is still returned and the old
                // profile is kept.
                if (dadosUsuario != null) {
                    AppCommon.getVodApplication(activity).setDadosUsuario(dadosUsuario);
                }
            }
            return check;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception in the re-read also lands here, so null can come back after the save
            // itself went through.
            return null;
        }
    }
}
