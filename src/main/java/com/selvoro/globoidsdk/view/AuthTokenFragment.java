/*
 * Fragment for the wait screen shown while an auth token is fetched: each time its view is created
 * it reports a screen view to the event tracker, then inflates the wait layout.
 */
package com.selvoro.globoidsdk.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.eventtracker.EventTracker;

import java.lang.ref.WeakReference;

/**
 * Fragment shown while waiting for the auth token
 *
 */
public class AuthTokenFragment extends Fragment {

    public AuthTokenFragment() {
    }

    /**
     * Creates a new instance of this fragment and returns it
     * @return a new instance of this fragment
     */
    public static AuthTokenFragment newIntance() {
        return new AuthTokenFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WeakReference<Context> contextRef = GloboIDSDK.getContextRef();
        // The shared context may be absent or already collected, and then the event is sent with
        // an empty package name.
        Context context = contextRef != null ? contextRef.get() : null;
        String packageName = context != null ? context.getPackageName() : "";
        EventTracker.screenview(GloboIDSDK.getAppID(), "AuthTokenFragment", "wait screen", packageName, null);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_globoid_auth_token, container, false);
    }
}
