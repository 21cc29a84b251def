/*
 * Supplies the live presenter with data read from the static ApiFights and SimulcastUpdateManager
 * state. It pushes that data on explicit request and whenever one of two broadcasts arrives. The
 * constructor already pushes the current simulcast, so the presenter receives an update before any
 * receiver is registered. registerReceivers and unregisterReceivers must alternate, because
 * Android throws when a receiver that is not registered is unregistered.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.app.Activity;
import android.content.IntentFilter;

import br.tv.horizonte.combate.vod.android.api.ApiFightEventBroadcast;
import br.tv.horizonte.combate.vod.android.api.ApiFights;
import br.tv.horizonte.combate.vod.android.api.ApiFightsEventType;
import br.tv.horizonte.combate.vod.android.ui.simulcast.SimulcastBroadcast;
import br.tv.horizonte.combate.vod.android.ui.simulcast.SimulcastUpdateManager;

class LiveModel implements LiveInterface.PresenterModelEvents, SimulcastBroadcast.ReceiveListener, ApiFightEventBroadcast.ReceiveListener {
    private final Activity mActivity;

    private final LiveInterface.ModelEvents mPresenter;

    /**
     * Both receivers are created once and reused, so the same instances are registered and
     * unregistered on each resume and pause cycle.
     */
    private final SimulcastBroadcast        mSimulcastBroadcastReceiver = new SimulcastBroadcast(this);

    private final ApiFightEventBroadcast    mEventBroadcastReceiver = new ApiFightEventBroadcast(this);

    LiveModel(final Activity activity, LiveInterface.ModelEvents presenter) {
        this.mActivity                  = activity;
        this.mPresenter                 = presenter;

        // Runs synchronously inside the presenter's constructor; the value may be null, which the
        // presenter ignores.
        mPresenter.onSimulcastUpdate(SimulcastUpdateManager.getSimulcast());
    }

    @Override
    public void registerReceivers() {
        // The action strings must match the ones the senders broadcast, or no update arrives.
        mActivity.registerReceiver(mSimulcastBroadcastReceiver, new IntentFilter("com.combateplay.SimulcastBroadcast.SIMULCAST_EXTRA"));
        mActivity.registerReceiver(mEventBroadcastReceiver,     new IntentFilter("com.combateplay.EventReceived"));
    }

    @Override
    public void unregisterReceivers() {
        mActivity.unregisterReceiver(mSimulcastBroadcastReceiver);
        mActivity.unregisterReceiver(mEventBroadcastReceiver);
    }

    @Override
    public void requestUpdate() {
        // Sends the live event state followed by the simulcast. For example, with no live event it
        // sends false, "", and the three current lists.
        mPresenter.onEventLiveUpdate(ApiFights.hasLiveEvent(),
                ApiFights.hasLiveEvent() ? ApiFights.getLiveEventName() : "",
                ApiFights.getLiveEventVideos(),
                ApiFights.getMainCard(),
                ApiFights.getPreliminaryCard());
        mPresenter.onSimulcastUpdate(SimulcastUpdateManager.getSimulcast());
    }

    @Override
    public void onReceiveSimulcastBroadcast() {
        mPresenter.onSimulcastUpdate(SimulcastUpdateManager.getSimulcast());
    }

    @Override
    public void onReceiveEventBroadcast(ApiFightsEventType type) {
        // Other event types are ignored; only LIVE changes the data this screen shows.
        if (type == ApiFightsEventType.LIVE) {
            mPresenter.onEventLiveUpdate(ApiFights.hasLiveEvent(),
                    ApiFights.hasLiveEvent() ? ApiFights.getLiveEventName() : "",
                    ApiFights.getLiveEventVideos(),
                    ApiFights.getMainCard(),
                    ApiFights.getPreliminaryCard());
        }
    }
}
