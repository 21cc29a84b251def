/*
 * Supplies the VOD screen's presenter with event data. It fixes the event name from the starting
 * fight. It reads the fight list either from ApiEditorial or from ApiFights by that name, and it
 * reads live-event and simulcast state from static sources. It also owns a broadcast receiver that
 * the presenter registers on resume and unregisters on pause, stop and destroy. When a LIVE
 * broadcast arrives and ApiFights reports a live event, the receiver hands the live event name
 * back to the presenter.
 */
package br.tv.horizonte.combate.vod.android.ui.vod;

import android.content.IntentFilter;

import br.tv.horizonte.combate.vod.android.api.ApiEditorial;
import br.tv.horizonte.combate.vod.android.api.ApiFightEventBroadcast;
import br.tv.horizonte.combate.vod.android.api.ApiFights;
import br.tv.horizonte.combate.vod.android.api.ApiFightsEventType;
import br.tv.horizonte.combate.vod.android.api.entity.Simulcast;
import br.tv.horizonte.combate.vod.android.ui.simulcast.SimulcastUpdateManager;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Fight;

class VODModel implements VODInterface.PresenterModelEvents {

    private final VODActivity context;
    private final VODPresenter presenter;
    /**
     * Set once in the constructor; it decides which source getFightsFromLastEventsByName reads on
     * every call.
     */
    private boolean isEditorialTrack;

    private String eventName;
    /**
     * Acts only between registerReceiver and unregisterReceiver. Other event types are dropped
     * without reaching the presenter, and so are LIVE ones when ApiFights has no live event.
     */
    private ApiFightEventBroadcast receiver = new ApiFightEventBroadcast(new ApiFightEventBroadcast.ReceiveListener() {
        @Override
        public void onReceiveEventBroadcast(ApiFightsEventType eventType) {
            if (eventType == ApiFightsEventType.LIVE) {
                if (ApiFights.hasLiveEvent()) {
                    String liveEventName = ApiFights.getLiveEventName();
                    presenter.onLiveEventReceived(liveEventName);
                }
            }
        }
    });

    VODModel(VODActivity context, VODPresenter presenter, Fight fight, boolean isEditorialTrack) {
        this.context = context;
        this.presenter = presenter;
        this.isEditorialTrack = isEditorialTrack;

        // The event name is fixed here from the starting fight; later fight changes in the
        // presenter do not update it.
        this.eventName = FightUtils.getLastEventNameByFight(fight);
    }

    @Override
    public void registerReceiver() {
        context.registerReceiver(receiver, new IntentFilter("com.combateplay.EventReceived"));
    }

    @Override
    public void unregisterReceiver() {
        // The receiver is kept for the next registerReceiver (on resume); once unregistered, the
        // later calls from onStop and onActivityDestroyed throw, and are ignored.
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public boolean hasLiveEvent() {
        return ApiFights.hasLiveEvent();
    }

    @Override
    public ArrayList<Fight> getFightsFromLastEventsByName() {
        // Editorial tracks ignore eventName and return whatever list ApiEditorial holds.
        if (isEditorialTrack) {
            ApiEditorial apiEditorial = ApiEditorial.getInstance(context);
            return apiEditorial.getFights();
        } else {
            return ApiFights.getFightsFromLastEventsByName(eventName);
        }
    }

    @Override
    public String getLiveEventName() {
        return ApiFights.getLiveEventName();
    }

    @Override
    public String getSimulcastTitle() {
        // Starts empty so callers get an empty title rather than null when SimulcastUpdateManager
        // returns no simulcast.
        String simulcastTitle = "";
        Simulcast simulcast = SimulcastUpdateManager.getSimulcast();
        if (simulcast != null) {
            simulcastTitle = simulcast.getTitle();
        }
        return simulcastTitle;
    }
}
