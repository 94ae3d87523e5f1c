/*
 * A support-library dialog fragment hooked into a monitoring agent: it stores the trace the agent
 * hands in and reports each start and stop to the agent's state monitor. Those reports run after
 * super, so the fragment's own lifecycle runs first.
 */
package com.fenvetec.lysa.view;

import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class MessageDialogFragment extends DialogFragment implements TraceFieldInterface {

	/**
	 * Keeps the trace that New Relic hands in, as its build plugin would.
	 */
	private Trace _nr_trace;

	@Override
	public void _nr_setTrace(Trace trace) {
		_nr_trace = trace;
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

}
