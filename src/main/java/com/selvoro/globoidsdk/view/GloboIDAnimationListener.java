/*
 * Ignores repeat and cancel events, so subclasses implement only onAnimationStart and
 * onAnimationEnd.
 */
package com.selvoro.globoidsdk.view;

import android.animation.Animator;

abstract class GloboIDAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Do nothing
    }

    /**
     * A cancelled Animator still calls onAnimationEnd afterwards, so subclasses handle it there.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        // Do nothing
    }
}
