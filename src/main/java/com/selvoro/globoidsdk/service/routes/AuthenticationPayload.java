package com.selvoro.globoidsdk.service.routes;

import com.selvoro.globoidsdk.util.Validate;

/**
 * Request data for the email/password login. Email and password are checked for null at
 * construction; serviceId may be null and is then left out of the request.
 */
public class AuthenticationPayload {
    private final String email;
    private final String password;
    private final String serviceId;

    public AuthenticationPayload(String email, String password, String serviceId) {
        // Both are checked before any field is set, so a built payload always has an email and a
        // password. serviceId is not checked.
        Validate.assertNotNull(email, "email");
        Validate.assertNotNull(password, "password");
        this.email = email;
        this.password = password;
        this.serviceId = serviceId;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getServiceId() {
        return serviceId;
    }
}
