/* Stand-in for the New Relic Android agent (com.newrelic.agent.android.tracing): a trace the agent hands to
 * instrumented classes; this stand-in never makes one. */
package com.newrelic.agent.android.tracing;

public class Trace {
}
