/*
 * Common base for the app's fragments: it gives typed access to the host activity and reports each
 * start and stop to ApplicationStateMonitor, so subclasses overriding onStart or onStop must call
 * super to keep those reports.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.support.v4.app.Fragment;

import br.tv.horizonte.vod.padrao.android.BaseActivity;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseFragment extends Fragment implements TraceFieldInterface {

    public BaseFragment() {
    }

    /**
     * Casts the host; throws ClassCastException if the host is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public void _nr_setTrace(Trace trace) {
    }

}
