/*
 * Checked exception that carries, beside its message and optional cause, the email already
 * associated with an external provider type, so callers can read it through getEmail.
 */
package com.selvoro.globoidsdk.exception;

public class GloboIDExternalProviderTypeAlreadyAssociatedException extends Exception {

    private final String email;

    public GloboIDExternalProviderTypeAlreadyAssociatedException(String message, String emailAssociated) {
        this(message, emailAssociated, null);
    }

    public GloboIDExternalProviderTypeAlreadyAssociatedException(String message, String emailAssociated,
            Throwable e) {
        super(message, e);
        this.email = emailAssociated;
    }

    public String getEmail() {
        return email;
    }
}
