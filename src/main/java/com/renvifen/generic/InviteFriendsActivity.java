/*
 * Drives the invite screen, which has two tabs: Facebook friends fetched from the server and phone
 * contacts read from the device address book. The address-book tab lets the user pick several
 * contacts and hand them to an SMS app. onCreate builds both lists, then starts three loads:
 * locally stored open games, the server friend list and the phone contacts. Each asynchronous load
 * calls refreshFriendList when it ends. That method only pushes data into the Facebook adapter
 * once both the Facebook and contact loads have set their flags. A shared ProgressDialog covers
 * the loads, and cancelling it finishes the activity.
 */
package com.renvifen.generic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.analytics.EventTracker;
import com.renvifen.dice.FriendRecord;
import com.renvifen.dice.R;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiConfig;
import com.renvifen.dice.api.ApiRequest;
import com.renvifen.dice.api.GameFilter;
import com.renvifen.dice.api.RematchCandidate;
import com.renvifen.dice.storage.FriendRepository;
import com.renvifen.generic.widget.ContactListAdapter;
import com.renvifen.generic.widget.FriendListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity {

    static String logTag = InviteFriendsActivity.class.getName();

    private TextView addressBookTabLabel;

    ImageButton sendButton;
    private ImageButton facebookButton;

    private TextView facebookTabLabel;
    TabHost tabHost;
    FriendListAdapter facebookAdapter;
    ContactListAdapter contactsAdapter;
    /**
     * onActivityResult forwards every activity result to this object, which is built in onCreate
     * from ApiConfig.appId.
     */
    com.a.a.e facebookSession;

    private ListView facebookList;
    ListView phoneContactList;

    /**
     * parseFacebookFriends appends to this list. It is handed to facebookAdapter in onCreate and
     * again in refreshFriendList.
     */
    private List<Contact2> facebookFriends = new ArrayList<Contact2>();
    /**
     * This list is cleared and refilled in place on the UI thread rather than reassigned, so it
     * stays the same list object that was given to ContactListAdapter in onCreate.
     */
    List<Contact2> phoneContacts = new ArrayList<Contact2>();
    /**
     * sendClickListener replaces this on each send tap with the adapter's selected contacts, and
     * sendSms builds its recipient URI from it.
     */
    List<Contact> smsRecipients = new ArrayList<Contact>();

    /**
     * contactsLoaded and facebookLoaded must both be true before refreshFriendList updates the
     * Facebook adapter. The contacts scan sets the first, and parseFacebookFriends sets the
     * second.
     */
    boolean contactsLoaded = false;
    private boolean facebookLoaded = false;

    /**
     * Maps a friend's player id to a map of game id to whether it is the current player's turn in
     * that game. loadGameFlags fills it from locally stored open games.
     */
    Map<Long, Map<String, Boolean>> friendGameFlags = new HashMap<Long, Map<String, Boolean>>();
    /**
     * refreshFriendList passes this to facebookAdapter alongside friendGameFlags.
     */
    Map<Long, RematchCandidate> rematchCandidates = new HashMap<Long, RematchCandidate>();
    private ProgressDialog progressDialog;

    /**
     * connectFacebook uses this handler. The JSONArray override parses the friends and hides the
     * progress dialog. The Throwable override shows the connection-error toast.
     */
    private com.loopj.android.a.f facebookCallback = new com.loopj.android.a.f() {
        @Override
        public void a(JSONArray response) {
            parseFacebookFriends(response);
            hideProgress();
        }

        @Override
        public void a(Throwable error, String content) {
            onConnectionError();
        }
    };
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connectFacebook();
        }
    };

    /**
     * Starts at 16 MB, and onCreate resets it from the VM's reported maximum heap.
     */
    public static long heapSize = 1024 * 1024 * 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_game_invite);

        facebookSession = new com.a.a.e(ApiConfig.appId);

        facebookList = (ListView)findViewById(R.id.facebookList);
        facebookAdapter = new FriendListAdapter(this);
        facebookAdapter.setFriends(this, facebookFriends);
        facebookList.setAdapter(facebookAdapter);
        facebookList.setOnItemClickListener(itemClickListener);
        facebookList.setFastScrollEnabled(true);

        phoneContactList = (ListView)findViewById(R.id.phoneContactList);
        contactsAdapter = new ContactListAdapter(this, phoneContacts);
        phoneContactList.setAdapter(contactsAdapter);
        // The contact list uses multiple-choice mode, so sendClickListener can collect several
        // checked contacts at once.
        phoneContactList.setFocusable(false);
        phoneContactList.setFastScrollEnabled(true);
        phoneContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // This dialog is not yet showing, so the first showProgress call replaces it with one
        // built by ProgressDialog.show.
        progressDialog = new ProgressDialog(this);

        // initButtons must run before setupTabs, because setupTabs may call connectFacebook and
        // always hides sendButton, and both touch the buttons found here. facebookList is assigned
        // above for the same reason.
        initButtons();
        setupTabs();
        // loadGameFlags runs synchronously first, so friendGameFlags is filled before either
        // asynchronous load can reach refreshFriendList.
        loadGameFlags();
        loadFacebookFriends();
        loadPhoneContacts();
        // The listener ignores its argument, so it is called directly with an empty id. This
        // applies the initial label colours and sendButton visibility for tab 0.
        tabChangeListener.onTabChanged("");

        // maxMemory is in bytes, so dividing by 1024 gives KB. For example, 25165824 bytes gives
        // 24576 KB, which selects 24 MB. Any value other than 16384, 24576 or 32768 keeps 16 MB
        // and logs a warning.
        long maxHeapKb = Runtime.getRuntime().maxMemory() / 1024;
        heapSize = 16 * 1024 * 1024;
        if (maxHeapKb == 16384) {
            heapSize = 16 * 1024 * 1024;
        } else if (maxHeapKb == 24576) {
            heapSize = 24 * 1024 * 1024;
        } else if (maxHeapKb == 32768) {
            heapSize = 32 * 1024 * 1024;
        } else {
            Log.w(logTag, "Unrecognized VM heap size = " + maxHeapKb);
        }

        // MenuActivity sets this extra after a successful Facebook friends request, so the
        // connected dialog appears only on that path.
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey("com.renvifen.dice.connected")) {
            showConnectedDialog();
        }
    }

    private void initButtons() {
        sendButton = (ImageButton)findViewById(R.id.sendButton);
        sendButton.setOnClickListener(sendClickListener);

        facebookButton = (ImageButton)findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(facebookClickListener);
    }

    private void setupTabs() {
        tabHost = (TabHost)findViewById(R.id.tabhost);
        tabHost.setup();

        facebookTabLabel = new TextView(this);
        facebookTabLabel.setText("Facebook");
        facebookTabLabel.setTextColor(Color.parseColor("#333333"));
        facebookTabLabel.setBackgroundResource(R.drawable.tab_background);
        facebookTabLabel.setGravity(Gravity.CENTER);
        facebookTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        // Tab index 0 is Facebook and index 1 is the address book. tabChangeListener and
        // sendClickListener both test for index 1.
        TabHost.TabSpec fspec = tabHost.newTabSpec("Facebook tab");
        fspec.setContent(R.id.tab1);
        fspec.setIndicator(facebookTabLabel);

        addressBookTabLabel = new TextView(this);
        addressBookTabLabel.setText("Address Book");
        addressBookTabLabel.setTextColor(Color.parseColor("#333333"));
        addressBookTabLabel.setBackgroundResource(R.drawable.tab_background);
        addressBookTabLabel.setGravity(Gravity.CENTER);
        addressBookTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        TabHost.TabSpec sspec = tabHost.newTabSpec("SMS tab");
        sspec.setContent(R.id.tab2);
        sspec.setIndicator(addressBookTabLabel);

        tabHost.addTab(fspec);
        tabHost.addTab(sspec);
        tabHost.setCurrentTab(0);

        // Without a stored token, connectFacebook does nothing. The list is then swapped for the
        // connect button and any progress dialog is dismissed.
        if (!connectFacebook()) {
            hideProgress();
            Log.d(logTag, "No facebook credentials");
            showFacebookButton();
        }

        // Tab 0 is current at this point, and the send button only belongs on the address-book
        // tab.
        sendButton.setVisibility(View.GONE);
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    /**
     * Both buttons in the dialog only dismiss it. There is no other action.
     */
    private void showConnectedDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        dialog.setContentView(R.layout.facebook_connected);

        ImageButton closeButton = (ImageButton)dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageButton closeButton2 = (ImageButton)dialog.findViewById(R.id.okButton);
        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    /**
     * Each indicator is cast straight to TextView, which holds because setupTabs uses the label
     * TextViews as indicators. All labels are reset to grey, then the current one is set to white.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // the tab indicators are the label TextViews themselves
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                ((TextView) tabHost.getTabWidget().getChildAt(i)).setTextColor(Color.parseColor("#333333"));
            }
            ((TextView) tabHost.getCurrentTabView()).setTextColor(Color.WHITE);

            sendButton.setVisibility(View.GONE);

            // Only the address-book tab, index 1, shows the send button.
            if (tabHost.getCurrentTab() == 1) {
                sendButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The query runs on the calling thread, and only the cursor walk happens on the background
     * thread. The results reach phoneContacts through runOnUiThread.
     */
    private void loadPhoneContacts() {
        Cursor names = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                },
                null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Contact2> loaded = new ArrayList<Contact2>();

                if (names != null) {
                    // numbersFound removes duplicate numbers across all contacts, and contacts
                    // merges the numbers of one contact id. For example, rows (Ann, 5, n1), (Ann,
                    // 5, n2), (Bob, 7, n1) give Ann with n1 and n2. Bob is never added, because
                    // his only number was already seen.
                    Set<String> numbersFound = new HashSet<String>();
                    HashMap<Long, Contact2> contacts = new HashMap<Long, Contact2>();
                    for (names.moveToFirst(); !names.isAfterLast(); names.moveToNext()) {
                        Long contactId = names.getLong(2);
                        String rawNumber = names.getString(1);
                        // Rows whose number fails PhoneNumberParser.isValid are dropped before
                        // normalising, so they never enter numbersFound.
                        if (!PhoneNumberParser.isValid(rawNumber)) {
                            continue;
                        }

                        String formattedNumber = PhoneNumberParser.normalize(rawNumber);
                        String name = names.getString(0);

                        if (numbersFound.contains(formattedNumber)) {
                            continue;
                        }
                        if (contacts.containsKey(contactId)) {
                            contacts.get(contactId).getPhoneNumbers().add(formattedNumber);
                        } else {
                            Contact2 c = new Contact2(name, contactId, formattedNumber);
                            contacts.put(contactId, c);
                            loaded.add(c);
                        }
                        numbersFound.add(formattedNumber);
                    }
                    if (!names.isClosed()) {
                        names.close();
                    }

                    // The cursor is already ordered by display name, but the merged list is sorted
                    // again with Contact2's own ordering.
                    Collections.sort(loaded);
                }

                // List and adapter changes must happen on the UI thread, so the background thread
                // only builds loaded and publishes it here. A null cursor still publishes an empty
                // list and marks contacts as loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactsLoaded = true;
                        phoneContacts.clear();
                        phoneContacts.addAll(loaded);
                        contactsAdapter.notifyDataSetChanged();
                        refreshFriendList();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * This is shared by the connection-error paths and also closes any progress dialog.
     */
    final void onConnectionError() {
        Toast.makeText(this, "A connection error occurred. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
        hideProgress();
    }

    /**
     * Returns true only when a non-empty access token is stored. In that case it shows the list,
     * hides the connect button, starts the progress dialog and sends the friends request.
     * Otherwise it returns false without touching any view.
     */
    final boolean connectFacebook() {
        SessionStore store = new SessionStore(this);
        if (store.getFacebookAccessToken() != null && store.getFacebookAccessToken().length() > 0) {
            facebookList.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.GONE);
            ApiRequest r = ApiRequest.getFacebookFriends(this, store.getFacebookAccessToken());

            showProgress();
            ApiClient.send(this, r, facebookCallback);
            return true;
        }
        return false;
    }

    /**
     * An empty array only shows a toast. In that case facebookLoaded stays false and
     * refreshFriendList is not called from here.
     */
    private void parseFacebookFriends(JSONArray response) {
        if (response.length() == 0) {
            Toast.makeText(this, "No Facebook friends found.", Toast.LENGTH_SHORT).show();
        } else {
            try {
                for (int i=0; i < response.length(); i++) {
                    JSONObject item = response.getJSONObject(i);

                    // "Name" is required: a missing name throws JSONException and ends the loop,
                    // so the sort is skipped while the friends already added stay. UserId and
                    // FacebookUid default to 0.
                    facebookFriends.add(new FacebookContact(item.getString("Name"), item.optLong("UserId", 0), item.optLong("FacebookUid")));
                    Log.d(logTag, item.toString());
                }
                Collections.sort(facebookFriends);
            } catch (JSONException ex) {
                Log.e(logTag, "Error parsing FB contact JSON", ex);
            }

            facebookLoaded = true;
            refreshFriendList();
        }
    }

    /**
     * The Facebook adapter is refreshed only once both loads have finished. A visible connect
     * button means no Facebook request is pending, so the dialog is closed in that case too.
     */
    final void refreshFriendList() {
        if (facebookLoaded && contactsLoaded) {
            hideProgress();
            facebookAdapter.updateFriends(this, facebookFriends, friendGameFlags, rematchCandidates);
            facebookAdapter.notifyDataSetChanged();
        }
        if (facebookButton.getVisibility() == View.VISIBLE) {
            hideProgress();
        }
    }

    /**
     * Only rows with a positive user id trigger a games request. Friends parsed without a UserId
     * default to 0 and are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int row, long l) {
            Contact2 contact = (Contact2) adapterView.getItemAtPosition(row);

            if (contact.getUserId() > 0) {
                loadFriendGames(contact.getUserId());
            }
        }
    };

    /**
     * The tap does nothing outside the address-book tab or when no contact is checked. The SMS
     * body is left empty.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (tabHost.getCurrentTab() == 1) {
                smsRecipients = contactsAdapter.getSelectedContacts();

                if (smsRecipients.size() == 0) return;

                sendSms("");
            }
        }
    };

    /**
     * Numbers are joined with ";" after the "sms:" prefix, and a length over 4 means a number is
     * already appended. For example, 555 and 777 give "sms:555;777". The event is logged before
     * the SMS app is launched.
     */
    private void sendSms(String message) {
        StringBuilder uriBuilder = new StringBuilder("sms:");
        for (Contact c : smsRecipients) {
            if (uriBuilder.length() > 4) uriBuilder.append(";");
            uriBuilder.append(c.getPhoneNumber());
        }

        Map<String, Object> logParams = new HashMap<String, Object>();
        logParams.put("sms_count", smsRecipients.size());
        EventTracker.track("NEW_invite_sms_created", logParams);

        Intent sms = new Intent(Intent.ACTION_VIEW);
        sms.setData(Uri.parse(uriBuilder.toString()));
        sms.putExtra("sms_body", message);
        try {
            startActivity(sms);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No app found to send SMS messages", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        facebookSession.a(requestCode, resultCode, data);
    }

    private void showFacebookButton() {
        facebookList.setVisibility(View.GONE);
        facebookButton.setVisibility(View.VISIBLE);
    }

    /**
     * A new cancelable, indeterminate dialog is created only when none is showing. Cancelling it
     * by back or outside touch finishes the whole activity.
     */
    final void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", "Loading...", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        progressDialog.show();
    }

    /**
     * This method is null-guarded and called from onDestroy, so the dialog does not outlive the
     * activity.
     */
    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(); 
        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
    }

    // friend loading

    private void loadGameFlags() {
        // Only records that are not complete and have no end date count. The current player id is
        // parsed from the session string, so a non-numeric value throws NumberFormatException. A
        // friend with several open games collects one entry per game id.
        SessionStore store = new SessionStore(this);
        FriendRepository friendStore = new FriendRepository(this);
        List<FriendRecord> friends = friendStore.getAll(false);
        for (FriendRecord f : friends) {
            if (!f.isComplete() && f.getEndDate() == null) {
                long player1Id = Long.parseLong(store.getPlayerId());
                long friendId = f.getOpponentId(player1Id);

                Map<String, Boolean> flagMap;
                if (friendGameFlags.containsKey(friendId)) {
                    flagMap = friendGameFlags.get(friendId);
                } else {
                    flagMap = new HashMap<String, Boolean>();
                }
                flagMap.put(f.getGameId(), f.isPlayersTurn(player1Id));
                friendGameFlags.put(friendId, flagMap);
            }
        }
    }

    /**
     * The JSONArray override here does not hide the dialog itself. It relies on refreshFriendList,
     * which only does so once contacts have also loaded.
     */
    private void loadFacebookFriends() {
        showProgress();
        ApiRequest friendRequest = ApiRequest.getFriends(this);
        ApiClient.send(this, friendRequest, new com.loopj.android.a.f() {
            @Override
            public void a(JSONArray response) {
                parseFacebookFriends(response);
            }

            @Override
            public void a(Throwable error, String response) {
                onConnectionError();
            }
        });
    }

    private void loadFriendGames(long recipientPlayerId) {
        ApiRequest r = ApiRequest.getGames(this, false, true, recipientPlayerId, GameFilter.Friend);
        ApiClient.send(this, r, new com.loopj.android.a.f() {
            @Override
            public void a(JSONArray jsonArray) {
            }

            @Override
            public void a(Throwable throwable, String s) {
                Log.e(logTag, "Error loading friend game");
            }
        });
    }

    com.loopj.android.a.f friendGamesCallback = new com.loopj.android.a.f() {
        @Override
        public void a(JSONArray jsonArray) {
        }

        @Override
        public void a(Throwable throwable, String s) {
            Log.e(logTag, "Error loading friend game");
        }
    };

    com.loopj.android.a.f gameCallback = new com.loopj.android.a.f() {
        @Override
        public void a(Throwable error, String content) {
            onConnectionError();
        }
    };

    /**
     * Opens the game board in remote mode (local set to false) and asks it to load the given game
     * id.
     */
    final void openGame(String gameId) {
        Intent intent = new Intent(this, GameboardActivity.class);
        Bundle extras = new Bundle();
        extras.putString("com.renvifen.dice.action", "loadGame");
        extras.putString("com.renvifen.dice.gameId", gameId);
        extras.putBoolean("com.renvifen.dice.local", false);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
