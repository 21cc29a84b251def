/*
 * Fragment that only inflates the fragment_no_home_videos layout, without attaching it to the
 * container, and shows it when the home screen has no videos.
 */
package br.tv.horizonte.combate.vod.android.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.tv.horizonte.combate.vod.android.R;

public class NoVideosRetryFragment extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public NoVideosRetryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_no_home_videos, container, false);

        return rootView;
    }
}
