/* Stand-in for the New Relic Android agent (com.newrelic.agent.android.background): counts the started screens
 * it is told about; nothing is reported. */
package com.newrelic.agent.android.background;

public final class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private int started;

    private ApplicationStateMonitor() {
    }

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted() {
        started++;
    }

    public synchronized void activityStopped() {
        started = Math.max(0, started - 1);
    }
}
