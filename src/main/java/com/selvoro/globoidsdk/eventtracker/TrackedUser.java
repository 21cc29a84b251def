/*
 * Immutable pair of user kind and id. HorizonAPI reads it to choose the cookie: Logged users send
 * GLBID and everyone else sends glb_uid. toString uses the provider's label, e.g.
 * "TrackedUser:cadun:123" for a logged user with id 123.
 */
package com.selvoro.globoidsdk.eventtracker;

public class TrackedUser {

    private final Provider usertype;
    private final String id;

    TrackedUser(Provider usertype, String id) {
        this.usertype = usertype;
        this.id = id;
    }

    @Override
    public String toString() {
        return String.format("TrackedUser:%s:%s", usertype.name, id);
    }

    public Provider getUserType() {
        return usertype;
    }

    public String getId() {
        return id;
    }

    public boolean isLoggedUser() {
        // Compares by identity, which is sound for enum constants. A null usertype counts as not
        // logged.
        return this.usertype == Provider.Logged;
    }

    public enum Provider {
        Logged("cadun"),
        Anonymous("anonimo");

        private final String name;

        Provider(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
