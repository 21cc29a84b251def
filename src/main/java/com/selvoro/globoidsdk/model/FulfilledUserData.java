/*
 * Pairs two lists of UserData, filled and missing; both lists are stored and returned as the same
 * references, so outside changes to them show through.
 */
package com.selvoro.globoidsdk.model;

import com.selvoro.globoidsdk.view.userdata.UserData;

import java.util.List;

public class FulfilledUserData {

    private final List<UserData> filled;
    private final List<UserData> missing;

    public FulfilledUserData(List<UserData> filled, List<UserData> missing) {
        this.filled = filled;
        this.missing = missing;
    }

    public List<UserData> getFilled() {
        return filled;
    }

    public List<UserData> getMissing() {
        return missing;
    }
}
