package br.tv.horizonte.combate.vod.android.ui.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import br.tv.horizonte.combate.vod.android.api.ApiFights;
import br.tv.horizonte.combate.vod.android.utils.CheckAdsReceiver;
import br.tv.horizonte.combate.vod.android.utils.DeepLinkUtils;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import tv.alsavel.fightssdk.models.Fight;

/**
 * The newer app's start: follows a deep link (live, or a fight of the last events by its video id)
 * and otherwise opens Home; it shows nothing itself and finishes. It starts the ads check whose
 * flag the player reads.
 */
public class DispatchActivity extends Activity implements DeepLinkInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent(this, CheckAdsReceiver.class));
        DeepLinkUtils.verifyDeepLink(this, this);
    }

    @Override
    public void noDeepLink() {
        ScreenUtils.goToHome(this);
    }

    @Override
    public void goToLive() {
        ScreenUtils.goToLive(this);
        finish();
    }

    /**
     * A video that is not among the last events' fights (or not known yet) opens Home.
     */
    @Override
    public void goToVOD(int videoId) {
        Pair<String, Fight> eventFight = ApiFights.getLastEventsFightById(videoId);
        if (eventFight == null || eventFight.second == null) {
            noDeepLink();
            return;
        }
        ScreenUtils.goToVOD(this, eventFight.second, false);
        finish();
    }
}
