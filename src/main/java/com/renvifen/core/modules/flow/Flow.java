/*
 * Base for flows that FlowManager keeps active: a subclass decides at each InjectionPoint whether
 * to run its own steps or the given fallback, and may handle back presses. Steps are FlowStep
 * subclasses created by reflection and given a reference to this flow before their execute runs.
 * Run-once state lives in LimitedEvent under the group "wb_nuf_limited_events" with key "/flow/"
 * plus the step's full class name, shared by runStepOnce, stepDidRun and resetStep.
 */
package com.renvifen.core.modules.flow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.CyderoClassUtils;
import com.renvifen.jarcore.GameContext;

import java.lang.reflect.InvocationTargetException;

public abstract class Flow {
	private static final String TAG = Flow.class.getSimpleName();
    public static final String NUF_EOT_ENABLED = "nufEOTEnabled";
    public enum InjectionPoint {
        SplashActivityGoHome,
        BaseLoginFragmentNavigateToHome,
        UnityGameFragmentOnEndRound,
        UnityGameFragmentOnEndTutorial,
        NewGameMenuActivityOnCreate,
        NewGameMenuFragmentOnRandomButtonPressed,
        HomeActivityOnResume,
        HomeActivityPlusButtonPressed,
        CancelFacebookInvite,
        LoginSuccess,
        ForceFinishTutorial
    }

    /**
     * Returning false makes FlowManager.init drop the flow, so no flow is active.
     */
    public boolean init() {
        return true;
    }
    public abstract boolean onBackPressed(BaseActivity activity);
    /**
     * FlowManager calls this only while a flow is active; with no flow it runs instead itself.
     */
    public abstract boolean execute(InjectionPoint injectionPoint, Runnable instead, Activity targetActivity);
	
	protected void runStep(Class<? extends FlowStep> step, Activity targetActivity) {
		try {
			// Each of the four reflection exceptions is logged at debug level with the step's
			// simple name and swallowed, so a step that cannot be created is skipped.
			FlowStep stepInstance = CyderoClassUtils.createInstance(step);
			stepInstance.flow = this;
			stepInstance.execute(targetActivity);
		} catch(InstantiationException e) {
			GameContext.getInstance().log().d(TAG, "InstantiationException: " + step.getSimpleName());
		} catch(IllegalAccessException e) {
			GameContext.getInstance().log().d(TAG, "IllegalAccessException: " + step.getSimpleName());
		} catch(NoSuchMethodException e) {
			GameContext.getInstance().log().d(TAG, "NoSuchMethodException: " + step.getSimpleName());
		} catch(InvocationTargetException e) {
			GameContext.getInstance().log().d(TAG, "InvocationTargetException: " + step.getSimpleName());
		}
	}

    protected boolean runStepOnce(Class<? extends FlowStep> step, Activity targetActivity) {
        boolean ran = false;
        // Returns true whenever the first occurrence let the step run, even if creating it failed
        // and was only logged.
        if (LimitedEvent.isFirst("wb_nuf_limited_events", "/flow/" + step.getName())) {
            runStep(step, targetActivity);
            ran = true;
        }

        return ran;
    }

    public boolean stepDidRun(Class<? extends FlowStep> step) {
        // True once the step's event count is above zero, for example after one runStepOnce.
        return LimitedEvent.getCount("wb_nuf_limited_events", "/flow/" + step.getName()) > 0;
    }

    /**
     * Resets the step's count so the next runStepOnce runs it again.
     */
    protected void resetStep(Class<? extends FlowStep> step) {
        LimitedEvent.reset("wb_nuf_limited_events", "/flow/" + step.getName());
    }

    /**
     * Starts the intent only when it resolves to a different activity class than the current one,
     * and returns whether it was started.
     */
    public boolean startActivityIfDifferent(Activity currActivity, Intent intent) {
        PackageManager packageManager = currActivity.getPackageManager();
        ComponentName resolvedInfo = intent.resolveActivity(packageManager);

        String currClassName = resolvedInfo.getClassName();
        String targetTargetClassName = currActivity.getComponentName().getClassName();
        boolean different = !targetTargetClassName.equals(currClassName);
        if (different) {
            currActivity.startActivity(intent);
        }

        return different;
    }
}
