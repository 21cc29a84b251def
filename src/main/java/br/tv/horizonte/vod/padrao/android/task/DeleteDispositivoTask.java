/*
 * Calls ApiClient in the background to remove one device, identified by uuid, from the user. There
 * is no onPostExecute, so the caller reads the answer as the task's result.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

/**
 * Removes a device of the user and returns the answer.
 */
public class DeleteDispositivoTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

    private Activity activity;
    private long vodUser;
    private String uuid;

    public DeleteDispositivoTask(Activity activity, long vodUser, String uuid) {
        this.activity = activity;
        this.vodUser = vodUser;
        this.uuid = uuid;
    }

    @Override
    protected ApiSuccessCheck doInBackground(Void... params) {
        try {
            return ApiClient.deleteDispositivo(activity, vodUser, uuid);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors come back as null, which a caller must tell apart from a failed answer.
            return null;
        }
    }
}
