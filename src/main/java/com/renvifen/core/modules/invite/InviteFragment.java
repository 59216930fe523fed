/*
 * Builds the invite screen, which has a Facebook tab listing friends fetched from the server and,
 * on devices with telephony, an address book tab of phone contacts that can be checked for SMS
 * invites. onCreateView caches the views, and onViewCreated wires the adapters, listeners and
 * tabs, then starts both contact loads. Friends who already have a user id get a new game when
 * tapped. Other friends go through sendFacebookInvitation, which stores facebookUid for
 * facebookResponseHandler to read. For SMS, sendListener fills the shared invitees list, and
 * invitationCreateHandler later reads it for the compose dialog and InviteHelper.dispatchSMS.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.GameCreatePrompt;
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
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.LimitedTextComposeDialog;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;

public class InviteFragment extends BaseFragment {

    private BuddyListAdapter facebookAdapter;
    private ContactAdapter phoneAdapter;

    private ImageButton sendButton;
    private ImageButton facebookConnectButton;

    private ListView phoneContactList;
    private ListView facebookContactList;

    private TabHost tabHost;

    /**
     * contactRequestCallback fills this list, and phoneAdapter is built on it. The click and send
     * listeners index it by list-view position, so they rely on the adapter showing it in the same
     * order.
     */
    private ArrayList<Contact> phoneContacts = new ArrayList<Contact>();
    /**
     * Filled from each successful friend-list response and handed whole to facebookAdapter. It is
     * only appended to, never cleared.
     */
    private ArrayList<Contact> facebookContacts = new ArrayList<Contact>();
    /**
     * Replaced on every send click. invitationCreateHandler reads it afterwards for the recipient
     * count and as the SMS targets, so it always reflects the most recent send.
     */
    private ArrayList<Invitee> invitees = new ArrayList<Invitee>();

    private static final String TAG = InviteFragment.class.getCanonicalName();
    /**
     * Tab indices follow the addTab order in setupTabs: Facebook is added first (0), and the SMS
     * tab second (1) only when the device has telephony.
     */
    private static final int FACEBOOK_TAB = 0;
    private static final int SMS_TAB = 1;

    private FacebookHelper facebookHelper = new FacebookHelper();

    /**
     * Holds one target at a time, written by sendFacebookInvitation before the request and read by
     * facebookResponseHandler when the reply arrives.
     */
    private String facebookUid;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the contact lookup below starts, because
        // contactRequestCallback.onContact calls phoneAdapter.notifyDataSetChanged without a null
        // check.
        phoneAdapter = new ContactAdapter(phoneContacts, ContactAdapter.Type.CHECKABLE);
        phoneContactList.setAdapter(phoneAdapter);
        phoneContactList.setFastScrollEnabled(true);
        phoneContactList.setOnItemClickListener(phoneContactListener);
        // Multiple-choice mode makes the list view keep the checked positions that sendListener
        // reads back through getCheckedItemPositions.
        phoneContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        facebookAdapter = new BuddyListAdapter(getActivity());
        facebookContactList.setAdapter(facebookAdapter);
        facebookContactList.setFastScrollEnabled(true);
        facebookContactList.setOnItemClickListener(facebookContactListener);

        facebookConnectButton.setOnClickListener(facebookListener);

        sendButton.setOnClickListener(sendListener);

        setupTabs();

        // Already connected users get their friends loaded at once; otherwise the connect button
        // takes the list's place until facebookListener succeeds.
        if (facebookHelper.isAuthenticated()) {
            loadFacebookFriends();
        } else {
            facebookConnectButton.setVisibility(View.VISIBLE);
            facebookContactList.setVisibility(View.GONE);
        }

        // Contacts arrive through contactRequestCallback one at a time, followed by onComplete.
        PhoneContact.getPhoneContacts(getActivity(), contactRequestCallback);
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it shows the spinner and swaps the
     * connect button for the list on the UI thread. It then requests the current user's friends,
     * and friendListResponseHandler hides the spinner again.
     */
    private void loadFacebookFriends()
    {
        if (getActivity() != null) {
            showSpinner();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InviteFragment.this.facebookContactList.setVisibility(View.VISIBLE);
                    InviteFragment.this.facebookConnectButton.setVisibility(View.GONE);
                    FriendListRequest request = new FriendListRequest(Preferences.getInstance().getUserId());
                    APIAsyncClient.run(request.toAPIRequest(), InviteFragment.this.friendListResponseHandler);
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public boolean onBackPressed()
    {
        boolean callOnBackPressedSuper = true;
        // Because of the short-circuit, execute is only tried while a flow is running, and if it
        // handles the cancel, no navigation happens here.
        if (FlowManager.isFlowRunning() && FlowManager.execute(Flow.InjectionPoint.CancelFacebookInvite, null, getActivity())) {
            callOnBackPressedSuper = true;
        } else {
            String backAction = "newGameMenu.VIEW";
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getIntent();
                // A missing extra reads as 0, so it falls through to newGameMenu.VIEW. A value of
                // 100 goes to home.VIEW, and 1 returns false without starting anything or
                // finishing.
                if (intent != null && intent.getIntExtra("return.action", 0) == 100) {
                    backAction = "home.VIEW";
                } else if (intent != null && intent.getIntExtra("return.action", 0) == 1) {
                    return false;
                }
            }
            Intents.Builder newGameMenuIntent = new Intents.Builder(backAction);
            startActivity(newGameMenuIntent.toIntent());
            getActivity().finish();
            // Called right after finish so the closing activity uses the push animations instead
            // of the default transition.
            getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        }

        return callOnBackPressedSuper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // onViewCreated relies on these fields being set here before it runs.
        View root = inflater.inflate(R.layout.invite_fragment, container, false);

        tabHost = (TabHost) root.findViewById(R.id.tabhost);
        phoneContactList = (ListView) root.findViewById(R.id.phoneContactList);
        facebookContactList = (ListView) root.findViewById(R.id.facebookContactList);
        sendButton = (ImageButton) root.findViewById(R.id.sendButton);
        facebookConnectButton = (ImageButton) root.findViewById(R.id.facebookButton);

        return root;
    }

    private void setupTabs()
    {
        // A TabHost found by id in a layout must be set up before tabs can be added to it.
        tabHost.setup();

        // define Facebook tab
        TextView facebookTab = new TextView(getActivity());
        facebookTab.setText("Facebook");
        facebookTab.setTextColor(Color.parseColor("#333333"));
        facebookTab.setBackgroundResource(R.drawable.tab_background);
        facebookTab.setGravity(Gravity.CENTER);
        facebookTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        TabHost.TabSpec spec = tabHost.newTabSpec("Facebook tab");
        spec.setContent(R.id.tab1);
        spec.setIndicator(facebookTab);
        tabHost.addTab(spec);

        // define SMS tab
        if (InviteHelper.canSendSMS()) {
            TextView smsTab = new TextView(getActivity());
            smsTab.setText("Address Book");
            smsTab.setTextColor(Color.parseColor("#333333"));
            smsTab.setBackgroundResource(R.drawable.tab_background);
            smsTab.setGravity(Gravity.CENTER);
            smsTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            spec = tabHost.newTabSpec("SMS tab");
            spec.setContent(R.id.tab2);
            spec.setIndicator(smsTab);
            tabHost.addTab(spec);
        } else {
            // Without telephony only the Facebook tab exists, and the phone list is hidden.
            phoneContactList.setVisibility(View.GONE);
        }

        // The first tab shown is normally Facebook, which has no send button; tabchangeListener
        // shows it on the other tab.
        sendButton.setVisibility(View.GONE);

        // The listener is registered before setCurrentTab, so switching to tab 1 below fires it
        // and shows the send button. Staying on tab 0 fires nothing, which matches the hidden
        // button.
        tabHost.setOnTabChangedListener(tabchangeListener);

        int startWithTab = 0; // tab 1 shown first, facebook
        try {
            Intent intent = getCheckedActivity().getIntent();
            // For example, invite.type set to 1 makes startWithTab 1, so the address book opens
            // first. If that tab was never added, TabHost ignores the out-of-range index and
            // Facebook stays current.
            if (intent != null && intent.hasExtra("invite.type") && intent.getIntExtra("invite.type", 0) == 1) {
                startWithTab = 1;
            }
        } catch (FragmentException e) {

        }
        // If getCheckedActivity threw, startWithTab is still 0 and the Facebook tab is shown.
        tabHost.setCurrentTab(startWithTab);
    }

    private TabHost.OnTabChangeListener tabchangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Decides from the current index rather than tabId, so it relies on FACEBOOK_TAB
            // matching the order tabs were added.
            if (tabHost.getCurrentTab() == FACEBOOK_TAB) {
                sendButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                if (!InviteHelper.canSendSMS()) {
                    sendButton.setAlpha(70);
                    sendButton.setEnabled(false);
                    Toast.makeText(Application.getContext(), R.string.invite_sms_not_supported_invite_all_disabled, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback()
    {
        @Override
        public void onContact(PhoneContact contact)
        {
            // Contacts already in the list, as judged by PhoneContact.equals, are dropped. Each
            // new one refreshes the adapter at once.
            if (!phoneContacts.contains(contact)) {
                phoneContacts.add(contact);

                // Refresh adapter so user can see contact list building
                phoneAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onComplete()
        {
            // onComplete guards against a null adapter, unlike onContact.
            if (phoneAdapter != null) {
                phoneAdapter.notifyDataSetChanged();
            }
        }
    };

    private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler = new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>(){}) {
        @Override
        public void onSuccess(APIResponse<FriendListResponse> content) {
            // Each Friend is copied into a FacebookContact carrying both ids, the name and the
            // last active date. A userId of -1 later marks a friend who is not a player.
            if (content != null && content.getData() != null) {
                for (Friend friend : content.getData().getFriends()) {
                    FacebookContact contact = new FacebookContact();
                    contact.setUserId(friend.getUserId());
                    contact.setFacebookUid(friend.getFacebookUid());
                    contact.setName(friend.getName());
                    contact.setLastActiveDate(friend.getLastActiveDate());
                    facebookContacts.add(contact);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is updated on the UI thread because this callback is not
                            // assumed to run there.
                            facebookAdapter.populate(facebookContacts, true, false);
                        }
                    });
                }
                hideSpinner();
            } else {
                // Null content or data takes the failure path so the spinner is still hidden.
                onFailure(new Throwable(), "error");
            }
        }

        @Override
        public void onFailure(Throwable throwable, APIResponse<FriendListResponse> error) {
            // The spinner is hidden for every failure. Only error codes 2005 and 2004 also restore
            // the connect button and may show a toast.
            hideSpinner();
            APIError apiError = error.getError();
            if (apiError != null && (apiError.getCode() == 2005 || apiError.getCode() == 2004)) {

                try {
                    // If the fragment is detached, getCheckedActivity throws and the views keep
                    // their current visibility.
                    getCheckedActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InviteFragment.this.facebookConnectButton.setVisibility(View.VISIBLE);
                            InviteFragment.this.facebookContactList.setVisibility(View.GONE);
                        }
                    });

                } catch (BaseFragment.FragmentException e) {
                }

                // The toast appears only while the user is looking at the Facebook tab.
                if (tabHost.getCurrentTab() == FACEBOOK_TAB) {
                    SafeToast.show(R.string.invite_fb_load_problem, Toast.LENGTH_SHORT);
                }

            }
        }
    };

    private final AdapterView.OnItemClickListener phoneContactListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The contact's own checked flag decides the new state, and the list view's resulting
            // state is then copied back so both agree. For example, tapping an unchecked contact
            // calls setItemChecked(position, true), and setChecked(true) follows.
            PhoneContact selectedContact = (PhoneContact) phoneContacts.get(position);
            phoneContactList.setItemChecked(position, !selectedContact.isChecked());
            selectedContact.setChecked(phoneContactList.isItemChecked(position));
        }
    };

    private View.OnClickListener facebookListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // On connect, loadFacebookFriends shows the spinner again and its response handler
            // hides it. On cancel, the spinner is hidden directly.
            InviteFragment.this.showSpinner();
            FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener() {
                public void onConnect() {
                    loadFacebookFriends();
                }

                public void onCancel() {
                    hideSpinner();
                }
            }, ConnectContext.INVITE_FRIENDS);
        }
    };

    private final AdapterView.OnItemClickListener facebookContactListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Friends who already play get a new game; the others get a Facebook invite
            FacebookContact contact;
            try
            {
                // A row that is not a FacebookContact is logged and the tap ignored.
                contact = (FacebookContact) facebookAdapter.getItem(position);
            }
            catch (ClassCastException e)
            {
                GameContext.getInstance().log().e(TAG, "Wrong type!");
                return;
            }
            if (contact.getUserId() != -1) // User is playing renvifen
            {
                // Every GameCreateListener callback below hides this spinner. onGameCreated also
                // opens game.VIEW with the new game id.
                SpinnerHelper.showSpinner(getActivity());
                if (FlowManager.isFlowRunning()) {
                    // Inside a running flow, createGame is called with true and the extra tutorial
                    // and start-context arguments, and a duplicate game only hides the spinner.
                    CreateGameDataSource.createGame(contact.getUserId(), true, new CreateGameDataSource.GameCreateListener() {
                        @Override
                        public void onWaitingForOpponent() {
                            hideSpinner();
                        }

                        @Override
                        public void onDuplicate() {
                            hideSpinner();
                        }

                        @Override
                        public void onUserNotFound() {
                            hideSpinner();
                        }

                        @Override
                        public void onGameCreated(String gameId) {
                            hideSpinner();
                            Intents.Builder viewBuilder = new Intents.Builder("game.VIEW");
                            viewBuilder.add("game.id", gameId);
                            startActivity(viewBuilder.toIntent());
                        }
                    }, false, false, Enums.TutorialType.TUTORIAL_TYPE_3, Enums.StartContext.Friend);
                } else {
                    CreateGameDataSource.createGame(contact.getUserId(), false, new CreateGameDataSource.GameCreateListener() {
                        @Override
                        public void onWaitingForOpponent() {
                            hideSpinner();
                        }

                        @Override
                        public void onDuplicate() {
                            hideSpinner();
                            // Outside a flow, a duplicate game offers a confirmation prompt for
                            // this same friend.
                            GameCreatePrompt.getConfirmDuplicatePrompt(getActivity(), contact.getUserId(), contact.getName(), Enums.StartContext.Friend).show();
                        }

                        @Override
                        public void onUserNotFound() {
                            hideSpinner();
                        }

                        @Override
                        public void onGameCreated(String gameId) {
                            hideSpinner();
                            Intents.Builder viewBuilder = new Intents.Builder("game.VIEW");
                            viewBuilder.add("game.id", gameId);
                            startActivity(viewBuilder.toIntent());
                        }
                    }, Enums.StartContext.Friend);
                }
            }
            else
            {
                sendFacebookInvitation(contact);
            }
        }
    };

    private View.OnClickListener sendListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            invitees = new ArrayList<Invitee>();
            // The array can hold positions that were unchecked again, stored as false. For
            // example, checking rows 2 and 5 and then unchecking 2 leaves {2:false, 5:true}, which
            // yields one invitee after the isChecked filter.
            SparseBooleanArray sparseBooleanArray = phoneContactList.getCheckedItemPositions();
            if (sparseBooleanArray == null) {
                SafeToast.show("Select at least 1 person to invite", Toast.LENGTH_LONG);
            } else {
                for (int i = 0; i < sparseBooleanArray.size(); i++) {
                    int position = sparseBooleanArray.keyAt(i);
                    boolean isChecked = sparseBooleanArray.valueAt(i);
                    if (isChecked) {
                        PhoneContact tempContact = (PhoneContact) phoneContacts.get(position);
                        // The email lookup runs before toInvitee, so the invitee carries the
                        // contact's first email when one exists.
                        InviteHelper.findEmail(tempContact);
                        invitees.add(tempContact.toInvitee());
                    }
                }
                // Reached when every stored position was unchecked.
                if (invitees.size() < 1) {
                    SafeToast.show("Select at least 1 person to invite", Toast.LENGTH_LONG);
                } else {
                    // The spinner stays up until invitationCreateHandler answers.
                    InvitationCreateRequest request = new InvitationCreateRequest(prefs.getUserId(), invitees);
                    showSpinner();
                    APIAsyncClient.run(request.toAPIRequest(), invitationCreateHandler);
                }
            }
        }
    };

    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationCreateHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>(){}) {
        @Override
        public void onSuccess(APIResponse<InvitationCreateResponse> content) {
            // On success, a compose dialog opens prefilled with the server's message and the
            // number of invitees. Accepting it sends the edited text to the invitees from the
            // latest send click.
            hideSpinner();
            Application.getAnalytics().log(Analytics.NEW_invite_sms_created);
            final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getActivity());
            LimitedTextComposeDialog.LimitedTextComposeDialogListener listener = new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
                @Override
                public void onAccept(LimitedTextComposeDialog dialog, String body) {

                    InviteHelper.dispatchSMS(invitees, body);
                    composeDialog.dismiss();
                    Application.getAnalytics().log(Analytics.NEW_invite_sms_sent);
                    Toast.makeText(Application.getContext(), R.string.invite_sent, Toast.LENGTH_SHORT).show();
                }

                public void onCancel(LimitedTextComposeDialog dialog) {
                    Application.getAnalytics().log(Analytics.NEW_invite_sms_cancel);
                    composeDialog.dismiss();
                }
            };
            // The listener is set through a static setter on the dialog class before the dialog is
            // shown.
            LimitedTextComposeDialog.setListener(listener);

            composeDialog.setCharacterLimit(0);
            composeDialog.setPrompt(getString(R.string.invite_compose_prompt));
            composeDialog.setBody(content.getData().getMessage());
            // The count comes from the shared invitees list, the same one dispatchSMS later sends
            // to.
            composeDialog.setNumberOfRecipients(invitees.size());
            composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");
        }

        @Override
        public void onFailure(Throwable throwable, APIResponse<InvitationCreateResponse> error) {
            hideSpinner();
            SafeToast.show("Could not send invitations", Toast.LENGTH_SHORT);
        }
    };

    /**
     * Invites exactly one friend. The uid is kept in facebookUid because facebookResponseHandler
     * needs it once the server returns the invitation message.
     */
    private void sendFacebookInvitation(FacebookContact contact)
    {
        ArrayList<String> facebookUids = new ArrayList<String>();
        // Appending an empty string turns the uid into a string, whatever type the getter returns.
        facebookUids.add(contact.getFacebookUid() + "");

        this.facebookUid = contact.getFacebookUid() + "";

        FacebookRequest request = new FacebookRequest(facebookUids);
        APIAsyncClient.run(request.toAPIRequest(), facebookResponseHandler);
    }

    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> facebookResponseHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>(){}) {
        @Override
        public void onSuccess(APIResponse<InvitationCreateResponse> content) {
            // A reply without data is ignored. Otherwise the Facebook invite dialog is opened for
            // the stored facebookUid with the server's message.
            if (content != null && content.getData() != null) {
                final InvitationCreateResponse response = content.getData();

                try {
                    facebookHelper.invite(getCheckedActivity(), facebookUid, response.getMessage(), new Inviting.OnInviteSuccessListener() {
                        @Override
                        public void onInviteSuccess(Bundle results) {
                            // After a successful invite, the request id from the result bundle's
                            // request key, the user's Facebook id and the INVITE type are reported
                            // back to the server. The credit flag comes from the
                            // invite_fb_credit_on_invite setting, which defaults to false.
                            Preferences prefs = Preferences.getInstance();
                            ArrayList<String> facebookUids = new ArrayList<String>();
                            facebookUids.add(facebookUid);

                            Application.getAnalytics().log(Analytics.FB_invite_sent);
                            AppRequestCreateRequest request = new AppRequestCreateRequest(facebookUids, results.getString("request"), prefs.getFacebookId(),
                                    Enums.AppRequestEntityType.INVITE, "", "", Settings.getBoolean("invite_fb_credit_on_invite", false));
                            // A plain AsyncHttpResponseHandler is passed, so the reply to this
                            // report is not examined, and the toast shows regardless of its
                            // result.
                            APIAsyncClient.run(request.toAPIRequest(), new AsyncHttpResponseHandler());
                            SafeToast.show("Invitation sent", Toast.LENGTH_SHORT);
                        }
                    }, new Inviting.OnInviteFailureListener() {
                        @Override
                        public void onInviteFailure() {
                        }
                    });
                } catch (FragmentException exception) {
                }
            }
        }
    };


}
