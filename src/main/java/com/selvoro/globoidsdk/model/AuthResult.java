/*
 * Immutable outcome of an authentication attempt: the user, the service id, whether access was
 * authorized, and whether the account is still pending.
 */
package com.selvoro.globoidsdk.model;

public class AuthResult {

    private final boolean authorized;

    private final GloboUser globoUser;

    private final String serviceId;

    private final boolean pendingAuthentication;

    /**
     * Shorthand that sets the pending flag to false.
     */
    public AuthResult(GloboUser globoUser, String serviceId, boolean authorized)  {
        this(globoUser, serviceId, authorized, false);
    }

    public AuthResult(GloboUser globoUser, String serviceId, boolean authorized, boolean pendingAuthentication)  {
        this.globoUser = globoUser;
        this.serviceId = serviceId;
        this.authorized = authorized;
        this.pendingAuthentication = pendingAuthentication;
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public GloboUser getGloboUser() {
        return this.globoUser;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    /**
     * Returns the pendingAuthentication flag given to the four-argument constructor.
     */
    public boolean isPendingActivation() {
        return pendingAuthentication;
    }
}
