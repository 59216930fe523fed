/*
 * Keeps at most one active Flow in a static field and sends injection points and back presses to
 * it. init loads the class by name, or by a name taken from a string resource, and keeps it only
 * if it is a Flow whose init returns true, then broadcasts a local state-change event; finish
 * clears it and broadcasts again. With no flow active, execute runs the fallback itself.
 */
package com.renvifen.core.modules.flow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvifen.core.Application;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.jarcore.GameContext;

import org.apache.commons.lang3.ClassUtils;

public class FlowManager {
    private static final String TAG = FlowManager.class.getSimpleName();
    public static final String FLOW_STATE_CHANGE_EVENT = TAG + ".FLOW_STATE_CHANGE_EVENT";
    public static final String FLOW_INTENT_ACTION = TAG + ".action";
    public static final String ROUND_OCCURRED = "ROUND_OCCURRED";

    /**
     * Null means no flow is running; static, so one flow is shared by the whole process.
     */
    private static Flow currentFlow = null;

    public static void init(int flowClassResId) {
        String flowClassName = Application.getContext().getResources().getString(flowClassResId);
        init(flowClassName);
    }

	public static void init(String flowClassName) {
		// A null or empty name leaves the current flow unchanged and sends no broadcast.
		if ( null != flowClassName && flowClassName.length() > 0 ) {
			try {
                Class<?> cls = ClassUtils.getClass(flowClassName);
                // A class that is not a Flow subclass is ignored without any change or broadcast.
                if (Flow.class.isAssignableFrom(cls)) {
                    try {
                        // Any previous flow is replaced here, so if the new flow's init fails,
                        // currentFlow ends up null.
                        currentFlow = (Flow) cls.newInstance();
                        if (!currentFlow.init()) {
                            currentFlow = null;
                        }

                        // Broadcasts even when init rejected the flow, so listeners see
                        // isFlowRunning turn false.
                        notifyFlowStateChanged();

                    } catch(InstantiationException e) {
                        // flow cannot be created; leave the current state unchanged
                    } catch(IllegalAccessException e) {
                        // flow cannot be created; leave the current state unchanged
                    }
                }
			} catch(ClassNotFoundException e) {
				// unknown flow class; nothing to start
			}
		}
	}
	
	/**
	 * With no flow: true if the fallback ran, false if there was none; with a flow, the flow's own
	 * result.
	 */
	public static boolean execute(Flow.InjectionPoint injectionPoint, Runnable instead, Activity targetActivity) {
		if ( null == currentFlow ) {
			if ( null != instead ) {
				instead.run();

                return true;
			}

            return false;
		}

		return currentFlow.execute(injectionPoint, instead, targetActivity);
	}

    public static boolean onBackPressed(BaseActivity activity) {
        if (currentFlow == null) {
            return false;
        } else {
            return currentFlow.onBackPressed(activity);
        }
    }

    public static boolean isFlowRunning() {
        return currentFlow != null;
    }

    public static Flow getFlow() {
        return currentFlow;
    }

    public static void finish() {
        currentFlow = null;
        notifyFlowStateChanged();
    }

    private static void notifyFlowStateChanged() {
        Intent bIntent = new Intent(FLOW_STATE_CHANGE_EVENT);
        // The extra carries the same event name, so receivers can check the action from the
        // extras.
        bIntent.putExtra(FLOW_INTENT_ACTION, FLOW_STATE_CHANGE_EVENT);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
        localBroadcastManager.sendBroadcast(bIntent);
        GameContext.getInstance().log().d(TAG, String.format("notifyFlowStateChanged: %b", isFlowRunning()));
    }
}
