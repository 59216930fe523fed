/*
 * Dialog that lets a guest player link the account by Facebook or email, under a hook line picked
 * at random or set by remote settings. newInstance picks the variant, counts the showing and
 * stores variant, text, count and context in the arguments, which onCreate reads back, so it must
 * be the way the dialog is made. Clicks log analytics tagged with the variant, count and context,
 * then connect through the Facebook or email helper. Connects and closes pass through
 * analyticsProxyListener, which logs a conversion and forwards to the host's listener.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.WebViewDialog;

import java.util.HashMap;
import java.util.Random;

/**
 * setConnectContext must come after newInstance, because it writes into the arguments bundle
 * created there.
 */
public class ConnectDialog extends DialogFragment {
    private static final String TAG = ConnectDialog.class.getCanonicalName();
    /**
     * REQUEST_EVENT counts shouldBeShown calls and SHOW_EVENT counts created dialogs. GUEST_EVENT
     * marks the last interval-based showing.
     */
    private static final String REQUEST_EVENT = "connect_guest_request";
    private static final String SHOW_EVENT = "connect_guest_show";
    private static final String GUEST_EVENT = "connect_guest";
    private Activity activity;
    private ConnectContext connectContext = ConnectContext.UNKNOWN;
    private FacebookHelper facebookHelper;

    private String variant;

    private String variantText;

    /**
     * Maps each variant name to its hook-line string resource; filled in the constructor with
     * three entries.
     */
    private final HashMap<String, Integer> textVariants = new HashMap<>();

    public interface ConnectDialogListener {
        void onClose(ConnectDialog dialog);

        void onConnect(ConnectDialog dialog);
    }

    private View.OnClickListener facebookButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ConnectDialog.this.facebook();
            analytics(Analytics.GUEST_connect_facebook_clicked, "facebook");
        }
    };
    /**
     * Reveals the email entry and hides the email and no-thanks buttons; hideEmail reverses this.
     */
    private View.OnClickListener emailButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            analytics(Analytics.GUEST_connect_email_clicked, "email");
            emailLayout.setVisibility(View.VISIBLE);
            emailButton.setVisibility(View.GONE);
            noThanksButton.setVisibility(View.GONE);
        }
    };
    private View.OnClickListener playNowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            analytics(Analytics.GUEST_connect_email_submit);
            ConnectDialog.this.submitEmail();
        }
    };
    private View.OnClickListener closeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The host is told of the close before the dialog is dismissed.
            analyticsProxyListener.onClose(ConnectDialog.this);
            ConnectDialog.this.dismiss();
            analytics(Analytics.GUEST_connect_no_thanks, "guest");
        }
    };

    /**
     * Every close and connect from this dialog passes through here. A connect is logged as a guest
     * conversion with the prompt context and a method. The method is facebook whenever a fresh
     * FacebookHelper reports an authenticated session, even after an email connect.
     */
    private ConnectDialogListener analyticsProxyListener = new ConnectDialogListener() {
        @Override
        public void onClose(ConnectDialog dialog) {
            listener.onClose(dialog);
        }

        @Override
        public void onConnect(ConnectDialog dialog) {
            boolean isFacebook = new FacebookHelper().isAuthenticated();
            Application.getAnalytics().log(Analytics.MIXPANEL_convert_guest, new Params().put("Prompt", ConnectDialog.this.connectContext.toString()).put("Method", isFacebook ? "facebook" : "email"));
            listener.onConnect(dialog);
        }
    };
    /**
     * A no-op default, so the proxy can forward when the host never calls setListener.
     */
    private ConnectDialogListener listener = new ConnectDialogListener() {
        @Override
        public void onClose(ConnectDialog dialog) {
        }

        @Override
        public void onConnect(ConnectDialog dialog) {
        }
    };

    private LimitedEvent.State eventState;

    protected final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewDialog dialog = WebViewDialog.newInstance(Config.TERMS_AND_CONDITIONS_URL);
            dialog.setJavaScriptEnabled(true);
            dialog.show(getActivity().getSupportFragmentManager(), "terms_view");
        }
    };

    protected final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewDialog dialog = WebViewDialog.newInstance(Config.PRIVACY_URL);
            dialog.setJavaScriptEnabled(true);
            dialog.show(getActivity().getSupportFragmentManager(), "privacy_view");
        }
    };

    public ConnectDialog() {
        super();
        textVariants.put("find_your_friends", R.string.link_your_facebook_find_your_friends);
        textVariants.put("find_each_other", R.string.link_your_facebook_find_each_other);
        textVariants.put("single_account", R.string.register_now_to_use_single_account);
    }

    public static boolean shouldBeShown() {
        boolean shown = false;
        // Records this request and reads back its running count.
        LimitedEvent.State state = LimitedEvent.occur(REQUEST_EVENT);

        // The 3rd, 6th and 9th requests always show. For example, request 4 shows only if the
        // interval check passes.
        boolean atMilestone = state.getCount() == 3 || state.getCount() == 6 || state.getCount() == 9;
        // The interval value 7 is interpreted by LimitedEvent.
        boolean sufficientTimePassed = LimitedEvent.sinceInterval(GUEST_EVENT, 7);

        if (sufficientTimePassed) {
            // Recording the guest event restarts the interval, so the next time-based showing
            // needs a full new interval.
            LimitedEvent.occur(GUEST_EVENT);
        }

        if (atMilestone || sufficientTimePassed) {
            shown = true;
        }

        return shown;
    }

    public void setConnectContext(ConnectContext connectContext) {
        this.connectContext = connectContext;
        // getArguments is non-null only for instances made by newInstance.
        getArguments().putSerializable("connectContext", connectContext);
    }

    public void setFacebookHelper(FacebookHelper facebookHelper) {
        this.facebookHelper = facebookHelper;
    }

    // Returns a new instance of this fragment, which is part of the guest promotions controlled experiments.
    public static ConnectDialog newInstance(){

        ConnectDialog dialog = new ConnectDialog();

        dialog.setStyle(STYLE_NO_FRAME, android.R.style.Theme);

        // A random index into the three keys. HashMap key order is unspecified, but each key is
        // equally likely.
        int variantId = new Random().nextInt(dialog.textVariants.size());
        String[] tmp = new String[0];
        String localVariant = dialog.textVariants.keySet().toArray(tmp)[variantId];
        // A remote setting can replace the name, and another can replace the text.
        dialog.variant = Settings.getString("guest_connect_variant_name", localVariant);
        // The default text is looked up by the final variant name; a remote name that is not one of
        // the keys put in the constructor falls back to the text of the variant picked here.
        dialog.variantText = Settings.getString("guest_connect_variant_text", Application.getContext().getString(dialog.textVariants.get(dialog.textVariants.containsKey(dialog.variant) ? dialog.variant : localVariant)));

        // Record this showing and keep its event count for analytics
        dialog.eventState = LimitedEvent.occur(SHOW_EVENT);

        // Kept in the arguments too, since a dialog recreated by the system comes back through the
        // default constructor.
        Bundle arguments = new Bundle();
        arguments.putString("variant", dialog.variant);
        arguments.putString("variantText", dialog.variantText);
        // The state is stored as a string; onCreate rebuilds it through the LimitedEvent.State
        // string constructor.
        arguments.putString("eventState", dialog.eventState.toString());
        // Still UNKNOWN here; setConnectContext overwrites this entry later.
        arguments.putSerializable("connectContext", dialog.connectContext);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        variant = arguments.getString("variant");
        variantText = arguments.getString("variantText");
        // Rebuilt on every creation, including recreation by the system, so the analytics count
        // survives.
        eventState = new LimitedEvent.State(arguments.getString("eventState"));
        connectContext = (ConnectContext) arguments.getSerializable("connectContext");
    }

    private View background;
    private View scrollView;
    private ImageButton facebookButton;

    private LinearLayout emailLayout;
    private TextView emailInput;
    private ImageButton playNowButton;

    private ImageButton emailButton;
    private View noThanksButton;

    private TextView privacyPolicy;
    private TextView termsAndConditions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.new_game_menu_guest_mode_login, container);

        // Prefetch all views

        background = view.findViewById(R.id.background);
        scrollView = view.findViewById(R.id.scrollview);

        facebookButton = (ImageButton) view.findViewById(R.id.facebookButton);

        emailLayout = (LinearLayout) view.findViewById(R.id.emailLayout);
        emailInput = (EditText) view.findViewById(R.id.emailInput);
        playNowButton = (ImageButton) view.findViewById(R.id.playNowButton);

        emailButton = (ImageButton) view.findViewById(R.id.emailButton);
        noThanksButton = view.findViewById(R.id.noThanksButton);

        privacyPolicy = (TextView) view.findViewById(R.id.privacyPolicy);
        termsAndConditions = (TextView) view.findViewById(R.id.termsAndConditions);

        TextView hookLine = (TextView) view.findViewById(R.id.loginHook);
        // Shows the variant text chosen in newInstance, possibly replaced by remote settings.
        hookLine.setText(variantText);

        // Setup all of the buttons
        facebookButton.setOnClickListener(facebookButtonListener);
        noThanksButton.setOnClickListener(closeButtonListener);
        emailButton.setOnClickListener(emailButtonListener);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A null event (the keyboard's action button) or a key-down submits once; key-up
                // is ignored so a hardware enter does not submit twice. Returns true in both
                // cases, consuming the action.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    playNowButton.performClick();
                }
                return true;
            }
        });
        playNowButton.setOnClickListener(playNowButtonListener);
        privacyPolicy.setOnClickListener(privacyListener);
        termsAndConditions.setOnClickListener(termsListener);

        // Hide the email part when the user clicks on anything loosely related to the dialog
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEmail();
            }
        });

        // Returns false so the scroll view still scrolls while the email part is collapsed.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideEmail();
                return false;
            }
        });

        // Log when the dialog is presented to the user
        analytics(Analytics.GUEST_connect_shown);

        return view;
    }

    public void setListener(ConnectDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Connect with the email entered by the user.
     */
    private void submitEmail() {
        // An invalid address only shows a toast. A valid one connects, logs an extra event for an
        // existing user, and then reports the connect. Cancelling does nothing.
        String email = emailInput.getText().toString();

        if (UserValidator.isValidEmail(email)) {
            EmailConnectHelper.connect(getActivity(), email, new EmailConnectHelper.OnConnectListener() {
                @Override
                public void onConnect(EmailConnectHelper.UserType userType) {
                    if (userType == EmailConnectHelper.UserType.EXISTING_USER) {
                        analytics(Analytics.GUEST_connect_email_existing);
                    }
                    analyticsProxyListener.onConnect(ConnectDialog.this);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Toast.makeText(Application.getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connect the account with Facebook.
     */
    private void facebook() {
        // The prompt context goes to the helper along with the activity.
        FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener() {
            @Override
            public void onConnect() {
                analyticsProxyListener.onConnect(ConnectDialog.this);
            }

            @Override
            public void onCancel() {
            }
        }, connectContext);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Back or outside taps also notify the host of a close, but log no no-thanks event.
        analyticsProxyListener.onClose(this);
    }

    /**
     * Helper for logging analytics with the proper tag for this dialog.
     */
    private void analytics(AnalyticsEvent eventNumeration) {
        Params params = new Params().put("variant", variant);

        // The count is added only when state was restored. This overload sends no Action or
        // Prompt.
        if (eventState != null) {
            params.put("count", eventState.getCount());
        }

        Application.getAnalytics().log(eventNumeration, params);
    }

    private void analytics(AnalyticsEvent eventNumeration, String action) {
        Params params = new Params().put("variant", variant);

        if (this.eventState != null) {
            params.put("count", this.eventState.getCount());
        }
        params.put("Action", action);
        // Prompt uses the context's lowercase text, for example new game nag.
        params.put("Prompt", this.connectContext.toString());
        Application.getAnalytics().log(eventNumeration, params);
    }

    /**
     * Returns true only when the email part was open and has been collapsed.
     */
    private boolean hideEmail() {
        if (emailLayout.getVisibility() == View.VISIBLE) {
            emailLayout.setVisibility(View.GONE);
            emailButton.setVisibility(View.VISIBLE);
            noThanksButton.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
