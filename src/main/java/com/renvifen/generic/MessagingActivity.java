/*
 * Chat screen for one game with one recipient. Messages are cached in a local MessageStore and
 * synced with the server. On open it shows the stored messages for that recipient and marks them
 * read, then asks the server for anything newer than the last listed message. Server replies are
 * saved to the store, and the list is reloaded from the store. "Load earlier" inserts older
 * messages at the top, and a NEW_MESSAGE notification for the same game triggers another refresh.
 */
package com.renvifen.generic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.dice.R;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiRequest;
import com.renvifen.dice.storage.MessageStore;
import com.renvifen.generic.widget.HaloButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class MessagingActivity extends BaseActivity {
    private HaloButton loadEarlierButton;
    private HaloButton clearMessagesButton;
    ListView messageList;
    private TextView chattingWithText;
    EditText messageText;
    private ImageButton sendButton;

    private MessageStore messageStore;

    private ProgressDialog progressDialog;

    /**
     * gameId, recipientPlayerId and playerId come from the intent extras and the session in
     * onCreate and are used by every server request.
     */
    String gameId;
    MessageAdapter messageAdapter;
    /**
     * This list is reassigned in handleLoadedMessages and sendPendingMessages, not only added to,
     * so code holding the old reference sees stale data.
     */
    List<ChatMessage> messages = new ArrayList<ChatMessage>();
    long recipientPlayerId;
    long playerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messaging);

        // The intent must carry extras; getExtras returning null would fail on the next line.
        Bundle args = getIntent().getExtras();
        gameId = args.getString("com.renvifen.dice.gameId");
        recipientPlayerId = args.getLong("com.renvifen.dice.recipientPlayerId");
        String recipientName = args.getString("com.renvifen.dice.recipientName");
        SessionStore store = new SessionStore(this);
        // The session player id is stored as a string and must parse as a long.
        playerId = Long.parseLong(store.getPlayerId());

        Log.d("com.renvifen.generic.MessagingActivity", String.valueOf(playerId));

        messageStore = new MessageStore(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        messageList = (ListView)findViewById(R.id.messageList);
        messageAdapter = new MessageAdapter(this, inflater);
        // The header is added before setAdapter, as older ListView versions require. It takes
        // position 0, so message i sits at position i + 1.
        messageList.addHeaderView(inflater.inflate(R.layout.messaging_header, null));
        messageList.setAdapter(messageAdapter);

        loadEarlierButton = (HaloButton)findViewById(R.id.loadEarlier);
        clearMessagesButton = (HaloButton)findViewById(R.id.clearMessages);
        chattingWithText = (TextView)findViewById(R.id.chattingWithText);
        chattingWithText.setText(getResources().getString(R.string.chatting_with, recipientName));
        messageText = (EditText)findViewById(R.id.messageText);
        sendButton = (ImageButton)findViewById(R.id.sendButton);
        sendButton.setOnClickListener(sendButtonClickListener);
        loadEarlierButton.setOnClickListener(loadEarlierClickListener);
        clearMessagesButton.setOnClickListener(clearClickListener);

        // This is a placeholder dialog; nothing in this class shows it.
        progressDialog = new ProgressDialog(this);

        // Local messages load first, so refreshMessages can ask only for messages after the last
        // stored one.
        loadMessages();
        refreshMessages();
    }

    private void loadMessages() {
        List<ChatMessage> incomingMessages = messageStore.getMessages(recipientPlayerId);
        for (ChatMessage m : incomingMessages) {
            messages.add(m);
            messageStore.markRead(m);
        }

        // Because of the header offset, position messages.size() is the last message. For example,
        // 3 messages sit at positions 1 to 3, so the list selects 3.
        messageList.setSelection(messages.size());

        messageAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener loadEarlierClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadEarlierMessages();
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            sendPendingMessages();
        }
    };

    /**
     * An empty list returns before any request is sent. Otherwise one update request is sent, and
     * every listed message is deleted from the store and the list is emptied right away, without
     * waiting for the reply.
     */
    final void sendPendingMessages() {
        if (messages.size() == 0) return;

        ChatMessage lastPendingMessage = messages.get(messages.size()-1);
        ApiRequest sendMessages = ApiRequest.updateMessages(this, gameId, playerId, 0, new Date(), recipientPlayerId);
        ApiClient.send(this, sendMessages, new com.loopj.android.a.f());
        for (ChatMessage m : messages) {
            messageStore.delete(m);
        }
        messages = new ArrayList<ChatMessage>();
        messageAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Whitespace-only input is ignored and leaves the text field unchanged.
            String messageBody = messageText.getText().toString();

            if (messageBody.trim().length() == 0) return;

            messageText.setText("");
            long playerId = Long.parseLong(new SessionStore(MessagingActivity.this).getPlayerId());
            // The message is only kept in memory and in the store through markRead. No request is
            // sent here.
            ChatMessage message = new ChatMessage(gameId, playerId, recipientPlayerId, new Date(), messageBody, false);

            messages.add(message);
            messageStore.markRead(message);
            messageAdapter.notifyDataSetChanged();
        }
    };

    com.loopj.android.a.f messagesCallback = new com.loopj.android.a.f() {
        public void a(JSONArray response) {
            handleLoadedMessages(response);
        }

        @Override
        public void a(Throwable error, String content) {
            Toast.makeText(MessagingActivity.this, "A connection error occurred. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * Each server message is tagged with this game and recipient, marked read and saved. The list
     * is then rebuilt from the store for the recipient, so the saved copies replace whatever was
     * listed.
     */
    private void handleLoadedMessages(JSONArray response) {
        List<ChatMessage> items = ChatMessage.fromJson(response);
        for (ChatMessage m : items) {
            m.setGameId(gameId);
            m.setRecipientId(recipientPlayerId);
            m.setRead(true);
            messageStore.save(m);
        }
        messages = messageStore.getMessages(recipientPlayerId);
        messageAdapter.notifyDataSetChanged();
    }

    private void refreshMessages() {
        // "0" is sent when nothing is listed. Otherwise the id of the last listed message is sent,
        // so only messages after it are requested.
        String afterMessageId = "0";

        if (messages.size() > 0) {
            afterMessageId = messages.get(messages.size()-1).getMessageId();
        }

        ApiRequest newMessage = ApiRequest.getNewMessages(this, gameId, playerId, recipientPlayerId, afterMessageId);
        ApiClient.send(this, newMessage, newMessagesCallback);
    }

    private com.loopj.android.a.f newMessagesCallback = new com.loopj.android.a.f() {
        public void a(JSONArray response) {
            handleLoadedMessages(response);
        }

        @Override
        public void a(Throwable error, String content) {
            Toast.makeText(MessagingActivity.this, "A connection error occurred. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * With nothing listed there is no anchor date, so the button is disabled instead of sending a
     * request.
     */
    final void loadEarlierMessages() {
        if (messages.size() == 0) {
            hideLoadEarlier();
            return;
        }

        // The request is keyed on the createdAt of the first, oldest listed message.
        ApiRequest earlier = ApiRequest.getEarlierMessages(this, gameId, messages.get(0).getCreatedAt());
        ApiClient.send(this, earlier, earlierMessagesCallback);
    }

    private com.loopj.android.a.f earlierMessagesCallback = new com.loopj.android.a.f() {
        @Override
        public void a(JSONArray response) {
            // An empty reply disables the button. The loop below then runs zero times, and only
            // the adapter is notified.
            if (response.length() == 0) {
                hideLoadEarlier();
            }
            List<ChatMessage> newMessages = ChatMessage.fromJson(response);
            int i = 0;
            while (i < newMessages.size()) {
                ChatMessage m = newMessages.get(i);
                m.setGameId(gameId);
                m.setRecipientId(recipientPlayerId);
                m.setRead(true);
                messageStore.save(m);
                // Inserting at index i keeps the reply's order and places the whole batch before
                // the existing messages. For example, [C, D] with reply [A, B] becomes [A, C, D],
                // then [A, B, C, D].
                messages.add(i,m);
                i++;
            }
            messageAdapter.notifyDataSetChanged();
        }

        @Override
        public void a(Throwable error, String content) {
            Toast.makeText(MessagingActivity.this, "A connection error occurred. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
        }
    };

    final void hideLoadEarlier() {
        // A zero-length animation from alpha 1.0 to 0.5 with fillAfter dims the button at once and
        // keeps it dimmed. setEnabled then stops further taps.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(0);
        loadEarlierButton.startAnimation(animation);
        loadEarlierButton.setEnabled(false);
    }

    /**
     * Only a NEW_MESSAGE with extras for this same game triggers a refresh. A NEW_MESSAGE without
     * extras is dropped, and any other action goes to BaseActivity.
     */
    @Override
    public void onNotification(String action, Bundle extras) {
        if ("com.renvifen.dice.api.NEW_MESSAGE".equals(action)) {
            if (extras == null) return;

            if (extras.getString("com.renvifen.dice.gameId").equals(gameId)) {
                refreshMessages();
            }
        } else {
            super.onNotification(action, extras);
        }
    }

    private View.OnClickListener loadEarlierListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadEarlierMessages();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed(); 
        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
    }
}
