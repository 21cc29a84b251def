/*
 * Holds a login reply: a status id, a glbId, a numeric user id and a message for the user, plus
 * two checks that read the status id.
 */
package com.selvoro.globoidsdk.model;

public class LoginResponse {

    private String id;
    private String glbId;
    private Long userId;
    private String userMessage;

    public LoginResponse(String id, String glbId, long userId, String userMessage) {
        this.id = id;
        this.glbId = glbId;
        // The primitive long is boxed here, so getUserId never returns null for an object built by
        // this constructor.
        this.userId = userId;
        this.userMessage = userMessage;
    }

    public String getGlbId() {
        return glbId;
    }

    public String getId() {
        return id;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isAuthenticated() {
        return getId()!=null && getId().equals("Authenticated");
    }

    public boolean isPendingActivation() {
        return getId()!=null && getId().equals("PendingActivation");
    }

    @Override
    public String toString() {
        // Values are inserted unescaped, a null prints as null inside quotes, and userId is left
        // out.
        return String.format("{ \"id\" : \"%s\", \"glbId\" : \"%s\", \"userMessage\" : \"%s\" }", id, glbId, userMessage);
    }
}
