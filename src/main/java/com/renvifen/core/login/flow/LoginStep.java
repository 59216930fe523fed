package com.renvifen.core.login.flow;

import android.os.Bundle;

import com.renvifen.core.util.analytics.events.StandardEvents;

/**
 * A LoginStep houses the logic of what we do after an event occurs. For example, after taking the
 * step Prompt Email and Pass, the GuestLogin step would want to create the Guest Account (a step
 * responsibility) and then succeed or Fail (not change step responsibility);
 *
 */
abstract public class LoginStep {
    protected LoginFlow mLoginFlow;

    public interface LoginStepListener {
        void onSuccess();
    }

    public LoginStep(LoginFlow flow) {
        mLoginFlow = flow;
    }

    protected void onSuccess() {
        onSuccess(null);
    }

    /**
     * teardown runs before the flow is told, since the flow may execute the next step immediately.
     */
    protected void onSuccess(Bundle params) {
        teardown();
        mLoginFlow.onSuccess(params);
    }

    protected void onFailure() {
        onFailure(null);
    }

    protected void onFailure(Bundle params) {
        teardown();
        mLoginFlow.onFailure(params);
    }

    /**
     * A null bundle is replaced with a new one. The bundle is returned so the two wrappers can be
     * chained, and an earlier value under the same key is overwritten.
     */
    public static Bundle wrapEmailInBundle(Bundle b, String data) {
        if(b == null) {
            b = new Bundle();
        }

        b.putString("email", data);
        return b;
    }

    public static Bundle wrapPasswordInBundle(Bundle b, String data) {
        if(b == null) {
            b = new Bundle();
        }

        b.putString("password", data);
        return b;
    }


    abstract public void execute(Bundle params, StandardEvents.Registration flowEvent) ;

    protected void teardown() {

    }


}
