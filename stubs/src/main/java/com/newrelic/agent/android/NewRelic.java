/* Stand-in for the New Relic Android agent (com.newrelic.agent.android): there is no agent, so start does
 * nothing and nothing is recorded or sent. */
package com.newrelic.agent.android;

import android.content.Context;

public final class NewRelic {

    private final String applicationToken;

    private NewRelic(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic(applicationToken);
    }

    public void start(Context context) {
    }
}
