package br.tv.horizonte.combate.vod.android.ui.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;

import br.tv.horizonte.combate.vod.android.api.ApiFightEventBroadcast;
import br.tv.horizonte.combate.vod.android.api.ApiFights;
import br.tv.horizonte.combate.vod.android.api.ApiFightsEventType;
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
    /**
     * Upper bound on the cold-start wait for the last events; after it the lookup runs once more
     * and opens Home if the video is still not found.
     */
    static final long LAST_EVENTS_WAIT_MS = 10000;

    /**
     * Set before waiting so that the retried goToVOD never waits a second time: with still no last
     * events it goes straight to the lookup.
     */
    private boolean waitedForLastEvents;
    private Handler lastEventsHandler;
    private Runnable lastEventsLookUp;
    private ApiFightEventBroadcast lastEventsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent before the deep link is handled, so the ads check starts even though this activity
        // finishes at once.
        sendBroadcast(new Intent(this, CheckAdsReceiver.class));
        DeepLinkUtils.verifyDeepLink(this, this);
    }

    @Override
    public void noDeepLink() {
        ScreenUtils.goToHome(this);
    }

    @Override
    protected void onDestroy() {
        // Only non-null while a wait is pending; the lookup clears it itself.
        if (lastEventsReceiver != null) {
            // Cancelling the timeout here means a screen left while waiting opens nothing later.
            lastEventsHandler.removeCallbacks(lastEventsLookUp);
            unregisterReceiver(lastEventsReceiver);
            lastEventsReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void goToLive() {
        ScreenUtils.goToLive(this);
        finish();
    }

    /**
     * A video that is not among the last events' fights opens Home. At a cold start the fights
     * channel has not brought the last events yet: the lookup waits for them, LAST_EVENTS_WAIT_MS
     * at most.
     */
    @Override
    public void goToVOD(final int videoId) {
        if (!ApiFights.hasLastEvents() && !waitedForLastEvents) {
            waitedForLastEvents = true;
            final Handler handler = new Handler();
            final ApiFightEventBroadcast receiver = new ApiFightEventBroadcast(null);
            final Runnable lookUp = new Runnable() {
                // The broadcast and the timeout can both fire; only the first one proceeds.
                private boolean done;

                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    done = true;
                    // Cleared so onDestroy does not unregister the receiver a second time.
                    lastEventsReceiver = null;
                    handler.removeCallbacks(this);
                    unregisterReceiver(receiver);
                    goToVOD(videoId);
                }
            };
            receiver.setListener(new ApiFightEventBroadcast.ReceiveListener() {
                @Override
                public void onReceiveEventBroadcast(ApiFightsEventType type) {
                    // Other fights-channel events keep the wait going.
                    if (type == ApiFightsEventType.LAST) {
                        lookUp.run();
                    }
                }
            });
            lastEventsHandler = handler;
            lastEventsLookUp = lookUp;
            lastEventsReceiver = receiver;
            registerReceiver(receiver, new IntentFilter(ApiFightEventBroadcast.BROADCAST_ACTION));
            handler.postDelayed(lookUp, LAST_EVENTS_WAIT_MS);
            return;
        }
        Pair<String, Fight> eventFight = ApiFights.getLastEventsFightById(videoId);
        // A video not among the last events' fights, or one without a fight, falls back to Home.
        if (eventFight == null || eventFight.second == null) {
            noDeepLink();
            return;
        }
        ScreenUtils.goToVOD(this, eventFight.second, false);
        finish();
    }
}
