/*
 * Chat screen for one opponent's room. onBundle reads the opponent and game ids from the launch
 * bundle, takes the shared ChatRoom and either marks it read or pulls new messages. The buttons
 * call into the room to send, load earlier or clear, and the room answers asynchronously by
 * posting ChatChangeEvent on the event bus. onEventMainThread filters those events by opponent id
 * and then redraws the list, fetches new messages or hides the spinner. The inner adapter reads a
 * fresh copy of the room's message list on each call and picks a layout per message, and the
 * options menu blocks the opponent through an API request.
 */
package com.renvifen.core.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.push.PushType;
import com.renvifen.core.settings.api.BlockListAddRequest;
import com.renvifen.core.settings.api.BlockListAddResponseDto;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.text.Format;
import java.text.SimpleDateFormat;

public class ChatFragment extends BaseFragment {
   private static final String TAG = ChatFragment.class.getCanonicalName();

   public static final String EXTRA_OPPONENT_DISPLAY_NAME = TAG +".OPPONENT_DISPLAY_NAME";
   /**
    * Bundle key for text to prefill; onBundle copies its value into the input box when the key is
    * present.
    */
   public static final String EXTRA_PREPOPULATED_TEXT = TAG + ".PREPOPULATED_TEXT";

   private ChatMessageListAdapter chatMessageListAdapter;
   private ListView chatMessageListView;
   private EditText chatMessageText;
   private View chatSendButton;
   private View chatLoadEarlier;
   private View chatClear;
   private Button testCheckForNewMessages;

   private Preferences prefs;
   /**
    * Filled from the launch bundle in onBundle; each defaults to -1 when its key is absent.
    */
   private long userId, opponentId;
   private String gameId;
   /**
    * True between onResume and onPause; chat events clear notifications only while it is set.
    */
   private boolean isVisible = false;
   /**
    * Empty placeholder so the adapter and updateUI have a list to read before onBundle swaps in
    * the shared room for the opponent.
    */
   private ChatRoom room = new ChatRoom();
   /**
    * Kept from onCreateView so onRootCreated can hand it to the list adapter.
    */
   LayoutInflater inflater;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.inflater = inflater;

      View root =  inflater.inflate(R.layout.fragment_chat, container, false);

      chatMessageListView = (ListView) root.findViewById(R.id.chatMessageList);
      chatMessageText = (EditText) root.findViewById(R.id.chatMessageText);
      chatSendButton = root.findViewById(R.id.chatSendButton);
      chatLoadEarlier = root.findViewById(R.id.chatLoadEarlier);
      chatClear = root.findViewById(R.id.chatClear);
      testCheckForNewMessages = (Button) root.findViewById(R.id.testCheckForNewMessages);
      // Registered here and unregistered in onDestroyView, so room events reach onEventMainThread
      // while the view exists.
      Application.getEventBus().register(this);

      return root;
   }

   @Override
   public void onRootCreated(View view, Bundle savedInstanceState) {
      // prefs must be set before rows are drawn, because getView compares each sender id with the
      // stored user id.
      prefs = Preferences.getInstance();
      chatMessageListAdapter = new ChatMessageListAdapter(inflater);
      chatMessageListView.setAdapter(chatMessageListAdapter);

      chatSendButton.setOnClickListener(sendListener);
      chatLoadEarlier.setOnClickListener(chatLoadEarlierListener);
      chatClear.setOnClickListener(chatClearListener);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.chat_menu, menu);

      MenuItem item;

      // The block item is shown only if the inflated menu contains it.
      if ((item = menu.findItem(R.id.menu_block)) != null) {
         item.setVisible(true);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;

      // The block item only opens a confirmation dialog; the request is sent from the dialog's
      // positive button.
      if (item.getItemId() == R.id.menu_block) {
         showBlockUserConfirmationDialog();
         handled = true;
      } else {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   @Override
   public void onResume() {
      super.onResume();

      Activity activity;

      if ((activity = getActivity()) != null) {
         // Keeps the soft keyboard hidden when the screen appears, and hideKeyboard below also
         // dismisses one already showing.
         activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      }

      hideKeyboard();

      isVisible = true;

      // Pending new-message notifications are cleared because the user is now looking at the chat.
      NotificationController.clearNotifications(PushType.MESSAGE_NEW.getValue());

      Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.CHAT));
    }

   private void updateUI() {
      // Clear and load-earlier need at least one message: clearing sends the newest message and
      // loading earlier sends the oldest as its anchor.
      boolean hasMessages = (room.getMessageList().size() > 0);

      chatClear.setEnabled(hasMessages);
      chatLoadEarlier.setEnabled(hasMessages);
   }

   @Override
   public void onPause() {
      super.onPause();

      isVisible = false;
      hideSpinner();
   }

   /**
    * Runs after the room's list changes: it hides the spinner, redraws rows from the room's
    * current list and refreshes the button states.
    */
   public void onChatRoomMessages() {
      hideSpinner();
      chatMessageListAdapter.notifyDataSetChanged();
      updateUI();
   }


   private void hideKeyboard() {
      InputMethodManager imm = (InputMethodManager)Application.getContext()
                                                              .getSystemService(Context.INPUT_METHOD_SERVICE);
      // Uses the input box's window token, so it needs the view from onCreateView.
      imm.hideSoftInputFromWindow(chatMessageText.getWindowToken(),0);
   }

   /**
    * Fetches messages newer than the newest one held and resets the unread count to zero.
    */
   private void getNewMessages() {
      room.getMessagesAndMarkRead();
   }

   private OnClickListener chatClearListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         // The spinner is hidden by onChatRoomMessages once the room reports the emptied list.
         showSpinner();
         room.clearMessages();
      }
   };

   private OnClickListener chatLoadEarlierListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         // The guard matters because getEarlierMessages takes the first message as its anchor and
         // would throw on an empty list.
         if (room.getMessageList().size() > 0) {
            showSpinner();
            room.getEarlierMessages();
         }
      }
   };

   private OnClickListener sendListener = new OnClickListener() {
      @Override
      public void onClick(View v) {

         Editable editable = chatMessageText.getText();

         if (editable != null) {
            String message = editable.toString();

            // Empty text is ignored; otherwise the box is cleared and the list scrolled to its
            // last row right away, before the send result arrives.
            if (message.length() != 0) {
               showSpinner();
               room.sendMessage(message);

               chatMessageText.setText("");
               chatMessageListView.setSelection(chatMessageListView.getCount()-1);
            }
         }
      }
   };

   private OnClickListener testCheckForNewMessagesOnClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         getNewMessages();
      }
   };

   @Override
   protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
      // A missing game id stays null, and missing recipient or sender ids become -1.
      gameId = bundle.getString("game.id");
      userId = bundle.getLong("com.renvifen.core.chat.Chat.extra_recipient_id", -1);
      opponentId = bundle.getLong("com.renvifen.core.chat.Chat.extra_sender_id", -1);

      // Replaces the placeholder with the manager's shared room for this opponent; a non-empty
      // game id is also stored on that room.
      room = Chat.getRoomForOpponentAndGameId(opponentId, gameId);

      // Opened normally with nothing unread: markMessagesRead returns at once because the count is
      // 0. Opened from a push, or with an unread count such as 3: new messages are fetched and the
      // count is reset to 0.
      if (!bundle.getBoolean("com.renvifen.core.chat.isloadedfrompush", false) && room.getUnreadCount() <= 0) {
         room.markMessagesRead();
      } else {
         room.getMessagesAndMarkRead();
      }

      // Draws whatever the room already holds, without waiting for the fetch.
      onChatRoomMessages();

      if (bundle.containsKey(EXTRA_PREPOPULATED_TEXT)) {
         chatMessageText.setText(bundle.getString(EXTRA_PREPOPULATED_TEXT));
      }

      Activity activity;
      try {
         // Without an attached activity there is no action bar to title, so the rest is skipped.
         activity = getCheckedActivity();
      } catch (FragmentException ex) {
         return;
      }

      ActionBar actionBar = activity.getActionBar();

      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(room.getChatRoomName());
   }

   private void onFailure() {
      hideSpinner();
   }

   @Override
   public boolean onBackPressed() {
      // On phones a back press reopens the game view for a real game id, and the string "0" counts
      // as no game; the method always returns false.
      if (!Config.isLargeTablet() && gameId != null && !gameId.equals("0")) {
         Intents.Builder builder = new Intents.Builder("game.VIEW");
         builder.add("game.id", gameId);
         startActivity(builder.toIntent());
      }

      return false;
   }

   @Override
   public void onDestroyView() {
      Activity activity;

      try {
         activity = getCheckedActivity();
      } catch (FragmentException ex) {
         return;
      }

      // Turns off the title display that onBundle turned on.
      activity.getActionBar().setDisplayShowTitleEnabled(false);
      Application.getEventBus().unregister(this);

      super.onDestroyView();
   }

   /**
    * Events from any room clear all notifications while the screen is visible, but only events for
    * this room's opponent change the screen.
    */
   public void onEventMainThread(ChatChangeEvent event) {
      if (isVisible) {
         NotificationController.clearNotifications();
      }

      // Matching is by opponent id alone; the event's game id is not checked.
      if (event.opponentId == room.getOpponentId()) {
         switch (event.type) {
            case messageListUpdated:
               onChatRoomMessages();
               break;
            case unreadCountIncremented:
               getNewMessages();
               break;
            case messageCallFailed:
               onFailure();
               break;
            default:
               break;
         }
      }
   }

   private void showBlockUserConfirmationDialog() {
      AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());

      alertDialogBuilder.setTitle(R.string.fragment_chat_block_dialog_title);
      alertDialogBuilder.setMessage(R.string.fragment_chat_block_dialog_message);
      alertDialogBuilder.setPositiveButton(R.string.fragment_chat_block_dialog_positive_button,
              new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialogInterface, int which) {
                    blockUser();
                 }
              });
      alertDialogBuilder.setNegativeButton(R.string.cancel,
              new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                 }
              }
      );
      alertDialogBuilder.show();
   }

   private void blockUser() {
      // An opponent id of 0 is skipped. The spinner started here is hidden by the response handler
      // on success, failure and error alike.
      if (opponentId != 0) {
         BlockListAddRequest apiRequest = new BlockListAddRequest(prefs.getUserId(), opponentId);
         APIAsyncClient.run(apiRequest.toAPIRequest(), blockListAddResponseHandler);
         showSpinner();
      }
   }

   /**
    * On success it toasts the blocked user's name and leaves the chat, finishing the phone
    * activity or going back within the tablet home screen.
    */
   private TypedAsyncHttpResponseHandler<BlockListAddResponseDto> blockListAddResponseHandler =
           new TypedAsyncHttpResponseHandler<BlockListAddResponseDto>(
                   new TypeToken<APIResponse<BlockListAddResponseDto>>() {
                   }) {
              @Override
              public void onSuccess(APIResponse<BlockListAddResponseDto> content) {
                 SafeToast.showLong(Res.phrase(R.string.fragment_chat_user_blocked_toast)
                                       .put("name", content.getData().getName())
                                       .format());
                 BaseFragment.hideSpinner();

                 Activity activity = ChatFragment.this.getActivity();

                 if (activity instanceof ChatActivity) {
                    activity.finish();
                 } else if (activity instanceof HomeTabletActivity) {
                    activity.onBackPressed();
                 }
              }

              @Override
              public void onFailure(APIResponse<BlockListAddResponseDto> content) {
                 BaseFragment.hideSpinner();
                 SafeToast.show(content.getErrorMessage(), Toast.LENGTH_SHORT);
              }

              @Override
              public void onError(Throwable error) {
                 BaseFragment.hideSpinner();
              }
           };

   private class ChatMessageListAdapter extends BaseAdapter {
      private LayoutInflater inflater;

      public ChatMessageListAdapter(LayoutInflater inflater) {
         super();

         this.inflater = inflater;
      }

      @Override
      public int getCount() {
         return room.getMessageList().size();
      }

      @Override
      public Object getItem(int position) {
         return room.getMessageList().get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ChatMessage message = (ChatMessage) getItem(position);
         int resource = R.layout.fragment_chat_message_their;
         long senderId = message.getFromPlayerId();

         // A sender of -1 or the stored user id is drawn as the user's own message; the system
         // flag and then the delimiter flag override this choice.
         if (senderId == -1 || senderId == prefs.getUserId()) {
            resource = R.layout.fragment_chat_message_your;
         }

         if (message.isSystem()) {
            resource = R.layout.fragment_chat_message_system;
         }

         View view;

         // Delimiter rows show only the date of the day that starts there.
         if (message.isDelimiter()) {
            resource = R.layout.fragment_chat_day_delimiter;
            view = inflater.inflate(resource, null);

            Format formatter = new SimpleDateFormat("MMM dd, yyyy");
            String dateString = formatter.format(message.getCreatedDate());
            TextView dayText = (TextView)view.findViewById(R.id.day);
            dayText.setText(dateString);
         } else {
            view = inflater.inflate(resource, null);
            TextView timestampText = (TextView)view.findViewById(R.id.timestampText);
            TextView messageText = (TextView)view.findViewById(R.id.chatMessageText);

            // The null check lets layouts without a timestamp view be used.
            if (timestampText != null) {
               long diff = 0;

               if (position != 0) {
                  ChatMessage prevMessage = (ChatMessage)getItem(position - 1);
                  // Gap to the previous row in whole seconds; for example 12:00:00 to 12:06:00
                  // gives 360, which is over 300 and shows a timestamp, while a 299-second gap
                  // hides it.
                  diff = (message.getCreatedDate().getTime() - prevMessage.getCreatedDate().getTime()) / 1000;
               }

               // Show a timestamp on the first message and after gaps of more than five minutes
               if (diff > (5 * 60) || position == 0) {
                  Format formatter = new SimpleDateFormat("MMM dd, hh:mm aaa");
                  timestampText.setText(formatter.format(message.getCreatedDate()));
                  timestampText.setVisibility(View.VISIBLE);
               } else {
                  timestampText.setVisibility(View.GONE);
               }
            }

            if (messageText != null) {
                  messageText.setText(message.getText());
            }
         }

         return view;
      }
   }
}
