/*
 * Serializable user profile holding display data and three identifiers: a numeric id, a glbId and
 * a globoID. Only glbId can be replaced after construction, through a setter that returns the same
 * object for chaining. Equality looks at profile data only, never at the identifiers.
 */
package com.selvoro.globoidsdk.model;

import java.io.Serializable;
import java.util.Date;

public class GloboUser implements Serializable {

    private final String name;

    private final String email;

    private final String photoURL;

    private String glbId;

    private final String gender;

    private final Phone phone;

    private final Date birthdate;

    private long id;

    private String globoID;

    /**
     * The parameter order differs from the field order: glbId comes before photoURL, and
     * globoUserId is stored as id.
     */
    public GloboUser(String name, String email, String glbId, String photoURL,
                     String gender, long globoUserId, String globoID,
                     Phone phone, Date birthdate) {
        this.id = globoUserId;
        this.globoID = globoID;
        this.name = name;
        this.email = email;
        this.photoURL = photoURL;
        this.glbId = glbId;
        this.gender = gender;
        this.phone = phone;
        this.birthdate = birthdate;
    }

    public String getName() {
        return name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return this.gender;
    }

    public Phone getPhone() {
        return phone;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public String getGlbId() {
        return glbId;
    }

    /**
     * Replaces the glbId of this user.
     *
     * @param newGlbId the new glbId
     * @return this user
     */
    public GloboUser setGlbId(String newGlbId) {
        this.glbId = newGlbId;

        return this;
    }

    @Override
    public String toString() {
        // Prints profile fields only and leaves out every identifier; phone appears in Phone's own
        // {ddd,number} form.
        return "{" + email + "," + name + "," + photoURL + "," + gender + "," + phone + "," + birthdate + "}";
    }

    @Override
    public boolean equals(Object o) {
        // glbId, id and globoID are not compared, so two users with different identifiers but the
        // same profile are equal, and setGlbId never changes equality.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GloboUser that = (GloboUser) o;

        // Calls equals on the other object's values; two null fields count as equal.
        if (that.getName() == null ? name != null : !that.getName().equals(name)) return false;
        if (that.getEmail() == null ? email != null : !that.getEmail().equals(email)) return false;
        if (that.getPhotoURL() == null ? photoURL != null : !that.getPhotoURL().equals(photoURL)) return false;
        if (that.getGender() == null ? gender != null : !that.getGender().equals(gender)) return false;
        if (that.getPhone() == null ? phone != null : !that.getPhone().equals(phone)) return false;
        // Birthdate uses Date.equals, which compares the millisecond instant.
        return that.getBirthdate() == null ? birthdate == null : that.getBirthdate().equals(birthdate);

    }

    public long getId() {
        return id;
    }

    public String globoID() {
        return globoID;
    }
}
