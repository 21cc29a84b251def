/*
 * Lists the user data fields, each tied to the ID of the view that shows it; FACEBOOK carries -1
 * instead. fromString upper-cases its input, so "cpf" gives CPF, and an unknown name gives null.
 */
package com.selvoro.globoidsdk.view.userdata;

import com.selvoro.globoidsdk.R;

public enum UserData {

    CPF(R.id.activity_user_data_enhancement_cpf_field),
    GENDER(R.id.activity_user_data_enhancement_gender_field),
    BIRTHDATE(R.id.activity_user_data_enhancement_birthdate_field),
    CITY(R.id.activity_user_data_enhancement_city_field),
    PHONE(R.id.activity_user_data_enhancement_phone_field),
    ADDRESS(R.id.activity_user_data_enhancement_address_field),
    FACEBOOK(-1);

    private int viewId;

    UserData(final int viewId) {
        this.viewId = viewId;
    }

    public static UserData fromString(final String name) {
        try {
            return valueOf(name.toUpperCase());

        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getViewId() {
        return viewId;
    }

}
