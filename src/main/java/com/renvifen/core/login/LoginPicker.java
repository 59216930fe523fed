/*
 * Hosts the login choice buttons and builds one LoginFlow per button: Google, Facebook, email and
 * skip. Once inflated, each button restarts its own flow, and the privacy and terms links open
 * their web pages. setParentFlow must be called before any login button is tapped, because it
 * supplies the activity and analytics event that the flows are built from. Every flow reports a
 * finished login to the listener given through setStepListener, so that listener must be set
 * before any flow can complete.
 */
package com.renvifen.core.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvifen.core.Res;
import com.renvifen.core.login.flow.DecisionPoint;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.login.steps.AccountMatchingLoginStep;
import com.renvifen.core.login.steps.EmailAccountCreationLoginStep;
import com.renvifen.core.login.steps.FacebookLoginStep;
import com.renvifen.core.login.steps.GoogleAccountPickerStep;
import com.renvifen.core.login.steps.GoogleLoginStep;
import com.renvifen.core.login.steps.GuestLoginStep;
import com.renvifen.dice.free.R;

public class LoginPicker extends LinearLayout {

    public static String TAG = LoginPicker.class.getCanonicalName();

    /**
     * Receives onSuccess from whichever of the four flows finishes. It is null until
     * setStepListener is called.
     */
    private LoginStep.LoginStepListener stepListener;
    /**
     * Taken from the parent flow in setParentFlow. createFlows reads it, so it must be set before
     * the flows are built.
     */
    private Activity activity;
    private LoginFlow googleLoginFlow;
    private View googleView;
    private LoginFlow facebookLoginFlow;
    private View facebookView;
    private LoginFlow emailLoginFlow;
    private View emailView;
    private LoginFlow skipLoginFlow;
    private View skipView;
    private View privacyPolicyView;
    private View tosView;

    public LoginPicker(Context context) {
        super(context);
    }

    public LoginPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters here: the activity is stored first because createFlows passes
     * this.activity to every new LoginFlow.
     */
    public void setParentFlow(LoginFlow flow) {
        this.activity = flow.getActivity();
        createFlows(flow);
    }

    @Override
    protected void onFinishInflate() {
        // Edit mode (the layout preview) skips view lookup and the Play services check, since
        // neither can run there.
        super.onFinishInflate();
        if (!isInEditMode()) {
            setViews();
            setViewListeners();
            // With no usable Google Play services, the Google button is hidden, so its flow can't
            // be started.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) != ConnectionResult.SUCCESS) {
                googleView.setVisibility(View.GONE);
            }
        }
    }

    private void setViews() {
        googleView = findViewById(R.id.googleButton);
        facebookView = findViewById(R.id.facebookButton);
        emailView = findViewById(R.id.emailButton);
        skipView = findViewById(R.id.skipButton);
        privacyPolicyView = findViewById(R.id.privacy_policy);
        tosView = findViewById(R.id.tos);
    }

    /**
     * Each listener reads its flow field when the button is clicked, not when the listener is
     * attached. Attaching listeners during inflation before createFlows has run is therefore fine,
     * but a click before setParentFlow finds a null flow.
     */
    public void setViewListeners() {
        googleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restart is called on every tap, so tapping the button again begins the flow anew
                // instead of resuming it.
                googleLoginFlow.restart();
            }
        });
        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginFlow.restart();
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailLoginFlow.restart();
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipLoginFlow.restart();
            }
        });

        privacyPolicyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URLs come from string resources and are opened in whatever app handles
                // ACTION_VIEW for them.
                v.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Res.getString(R.string.PRIVACY_URL)))
                );
            }
        });

        tosView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Res.getString(R.string.TERMS_AND_CONDITIONS_URL)))
                );
            }
        });
    }

    /**
     * This uses the activity field rather than parentFlow.getActivity(). Calling it directly,
     * without setParentFlow, builds flows with a null activity. Calling it again replaces all four
     * flows, and the click listeners pick up the new ones.
     */
    public void createFlows(LoginFlow parentFlow) {
        googleLoginFlow = new LoginFlow(activity) {

            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        // The Google flow gets three decision points, added in this order: match existing Google
        // identities, then the system account picker as a failure step, then the Google login
        // step.
        googleLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new AccountMatchingLoginStep(googleLoginFlow))
                .build()
        );

        googleLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withFailureStep(new GoogleAccountPickerStep(googleLoginFlow))
                .build()
        );

        googleLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new GoogleLoginStep(googleLoginFlow))
                .build()
        );

        // All four flows share the parent flow's analytics event object, so steps that fill in its
        // fields are writing to the same event.
        googleLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        facebookLoginFlow = new LoginFlow(activity) {

            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        facebookLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new FacebookLoginStep(facebookLoginFlow))
                .build()
        );

        facebookLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        emailLoginFlow = new LoginFlow(activity) {

            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        emailLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new EmailAccountCreationLoginStep(emailLoginFlow))
                .build()
        );

        emailLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        skipLoginFlow = new LoginFlow(activity) {

            @Override
            protected void onFlowSuccess() {
                stepListener.onSuccess();
            }
        };

        skipLoginFlow.addDecisionPoint(new DecisionPoint.Builder()
                .withSuccessStep(new GuestLoginStep(skipLoginFlow))
                .build()
        );

        skipLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());
    }

    public void setStepListener(LoginStep.LoginStepListener stepListener) {
        this.stepListener = stepListener;
    }
}
