/*
 * Shows the chat for one game and sends new messages to it, treating the shared ChatRoomController
 * for gameId as the only source of message data. The activity's intent, read in onViewCreated or
 * onNewIntent, sets gameId, userId and opponentId. onResume initializes the room if it needs it,
 * registers this fragment as observer and requests a refresh; onPause unregisters it. The room's
 * callbacks swap in its message list and notify the inner adapter, which picks a row layout by
 * sender and message type. A push action for the same game triggers another refresh.
 */
package com.renvifen.core.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.push.NotificationController;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.FontTextView;
import com.renvifen.core.widgets.HaloButton;
import com.renvifen.core.widgets.ScalingTextView;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.chat.controller.ChatRoomController;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment implements ChatRoomController.Observer {
    private static final String TAG = ChatFragment.class.getCanonicalName();
    /**
     * Intent extra key for the opponent's display name, formed by appending a suffix to this
     * class's canonical name.
     */
    public static final String EXTRA_OPPONENT_DISPLAY_NAME = TAG + ".OPPONENT_DISPLAY_NAME";
	
	private HaloButton chatClear;
	private HaloButton chatLoadEarlier;
	private ListView chatMessageList;
	private ImageButton chatSendButton;
	private ScalingTextView chatWithText;
	private EditText chatMessageText;
	private Button testCheckForNewMessages;

    /**
     * Kept from onCreateView so that onViewCreated can pass it to the adapter.
     */
    LayoutInflater inflater;

	private ChatMessageListAdapter chatMessageListAdapter;
	private String gameId;
	/**
	 * Both ids are -1 when the intent lacks the push extras; they are passed to temporaryInit when
	 * the room asks for it.
	 */
	private long userId;
	private long opponentId;
	private Preferences prefs;
	/**
	 * True only between onResume and onPause; onAction reads it to decide whether to clear every
	 * notification.
	 */
	private boolean isVisible = false;
	
	/**
	 * Starts empty so the adapter reports zero rows before the first room callback; each callback
	 * then replaces the reference, and the adapter reads this field directly.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();

	private View.OnClickListener chatClearListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ChatRoomController room = GameContext.getInstance().getChatRoom(gameId);
			// The room reports the result through onChatRoomClearMessages, which reloads the list.
			room.clearMessages();
		}
	};
	
	private View.OnClickListener chatLoadEarlierListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only asks for earlier messages when at least one is shown, matching updateUI, which
			// disables this button on an empty list.
			if ( messages.size() > 0 ) {
				ChatRoomController room = GameContext.getInstance().getChatRoom(gameId);
				room.getEarlierMessages();
			}
		}
	};
	
	private View.OnClickListener sendListener = new View.OnClickListener() {
		public void onClick(View v) {
			String message = chatMessageText.getText().toString();
			// Only the empty string is skipped; text made only of spaces is still sent.
			if (message.length() == 0 ) {
				return;
			}
			ChatRoomController room = GameContext.getInstance().getChatRoom(gameId);
			room.sendMessage(message);
			chatMessageText.setText("");
			// Scrolls to the last row listed so far; the sent message shows up once the room calls
			// back onChatRoomMessages.
			chatMessageList.setSelection(chatMessageList.getCount() - 1);
			hideKeyboard();
			// The spinner stays up until onChatRoomMessages calls hideSpinner.
			showSpinner();
		}
	};
	
	private View.OnClickListener testCheckForNewMessagesOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ChatFragment.this.getNewMessages();
		}
	};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.chat, container, false);
        chatMessageList = (ListView) root.findViewById(R.id.chatMessageList);
        chatWithText = (ScalingTextView) root.findViewById(R.id.chatWithText);
        chatMessageText = (EditText) root.findViewById(R.id.chatMessageText);
        chatSendButton = (ImageButton) root.findViewById(R.id.chatSendButton);
        chatLoadEarlier = (HaloButton) root.findViewById(R.id.chatLoadEarlier);
        chatClear = (HaloButton) root.findViewById(R.id.chatClear);
        testCheckForNewMessages = (Button) root.findViewById(R.id.testCheckForNewMessages);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = Preferences.getInstance();

        chatMessageListAdapter = new ChatMessageListAdapter(inflater);
        chatMessageList.setAdapter(chatMessageListAdapter);

        chatSendButton.setOnClickListener(sendListener);
        chatLoadEarlier.setOnClickListener(chatLoadEarlierListener);
        chatClear.setOnClickListener(chatClearListener);

        // The launch intent supplies the first game and user ids; without it gameId stays null
        // until onNewIntent runs.
        if ( this.getActivity() != null && this.getActivity().getIntent() != null ) {
            onNewIntent(this.getActivity().getIntent());
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		ChatRoomController room = GameContext.getInstance().getChatRoom(gameId);
		
		// Same lazy setup as getNewMessages, so observing works even when onResume runs before any
		// refresh.
		if ( room.getNeedsTemporaryInit() ) {
			room.temporaryInit(userId, new long[]{opponentId});
		}		
		room.observe(this);

        Activity activity = getActivity();
        if (activity != null) {
            // Keeps the soft keyboard hidden when the window gains focus, so it does not open over
            // the list on entry.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        hideKeyboard();

		isVisible = true;
		NotificationController.clearNotifications(10);
		
		// Shows whatever messages the room already holds at once, before the refresh below
		// returns.
		onChatRoomMessages(room);
		getNewMessages();
	}
	
	private void updateUI() {
		// Both buttons are enabled only when at least one message is listed.
		boolean enabled = messages.size() > 0 ? true : false; 
		chatClear.setEnabled(enabled);
		chatLoadEarlier.setEnabled(enabled);
	}
	
	@Override()
	public void onPause() {
		super.onPause();
		ChatRoomController room = GameContext.getInstance().getChatRoom(gameId);
		// Unregistered while paused so room callbacks stop touching this fragment's list and
		// views.
		room.unobserve(this);
		isVisible = false;
	}

	@Override
	public void onChatRoomMessages(ChatRoomController chatRoom) {
        // The adapter reads whatever list this field holds, so notifyDataSetChanged must follow
        // the assignment.
        messages = chatRoom.getMessages();
		hideSpinner();
		chatMessageListAdapter.notifyDataSetChanged();
		updateUI();
	}

	@Override
	public void onChatRoomParticipants(ChatRoomController chatRoom) {
	}

	@Override
	public void onChatRoomClearMessages(ChatRoomController chatRoom) {
        messages = chatRoom.getMessages();
		// The toast reports how many messages remain after the clear, using the
		// int_messages_loaded string with the count.
		Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.int_messages_loaded, messages.size()), Toast.LENGTH_SHORT).show();
		chatMessageListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the fragment's messages field on every call, so it follows each list a callback
	 * assigns.
	 */
	private class ChatMessageListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ChatMessageListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int i) {
			return messages.get(i);
		}

		public long getItemId(int i) {
			// The position is the id, so ids change when earlier messages are added at the front.
			return i;
		}

		/**
		 * Layout choice: the other player's layout by default, own layout for sender -1 or the
		 * logged-in user, then system, then day delimiter; later checks win, so a delimiter
		 * flagged as system still gets the delimiter layout. A new row is inflated on every call.
		 */
		public View getView(int i, View view, ViewGroup viewGroup) {
			ChatMessage message = messages.get(i);
            View v = null;

            int resid = R.layout.chat_their_message;
            long from = message.getFromPlayerId();
            // A sender id of -1 is treated the same as the current user and shown as an own
            // message.
            if ( from == -1 || from == prefs.getUserId() ) {
                resid = R.layout.chat_your_message;
            }
            if ( message.isSystem() ) {
                resid = R.layout.chat_system_message;
            }
            if ( message.isDelimiter() ) {
                resid = R.layout.chat_day_delimiter;
                v = inflater.inflate(resid, null);
                // Delimiter rows show only the day: abbreviated month, two-digit day and
                // four-digit year.
                Format formatter = new SimpleDateFormat("MMM dd, yyyy");
                String fdate = formatter.format(message.getCreatedDate());
                FontTextView tv = (FontTextView)v.findViewById(R.id.day);
                tv.setText(fdate);
            } else {
                v = inflater.inflate(resid, null);
                TextView dateText = (TextView)v.findViewById(R.id.timestampText);
                TextView messageText = (TextView)v.findViewById(R.id.chatMessageText);

                // The null checks let a row layout leave out the timestamp or text view.
                if ( null != dateText ) {
                    // Month and day with 12-hour time and an AM/PM marker.
                    Format formatter = new SimpleDateFormat("MMM dd, hh:mm aaa");
                    dateText.setText(formatter.format(message.getCreatedDate()));
                }

                if ( null != messageText )  {
                    messageText.setText(message.getText());
                }
            }

			return v;
		}
	}
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the message field's window token, so it acts on the window that holds the chat
		// input.
		imm.hideSoftInputFromWindow(chatMessageText.getWindowToken(), 0); 
	}
    @Override
    public void onNewIntent(Intent intent) {
        // parsed from push intent
        gameId = intent.getStringExtra("game.id");
        // Ids come from the push extras; -1 when missing.
        userId = intent.getLongExtra("com.renvifen.core.push.recipientId", -1L);
        opponentId = intent.getLongExtra("com.renvifen.core.push.senderId", -1L);
        String displayName = intent.getStringExtra(EXTRA_OPPONENT_DISPLAY_NAME);
        // A null or empty name blanks the header instead of showing the chatting_with text.
        if ( null != displayName  && displayName.length() > 0 ) {
            chatWithText.setText(Application.getContext().getString(R.string.chatting_with, displayName));
        } else {
            chatWithText.setText("");
        }
        // Refreshes at once so a new intent for another game loads that game's messages.
        getNewMessages();
    }
	
	/**
	 * Sets up the room with the user and a single opponent if it needs it, then asks for a
	 * refresh; results arrive through onChatRoomMessages.
	 */
	private void getNewMessages() {
		ChatRoomController room = GameContext.getInstance().getChatRoom(gameId);
		if ( room.getNeedsTemporaryInit() ) {
			room.temporaryInit(userId, new long[]{opponentId});
		}
		room.refresh();
	}

    @Override
    public void onAction(String action, Bundle extras) {
        // While the chat is on screen, every notification is cleared on any push action.
        if (isVisible) {
            NotificationController.clearNotifications();
        }

        if (action.equals("com.renvifen.core.push.NEW_MESSAGE")) {
            if (extras != null && extras.getString("game.id") != null) {
                String eventGameId = extras.getString("game.id");
                // Only a new message for this chat's game causes a refresh; other games' messages
                // are ignored here, and other actions go to the base class.
                if (eventGameId.equals(gameId)) {
                    getNewMessages();
                }
            }
        } else {
            super.onAction(action, extras);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Opens the game view for this chat's game on back; with no game id nothing is started.
        if ( null != gameId ) {
            Intents.Builder b = new Intents.Builder("game.VIEW");
            b.add("game.id", gameId);
            startActivity(b.toIntent(), false);
        }
        return false;
    }
}
