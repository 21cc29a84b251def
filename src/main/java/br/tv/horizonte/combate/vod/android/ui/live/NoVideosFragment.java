/*
 * Fragment whose whole view is the fragment_no_live_videos layout, inflated without attaching it
 * to the container, which the fragment machinery attaches itself.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.tv.horizonte.combate.vod.android.R;

public class NoVideosFragment extends Fragment {
    public NoVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_live_videos, container, false);
    }
}
