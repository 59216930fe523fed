/*
 * Login screen fragment offering three ways in: guest play, Facebook, or an email form that is
 * expanded in place. The layout is inflated and its views cached in onCreateView, and the
 * listeners are wired in onViewCreated, so the second depends on the first. Each path records an
 * analytics event, sets the inherited action field, and hands the result to the inherited
 * loginHandler or facebookListener. The email form collapses again on a back press, a tap on the
 * background, or any touch on the scroll view.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.UserController;

public class GuestEnabledLoginFragment extends BaseLoginFragment {
	private static final String TAG = GuestEnabledLoginFragment.class.getCanonicalName();
	private ImageButton facebookButton;
	private ImageButton emailButton;
	private LinearLayout emailLayout;
	private EditText emailInput;
	private ImageButton playNowButton;
    private View background;
    private ScrollView scrollView;

    private View playAsGuestButton;
    private TextView privacyPolicy;
    private TextView termsAndConditions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_guest_fragment, container, false);
        facebookButton = (ImageButton)root.findViewById(R.id.facebookButton);
        emailButton = (ImageButton)root.findViewById(R.id.emailButton);
		emailLayout = (LinearLayout)root.findViewById(R.id.emailLayout);
		emailInput = (EditText)root.findViewById(R.id.emailInput);
		playNowButton = (ImageButton)root.findViewById(R.id.playNowButton);

        // The root view is kept as the background so that a tap on an empty area of the screen can
        // collapse the email form.
        background = root;
        scrollView = (ScrollView)root.findViewById(R.id.scrollview);

        playAsGuestButton = root.findViewById(R.id.playAsGuestButton);
        privacyPolicy = (TextView)root.findViewById(R.id.privacyPolicy);
        termsAndConditions = (TextView)root.findViewById(R.id.termsAndConditions);
		return root;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        playAsGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.LOGIN_connect_guest, new Params().put("Action", "guest").put("Prompt", "initial"));
                showSpinner();
                // The action is set before createUser so that the shared loginHandler knows the
                // result came from registration.
                action = Action.REGISTER;
                UserController.createUser(loginHandler);
            }
        });
        privacyPolicy.setOnClickListener(privacyListener);
        termsAndConditions.setOnClickListener(termsListener);

        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME action arrives with a null event, while a hardware Enter key sends a down
                // event and then an up event; only the null or non-down event submits, so one key
                // press submits the email once.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    action = Action.REGISTER;
                    submitEmail();
                }
                // Returning true consumes every editor action, including the skipped key-down.
                return true;
            }
        });

        playNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.LOGIN_connect_facebook_clicked, new Params().put("Action", "facebook").put("Prompt", "initial"));
                // The action is marked as a Facebook login before the inherited listener runs, so
                // onError can tell the result apart from other paths.
                action = Action.LOGIN_FB;
                facebookListener.onClick(v);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.LOGIN_connect_email_clicked, new Params().put("Action", "email").put("Prompt", "initial"));
                // Expanding the form hides the email and guest buttons; hideEmail restores the
                // same three views in reverse.
                emailLayout.setVisibility(View.VISIBLE);
                emailButton.setVisibility(View.GONE);
                playAsGuestButton.setVisibility(View.GONE);
            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmail();
            }
        });

        scrollView.setOnTouchListener(new ScrollView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmail();
                // Returning false lets the scroll view still scroll after the form has been
                // collapsed.
                return false;
            }
        });
    }


    @Override
    protected void onError(int errorCode, String message) {
        hideSpinner();
        // Code 4003 retries account creation with the Facebook credentials held by facebookHelper,
        // and every other code goes to the base handler; the spinner is hidden first in both
        // cases.
        switch (errorCode) {
            case 4003:
                UserController.createUser(facebookHelper.getCredentials(), loginHandler);
                break;
            default:
                super.onError(errorCode, message);
        }
    }

    /**
     * Validates the typed email and, if valid, starts the email connect flow; otherwise it shows a
     * toast and leaves the form open for correction.
     */
    private void submitEmail() {

        String email = emailInput.getText().toString();

		if (UserValidator.isValidEmail(email)) {
			Application.getAnalytics().log(Analytics.LOGIN_connect_email_submit);
			action = Action.REGISTER;
			try {
				// The connect flow needs a live activity, and getCheckedActivity throws
				// FragmentException when none is available; the exception is only printed, so
				// nothing further happens.
				EmailConnectHelper.connect(getCheckedActivity(), email, new EmailConnectHelper.OnConnectListener() {
					@Override
					public void onConnect(EmailConnectHelper.UserType userType) {
						// The connected user type is dropped, and the shared handler is called
						// with a null response.
						loginHandler.onSuccess(null);
					}

					@Override
					public void onCancel() {

                    }
				});
			} catch (BaseFragment.FragmentException e) {
				e.printStackTrace();
			}

        } else {
			Toast.makeText(Application.getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when the form was open and has now been collapsed, so callers can tell
     * whether anything changed.
     */
    private boolean hideEmail() {
        if (emailLayout.getVisibility() == View.VISIBLE) {
            emailLayout.setVisibility(View.GONE);
            emailButton.setVisibility(View.VISIBLE);
            playAsGuestButton.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the email form is open, so a second back press
        // reaches the default handling.
        return hideEmail();
    }
}
