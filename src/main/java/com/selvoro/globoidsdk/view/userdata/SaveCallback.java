/*
 * Contract for a host that lists the user data fields to request and saves one field or a map of
 * them.
 */
package com.selvoro.globoidsdk.view.userdata;

import java.util.Collection;
import java.util.Map;

interface SaveCallback {

    Collection<UserData> getDataToRequest();

    void saveField(final UserData fieldType, final ValueField<?> valueField);

    void save(final Map<UserData, ValueField> fields);

}
