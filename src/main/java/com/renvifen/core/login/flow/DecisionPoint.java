package com.renvifen.core.login.flow;

import android.os.Bundle;

import com.renvifen.core.util.analytics.events.StandardEvents;

/**
 * A decision point holds the step to run when the flow proceeds after a success, and the step to run when it
 * proceeds after a failure.
 *
 */
public class DecisionPoint {

    private LoginStep mSuccessStep;
    private LoginStep mFailureStep;

    /**
     * Constructs a new DecisionPoint. The decision point takes two steps. A failure step if whatever activity it
     * executes fails to complete successfully, and a success step if it completes successfully.
     */
    private DecisionPoint(LoginStep successStep, LoginStep failureStep) {
        mSuccessStep = successStep;
        mFailureStep = failureStep;
    }

    /**
     * Callers check hasSuccessStep first; a null step here would throw.
     */
    public void executeSuccess(Bundle params, StandardEvents.Registration flowEvent) {
        mSuccessStep.execute(params, flowEvent);
    }

    public void executeFailure(Bundle params, StandardEvents.Registration flowEvent) {
        mFailureStep.execute(params, flowEvent);
    }

    public boolean hasSuccessStep() {
        return mSuccessStep != null;
    }

    public boolean hasFailureStep() {
        return mFailureStep != null;
    }

    /**
     * A simpler way to create your Decision Points. Uses chaining.
     */
    public static class Builder {
        /**
         * Builder offers no way to set failureStep, so every DecisionPoint it builds has no
         * failure step, and a failed step falls through to the next point's success step.
         */
        private LoginStep successStep = null;
        private LoginStep failureStep = null;

        public Builder withSuccessStep(LoginStep successStep) {
            this.successStep = successStep;
            return this;
        }

        public DecisionPoint build() {
            return new DecisionPoint(successStep, failureStep);
        }
    }
}
