/* Stand-in for the New Relic Android agent (com.newrelic.agent.android.api.v2): a class that can be given its
 * trace; there is no agent to give one, so the default ignores it. */
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {

    default void _nr_setTrace(Trace trace) {
    }
}
