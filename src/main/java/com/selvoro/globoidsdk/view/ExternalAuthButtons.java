/*
 * Linear layout holding the Facebook and Google login buttons, built when it is first attached to
 * a window. Each attach applies a bold font loaded from assets and touch listeners that send a
 * press straight to the communicator's matching login call. The Google flag is read only during
 * attach, so setGoogleVisibility must be called before the view is attached to take effect.
 */
package com.selvoro.globoidsdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.login.widget.LoginButton;
import com.selvoro.globoidsdk.R;

/**
 * Facebook and Google Login buttons
 *
 */
public class ExternalAuthButtons extends LinearLayout {

    /**
     * Default communicator built around a fresh activity instance; setCommunicator replaces it,
     * and because it ignores null, getCommunicator never returns null.
     */
    private GloboIDActivityCommunicator communicator = new GloboIDActivityCommunicator(new GloboIDActivity());
    private boolean googleEnabled = false;
    /**
     * Stays true once set, so a detach and reattach reuses the same child views instead of
     * inflating a second copy.
     */
    private boolean buttonsInflated = false;

    public ExternalAuthButtons(Context context) {
        super(context);
    }

    public ExternalAuthButtons(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExternalAuthButtons(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ExternalAuthButtons(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflated here rather than in the constructors, and only on the first attach.
        if (!buttonsInflated) {
            View.inflate(getContext(), R.layout.fragment_globoid_external_providers_buttons, this);
            buttonsInflated = true;
        }

        // The font, the listeners and the Google visibility are reapplied on every attach, not
        // just the first.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        // Facebook Button
        LoginButton facebookButton = (LoginButton) findViewById(R.id.globoid_facebook_button);
        facebookButton.setTypeface(typeface);
        facebookButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event starts a login, and other actions return false. Because the
                // down event is consumed here, the button's own touch handling never receives it.
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;

                getCommunicator().loginWithFacebook();
                return true;
            }
        });

        // Google Button
        Button googleButton = (Button) findViewById(R.id.globoid_google_button);
        googleButton.setTypeface(typeface);
        googleButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;

                getCommunicator().loginWithGoogle();
                return true;
            }
        });

        // When enabled, the button keeps the visibility its layout defines.
        if (!googleEnabled)
            googleButton.setVisibility(GONE);
    }

    public GloboIDActivityCommunicator getCommunicator() {
        return communicator;
    }

    public void setCommunicator(GloboIDActivityCommunicator communicator) {
        if (communicator != null)
            this.communicator = communicator;
    }

    public void setGoogleVisibility(boolean enabled) {
        this.googleEnabled = enabled;
    }
}
