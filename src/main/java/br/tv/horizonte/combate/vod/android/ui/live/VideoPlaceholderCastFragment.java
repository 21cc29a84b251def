/*
 * Shows a thumbnail loaded by Glide and a cast name. newInstance stores both strings in the
 * argument bundle and onCreate reads them back. onCreateView inflates the layout and binds the
 * views, and onViewCreated fills them. Keeping the values in the arguments lets them be restored
 * when the fragment is recreated through its empty constructor.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

/**
 * A simple {@link Fragment} subclass.
 */
public class VideoPlaceholderCastFragment extends Fragment {

    /**
     * Bundle keys, shared by newInstance and onCreate; both sides must use the same constant.
     */
    private static final String ARG_IMAGE_URL = "param1";
    private static final String ARG_CAST_TO = "param2";

    private String mImageUrl;
    private String mCastName;
    View rootView;

    /**
     * Null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.view_cast) View mViewCast;
    @BindView(R.id.video_live_thumb) ImageView mVideoThumb;
    @BindView(R.id.txt_name_cast) TextView mTxtCastName;

    public VideoPlaceholderCastFragment() {
        // Required empty public constructor
    }

    /**
     * A factory is used instead of constructor arguments because the platform recreates fragments
     * through the empty constructor and keeps only the arguments.
     */
    public static VideoPlaceholderCastFragment newInstance(String imageUrl, String castName) {
        VideoPlaceholderCastFragment fragment = new VideoPlaceholderCastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putString(ARG_CAST_TO, castName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(ARG_IMAGE_URL);
            mCastName = getArguments().getString(ARG_CAST_TO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_placeholder_cast, container, false);
        // Binding must happen here, before onViewCreated calls setPlaceholder, which uses the
        // bound views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPlaceholder();
    }

    private void setPlaceholder() {
        // Glide is tied to this fragment's context; the image loads asynchronously into the
        // thumbnail.
        Glide.with(getContext())
                .load(mImageUrl)
                .into(mVideoThumb);
        mTxtCastName.setText(mCastName);
    }
}
