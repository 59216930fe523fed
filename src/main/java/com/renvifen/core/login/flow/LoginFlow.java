/*
 * Runs a login as an ordered list of decision points, each holding a step, with a cursor index
 * recording the next point. Steps call back into onSuccess or onFailure to advance that cursor.
 * When the cursor passes the last point the flow completes, and whether it ends in onFlowSuccess
 * or onFlowFailure depends only on whether credentials are stored. Subclasses override those two
 * hooks; the base success hook logs analytics, posts a login event and then either calls the
 * completion listener or navigates home. Static factories build the default picker flow and
 * single-step Facebook and Google flows.
 */
package com.renvifen.core.login.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.steps.FacebookLoginStep;
import com.renvifen.core.login.steps.GoogleLoginStep;
import com.renvifen.core.login.steps.LoginPickerStep;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.push.PushController;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.opens.OpensManager;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Login Flow is responsible for navigating a user through the steps in which they Login/Create an Account. It
 * begins with some step A, and progresses to B,C,D, etc as the handler for that step (A, B, or C) reports back
 * information. The data that a Login Step reports back is controlled by that Login Step.
 *
 */
public class LoginFlow {
    private Activity mActivity;
    private List<DecisionPoint> mDecisionPoints;
    /**
     * Index of the next decision point to try. It is advanced before a step runs, so the step's
     * callback resumes at the following point, and only the restart methods reset it to 0.
     */
    private int currentDecisionPointIndex;
    private OnCompleteListener mCompleteListener;
    /**
     * Passed to every step and logged on success; setAnalyticsEvent can replace it with an object
     * shared with another flow.
     */
    private StandardEvents.Registration event = new StandardEvents.Registration();
    /**
     * Set by start and forceStart so that a second call while running is ignored, and cleared on
     * completion; restart neither checks nor sets it.
     */
    private boolean isLoginFlowRunning = false;

    public LoginFlow(Activity activity) {
        mDecisionPoints = new ArrayList<DecisionPoint>();
        currentDecisionPointIndex = 0;
        mActivity = activity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        mCompleteListener = onCompleteListener;
    }

    public void addDecisionPoint(DecisionPoint dp) {
        mDecisionPoints.add(dp);
    }

    /**
     * If credentials are already stored, no step runs and the flow completes straight away into
     * onFlowSuccess; forceStart skips that check.
     */
    public void start() {
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            if (Preferences.haveCredentials()) {
                onComplete();
            }
            else {
                proceed();
            }
        }
    }

    public void forceStart() {
        if (!isLoginFlowRunning) {
            isLoginFlowRunning = true;
            proceed();
        }
    }

    public void proceed() {
        proceedSuccess(null);
    }

    public void proceed(Bundle params) {
        proceedSuccess(params);
    }

    public void onSuccess(Bundle params) {
        proceedSuccess(params);
    }

    public void onFailure(Bundle params) {
        proceedFailure(params);
    }

    /**
     * Points without a success step are skipped by recursion. Example with points A, B (no success
     * step), C: proceed runs A and the index becomes 1. A's onSuccess then finds B empty, moves to
     * 2 and runs C. C's callback finds index 3 equal to the size and completes.
     */
    private void proceedSuccess(Bundle params) {
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            if (mDecisionPoints.get(currentDecisionPointIndex).hasSuccessStep()) {
                DecisionPoint dp = mDecisionPoints.get(currentDecisionPointIndex);
                currentDecisionPointIndex++;
                dp.executeSuccess(params, event);
            } else {
                currentDecisionPointIndex++;
                proceedSuccess(params);
            }
        }
        else {
            onComplete(params);
        }
    }

    /**
     * If the current point has no failure step, the index moves on and the next point is tried
     * through proceedSuccess, so that point's success step runs.
     */
    private void proceedFailure(Bundle params) {
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            if (mDecisionPoints.get(currentDecisionPointIndex).hasFailureStep()) {
                DecisionPoint dp = mDecisionPoints.get(currentDecisionPointIndex);
                currentDecisionPointIndex++;
                dp.executeFailure(params, event);
            }
            else {
                currentDecisionPointIndex++;
                proceedSuccess(params);
            }
        }
        else {
            onComplete(params);
        }
    }
    
    /**
     * Constructs JarCore's Default Login Flow: Pick a Login Method -> Commence whichever flow is selected
     */
    public static LoginFlow constructDefaultLoginFlow(Activity activity, boolean withAutoLogin, OnCompleteListener completeListener) {
        LoginFlow defaultLoginFlow = new LoginFlow(activity);
        defaultLoginFlow.setOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete()
            {
                // Runs on every successful completion of this flow, before either the caller's
                // listener or the home navigation.
                OpensManager.open(true);
                if (completeListener != null) {
                    completeListener.onComplete();
                } else {
                    defaultLoginFlow.navigateToHome();
                }
            }
        });
        defaultLoginFlow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(new LoginPickerStep(defaultLoginFlow, withAutoLogin)).build());
        return defaultLoginFlow;
    }
    
    public static LoginFlow constructFacebookLoginFlow(final Activity activity, final OnCompleteListener completeListener) {
        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(completeListener);
        FacebookLoginStep facebookLoginStep = new FacebookLoginStep(flow);
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(facebookLoginStep).build());
        return flow;
    }

    public static LoginFlow constructGoogleLoginFlow(final Activity activity, final OnCompleteListener completeListener) {
        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(completeListener);
        GoogleLoginStep googleLoginStep = new GoogleLoginStep(flow);
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(googleLoginStep).build());
        return flow;
    }

    public void showCancelableSpinner() {
        SpinnerHelper.showCancelableSpinner(mActivity);
    }
    
    public void showSpinner() {
        SpinnerHelper.showSpinner(mActivity);
    }
    
    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }
    
    /**
     * Behaves like the bundle-taking version but passes a null bundle to the hooks; start calls it
     * when credentials already exist.
     */
    public void onComplete() {
        hideSpinner();
        isLoginFlowRunning = false;
        if (Preferences.haveCredentials()) {
            onFlowSuccess(null);
        }
        else {
            onFlowFailure(null);
        }
    }

    private void onComplete(Bundle params) {
        hideSpinner();
        isLoginFlowRunning = false;
        if (Preferences.haveCredentials()) {
            onFlowSuccess(params);
        }
        else {
            onFlowFailure(params);
        }
    }

    protected void onFlowFailure(Bundle params) {

    }

    /**
     * Steps in order: user properties go to analytics, the event gets the stored email, and the
     * account creation date is saved only when the event marks a new account. Then the event is
     * logged, ads and Plum get the user, user data is loaded, and a LoginCompleteEvent carrying
     * the session token, user ID and access token is posted before the listener or home navigation
     * runs.
     */
    protected void onFlowSuccess(Bundle params) {
        Preferences prefs = Preferences.getInstance();
        Application.getAnalytics().setUserProperties(prefs);

        event.email = prefs.getEmail();
        if (event.isNew) prefs.setAccountCreatedDate(new Date());

        Application.getAnalytics().log(event);

        AdManager.updateUserId(prefs.getUserId());
        Plum.init(Application.getInstance());

        // once we have credentials we want to ensure that we have a corresponding valid User object
        UserController.populateUserDataForDeviceUser(null);

        Application.getEventBus().post(new LoginService.LoginCompleteEvent(prefs.getSessionToken(), prefs.getUserId(), prefs.getAccessToken()));
        if (mCompleteListener != null) {
            mCompleteListener.onComplete();
        } else {
            navigateToHome();
        }
    }

    /**
     * Push handling is started first; a user who has not finished the tutorial is sent there
     * instead of home.
     */
    private void navigateToHome() {
        PushController.start();
        Runnable goHome = new Runnable() {
            @Override
            public void run() {
                Intents.Builder home = new Intents.Builder("home.VIEW");
                Intent homeIntent = home.toIntent();
                mActivity.startActivity(homeIntent);
            }
        };

        if(!Preferences.getInstance().isFinishedTutorial()){
            Intents.Builder tutorial = new Intents.Builder("tutorial.VIEW");
            mActivity.startActivity(tutorial.toIntent());
        }
        else {
            goHome.run();
        }
    }

    public void onAbort(String abortMessage) {
        hideSpinner();
        // The dialog is shown only on a live activity. Try again restarts from the first decision
        // point; cancel finishes the activity.
        if (mActivity != null && !mActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialogBuilder(mActivity);
            builder.setMessage(abortMessage);
            builder.setPositiveButton(R.string.try_again_excl, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restart();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getActivity().finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Does not touch isLoginFlowRunning, so it runs steps even when the flow is marked running or
     * has already completed.
     */
    public void restart() {
        currentDecisionPointIndex = 0;
        proceed();
    }

    public void restart(Bundle params) {
        currentDecisionPointIndex = 0;
        proceed(params);
    }

    public StandardEvents.Registration getAnalyticsEvent() {
        return event;
    }

    public void setAnalyticsEvent(StandardEvents.Registration event) {
        this.event = event;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
