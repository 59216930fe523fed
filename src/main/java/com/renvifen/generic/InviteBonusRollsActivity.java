/*
 * Lets the user pick phone contacts to invite for bonus rolls, then sends the invites through the
 * API or through the device's SMS app. onCreate builds a multiple-choice contact list with an
 * invite-all header, then calls loadContacts. That reads stored invites from ContactStore and
 * hands a name-sorted phone query to a ContactLoader thread. Sending starts in checkSenderName,
 * which asks for a first name when the session has none. sendInvites then posts selectedContacts
 * and shows progress until handleInviteResponse runs. Awarded rolls are added to the session and
 * announced with a PURCHASE_COMPLETE local broadcast.
 */
package com.renvifen.generic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.analytics.EventTracker;
import com.renvifen.dice.R;
import com.renvifen.dice.data.ContactStore;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiRequest;
import com.renvifen.generic.widget.ScalingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteBonusRollsActivity extends BaseActivity {
  String senderName = null;
  boolean bulkInvite = false;
  /**
   * Number of contacts stored as invited when loadContacts ran. countBonusRolls subtracts it.
   */
  private int alreadyInvitedCount = 0;

  /**
   * Contacts chosen for the current send, read by sendInvites, sendSms and the 9001 response
   * handling.
   */
  List<Contact> selectedContacts = new ArrayList<Contact>();

  private ImageButton continueButton;
  private ImageButton sendButton;

  ListView phoneContactList;

  TextView encourageText;

  Button inviteAllButton;

  private RelativeLayout overlay;
  private ScalingTextView rollsReceivedText;
  ProgressBar inviteProgress;

  /**
   * Ten slot ids, copied into invitedTexts in the same order during onCreate. Both arrays must
   * keep the same length, or that loop overruns invitedTexts.
   */
  private int[] invitedTextIds = new int[]{
      R.id.invited1Text, R.id.invited2Text, R.id.invited3Text, R.id.invited4Text, R.id.invited5Text,
      R.id.invited6Text, R.id.invited7Text, R.id.invited8Text, R.id.invited9Text, R.id.invited10Text
  };
  TextView[] invitedTexts = new TextView[10];
  /**
   * Eleven entries, indices 0 to 10, one more than there are invited slots; entry 0 is empty.
   */
  String[] encouragementMessages = new String[] {
      "", "Good start!", "Just a few more", "Halfway there\u2026", 
      "Just one more\u2026", "You're on a roll!!", "On to bonus roll #2", 
      "Almost there\u2026", "You\u2019re so popular!", "Just one more\u2026", 
      "All set, hit 'Send'!"
  };

  List<ContactEntry> contacts = new ArrayList<ContactEntry>();
  ContactListAdapter contactAdapter;

  ContactStore contactStore;
  private List<Contact> pendingContacts = new ArrayList<Contact>();
  private ProgressDialog progressDialog;
  private com.loopj.android.a.f inviteCallback = new InviteCallback(this);
  private View.OnClickListener continueClickListener = new ContinueClickListener(this);

  private View.OnClickListener inviteAllClickListener = new InviteAllClickListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bonus_roll_invites);

    this.continueButton = (ImageButton)findViewById(R.id.continueButton);
    continueButton.setOnClickListener(continueClickListener);

    overlay = (RelativeLayout)findViewById(R.id.overlay);
    overlay.setVisibility(View.GONE);
    rollsReceivedText = (ScalingTextView)findViewById(R.id.rollsReceived);

    sendButton = (ImageButton)findViewById(R.id.sendButton);
    sendButton.setOnClickListener(sendClickListener);

    inviteProgress = (ProgressBar)findViewById(R.id.inviteProgress);
    encourageText = (TextView)findViewById(R.id.encourageText);

    phoneContactList = (ListView)findViewById(R.id.phoneContactList);

    contactAdapter = new ContactListAdapter(this, this, contacts);
    LayoutInflater inflater = LayoutInflater.from(this);
    // The header takes list position 0, so adapter rows start at position 1 in click and
    // checked-position callbacks. On older platform versions it must be added before setAdapter.
    phoneContactList.addHeaderView(inflater.inflate(R.layout.invite_all_header, null));
    phoneContactList.setAdapter(contactAdapter);
    phoneContactList.setFocusable(false);
    // Multiple choice makes the ListView track checked positions, which countCheckedContacts
    // reads.
    phoneContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    phoneContactList.setOnItemClickListener(contactClickListener);

    inviteAllButton = (Button)findViewById(R.id.inviteAllButton);
    inviteAllButton.setOnClickListener(inviteAllClickListener);

    for(int i = 0; i < invitedTextIds.length; i++) {
      invitedTexts[i] = (TextView)findViewById(invitedTextIds[i]);
    }

    contactStore = new ContactStore(this);

    this.progressDialog = new ProgressDialog(this);

    loadContacts();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses any open progress dialog so it is not left attached to the destroyed window.
    hideProgress();
  }

  final void checkSenderName() {
    SessionStore sessionStore = new SessionStore(this);
    // A null or empty stored sender name opens the prompt, and sending then waits on the dialog's
    // listener. Otherwise the invites go out at once.
    if(sessionStore.getSenderName() == null || sessionStore.getSenderName().length() <= 0) {
      // Prompt for the user's name - in case it isn't set yet
      AlertDialog.Builder nameDialogBuilder = new AlertDialog.Builder(InviteBonusRollsActivity.this);
      nameDialogBuilder.setMessage("Let your friends know who this message is coming from:");

      // Set an EditText view to get user input 
      final EditText inputText = new EditText(InviteBonusRollsActivity.this);
      nameDialogBuilder.setView(inputText);
      inputText.setHint("First Name");

      nameDialogBuilder.setPositiveButton("Ok", new SenderNameDialogListener(InviteBonusRollsActivity.this, inputText));

      nameDialogBuilder.show();
    } else { // otherwise just send the invites
      sendInvites();
    }
  }

  final void showNameRequired() {
    AlertDialog.Builder requiredNameBuilder = new AlertDialog.Builder(InviteBonusRollsActivity.this);
    requiredNameBuilder.setMessage("First name required!");
    requiredNameBuilder.setPositiveButton("Ok", new NameRequiredDialogListener(InviteBonusRollsActivity.this));
    requiredNameBuilder.show();
  }

  final void sendInvites() {
    // The reply goes to inviteCallback, and the progress shown next stays up until
    // handleInviteResponse hides it.
    ApiRequest apiRequest = ApiRequest.create(this, selectedContacts, true, bulkInvite, senderName);
    showProgress();
    ApiClient.send(this, apiRequest, inviteCallback);
  }

  private void handleInviteResponse(String jsonText) {
    JSONObject response = null;
    try {
      response = new JSONObject(jsonText);
      if(response.has("Error")) {
        JSONObject error = response.getJSONObject("Error");

        // Only code 9001 is handled. Its message is shown, and for a bulk invite each selected
        // contact is stored and flagged as invited. Other codes show nothing.
        if(error.getInt("Code") == 9001) {
          Toast.makeText(this, error.getString("Message"), Toast.LENGTH_LONG).show();

          if(bulkInvite) {
            for(Contact contact : selectedContacts) {
              contactStore.markInvited(contact);
              contact.setInvited(true);
              contactAdapter.notifyDataSetChanged();
            }
          }
        }
      }
    } catch(JSONException ex) {
      // an unparsable response leaves response null and is reported below
    } catch (NullPointerException ex) {
      Log.d("com.renvifen.generic.InviteBonusRollsActivity", "Received null pointer exception when inviting friends");
    }

    // response stays null only when parsing itself failed. A JSONException after parsing, such as
    // a missing Code, leaves it set, so no toast appears.
    if(response == null) {
      Toast.makeText(this, "A connection error occurred. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
    }

    // Progress is hidden on every path, errors included.
    hideProgress();
  }

  final int countCheckedContacts() {
    // Checked positions can hold false entries for unchecked rows, so each value is tested instead
    // of using size.
    SparseBooleanArray checkedPositions = phoneContactList.getCheckedItemPositions();
    int numChecked = 0;
    for(int i = 0; i < checkedPositions.size(); i++) {
      if(checkedPositions.valueAt(i)) numChecked++;
    }
    return numChecked;
  }

  final int countBonusRolls() {
    // Integer division gives one roll per five new contacts. For example, 23 listed with 8 invited
    // gives 15 / 5 = 3, and 14 with 8 gives 6 / 5 = 1.
    int bonusRollCount = (contacts.size() - alreadyInvitedCount) / 5;
    return bonusRollCount;
  }

  private void showBonusRollsAwarded(int contactCount, int bonusRollCount) {
    // The overlay shows contactCount, not the roll count.
    rollsReceivedText.setText("" + contactCount);
    overlay.setVisibility(View.VISIBLE);

    // update bonus rolls in memory
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
    SessionStore sessionStore = new SessionStore(this);
    // Rolls are saved to the session before the broadcast, so they are stored before any receiver
    // of it runs.
    sessionStore.addBonusRolls(this, bonusRollCount);
    Intent intent = new Intent("com.renvifen.dice.api.PURCHASE_COMPLETE");
    intent.putExtra("com.renvifen.dice.action", "com.renvifen.dice.api.PURCHASE_COMPLETE");
    intent.putExtra("com.renvifen.dice.local", false);
    intent.putExtra("com.renvifen.dice.bonusRollCount", bonusRollCount);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void loadContacts() {
    List<Contact> invitedContacts = contactStore.loadAll();
    // Stored invites are counted before the contact query, giving countBonusRolls its baseline.
    alreadyInvitedCount = invitedContacts.size();

    ContentResolver contentResolver = getContentResolver();
    // Rows come sorted by display name, and a contact with several numbers yields several rows.
    Cursor cursor = contentResolver.query(
        Phone.CONTENT_URI, 
        new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID}, 
        null, null,
        Phone.DISPLAY_NAME + " ASC"
    );
    // The cursor and the invited list are handed to a ContactLoader on a separate thread.
    new Thread(new ContactLoader(this, cursor, invitedContacts)).start();
  }

  final void sendSms(String message) {
    StringBuilder phoneNumbers = new StringBuilder("sms:");

    for(Contact contact : selectedContacts) {
      // "sms:" is 4 characters, so separators go only between numbers: contacts A and B give
      // "sms:A;B".
      if(phoneNumbers.length() > 4) {
        phoneNumbers.append(";");
      }
      phoneNumbers.append(contact.getPhoneNumber());
      // Each contact is stored as invited while its number is appended, before the SMS app is
      // launched.
      contactStore.markInvited(contact);
    }

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("sms count", Integer.valueOf(selectedContacts.size()));
    EventTracker.trackEvent("NEW_invite_sms_created", params);

    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
    smsIntent.setData(Uri.parse(phoneNumbers.toString()));
    smsIntent.putExtra("sms_body", message);
    try {
      startActivity(smsIntent);
    } catch(ActivityNotFoundException ex) {
      Toast.makeText(this, "No app found to send SMS messages", Toast.LENGTH_SHORT).show();
      // With no SMS app, the API is not told about the invites.
      return;
    }

    // Report the number of sent invites to the API
    ApiRequest apiRequest = ApiRequest.create(this, selectedContacts.size());
    ApiClient.send(this, apiRequest, new SmsSentCallback(this));
  }

  private void showProgress() {
    // The dialog can be cancelled, which ProgressCancelListener handles. It replaces the dialog
    // built in onCreate.
    progressDialog = ProgressDialog.show(this, "", "Loading...", true, true, new ProgressCancelListener(this));
    progressDialog.show();
  }

  private void hideProgress() {
    if(progressDialog != null) {
      progressDialog.hide();
      progressDialog.dismiss();
    }
  }

  private final AdapterView.OnItemClickListener contactClickListener = new ContactItemClickListener(this);

  private final View.OnClickListener sendClickListener = new SendClickListener(this);

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Uses the mirror of the forward slide, so going back animates in the opposite direction.
    overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
  }
}
