package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;

/**
 * Fetches the user's watched list and broadcasts it as "assistidos"; an empty or failed list
 * goes without the extra, which the receiver shows as the empty-list message.
 */
public class AssistidosTask extends AsyncTask<Void, Void, ProgressMidias> {

    public static final String INTENT = "ASSISTIDOS_TASK_RESP";

    private BaseActivity activity;
    private long vodUser;

    public AssistidosTask(BaseActivity activity, long vodUser) {
        this.activity = activity;
        this.vodUser = vodUser;
    }

    @Override
    protected ProgressMidias doInBackground(Void... params) {
        try {
            return ApiClient.getAssistidos(activity, vodUser);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProgressMidias assistidos) {
        // Sent even on failure, so the receiver can replace a stale list with the empty-list
        // message.
        Intent intent = new Intent(INTENT);
        // A null answer, a null list and an empty list all take the same path.
        if (assistidos != null && assistidos.getProgressMidias() != null && !assistidos.getProgressMidias().isEmpty()) {
            intent.putExtra("assistidos", assistidos);
        }
        activity.sendBroadcast(intent);
    }
}
