/*
 * Sends one screen-view event per step of a code activation flow through EventTracker.screenview,
 * each with a fixed screen name and action. Steps on the activation-code screen always report the
 * by-user-code referrer, while confirmation and success steps report whichever Referrer the caller
 * passes. Every method throws IllegalStateException unless EventTracker.start() has run, because
 * screenview delegates to register.
 */
package com.selvoro.globoidsdk.eventtracker;

import com.selvoro.globoidsdk.GloboIDSDK;

public class CrossAuthEventTracker {

    /**
     * Screen names passed as the event object; register uses a String object unchanged as the
     * event URL.
     */
    private static final String SCREEN_ACTIVATION_CODE = "activation-code";
    private static final String SCREEN_ACTIVATION_CONFIRMATION = "activation-confirmation";
    private static final String SCREEN_ACTIVATION_SUCCESS = "activation-success";

    /**
     * Actions reported on the activation-code screen; the group below belongs to the confirmation
     * screen.
     */
    private static final String ACTION_VIEW = "view";
    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_CLICK_ACTIVATION_BUTTON = "click-activation-button";
    private static final String ACTION_ERROR_INVALID_CODE = "error-invalid-code";
    private static final String ACTION_ERROR_SERVER = "error-server";

    private static final String ACTION_CONFIRM = "confirm";
    private static final String ACTION_CANCEL = "cancel";
    private static final String ACTION_AUTHORIZED = "authorized";
    private static final String ACTION_GRANT_ACCESS = "grant-access";
    private static final String ACTION_GRANT_ACCESS_CANCEL = "grant-access-cancel";

    /**
     * Tells how the activation was reached; toString yields the label sent as the referrer
     * property, so WIFI gives "by-wifi".
     */
    public enum Referrer {
        USER_CODE("by-user-code"), WIFI("by-wifi");

        private String label;

        Referrer(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Read once when the class is initialized, so every event carries the app ID as it was at that
     * moment.
     */
    private static final String PRODUCT = GloboIDSDK.getAppID();

    /**
     * Properties are null here; screenview replaces null with an empty map before adding its own
     * keys.
     */
    public void sendCloseAction() {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CODE, ACTION_CLOSE, Referrer.USER_CODE.toString(), null);
    }

    public void sendCodeViewAction() {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CODE, ACTION_VIEW, Referrer.USER_CODE.toString(), null);
    }

    public void sendClickActivationButtonAction() {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CODE, ACTION_CLICK_ACTIVATION_BUTTON, Referrer.USER_CODE.toString(), null);
    }

    public void sendErrorInvalidCodeAction() {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CODE, ACTION_ERROR_INVALID_CODE, Referrer.USER_CODE.toString(), null);
    }

    public void sendErrorServerAction() {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CODE, ACTION_ERROR_SERVER, Referrer.USER_CODE.toString(), null);
    }

    /**
     * referrer must be non-null, since toString is called on it directly.
     */
    public void sendConfirmAction(Referrer referrer) {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CONFIRMATION, ACTION_CONFIRM, referrer.toString(), null);
    }

    public void sendCancelAction(Referrer referrer) {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CONFIRMATION, ACTION_CANCEL, referrer.toString(), null);
    }

    public void sendAuthorizedAction(Referrer referrer) {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CONFIRMATION, ACTION_AUTHORIZED, referrer.toString(), null);
    }

    public void sendGrantAccessAction(Referrer referrer) {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CONFIRMATION, ACTION_GRANT_ACCESS, referrer.toString(), null);
    }

    public void sendGrantAccessCancelAction(Referrer referrer) {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_CONFIRMATION, ACTION_GRANT_ACCESS_CANCEL, referrer.toString(), null);
    }

    public void sendSuccessViewAction(Referrer referrer) {
        EventTracker.screenview(PRODUCT, SCREEN_ACTIVATION_SUCCESS, ACTION_VIEW, referrer.toString(), null);
    }
}
