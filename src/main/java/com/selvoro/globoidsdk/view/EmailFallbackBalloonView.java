/*
 * White balloon offered when a registration email is already taken, with three clickable text
 * entries whose click listeners the host wires through the setters. show() and hide() slide the
 * balloon together with a second view that the caller passes in, over 300 ms. show() makes the
 * balloon visible as its slide starts, and hide() marks it gone only when the other view's slide
 * ends.
 */
package com.selvoro.globoidsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvoro.globoidsdk.R;

/**
 * Balloon fallback that appears when the user tries to register an email that is already registered
 *
 */
public class EmailFallbackBalloonView extends FrameLayout {

    /**
     * Bound once in the constructor from the inflated layout; the setters below only forward
     * listeners to them.
     */
    private final TextView mTextViewFallbackLoginWithThisEmail;
    private final TextView mTextViewFallbackForgotPasswordButton;
    private final TextView mTextViewFallbackRegisterAnotherEmail;

    /**
     * The shorter constructors delegate with null attributes and a zero style, so all setup lives
     * in the three-argument one.
     */
    public EmailFallbackBalloonView(Context context) {
        this(context, null);
    }

    public EmailFallbackBalloonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailFallbackBalloonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this view and the returned
        // view is this one, so the lookups below search its own children.
        View inflate = inflater.inflate(R.layout.view_register_email_ballon, this, true);
        mTextViewFallbackLoginWithThisEmail = (TextView) inflate.findViewById(R.id.globoid_email_fallback_login_with_this_email);
        mTextViewFallbackForgotPasswordButton = (TextView) inflate.findViewById(R.id.globoid_email_fallback_forgot_login_password);
        mTextViewFallbackRegisterAnotherEmail = (TextView) inflate.findViewById(R.id.globoid_email_fallback_register_another_email);
    }

    /**
     * Sets the listener for the click in "Use this email to login" button.
     */
    public void setOnClickListenerFallbackLoginWithThisEmail(OnClickListener listener){
        mTextViewFallbackLoginWithThisEmail.setOnClickListener(listener);
    }

    /**
     * Set the listener for the "Forgot my password" button click
     */
    public void setOnClickListenerFallbackForgotPasswordButton(OnClickListener listener){
        mTextViewFallbackForgotPasswordButton.setOnClickListener(listener);
    }

    public void setOnClickListenerFallbackRegisterAnotherEmail(OnClickListener listener){
        mTextViewFallbackRegisterAnotherEmail.setOnClickListener(listener);
    }

    /**
     * Shows the balloon
     */
    public void show(View viewAbovewhichTheShadowWillBe){
        // Both views start one of their own heights above their laid-out position and slide down
        // to it; for a 120-pixel balloon that is a start offset of -120 pixels. The same animation
        // object drives both views, and fill-after holds them at the end position.
        TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
        show.setFillAfter(true);
        show.setDuration(300);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so the slide itself can be seen.
                EmailFallbackBalloonView.this.setVisibility(VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        viewAbovewhichTheShadowWillBe.startAnimation(show);
        startAnimation(show);
    }

    /**
     * Hides the balloon
     */
    public void hide(View viewAbovewhichTheShadowWillBe){
        // The balloon slides from its position upward by its own height.
        TranslateAnimation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        up.setFillAfter(true);
        up.setDuration(300);
        startAnimation(up);

        // The other view gets a separate animation that starts one of its own heights below its
        // position and rises into place.
        TranslateAnimation down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        down.setFillAfter(true);
        down.setDuration(300);
        down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The balloon is hidden when the other view's animation ends, not its own; both
                // last 300 ms.
                EmailFallbackBalloonView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewAbovewhichTheShadowWillBe.startAnimation(down);
    }
}
