package br.tv.horizonte.combate.vod.android.ui.home;

import android.app.Activity;

import br.tv.horizonte.combate.vod.android.ui.fightslists.FightAdapter;

import tv.alsavel.fightssdk.models.Fight;

/**
 * The fights of one Home track (an event, or the featured videos): a click goes to the presenter
 * with the track's title and its row on Home.
 */
public class FightListAdapter extends FightAdapter {

    FightListAdapter(Activity activity, final String title, final int section, final boolean featured,
                     final HomeInteface.ViewEvents presenter) {
        // featured picks the presenter call: the featured track reports a track event, and the
        // others a last event. section is the row number fixed when the track was added.
        super(activity, new OnFightClickListener() {
            @Override
            public void onFightClick(Fight fight, int position) {
                if (featured) {
                    presenter.onClickTrackEvent(title, fight, position, section);
                } else {
                    presenter.onClickLastEvent(title, fight, position, section);
                }
            }
        });
    }
}
