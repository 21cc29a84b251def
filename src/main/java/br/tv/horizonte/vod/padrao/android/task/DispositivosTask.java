/*
 * Sends a new name for one device, identified by uuid, to ApiClient in the background. There is no
 * onPostExecute, so the caller reads the answer as the task's result.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

/**
 * Names a device of the user and returns the answer.
 */
public class DispositivosTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

    private Activity activity;
    private long vodUser;
    private String nome;
    private String uuid;

    public DispositivosTask(Activity activity, long vodUser, String nome, String uuid) {
        this.activity = activity;
        this.vodUser = vodUser;
        this.nome = nome;
        this.uuid = uuid;
    }

    @Override
    protected ApiSuccessCheck doInBackground(Void... params) {
        try {
            return ApiClient.setDispositivo(activity, vodUser, nome, uuid);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors become null rather than a failed check, so callers must handle both cases.
            return null;
        }
    }
}
