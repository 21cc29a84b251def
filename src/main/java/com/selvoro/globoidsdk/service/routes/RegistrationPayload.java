/*
 * Immutable holder for the fields of a sign-up request, read by
 * FlowAPIPayloadParser.getJSONObjectFromRegistrationPayload to build the request body.
 */
package com.selvoro.globoidsdk.service.routes;

import com.selvoro.globoidsdk.util.Validate;

public class RegistrationPayload {
    private final String email;
    private final String name;
    private final String password;
    private final String serviceId;
    private final boolean termsOfUse;

    public RegistrationPayload(String email, String name, String password, String serviceId, boolean termsOfUse) {
        // email, name and serviceId pass through Validate.assertNotNull before any field is set,
        // while password is stored without that check.
        Validate.assertNotNull(email, "email");
        Validate.assertNotNull(name, "name");
        Validate.assertNotNull(serviceId, "serviceID");
        this.email = email;
        this.name = name;
        this.password = password;
        this.serviceId = serviceId;
        this.termsOfUse = termsOfUse;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean hasTermsOfUse() {
        return termsOfUse;
    }
}
