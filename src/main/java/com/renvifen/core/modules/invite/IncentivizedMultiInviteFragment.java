/*
 * Lets the user pick phone contacts, Facebook friends or both to invite, then sends the
 * invitations through the app's API and the SMS or Facebook invite flows. onCreateView looks up
 * the views, and onViewCreated, which must run after it, reads settings and intent extras, settles
 * the invite mode, wires the listeners, starts loading contacts and builds the progress labels and
 * tabs. Selection lives in each Contact's checked flag, mirrored into the phone ListView's checked
 * positions, and updateUi recounts it to drive the send button, progress bar and milestone labels.
 * Sending goes through SMS first when SMS is enabled: the server's message is edited in a compose
 * dialog, and in combined mode the Facebook send is chained after that dialog closes.
 */
package com.renvifen.core.modules.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.invite.api.v2.AppRequestCreateRequest;
import com.renvifen.core.modules.invite.api.v2.Friend;
import com.renvifen.core.modules.invite.api.v2.FriendListRequest;
import com.renvifen.core.invite.api.FriendListResponse;
import com.renvifen.core.modules.invite.api.v3.FacebookRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.promo.PromoResponseActionIncentivizedInviteNames;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.FontTextView;
import com.renvifen.core.widgets.LimitedTextComposeDialog;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("unused")
public class IncentivizedMultiInviteFragment extends BaseFragment implements PromoResponseActionIncentivizedInviteNames {

    /**
     * Address book contacts, added one at a time by contactRequestCallback. Positions here must
     * match the phone ListView's positions, because setChecked and sendForSms use the same index
     * for both.
     */
    private ArrayList<Contact> phoneContacts = new ArrayList<>();
    /**
     * Facebook friends appended by friendListResponseHandler; each successful load appends to this
     * list without clearing it first.
     */
    private ArrayList<Contact> facebookContacts = new ArrayList<>();
    /**
     * Rebuilt by each sendForSms call and read later by the compose dialog's accept handler, which
     * sends the SMS to exactly these invitees.
     */
    private ArrayList<Invitee> invitees = new ArrayList<>();
    /**
     * Filled by sendForFacebook from the checked friends and read by facebookResponseHandler;
     * sendForFacebook adds to it without clearing it.
     */
    private ArrayList<String> facebookUids = new ArrayList<>();
    private FacebookHelper facebookHelper = new FacebookHelper();
    private String[] encouragements;

    /**
     * Target number of invites: the progress bar maximum, the random selection size and the number
     * on the select button. It is 50 unless the intent supplies "inviteCount".
     */
    private int inviteCount = 50;
    private int playCount;
    private int rewardCommodityId;
    @SuppressWarnings("FieldCanBeLocal")
    private CreditType inviteCreditType = CreditType.PER_INVITE_SEND;
    private int rewardQuantity;
    private int rewardQuantityPerInvite;
    private boolean tooltipEnabled;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean uploadAddressBookEnabled;
    /**
     * Starts as SMS, may be replaced by the intent's "inviteType" extra, and is switched to
     * FACEBOOK in onViewCreated when the device cannot send SMS.
     */
    private InviteType inviteType = InviteType.SMS;
    private String promoId = "";
    private String offerCode = "DAC62AEA-C6A1-4E09-B461-296CFB3974A3";

    private boolean creditOnInvite;
    private int creditOnInviteAmount;
    private int inviteFBReward;
    private String currencyName;

    private TabHost tabHost;
    private TabWidget tabs;
    private TextView facebookTab;
    private TextView smsTab;
    private ListView phoneContactList;
    private ListView facebookContactList;
    private ContactAdapter phoneAdapter;
    private BuddyListAdapter facebookAdapter;
    private Button sendButton;
    private Button randomButton;
    private ImageButton facebookConnectButton;
    private FontTextView encourageText;
    private ProgressBar inviteProgress;
    /**
     * The ten milestone labels in order, assembled in onViewCreated from the fields below;
     * setupInviteProgress stores each label's Integer threshold as its tag.
     */
    private FontTextView[] invitedNText;
    private FontTextView invited1Text;
    private FontTextView invited2Text;
    private FontTextView invited3Text;
    private FontTextView invited4Text;
    private FontTextView invited5Text;
    private FontTextView invited6Text;
    private FontTextView invited7Text;
    private FontTextView invited8Text;
    private FontTextView invited9Text;
    private FontTextView invited10Text;

    private static final int GRAY = Color.DKGRAY;
    private static final int WHITE = Color.WHITE;
    /**
     * Captured from the first label before any highlighting, so updateUi can restore labels whose
     * range the count has left.
     */
    private int invitedOriginalColor;
    private final int INVITED_HIGHLIGHT_COLOR = WHITE;
    /**
     * 1000 * 60 * 60 * 24 * 14 = 1,209,600,000, which still fits in an int (limit 2,147,483,647).
     */
    private static final int TWO_WEEKS_IN_MILLISECONDS = 1000 * 60 * 60 * 24 * 14;
    private boolean inviteAllEnabled;

    /**
     * Tab 0 is the Facebook tab and tab 1 the address book tab, as added in setupTabs. The send
     * button is hidden on tab 0 and shown on tab 1, where it is dimmed and disabled with a notice
     * if the device cannot send SMS.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            if (tabHost.getCurrentTab() == 0) {
                sendButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                if (!InviteHelper.canSendSMS()) {
                    // An alpha of 70 out of 255 dims the button alongside disabling it.
                    sendButton.getBackground().setAlpha(70);
                    sendButton.setEnabled(false);
                    Toast.makeText(Application.getContext(), R.string.invite_sms_not_supported_invite_all_disabled, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {

        @Override
        public void onContact(PhoneContact contact) {
            if (!phoneContacts.contains(contact)) {
                phoneContacts.add(contact);
                // Contacts arrive one at a time, and the list is told of each new one.
                // Contacts already present by equals are dropped.
                phoneAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onComplete() {
            phoneAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Turns each returned friend into a FacebookContact appended to facebookContacts. populate is
     * posted through runOnUiThread, and only while the fragment still has an activity.
     */
    private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler =
            new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {
            }) {
                @Override
                public void onSuccess(APIResponse<FriendListResponse> content) {
                    FriendListResponse response = content.getData();
                    // A reply without data only clears the spinner; the friend list stays as it
                    // was.
                    if (response == null) {
                        hideSpinner();
                    } else {
                        for (Friend friend : response.getFriends()) {
                            FacebookContact contact = new FacebookContact();
                            contact.setUserId(friend.getUserId());
                            contact.setFacebookUid(friend.getFacebookUid());
                            contact.setName(friend.getName());
                            contact.setLastActiveDate(friend.getLastActiveDate());
                            facebookContacts.add(contact);
                        }
                        facebookAdapter.notifyDataSetChanged();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    facebookAdapter.populate(facebookContacts, false, true);
                                }
                            });
                        }
                        hideSpinner();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, APIResponse<FriendListResponse> error) {
                    hideSpinner();
                    // Only error code 2005 switches back to the connect button with a notice; any
                    // other failure just clears the spinner.
                    if (error.getError() != null && error.getError().getCode() == 2005) {
                        facebookConnectButton.setVisibility(View.VISIBLE);
                        facebookContactList.setVisibility(View.GONE);
                        Toast.makeText(Application.getContext(), R.string.invite_fb_load_problem, Toast.LENGTH_SHORT).show();
                    }
                }
            };

    /**
     * Toggles the tapped contact. The row position indexes phoneContacts directly, since that list
     * backs the phone adapter, and setChecked keeps the ListView's own checked positions in step.
     */
    private final AdapterView.OnItemClickListener phoneContactListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            PhoneContact contact = (PhoneContact) phoneContacts.get(i);
            boolean checked = !contact.isChecked();
            setChecked(i, contact, checked);
            updateUi();
        }
    };
    /**
     * The contact is read from the adapter at the tapped position. Taps toggle only friends whose
     * user id is 0; taps on any other friend do nothing.
     */
    private final AdapterView.OnItemClickListener facebookContactListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            FacebookContact contact = (FacebookContact) facebookAdapter.getItem(i);
            if (contact.getUserId() == 0) {
                boolean checked = !contact.isChecked();
                setChecked(i, contact, checked);
                updateUi();
            }
        }
    };

    /**
     * Connect flow: log in with Facebook, save the token and Facebook id in Preferences, send the
     * token to the user record with FacebookTimelineEnabled set, and load friends once that update
     * succeeds. Login failure or cancellation moves to the address book tab and clears the
     * spinner.
     */
    private View.OnClickListener facebookListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showSpinner();
            facebookHelper.login(getActivity(), new Authentication.OnAuthenticationSuccessListener() {
                @Override
                public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                    Bundle fbCredentials = new Bundle();
                    fbCredentials.putString("facebookAccessToken", credentials.getToken());
                    fbCredentials.putString("facebookId", credentials.getUserId());
                    Preferences.set(Application.getContext(), fbCredentials);
                    UserUpdateRequest request = new UserUpdateRequest(prefs.getUserId());
                    request.setFacebookAccessToken(credentials.getToken());
                    request.setFacebookTimelineEnabled(true);
                    UserController.updateUser(request, new UserController.UpdateListener() {

                        @Override
                        public void onSuccess() {
                            loadFacebookFriends();
                        }

                        @Override
                        public void onError(int status, String message) {

                        }
                    });
                }
            }, new Authentication.OnAuthenticationFailureListener() {

                @Override
                public void onAuthenticationFailure(final String message) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Index 1 is the address book tab; the failure message is shown
                                // after switching to it.
                                tabHost.setCurrentTab(1);
                                Toast.makeText(Application.getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    hideSpinner();
                }
            }, new Authentication.OnAuthenticationCancelledListener() {

                @Override
                public void onAuthenticationCancelled() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                tabHost.setCurrentTab(1);
                            }
                        });
                    }
                    hideSpinner();
                }
            });
        }
    };

    /**
     * FACEBOOK goes straight to the Facebook path. SMS and SMS_AND_FACEBOOK both start with the
     * SMS path, and in combined mode the compose dialog's handlers then call sendForFacebook.
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (inviteType) {
                case FACEBOOK:
                    sendForFacebook();
                    break;
                default:
                    sendForSms();
                    break;
            }
        }
    };

    /**
     * Runs after the server creates the SMS invitations and opens a compose dialog prefilled with
     * the server's message for the invitees collected by sendForSms. Accepting sends the edited
     * body by SMS; after accept or cancel, combined mode continues to the Facebook send and other
     * modes finish the activity.
     */
    private final TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationCreateHandler =
            new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
            }) {

                public void onSuccess(APIResponse<InvitationCreateResponse> content) {
                    hideSpinner();
                    InvitationCreateResponse response = content.getData();

                    // Without data in the reply, the spinner is cleared but no dialog appears and
                    // the activity stays open.
                    if (response != null) {
                        Application.getAnalytics().log(Analytics.NEW_invite_sms_created);
                        final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getActivity());
                        LimitedTextComposeDialog.LimitedTextComposeDialogListener limitedTextComposeDialogListener = new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {

                            @Override
                            public void onAccept(LimitedTextComposeDialog dialog, String body) {
                                InviteHelper.dispatchSMS(invitees, body);
                                composeDialog.dismiss();
                                Application.getAnalytics().log(Analytics.NEW_invite_sms_sent);
                                Toast.makeText(Application.getContext(), R.string.invite_sent, Toast.LENGTH_SHORT).show();
                                // In combined mode the activity is not finished here; the Facebook
                                // response handler finishes it once the Facebook invite dialog
                                // reports back.
                                if (isFacebook()) {
                                    sendForFacebook();
                                } else {
                                    // A FragmentException from getCheckedActivity is ignored, and
                                    // then no activity is finished.
                                    try {
                                        getCheckedActivity().finish();
                                    } catch (FragmentException e) {
                                    }
                                }
                            }

                            @Override
                            public void onCancel(LimitedTextComposeDialog dialog) {
                                Application.getAnalytics().log(Analytics.NEW_invite_sms_cancel);
                                composeDialog.dismiss();
                                if (isFacebook()) {
                                    sendForFacebook();
                                } else {
                                    try {
                                        getCheckedActivity().finish();
                                    } catch (FragmentException e) {
                                    }
                                }
                            }
                        };
                        // The listener goes to a static setter on LimitedTextComposeDialog rather
                        // than to this dialog instance.
                        LimitedTextComposeDialog.setListener(limitedTextComposeDialogListener);
                        composeDialog.setCharacterLimit(0);
                        composeDialog.setPrompt(getString(R.string.invite_compose_prompt));
                        composeDialog.setBody(response.getMessage());
                        // The recipient count comes from invitees as built by the latest
                        // sendForSms call.
                        composeDialog.setNumberOfRecipients(invitees.size());
                        composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");
                    }
                }
            };

    /**
     * Runs after the server answers the Facebook request and opens the Facebook invite dialog for
     * the collected ids with the server's message. Nothing happens when no ids were collected, the
     * reply is null or it has no data.
     */
    private final TypedAsyncHttpResponseHandler<InvitationCreateResponse> facebookResponseHandler =
            new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
            }) {

                public void onSuccess(APIResponse<InvitationCreateResponse> content) {
                    if (facebookUids.size() > 0) {
                        // Joins the ids with commas and drops the trailing one; for example ids 12
                        // and 34 give "12,34". The size check above keeps setLength from receiving
                        // -1.
                        StringBuilder uids = new StringBuilder();
                        for (String u : facebookUids) {
                            uids.append(u).append(',');
                        }
                        uids.setLength(uids.length() - 1);
                        String uidsString = uids.toString();
                        if (content != null) {
                            InvitationCreateResponse response = content.getData();
                            if (response != null) {
                                try {
                                    facebookHelper.invite(getCheckedActivity(), uidsString, response.getMessage(), new Inviting.OnInviteSuccessListener() {

                                        @Override
                                        public void onInviteSuccess(Bundle result) {
                                            Preferences prefs = Preferences.getInstance();
                                            Application.getAnalytics().log(Analytics.FB_invite_sent);
                                            // Records the sent request on the server, using the
                                            // request id found in the result bundle under
                                            // "request" together with the promo id, offer code and
                                            // credit setting; the reply goes to a plain handler.
                                            AppRequestCreateRequest request = new AppRequestCreateRequest(
                                                    facebookUids, result.getString("request"), prefs.getFacebookId(), Enums.AppRequestEntityType.INVITE, promoId, offerCode, creditOnInvite);

                                            APIAsyncClient.run(request.toAPIRequest(), new AsyncHttpResponseHandler());

                                            Toast.makeText(Application.getContext(), "Invitation sent", Toast.LENGTH_SHORT).show();

                                            try {
                                                getCheckedActivity().finish();
                                            } catch (FragmentException e) {
                                            }
                                        }
                                    }, new Inviting.OnInviteFailureListener() {

                                        @Override
                                        public void onInviteFailure() {
                                            // Failure also finishes the activity, after telling
                                            // the user nothing was sent.
                                            Toast.makeText(Application.getContext(), "No Invitations sent", Toast.LENGTH_SHORT).show();

                                            try {
                                                getCheckedActivity().finish();
                                            } catch (FragmentException e) {
                                            }
                                        }
                                    });
                                } catch (FragmentException e) {
                                }
                            }
                        }
                    }
                }
            };

    public IncentivizedMultiInviteFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has already assigned these fields, so the array holds the looked-up labels;
        // its order sets the milestone order.
        invitedNText = new FontTextView[]{invited1Text, invited2Text, invited3Text, invited4Text, invited5Text, invited6Text, invited7Text,
                invited8Text, invited9Text, invited10Text};
        // Read before any highlight is applied, so it holds the layout's own text color.
        invitedOriginalColor = invited1Text.getCurrentTextColor();

        creditOnInvite = Settings.getBoolean("invite_fb_credit_on_invite", false);
        creditOnInviteAmount = Settings.getInt("invite_fb_request_reward", 1);
        inviteFBReward = Settings.getInt("invite_fb_reward", 5);

        Intent intent = getActivity().getIntent();
        // Each extra falls back to the field's current value, so a missing extra keeps the default
        // declared above; for example inviteCount stays 50.
        inviteCount = intent.getIntExtra("inviteCount", inviteCount);
        playCount = intent.getIntExtra("playCount", playCount);
        rewardCommodityId = intent.getIntExtra("rewardCommodityId", rewardCommodityId);
        rewardQuantity = intent.getIntExtra("rewardQuantity", rewardQuantity);
        rewardQuantityPerInvite = intent.getIntExtra("rewardQuantityPerInvite", rewardQuantityPerInvite);
        tooltipEnabled = intent.getBooleanExtra("tooltipEnabled", tooltipEnabled);
        uploadAddressBookEnabled = intent.getBooleanExtra("uploadAddressBookEnabled", uploadAddressBookEnabled);
        // getStringExtra returns null when the extra is absent, replacing the empty-string
        // default.
        promoId = intent.getStringExtra("promoId");
        // The type extras are applied only when present and must hold the matching enum, otherwise
        // the cast throws ClassCastException.
        Serializable extra = intent.getSerializableExtra("inviteType");
        if (extra != null) {
            inviteType = (InviteType) extra;
        }
        extra = intent.getSerializableExtra("inviteCreditType");
        if (extra != null) {
            inviteCreditType = (CreditType) extra;
        }

        encouragements = Application.getContext().getResources().getStringArray(R.array.encouragements);

        // the device cannot send SMS, so fall back to Facebook only
        if(!InviteHelper.canSendSMS()){
            // FACEBOOK is left as it is; only the two modes that use SMS are changed.
            switch(inviteType){
                case SMS:
                case SMS_AND_FACEBOOK:
                    inviteType = InviteType.FACEBOOK;
                    break;
            }
        }

        // The phone adapter and its list wiring are set up only in modes that use SMS, and the
        // Facebook adapter only in modes that use Facebook; in a single-channel mode the other
        // adapter field stays null.
        if (isSms()) {
            inviteAllEnabled = Settings.getBoolean("upload_address_book_enabled", false);
            phoneAdapter = new ContactAdapter(phoneContacts, ContactAdapter.Type.CHECKABLE);
            phoneContactList.setAdapter(phoneAdapter);
            phoneContactList.setFastScrollEnabled(true);
            phoneContactList.setOnItemClickListener(phoneContactListener);
            // Multiple choice mode makes the ListView track checked positions, which setChecked
            // writes and sendForSms reads back.
            phoneContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        if (isFacebook()) {
            facebookAdapter = new BuddyListAdapter(getActivity());
            facebookContactList.setAdapter(facebookAdapter);
            facebookContactList.setFastScrollEnabled(true);
            facebookContactList.setOnItemClickListener(facebookContactListener);
            facebookConnectButton.setOnClickListener(facebookListener);
        }
        sendButton.setOnClickListener(sendListener);
        // Toggles selection: a list with anything checked is cleared, otherwise inviteCount
        // contacts are picked at random, and updateUi then relabels this button.
        randomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int boost;
                switch (inviteType) {
                    case SMS:
                        processRandom(phoneContacts, inviteCount);
                        break;
                    case SMS_AND_FACEBOOK:
                        boost = 0;
                        int fbBoost = 0;
                        // an odd count gives the extra invite to the larger list
                        if ((inviteCount & 0x0001) > 0) {
                            if (facebookContacts.size() > phoneContacts.size()) {
                                fbBoost = 1;
                            } else {
                                boost = 1;
                            }
                        }
                        // Example: inviteCount 7 with 10 friends and 4 phone contacts asks for 3 +
                        // 1 = 4 friends and 3 phone contacts; with equal list sizes the extra one
                        // goes to the phone list. Each list decides between clearing and selecting
                        // on its own.
                        processRandom(facebookContacts, (inviteCount >> 1) + fbBoost);
                        processRandom(phoneContacts, (inviteCount >> 1) + boost);
                        break;
                    case FACEBOOK:
                        processRandom(facebookContacts, inviteCount);
                        break;
                }
                updateUi();
            }
        });
        // Signed-in users get their friends loaded at once; others see the connect button in place
        // of the friend list.
        if (isFacebook()) {
            if (facebookHelper.isAuthenticated()) {
                loadFacebookFriends();
            } else {
                facebookConnectButton.setVisibility(View.VISIBLE);
                facebookContactList.setVisibility(View.GONE);
            }
        } else {
            facebookConnectButton.setVisibility(View.GONE);
            facebookContactList.setVisibility(View.GONE);
        }
        if (isSms()) {
            PhoneContact.getPhoneContacts(getActivity(), contactRequestCallback);
        }
        // setupInviteProgress must come before setupTabs, because setupTabs calls updateUi, which
        // reads the Integer tags that setupInviteProgress sets on each label.
        setupInviteProgress();
        setupTabs();
    }

    /**
     * Makes the random button a toggle per list: if any contact is checked, all are cleared,
     * otherwise count random ones are checked. Example: with 2 checked, one press clears the list
     * and the next selects count new ones.
     */
    private void processRandom(ArrayList<Contact> contacts, int count) {
        if (getCheckedCount(contacts) > 0) {
            setCheckedAll(contacts, false);
        } else {
            setCheckedRandom(contacts, count);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view. The lookups below therefore search the inflated layout.
        View root = inflater.inflate(R.layout.incentivized_multi_invite_fragment, container, false);

        tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        tabs = (TabWidget) tabHost.findViewById(android.R.id.tabs);
        phoneContactList = (ListView) root.findViewById(R.id.phoneContactList);
        facebookContactList = (ListView) root.findViewById(R.id.facebookContactList);
        sendButton = (Button) root.findViewById(R.id.sendButton);
        randomButton = (Button) root.findViewById(R.id.randomButton);
        facebookConnectButton = (ImageButton) root.findViewById(R.id.facebookButton);

        encourageText = (FontTextView) root.findViewById(R.id.encourageText);
        inviteProgress = (ProgressBar) root.findViewById(R.id.inviteProgress);
        invited1Text = (FontTextView) root.findViewById(R.id.invited1Text);
        invited2Text = (FontTextView) root.findViewById(R.id.invited2Text);
        invited3Text = (FontTextView) root.findViewById(R.id.invited3Text);
        invited4Text = (FontTextView) root.findViewById(R.id.invited4Text);
        invited5Text = (FontTextView) root.findViewById(R.id.invited5Text);
        invited6Text = (FontTextView) root.findViewById(R.id.invited6Text);
        invited7Text = (FontTextView) root.findViewById(R.id.invited7Text);
        invited8Text = (FontTextView) root.findViewById(R.id.invited8Text);
        invited9Text = (FontTextView) root.findViewById(R.id.invited9Text);
        invited10Text = (FontTextView) root.findViewById(R.id.invited10Text);

        return root;
    }

    /**
     * Shows the spinner, then on the UI thread swaps the connect button for the list and requests
     * the friend list for the current user id; friendListResponseHandler clears the spinner.
     * Posting to the UI thread matters because this is also called from the user update callback.
     */
    private void loadFacebookFriends() {
        showSpinner();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    facebookContactList.setVisibility(View.VISIBLE);
                    facebookConnectButton.setVisibility(View.GONE);

                    FriendListRequest request = new FriendListRequest(prefs.getUserId());
                    APIAsyncClient.run(request.toAPIRequest(), friendListResponseHandler);
                }
            });
        }
    }

    /**
     * A TabHost that is not hosted by a TabActivity needs setup before tabs are added. Tab 0 shows
     * R.id.tab1 for Facebook and tab 1 shows R.id.tab2 for the address book; the listeners
     * elsewhere rely on these indices.
     */
    private void setupTabs() {
        tabHost.setup();
        facebookTab = new TextView(getActivity());
        facebookTab.setText("Facebook");
        facebookTab.setTextColor(Color.parseColor("#333333"));
        facebookTab.setBackgroundResource(R.drawable.tab_background);
        facebookTab.setGravity(Gravity.CENTER);
        facebookTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        TabHost.TabSpec spec = tabHost.newTabSpec("Facebook tab");
        spec.setContent(R.id.tab1);
        spec.setIndicator(facebookTab);
        tabHost.addTab(spec);

        smsTab = new TextView(getActivity());
        smsTab.setText("Address Book");
        smsTab.setTextColor(Color.parseColor("#333333"));
        smsTab.setBackgroundResource(R.drawable.tab_background);
        smsTab.setGravity(Gravity.CENTER);
        smsTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        spec = tabHost.newTabSpec("SMS tab");
        spec.setContent(R.id.tab2);
        spec.setIndicator(smsTab);
        tabHost.addTab(spec);

        // Single-channel modes hide the tab strip and select the matching tab; the combined mode
        // shows both tabs and opens on Facebook.
        switch (inviteType) {
            case SMS:
                tabs.setVisibility(View.GONE);
                phoneContactList.setVisibility(View.VISIBLE);
                facebookContactList.setVisibility(View.GONE);
                tabHost.setCurrentTab(1);
                break;
            case SMS_AND_FACEBOOK:
                tabs.setVisibility(View.VISIBLE);
                phoneContactList.setVisibility(View.VISIBLE);
                facebookContactList.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
                break;
            case FACEBOOK:
                tabs.setVisibility(View.GONE);
                phoneContactList.setVisibility(View.GONE);
                facebookContactList.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
                break;
        }

        updateUi();
        // Attached last, so the tab selections made above do not run tabChangeListener's send
        // button and SMS checks.
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    /**
     * Counts contacts with the checked flag set; an empty list gives 0.
     */
    private int getCheckedCount(ArrayList<Contact> contacts) {
        int checkedCount = 0;
        for (Contact contact : contacts) {
            if (contact.isChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * The running index doubles as the ListView position for phone contacts, so the list passed in
     * must be in list order.
     */
    private void setCheckedAll(ArrayList<Contact> contacts, boolean value) {
        int i = 0;
        for (Contact contact : contacts) {
            setChecked(i, contact, value);
            i++;
        }
    }

    /**
     * Sets the flag and refreshes the matching list. isAssignableFrom on the contact's runtime
     * class matches FacebookContact or PhoneContact themselves or their supertypes. For phone
     * contacts the ListView's checked position is set as well, because sendForSms reads the
     * selection from the ListView rather than from the flags.
     */
    private void setChecked(int i, Contact contact, boolean value) {
        contact.setChecked(value);
        if (contact.getClass().isAssignableFrom(FacebookContact.class)) {
            facebookAdapter.notifyDataSetChanged();
        }
        if (contact.getClass().isAssignableFrom(PhoneContact.class)) {
            phoneContactList.setItemChecked(i, value);
            phoneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks count distinct random contacts. When count reaches the list size everything is
     * checked; otherwise the list is cleared and random indices are drawn, skipping ones already
     * checked, until count are checked. The loop ends because count is below the size, so
     * unchecked contacts remain to be drawn. Example: count 3 in a list of 10 checks exactly 3.
     */
    private void setCheckedRandom(ArrayList<Contact> contacts, int count) {
        if (count >= contacts.size()) {
            setCheckedAll(contacts, true);
        } else {
            setCheckedAll(contacts, false);
            Random random = new Random();
            while (count > 0) {
                int i = random.nextInt(contacts.size());
                Contact contact = contacts.get(i);
                if (!contact.isChecked()) {
                    setChecked(i, contact, true);
                    count--;
                }
            }
        }
    }

    /**
     * Gives each of the ten labels the threshold round(inviteCount * (i + 1) / 10), stored as its
     * tag and shown as its text. Example: inviteCount 50 gives 5, 10, 15 and so on up to 50.
     */
    private void setupInviteProgress() {
        inviteProgress.setMax(inviteCount);
        float len = invitedNText.length;
        float fInviteCount = inviteCount;
        String prevText = null;
        for (int i = 0; i < invitedNText.length; i++) {
            float n = i + 1;
            float x = fInviteCount * (n / len);
            invitedNText[i].setTag(Math.round(x));
            String text = String.valueOf(invitedNText[i].getTag());
            invitedNText[i].setText(text);
            // When two labels share a threshold the earlier one is blanked. Example: inviteCount 5
            // gives 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, so only the second of each pair stays visible.
            if (prevText != null && text.equals(prevText)) {
                invitedNText[i - 1].setText("");
            }
            prevText = text;
        }
        // Example: rewardQuantityPerInvite 5 gives "5 ", then the currency name returned for 5,
        // then " per friend that joins!".
        encourageText.setText(String.format("%d %s per friend that joins!", rewardQuantityPerInvite, Config.CURRENCY.getName(rewardQuantityPerInvite)));
    }

    /**
     * Recounts the checked contacts for the current mode and redraws everything that depends on
     * the count: the send button, milestone highlights, progress bar and the random button text.
     */
    private void updateUi() {
        int checkedCount;
        switch (inviteType) {
            case SMS:
                checkedCount = getCheckedCount(phoneContacts);
                break;
            case FACEBOOK:
                checkedCount = getCheckedCount(facebookContacts);
                break;
            default:
                checkedCount = getCheckedCount(phoneContacts) + getCheckedCount(facebookContacts);
                break;
        }
        if (checkedCount > 0) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
        // A label is highlighted while the count lies from its threshold up to just below the next
        // one, and the last label from its threshold upward. Example: inviteCount 50 with 23
        // checked highlights only the 20 label. A blanked duplicate has an empty range, so it is
        // never highlighted.
        for (int i = 0; i < invitedNText.length; i++) {
            int n = ((Integer) invitedNText[i].getTag()).intValue();
            if (i == invitedNText.length - 1) {
                invitedNText[i].setTextColor(checkedCount >= n ? INVITED_HIGHLIGHT_COLOR : invitedOriginalColor);
            } else {
                int nextN = ((Integer) invitedNText[i + 1].getTag()).intValue();
                invitedNText[i].setTextColor(checkedCount >= n && checkedCount < nextN ? INVITED_HIGHLIGHT_COLOR : invitedOriginalColor);
            }
        }
        inviteProgress.setProgress(checkedCount);
        if (checkedCount > 0) {
            randomButton.setText("Clear All");
        } else {
            randomButton.setText(String.format("Select %d", inviteCount));
        }
    }

    /**
     * Adds the Facebook ids of the checked friends to facebookUids and sends them to the server;
     * facebookResponseHandler then opens the invite dialog. Does nothing outside the Facebook
     * modes.
     */
    private void sendForFacebook() {
        if (isFacebook()) {
            for (Contact contact : facebookContacts) {
                FacebookContact fc = (FacebookContact) contact;
                if (fc.isChecked()) {
                    facebookUids.add(String.valueOf(fc.getFacebookUid()));
                }
            }
            FacebookRequest request = new FacebookRequest(facebookUids);
            APIAsyncClient.run(request.toAPIRequest(), facebookResponseHandler);
        }
    }

    /**
     * Builds invitees from the ListView's checked positions, not from the contacts' flags, looking
     * up an email for each contact, and asks the server to create the invitations;
     * invitationCreateHandler continues from the reply.
     */
    private void sendForSms() {
        if (isSms()) {
            int i;
            invitees = new ArrayList<>();
            SparseBooleanArray checkedItems = phoneContactList.getCheckedItemPositions();
            // getCheckedItemPositions returns null when the list has no choice mode set.
            if (checkedItems == null) {
                Toast.makeText(Application.getContext(), "Select at least 1 person to invite", Toast.LENGTH_LONG).show();
            } else {
                for (i = 0; i < checkedItems.size(); i++) {
                    int position = checkedItems.keyAt(i);
                    // A position that was checked and then unchecked can remain in the array with
                    // the value false, so the value is tested.
                    boolean isChecked = checkedItems.valueAt(i);
                    if (isChecked) {
                        PhoneContact tempContact = (PhoneContact) phoneContacts.get(position);
                        InviteHelper.findEmail(tempContact);
                        invitees.add(tempContact.toInvitee());
                    }
                }
                // Every entry can be false, so an empty result still shows the prompt and sends
                // nothing.
                if(invitees.size() < 1){
                    Toast.makeText(Application.getContext(), "Select at least 1 person to invite", Toast.LENGTH_LONG).show();
                } else {
                    InvitationCreateRequest request = new InvitationCreateRequest(prefs.getUserId(), invitees);
                    showSpinner();
                    APIAsyncClient.run(request.toAPIRequest(), invitationCreateHandler);
                }
            }
        }
    }

    /**
     * A "return.action" extra of 100 returns to "home.VIEW"; any other value or no extra returns
     * to "newGameMenu.VIEW". The activity then finishes with a slide transition and true is
     * returned.
     */
    @Override
    public boolean onBackPressed() {
        String backAction = "newGameMenu.VIEW";
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                if (intent.getIntExtra("return.action", 0) == 100) {
                    backAction = "home.VIEW";
                }
            }
        }
        Intents.Builder newGameMenuIntent = new Intents.Builder(backAction);
        startActivity(newGameMenuIntent.toIntent());
        getActivity().finish();
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);

        return true;
    }

    /**
     * True for SMS and SMS_AND_FACEBOOK, while isFacebook is true for FACEBOOK and
     * SMS_AND_FACEBOOK, so both hold in combined mode.
     */
    private boolean isSms() {
        return inviteType == InviteType.SMS || inviteType == InviteType.SMS_AND_FACEBOOK;
    }

    private boolean isFacebook() {
        return inviteType == InviteType.FACEBOOK || inviteType == InviteType.SMS_AND_FACEBOOK;
    }

    @SuppressWarnings("unused")
    private boolean isAll() {
        return inviteType == InviteType.SMS_AND_FACEBOOK;
    }

    /**
     * Each constant carries an int code that fromValue maps back to the constant.
     */
    public enum InviteType {
        SMS(1),
        FACEBOOK(3),
        SMS_AND_FACEBOOK(5);

        private int value;

        InviteType(int v) {
            value = v;
        }

        /**
         * Linear scan of the constants: for example 3 gives FACEBOOK, while a code not listed,
         * such as 2, throws IllegalArgumentException.
         */
        public static InviteType fromValue(int value) throws IllegalArgumentException {
            InviteType[] values = InviteType.values();
            for (InviteType d : values) {
                if (d.value == value) return d;
            }
            throw new IllegalArgumentException(String.format("Invalid InviteType value %d", value));
        }
    }

    public enum CreditType {
        NONE(0),
        BATCH_INVITE_SEND(1),
        PER_INVITE_SEND(2),
        PER_INVITE_SIGNUP(3),
        PER_INVITE_SEND_AND_PER_INVITE_SIGNUP(4);

        private int value;

        CreditType(int v) {
            value = v;
        }

        /**
         * Same lookup as InviteType: 4 gives PER_INVITE_SEND_AND_PER_INVITE_SIGNUP, and any code
         * outside 0 to 4 throws IllegalArgumentException.
         */
        public static CreditType fromValue(int value) throws IllegalArgumentException {
            CreditType[] values = CreditType.values();
            for (CreditType d : values) {
                if (d.value == value) return d;
            }
            throw new IllegalArgumentException(String.format("Invalid CreditType value %d", value));
        }
    }
}
