/*
 * Lets the user pick phone contacts to invite by SMS and credits an in-game reward once the
 * invitation goes through. onCreateView binds the views and onViewCreated wires them, then
 * PhoneContact delivers contacts one by one into contacts, which ContactAdapter shows with a
 * header row when invite-all is enabled. Contacts invited in the last two weeks, read from the
 * local PhoneContact table, are shown as already invited. Sending needs at least five checked
 * contacts and creates the invitation on the server. In invite-all mode the reward is credited
 * straight from that response; otherwise an SMS compose dialog opens and the reward is claimed
 * after the messages are sent.
 */
package com.renvifen.core.modules.invite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.LimitedTextComposeDialog;
import com.renvifen.core.widgets.ScalingTextView;
import com.renvifen.jarcore.GameContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncentivizedInviteFragment extends BaseFragment {

				private static final String TAG = IncentivizedInviteFragment.class.getCanonicalName();
				/**
				 * ARGB colours for the ten progress number labels: gray for idle, white for the
				 * label matching the current count.
				 */
				private static final int GRAY = 0xFF444444;
				private static final int WHITE = 0xFFFFFFFF;

				private ListView contactList;
				private ProgressBar progressBar;
				private Button inviteAllButton;
				private ImageButton sendButton;
				private TextView encourageText;
				private ImageButton continueButton;
				private ScalingTextView rollsReceived;
				private RelativeLayout overlay;
				private ContactAdapter adapter;
				/**
				 * True while invite-all mode is on; it locks every uninvited row checked and makes
				 * sending ask for a name and credit the reward directly.
				 */
				private boolean inviteAll = false;
				/**
				 * Filled by contactRequestCallback in delivery order, so index i here is list
				 * position i plus the header count.
				 */
				private ArrayList<Contact> contacts = new ArrayList<Contact>();
				private int numInvitedContacts = 0;
				private Dao<PhoneContact, Long> db;

				/**
				 * View ids of the ten step labels along the progress bar, resolved into numbers in
				 * onViewCreated.
				 */
				private int[] numberIds = {
								R.id.invited1Text,
								R.id.invited2Text,
								R.id.invited3Text,
								R.id.invited4Text,
								R.id.invited5Text,
								R.id.invited6Text,
								R.id.invited7Text,
								R.id.invited8Text,
								R.id.invited9Text,
								R.id.invited10Text
				};

				private boolean uploadAddressBookEnabled;
				private boolean tooltipEnabled;
				private TextView[] numbers = new TextView[10];
				private List<Contact> invitees = new ArrayList<Contact>();

				/**
				 * Contacts stored locally with an invited date inside the last two weeks; rebuilt
				 * by updateDisabled and used to mark incoming contacts as invited.
				 */
				private List<Contact> disabledContacts = new ArrayList<Contact>();
				private String message;
				private int inviteCount;
				private int playCount;
				private int inviteCreditType;
				private int rewardQuantityPerInvite;
				private int rewardQuantity;
				private int rewardCommodityId;
				/**
				 * Read once when the fragment is created; it decides whether the invite-all header
				 * is added and whether onComplete updates its button.
				 */
				private boolean inviteAllEnabled = Settings.getBoolean("upload_address_book_enabled", false);

				/**
				 * Toggles invite-all mode and applies it to every contact not already invited,
				 * leaving invited rows unchecked.
				 */
				private final View.OnClickListener inviteAllListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
												inviteAll = !inviteAll;
												for (int i = 0; i < contacts.size(); i++) {
																Contact contact = contacts.get(i);
																if (!contact.isInvited()) {
																				contactList.setItemChecked(i + 1, inviteAll);  // + 1 because of header
																				contact.setChecked(inviteAll);
																}
												}
												if (inviteAll) {
																inviteAllButton.setText(getString(R.string.deselect_all));
																sendButton.setEnabled(true);
																sendButton.setAlpha(255);
												}
												else {
																// Leaving the mode restores the label with the
																// number of rewards still available; the send button
																// is only greyed out again when the device cannot
																// send SMS.
																int count = countPotentialInvitees();
																inviteAllButton.setText(com.renvifen.core.Application.getContext().getString(R.string.invite_all_for_int_str, count, Config.CURRENCY.getName(count)));
																if (! InviteHelper.canSendSMS()) {
																				sendButton.setEnabled(false);
																				sendButton.setAlpha(70);
																}
												}
												adapter.notifyDataSetChanged();
												updateProgress();
								}
				};

				/**
				 * Collects the checked contacts into invitees and starts the invitation, refusing
				 * with a toast when fewer than five rows are checked.
				 */
				private final View.OnClickListener sendListener = new View.OnClickListener() {
								public void onClick(View view) {
												invitees = new ArrayList<Contact>();
												SparseBooleanArray checkedItems = contactList.getCheckedItemPositions();
												if (checkedItems != null && countInvitees() >= 5) {
																// The checked-positions array can also hold
																// positions whose value is false, so each entry's
																// value is tested rather than trusting its size.
																for (int index = 0; index < checkedItems.size(); index++) {
																				int position = checkedItems.keyAt(index);
																				boolean isChecked = checkedItems.valueAt(index);
																				if (isChecked) {
																								// List positions include the header view
																								PhoneContact tempContact = (PhoneContact) contacts.get(position - contactList.getHeaderViewsCount());
																								// Fills in the contact's email through InviteHelper
																								// before it is sent along with the request.
																								InviteHelper.findEmail(tempContact);
																								invitees.add(tempContact);
																				}
																}
																// Invite-all first asks for the sender's name
																// (unless Facebook is signed in); a plain selection
																// goes straight to the server with no name.
																if (inviteAll) {
																				promptName();
																}
																else {
																				sendInvitations(null);
																}
												} else {
                                    Toast.makeText(com.renvifen.core.Application.getContext(), R.string.invite_select_at_least_five, Toast.LENGTH_LONG).show();
                                }
								}
				};

				/**
				 * Receives contacts as PhoneContact loads them; this relies on updateDisabled
				 * having already run so recently invited contacts can be matched.
				 */
				private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {
								@Override
								public void onContact(PhoneContact contact) {
												// Duplicates, judged by the contact's equals, are
												// dropped so each person shows up once.
												if (!contacts.contains(contact)) {
																if (disabledContacts.contains(contact)) {
																				contact.setInvited(true);
																}
																contacts.add(contact);
																// Redraws on every new contact, so the list always
																// matches its adapter.
																adapter.notifyDataSetChanged();
												}
								}

								// Runs after the last contact; it warns when nothing was found
								// and, in invite-all mode, labels the button with the rewards
								// available.
								public void onComplete() {
												if (contacts.size() == 0) {
                            Toast.makeText(com.renvifen.core.Application.getContext(), R.string.invite_no_contacts, Toast.LENGTH_LONG).show();
                        }

												adapter.notifyDataSetChanged();

                        if (inviteAllEnabled) {
                            int potentialInvites = IncentivizedInviteFragment.this.countPotentialInvitees();
                            // countPotentialInvitees goes negative when more disabled contacts are
                            // stored than were loaded, so it is clamped to zero, which also
                            // disables the button.
                            if (potentialInvites <= 0) {
                                potentialInvites = 0;
                            }
                            if (potentialInvites == 0) {
                                IncentivizedInviteFragment.this.inviteAllButton.setEnabled(false);
                            } else {
                                IncentivizedInviteFragment.this.inviteAllButton.setEnabled(true);
                            }
                            inviteAllButton.setText(com.renvifen.core.Application.getContext().getString(R.string.invite_all_for_int_str, potentialInvites, Config.CURRENCY.getName(potentialInvites)));
                            adapter.notifyDataSetChanged();
                        }
								}
				};

				/**
				 * Toggles one row, except that invite-all mode forces every click to stay checked
				 * and already invited contacts can never be checked.
				 */
				private final AdapterView.OnItemClickListener contactListener = new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
												if (inviteAll) {
																contactList.setItemChecked(position, true);
												}
												else {
																// List positions include the header view
																PhoneContact contact = (PhoneContact) contacts.get(position - contactList.getHeaderViewsCount());
																if (contact.isInvited()) {
																				contactList.setItemChecked(position, false);
																}
																else {
																				// The new checked state is taken from the contact's
																				// own flag, then copied back from the list so both
																				// agree before the progress is redrawn.
																				contactList.setItemChecked(position, (contact.isChecked()) ? false : true);
																				contact.setChecked(contactList.isItemChecked(position));
																				updateProgress();
																}
												}
								}
				};

				/**
				 * Closes the activity from the reward overlay.
				 */
				private View.OnClickListener continueListener = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
												getActivity().finish();
												overlay.setVisibility(View.GONE);
								}
				};

				/**
				 * Handles the server reply to sendInvitations.
				 */
				private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationRequestListener = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
				}) {
								@Override
								public void onSuccess(APIResponse<InvitationCreateResponse> content) {
												hideSpinner();
												// Invite-all gets its reward in this same reply; a
												// plain selection first has to send the SMS, which
												// then claims the reward with the returned invite
												// code.
												if (inviteAll) {
																creditBonus(content.getData().getQuantity(), content.getData().getCommodityId());
												}
												else {
																String inviteCode = content.getData().getInviteCode();
																sendSMS(content.getData().getMessage(), inviteCode);
												}
								}

								@Override
								public void onFailure(Throwable e, APIResponse<InvitationCreateResponse> content) {
												hideSpinner();
                            // Shows the server's error message as a toast.
                            Toast.makeText(com.renvifen.core.Application.getContext(), content.getError().getMessage(), Toast.LENGTH_LONG).show();
								}
				};

				/**
				 * Handles the reward claim made after the SMS is sent, crediting only when the
				 * reply carries data.
				 */
				private TypedAsyncHttpResponseHandler<InvitationRewardResponse> rewardRequestListener = new TypedAsyncHttpResponseHandler<InvitationRewardResponse>(new TypeToken<APIResponse<InvitationRewardResponse>>() {
				}) {
								@Override
								public void onSuccess(APIResponse<InvitationRewardResponse> response) {
												hideSpinner();
												if(response != null && response.getData() != null){
																creditBonus(response.getData().getQuantity(), response.getData().getCommodityId());
												}

								}
				};

				/**
				 * Feeds 100 generated contacts through the callback and then signals completion,
				 * as a real contact load would.
				 */
				private ArrayList<Contact> getDummyData(PhoneContact.ContactCallback callback) {
								ArrayList<Contact> contacts = new ArrayList<Contact>();
								for (int i = 0; i < 100; i++) {
												PhoneContact contact = new PhoneContact("First Last" + i, "123 123 1" + i, "test");
												contact.setId(i);
												callback.onContact(contact);
								}

								callback.onComplete();
								return contacts;
				}

				@Override
				public void onViewCreated(View view, Bundle savedInstanceState) {
								super.onViewCreated(view, savedInstanceState);

								contacts = new ArrayList<Contact>();
								adapter = new ContactAdapter(contacts, ContactAdapter.Type.CHECKABLE);
								db = Application.getHelper().getPhoneContactDao();
								LayoutInflater inflater = LayoutInflater.from(getActivity());

								// The header holding the invite-all button is added before
								// setAdapter, which older ListView versions require; because it
								// belongs to the list, findViewById on the root still finds the
								// button.
								if (inviteAllEnabled) {
												contactList.addHeaderView(inflater.inflate(R.layout.invite_incentivized_invite_all, null), null, false);
												inviteAllButton = (Button) view.findViewById(R.id.inviteAllButton);
												inviteAllButton.setOnClickListener(inviteAllListener);
								}
								contactList.setAdapter(adapter);
								contactList.setFocusable(false);
								// Multiple choice mode makes the list keep the checked positions
								// that countInvitees and the send button read.
								contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
								contactList.setOnItemClickListener(contactListener);
								sendButton.setOnClickListener(sendListener);
								for (int i = 0; i < numberIds.length; i++) {
												numbers[i] = (TextView) view.findViewById(numberIds[i]);
								}
								// Loads recently invited contacts before contacts start arriving,
								// since the callback checks each new contact against that list.
								updateDisabled();
								// Doing the heavy lifting that displays the content
								PhoneContact.getPhoneContacts(getActivity(), contactRequestCallback);
								if (!InviteHelper.canSendSMS()) {
												sendButton.setEnabled(false);
												sendButton.setAlpha(70);
												// The toast text depends on whether invite-all
												// remains as an alternative to SMS.
												int resourceId = inviteAllEnabled ? R.string.invite_sms_not_supported : R.string.invite_sms_not_supported_invite_all_disabled;
                            Toast.makeText(com.renvifen.core.Application.getContext(), resourceId, Toast.LENGTH_SHORT).show();
								}
				}

				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
								View root = inflater.inflate(R.layout.invite_incentivized_invite_fragment, container, false);
								sendButton = (ImageButton) root.findViewById(R.id.sendButton);
								progressBar = (ProgressBar) root.findViewById(R.id.inviteProgress);
								encourageText = (TextView) root.findViewById(R.id.encourageText);
								contactList = (ListView) root.findViewById(R.id.contactList);
								continueButton = (ImageButton) root.findViewById(R.id.continueButton);
								rollsReceived = (ScalingTextView) root.findViewById(R.id.rollsReceived);
								overlay = (RelativeLayout) root.findViewById(R.id.overlay);
								return root;
				}

				@Override
				public void onNewIntent(Intent intent) {

				}

				/**
				 * With Facebook signed in the invitations go out without a name; otherwise a
				 * dialog asks for a first name. Nothing happens when the fragment has no activity.
				 */
				private void promptName() {
								final FacebookHelper helper = new FacebookHelper();
								if (helper.isAuthenticated()) {
                    sendInvitations(null);
                    } else if (getActivity() != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(getString(R.string.invite_all_prompt_name));
                    // Set an EditText view to get user input
                    final EditText input = new EditText(getActivity());
                    alert.setView(input);
                    input.setHint(getString(R.string.invite_first_name));
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = input.getText().toString();
                            // An empty name opens a second alert whose OK button calls promptName
                            // again, so only a non-empty name ever reaches sendInvitations.
                            if (value.length() == 0) {
                                alertNameRequired();
                            }
                            // Hides the keyboard opened by the EditText before the dialog closes.
                            InputMethodManager imm = (InputMethodManager) com.renvifen.core.Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();
                            if (value.length() > 0) {
                                sendInvitations(value);
                            }
                        }
                    });

                    alert.show();
                }
				}

				/**
				 * Rebuilds disabledContacts from every stored contact whose invited date is later
				 * than fourteen days ago; on an SQL error it is left empty and the error is
				 * logged.
				 */
				private void updateDisabled() {
								try {
												disabledContacts = new ArrayList<Contact>();
												List<PhoneContact> dbContacts = db.queryForAll();
												Date limit = new Date();
												// 14 days × 86,400,000 ms per day = 1,209,600,000
												// ms.
												long twoWeeksAgo = limit.getTime() - 1209600000L;  // two weeks in milliseconds
												limit.setTime(twoWeeksAgo);
												for (PhoneContact dbContact : dbContacts) {
																if (dbContact.getInvitedDate().after(limit)) {
																				disabledContacts.add(dbContact);
																}
												}
												adapter.notifyDataSetChanged();
								} catch (SQLException e) {
												GameContext.getInstance().log().e(TAG, "sql exception", e);
								}
				}

				/**
				 * Marks each current invitee as invited and unchecked, stamps today's date and
				 * inserts it into the local table so later visits disable it.
				 */
				private void disableInvited() {
								for (Contact contact : invitees) {
												PhoneContact phoneContact = (PhoneContact) contact;
												phoneContact.setInvited(true);
												phoneContact.setChecked(false);
												try {
																phoneContact.setInvitedDate(new Date());
																phoneContact.setInvited(true);
																db.create(phoneContact);
												} catch (SQLException e) {
																// A failed insert is logged and the loop moves on to
																// the next invitee.
																GameContext.getInstance().log().e(TAG, "Error adding contacts");
												}
								}
								// Uncheck the list items on the UI thread
								try {
												// List state has to change on the UI thread; if
												// getCheckedActivity throws FragmentException the
												// unchecking is skipped.
												getCheckedActivity().runOnUiThread(new Runnable() {
																public void run() {
																				SparseBooleanArray checkedItems = contactList.getCheckedItemPositions();
																				for (int i = 0; i < checkedItems.size(); i++) {
																								contactList.setItemChecked(checkedItems.keyAt(i), false);
																				}
																}
												});
								} catch (FragmentException e) {
												// ignore exception
								}
				}

				/**
				 * Returns the progress area and the invite-all label to their starting state after
				 * a reward; it does nothing unless all three views exist, which includes the
				 * invite-all button.
				 */
				private void resetUI() {
								if (progressBar != null && encourageText != null && inviteAllButton != null) {
												for (TextView number : numbers) {
																number.setTextColor(GRAY);
												}
												progressBar.setProgress(0);
												encourageText.setText("");
												// Counted after updateDisabled, so newly invited
												// contacts reduce the rewards offered.
												int count = countPotentialInvitees();
												inviteAllButton.setText(com.renvifen.core.Application.getContext().getString(R.string.invite_all_for_int_str, count, Config.CURRENCY.getName(count)));
								}
				}

				private void alertNameRequired() {
								AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
								alert.setMessage(getString(R.string.invite_first_name_required));
								alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
																dialog.dismiss();
																promptName();
												}
								});
								alert.show();
				}

				/**
				 * Converts the selected contacts to Invitee objects and posts one creation request
				 * tagged with the user id, the invite-all flag and the optional name.
				 */
				private void sendInvitations(String name) {
								ArrayList<Invitee> invitees = new ArrayList<Invitee>();

								for (Contact contact : this.invitees) {
												invitees.add(((PhoneContact) contact).toInvitee());
								}

								InvitationCreateRequest invitationRequest = new InvitationCreateRequest(prefs.getUserId(), invitees);
								invitationRequest.setAddressBook(inviteAll);
								invitationRequest.setIncentivized(true);
								invitationRequest.setName(name);
								APIAsyncClient.run(invitationRequest.toAPIRequest(), invitationRequestListener);
								// The spinner stays up until invitationRequestListener calls
								// hideSpinner.
								showSpinner();
				}

				/**
				 * Adds the granted quantity to the matching inventory commodity, then records the
				 * invitees and refreshes the disabled set before showing the reward overlay.
				 */
				private void creditBonus(final int quantity, int commodityId) {
								InventoryManager manager = InventoryManager.getInstance();
								InventoryLineItem commodity = manager.getCommodity(commodityId);
								commodity.setQuantity(commodity.getQuantity() + quantity);
								manager.setCommodity(commodity);
								manager.notifyInventoryChanged();
								disableInvited();
								updateDisabled();

								try {
												getCheckedActivity().runOnUiThread(new Runnable() {
																public void run() {
																				rollsReceived.setText("" + quantity);
																				continueButton.setOnClickListener(continueListener);
																				overlay.setVisibility(View.VISIBLE);
																				resetUI();
																}
												});
								} catch (FragmentException e) {
												// ignore exception
								}
				}

				/**
				 * Each five uninvited contacts count as one reward. For example, 23 loaded and 3
				 * disabled gives (23 − 3) / 5 = 4 in integer division.
				 */
				private int countPotentialInvitees() {
								return (contacts.size() - disabledContacts.size()) / 5;

				}

				/**
				 * Counts positions whose checked value is true, including any set in invite-all
				 * mode.
				 */
				private int countInvitees() {
								int count = 0;
								SparseBooleanArray checkedItems = contactList.getCheckedItemPositions();
								for (int i = 0; i < checkedItems.size(); i++) {
												if (checkedItems.valueAt(i)) {
																count++;
												}
								}
								return count;
				}

				/**
				 * Fills the progress bar in steps of ten, shows the encouragement for the count
				 * and highlights only the label for that count. For example, count 3 gives
				 * progress 30, with label 3 white and labels 2 and 4 gray.
				 */
				private void updateProgress() {
								for (TextView number : numbers) {
												number.setTextColor(GRAY);
								}
								int count = countInvitees();
								// Counts above ten leave the display unchanged; the encouragements
								// array needs at least eleven entries to cover indexes 0 to 10.
								if (count < 11) {
												progressBar.setProgress(count * 10);
												String[] encouragements = com.renvifen.core.Application.getContext().getResources().getStringArray(R.array.encouragements);
												encourageText.setText(encouragements[count]);
												if (count == 0) {
																numbers[count].setTextColor(GRAY);
												}
												else {
																numbers[count - 1].setTextColor(WHITE);
																if (count >= 2) {
																				numbers[count - 2].setTextColor(GRAY);
																}
																// At count 10 there is no label after the
																// highlighted one to reset.
																if (count <= 9) {
																				numbers[count].setTextColor(GRAY);
																}
												}
								}
				}

				/**
				 * Opens a compose dialog with the server's message. Accepting sends the SMS to the
				 * current invitees and then claims the reward with the invite code.
				 */
				private void sendSMS(String message, final String inviteCode) {
								final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getActivity());
								LimitedTextComposeDialog.LimitedTextComposeDialogListener listener = new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
												@Override
												public void onAccept(LimitedTextComposeDialog dialog, String message) {
																List<Invitee> invitees = new ArrayList<Invitee>();

																for (Contact contact : IncentivizedInviteFragment.this.invitees) {
																				invitees.add(((PhoneContact) contact).toInvitee());
																}
																InviteHelper.dispatchSMS(invitees, message);
																composeDialog.dismiss();
																Application.getAnalytics().log(Analytics.NEW_invite_sms_sent);
                                    Toast.makeText(com.renvifen.core.Application.getContext(), R.string.invite_sent, Toast.LENGTH_SHORT).show();

																// The reward is requested for however many rows are
																// checked when the user accepts.
																InvitationRewardRequest reward = new InvitationRewardRequest(inviteCode, countInvitees());
																APIAsyncClient.run(reward.toAPIRequest(), rewardRequestListener);
																showSpinner(com.renvifen.core.Application.getContext().getString(R.string.invite_claiming_x_reward, Config.CURRENCY.getName()));
												}

												@Override
												public void onCancel(LimitedTextComposeDialog dialog) {
																composeDialog.dismiss();
												}
								};

								// The listener is set through a static method of
								// LimitedTextComposeDialog, not on this instance.
								LimitedTextComposeDialog.setListener(listener);
								composeDialog.setCharacterLimit(0);
								composeDialog.setPrompt(getString(R.string.invite_compose_prompt));
								composeDialog.setBody(message);
								composeDialog.setNumberOfRecipients(invitees.size());
								composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");
				}

				@Override
				public boolean onBackPressed() {
								Intents.Builder intents = new Intents.Builder("home.VIEW");
								startActivity(intents.toIntent());
								getActivity().finish();
								getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
								return true;
				}
}
