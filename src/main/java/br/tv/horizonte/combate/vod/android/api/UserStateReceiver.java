/*
 * Carries login-state changes between screens. sendBroadCast puts a State into an intent under the
 * ACTION key, with BROADCAST as the intent action. onReceive then maps LOGADO to onUserUpdated and
 * DESLOGADO to onUserLogout.
 */
package br.tv.horizonte.combate.vod.android.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserStateReceiver extends BroadcastReceiver {

    /**
     * Used as the extra key, while BROADCAST is the actual intent action.
     */
    static final String ACTION = "br.tv.horizonte.combate.vod.android.userStateReceiver.ACTION";
    static final String BROADCAST = "br.tv.horizonte.combate.vod.android.userStateReceiver.BROADSCAST";
    private UserStateListener listener;

    UserStateReceiver(UserStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the state extra are ignored.
        if (intent.hasExtra(ACTION)) {
            State state = (State) intent.getSerializableExtra(ACTION);
            switch (state) {
                case LOGADO:
                    listener.onUserUpdated();
                    break;
                case DESLOGADO:
                    listener.onUserLogout();
                    break;
            }
        }
    }

    static void sendBroadCast(Activity activity, State state) {
        Intent intent = new Intent(UserStateReceiver.BROADCAST);
        intent.putExtra(UserStateReceiver.ACTION, state);
        activity.sendBroadcast(intent);
    }


    interface UserStateListener {
        void onUserUpdated();

        void onUserLogout();
    }

    enum State {
        LOGADO, DESLOGADO
    }
}
