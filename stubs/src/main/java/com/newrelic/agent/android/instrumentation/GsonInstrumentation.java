/* Stand-in for the New Relic Android agent (com.newrelic.agent.android.instrumentation): parses with the Gson
 * given, without measuring it. */
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;

public final class GsonInstrumentation {

    private GsonInstrumentation() {
    }

    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
