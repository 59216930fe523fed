/*
 * Builds the login screen's behaviour. After inflation it looks up the provider buttons and legal
 * links and wires their click handlers. Once a parent flow is supplied, it creates four one-step
 * child flows (Google, Facebook, email, guest) that the buttons restart. Each child flow shares
 * the parent's analytics event and reports completion through the step listener instead of the
 * base flow's own success handling. The expected order is inflation, then setParentFlow, then
 * setStepListener, because the click handlers read the flow fields and the flows' success
 * callbacks read the listener. Email sign-in collects credentials in a popup and passes them to
 * its flow in a bundle.
 */
package com.renvifen.core.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.dialog.EditPopupDialogBuilder;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.login.flow.DecisionPoint;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.login.steps.EmailLoginStep;
import com.renvifen.core.login.steps.FacebookLoginStep;
import com.renvifen.core.login.steps.GoogleLoginStep;
import com.renvifen.core.login.steps.GuestLoginStep;
import com.renvifen.core.login.validators.EmailValidator;
import com.renvifen.core.login.validators.PasswordValidator;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.dice.free.R;

public class LoginView extends LinearLayout {

    public static String TAG = LoginView.class.getCanonicalName();
    /**
     * The validators are static, so every LoginView instance shares the same two objects; they are
     * handed to the email dialog to check each field before the positive button acts.
     */
    private static EmailValidator emailValidator = new EmailValidator();
    private static PasswordValidator passwordValidator = new PasswordValidator();
    /**
     * Taken from the parent flow in setParentFlow; the child flows and the forgot-password
     * handling use it, so it stays null until that call.
     */
    private Activity activity;
    private LoginFlow facebookLoginFlow;
    private LoginFlow googleLoginFlow;
    private LoginFlow emailLoginFlow;
    private LoginFlow skipLoginFlow;
    /**
     * Called by each child flow's success override with no null check, so it must be set before
     * any child flow can complete.
     */
    private LoginStep.LoginStepListener stepListener;

    private View facebookView;
    private View googleView;
    private View emailView;
    private View skipView;
    private View privacyPolicyView;
    private View tosView;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParentFlow(LoginFlow flow) {
        activity = flow.getActivity();
        createFlows(flow);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor's preview none of the runtime setup runs; on a device the label
        // text is parsed from HTML and the views and listeners are wired.
        if (!isInEditMode()) {
            ((TextView)findViewById(R.id.loginFacebookText)).setText(Html.fromHtml(Res.getString(R.string.login_facebook_will_not_post)));
            setViews();
            setViewListeners();
        }
    }

    private void setViews() {
        googleView = findViewById(R.id.googleButton);
        facebookView = findViewById(R.id.facebookButton);
        emailView = findViewById(R.id.emailSignin);
        skipView = findViewById(R.id.skipButton);
        privacyPolicyView = findViewById(R.id.privacy_policy);
        tosView = findViewById(R.id.tos);
    }

    /**
     * Guards the guest button against repeated taps: set on the first tap and cleared only by the
     * guest flow's success or failure callbacks, so taps in between are ignored.
     */
    private boolean ignoreButtonPress = false;

    /**
     * Must run after setViews, which fills the view fields used here; the handlers themselves read
     * the flow fields, which exist only after setParentFlow.
     */
    public void setViewListeners() {
        googleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // restart resets the flow to its first decision point and runs it, so each tap
                // starts sign-in from the beginning even if an earlier attempt was left midway.
                googleLoginFlow.restart();
            }
        });

        facebookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginFlow.restart();
            }
        });

        emailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a two-field dialog where each field has its own validator and its own
                // error popup for invalid input, and the footer opens the forgot-password page.
                // The dialog is cancelable and has no negative button, so cancelling is the only
                // way out without signing in.
                new EditPopupDialogBuilder(emailLoginFlow.getActivity())
                        .withTitle(R.string.login_create_account)
                        .withEditText1(Res.getString(R.string.email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, emailValidator)
                        .withEditText2(Res.getString(R.string.password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, passwordValidator)
                        .withPositiveButtonText(com.cydero.ads.R.string.common_signin_button_text)
                        .withInvalidInputListener1(new EditPopupDialogBuilder.OnInvalidInputListener() {
                            @Override
                            public void onInvalidInput(Dialog d) {
                                new PopupDialogBuilder(emailLoginFlow.getActivity()).errorDialog()
                                        .withMessageLine1(R.string.flow_login_invalid_email_dialog_body)
                                        .show();
                            }
                        })
                        .withInvalidInputListener2(new EditPopupDialogBuilder.OnInvalidInputListener() {
                            @Override
                            public void onInvalidInput(Dialog d) {
                                new PopupDialogBuilder(emailLoginFlow.getActivity()).errorDialog()
                                        .withMessageLine1(R.string.flow_login_invalid_password_dialog_body)
                                        .show();
                            }
                        })
                        .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the input wrapper exposes the typed values; for any other
                                // dialog object the click does nothing, not even dismiss.
                                if (dialog instanceof EditPopupDialogBuilder.DialogInterfaceInputWrapper) {
                                    EditPopupDialogBuilder.DialogInterfaceInputWrapper wrapper = (EditPopupDialogBuilder.DialogInterfaceInputWrapper) dialog;
                                    dialog.dismiss();
                                    // Both values go into one new bundle under the keys "email"
                                    // and "password", which restart passes to the email step as
                                    // its parameters.
                                    emailLoginFlow.restart(LoginStep.wrapPasswordInBundle(LoginStep.wrapEmailInBundle(new Bundle(), wrapper.getInput()), wrapper.getInput2()));
                                }
                            }
                        })
                        .withFooterText(R.string.retrieve_password)
                        .withFooterTextListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showForgotPassword();
                            }
                        })
                        .hideNegativeButton()
                        .setCancelable(true).show();
            }
        });

        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ignoreButtonPress) {
                    ignoreButtonPress = true;
                    skipLoginFlow.restart();
                }
            }
        });

        privacyPolicyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL from resources with whatever app handles ACTION_VIEW, started from
                // the clicked view's context.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Res.getString(R.string.PRIVACY_URL))));
            }
        });

        tosView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Res.getString(R.string.TERMS_AND_CONDITIONS_URL))));
            }
        });
    }

    /**
     * Shows the forgot-password page inside the app when the host can manage support fragments,
     * otherwise hands the same URL to an external viewer; relies on activity having been set by
     * setParentFlow.
     */
    private void showForgotPassword() {
        String url = Res.getString(R.string.FORGOT_PASSWORD_URL);
        WebViewDialog dialog = WebViewDialog.newInstance(url);
        dialog.setJavaScriptEnabled(true);
        // This listener takes no action on close and returns false for every navigation callback.
        dialog.setListener(new WebViewDialog.WebViewDialogListener() {
                               @Override
                               public void onClose(WebViewDialog dialog) {
                               }

                               @Override
                               public boolean onNavigateUrl(WebViewDialog dialog, String url) {
                                   return false;
                               }
                           }
        );
        if (activity instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "forgot_password");
        }
        else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }


    /**
     * Public entry to the same Google flow the button restarts, for callers that start Google
     * sign-in without a tap.
     */
    public void startGoogleLoginFlow() {
        googleLoginFlow.restart();
    }

    /**
     * Each child flow has a single decision point holding one step. When the step reports back,
     * the flow's index has already passed that point, so the flow completes at once. Completion
     * then picks onFlowSuccess or onFlowFailure from whether credentials are stored, not from what
     * the step reported; for example, a step that reports failure but leaves credentials saved
     * still ends in onFlowSuccess.
     */
    public void createFlows(LoginFlow parentFlow) {
        googleLoginFlow = new LoginFlow(activity) {
            @Override
            protected void onFlowSuccess(Bundle params) {
                stepListener.onSuccess();
            }
        };
        googleLoginFlow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(new GoogleLoginStep(googleLoginFlow)).build());
        // Using the parent's event object makes the step record into the same instance the parent
        // flow holds, rather than this flow's own default one.
        googleLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        facebookLoginFlow = new LoginFlow(activity) {
            @Override
            protected void onFlowSuccess(Bundle params) {
                stepListener.onSuccess();
            }
        };
        facebookLoginFlow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(new FacebookLoginStep(facebookLoginFlow)).build());
        facebookLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        emailLoginFlow = new LoginFlow(activity) {
            @Override
            protected void onFlowSuccess(Bundle params) {
                stepListener.onSuccess();
            }

            @Override
            protected void onFlowFailure(Bundle params) {
                // On failure the completion bundle is read for an error code. 4001 shows the
                // invalid-password message; any other value, including an absent key read as 0,
                // shows the generic sign-in failure.
                if (params.getInt("failure_error_code") == 4001) {
                    new PopupDialogBuilder(getActivity()).errorDialog()
                            .withMessageLine1(R.string.flow_login_invalid_password_dialog_body)
                            .show();
                } else {
                    new PopupDialogBuilder(getActivity()).errorDialog()
                            .withMessageLine1(R.string.gamehelper_sign_in_failed)
                            .show();
                }
            }
        };
        emailLoginFlow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(new EmailLoginStep(emailLoginFlow)).build());
        emailLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());

        skipLoginFlow = new LoginFlow(activity) {
            @Override
            protected void onFlowSuccess(Bundle params) {
                stepListener.onSuccess();
                // The guard is cleared only after the listener returns; both outcomes clear it, so
                // the guest button works again after either result.
                ignoreButtonPress = false;
            }

            @Override
            protected void onFlowFailure(Bundle params) {
                ignoreButtonPress = false;
            }
        };
        skipLoginFlow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(new GuestLoginStep(skipLoginFlow)).build());
        skipLoginFlow.setAnalyticsEvent(parentFlow.getAnalyticsEvent());
    }

    public void setStepListener(LoginStep.LoginStepListener stepListener) {
        this.stepListener = stepListener;
    }
}
