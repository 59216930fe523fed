/*
 * Keeps one game's chat messages in memory, ordered by creation second and then by numeric message
 * id, and tells registered observers when they change. Send, refresh, earlier-page and clear calls
 * each build a fresh MessagesDataSource with this controller as its listener. Loaded messages come
 * back through onMessagesLoaded and a finished clear through onClear, and both notify observers.
 * temporaryInit must supply the user id and opponent ids first, because send, refresh and clear
 * pass them to the data source.
 */
package com.renvifen.jarcore.chat.controller;

import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.chat.datasource.MessagesDataSource;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChatRoomController implements MessagesDataSource.MessagesListener, MessagesDataSource.ClearListener {
    private static final String TAG = ChatRoomController.class.getCanonicalName();


    public interface Observer {
        void onChatRoomMessages(ChatRoomController chat);
        void onChatRoomParticipants(ChatRoomController chat);
        void onChatRoomClearMessages(ChatRoomController chat);
    }
    private final GameContext context;
    private final String gameId;
    private long userId;
    private long[] opponents;
    private final List<Observer> observerList = new ArrayList<Observer>();
    /**
     * Starts true and turns false after temporaryInit; until then userId is 0 and opponents is
     * null.
     */
    private boolean needsTemporaryInit = true;
    public boolean getNeedsTemporaryInit() {
        return needsTemporaryInit;
    }
    public void temporaryInit(long userId, long[] opponents) {
        this.userId = userId;
        this.opponents = opponents;
        needsTemporaryInit = false;
    }

    public ChatRoomController(GameContext context, String gameId) {
        this.context = context;
        this.gameId = gameId;
    }


    public void observe(Observer observer) {
        synchronized(observerList) {
            // The contains check keeps each observer in the list only once, so it receives one
            // callback per update.
            if (!observerList.contains(observer)) {
                observerList.add(observer);
            }
        }
    }
    public void unobserve(Observer observer) {
        synchronized(observerList) {
            if (observerList.contains(observer)) {
                observerList.remove(observer);
            }
        }
    }
    public void sendMessage(String message) {
        new MessagesDataSource().withGameId(gameId)
                .withMessage(message)
                .withOpponents(opponents)
                .withMessagesListener(this)
                .sendMessage();
    }

    public void refresh() {
        // Asks only for messages after the newest one held, and also asks the data source to clear
        // the unread count.
        new MessagesDataSource().withGameId(gameId)
                .withUserId(userId)
                .withOpponents(opponents)
                .after(getNewestMessage())
                .withMessagesListener(this)
                .withClearUnread()
                .getMessages();
    }
    public void getEarlierMessages() {
        new MessagesDataSource().withGameId(gameId)
                .before(getOldestMessage())
                .withMessagesListener(this)
                .getMessages();
    }

    private ChatMessage getNewestMessage() {
        List<ChatMessage> ms = getMessages();
        // getMessages inserts delimiters only before a message, so the last element is the newest
        // stored message; the result is null when the room is empty.
        return ms.size() > 0 ? ms.get(ms.size() - 1) : null;
    }
    private ChatMessage getOldestMessage() {
        List<ChatMessage> ms = getMessages();
        return ms.size() > 0 ? ms.get(0) : null;
    }
    public void clearMessages() {
        new MessagesDataSource().withGameId(gameId)
                .withUserId(userId)
                .withOpponents(opponents)
                .withClearListener(this)
                .clear(getNewestMessage())
                .clearMessages();
    }

    private void updateObservers() {
        for (Observer observer : observerList) {
            observer.onChatRoomMessages(this);
            observer.onChatRoomParticipants(this);
        }
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> newMessages) {
        // add skips messages whose key is already stored, so overlapping pages do not create
        // duplicates.
        for (ChatMessage message : newMessages) {
            add(message);
        }
        updateObservers();
    }

    @Override
    public void onFailure() {
        // a failed load, send or clear leaves the room as it was
    }

    @Override
    public void onClear() {
        // Drops every locally held message; observers then see an empty room.
        messages.clear();
        updateObservers();
    }

    /**
     * Orders the TreeMap: keys compare by creation time cut to the second, then by message id
     * decoded as an integer. Because TreeMap finds keys through compareTo, two keys that match on
     * both count as the same message, and add keeps the first one stored.
     */
    private class MessageKey implements Comparable<MessageKey> {
        public Date creationDate;
        public String messageId;
        public MessageKey(ChatMessage message) {
            creationDate = new Date(message.getCreatedDate().getTime());
            // truncate the creation date to whole seconds
            long milli = creationDate.getTime();
            milli = (milli /1000) * 1000;
            // This changes only this key's copy of the creation date, e.g. 12:00:01.750 becomes
            // 12:00:01.000.
            creationDate.setTime(milli);

            messageId = message.getMessageId();
        }

        @Override
        public int compareTo(MessageKey another) {
            int i;
            // Within one second the ids decide: keys with ids "7" and "5" give 7 - 5 = 2, so id 5
            // sorts first. Integer.decode also reads hex written with 0x or #, and octal written
            // with a leading 0.
            if(creationDate.equals(another.creationDate)) {
                int dis = 0;
                int dat = 0;
                try {
                    dis = Integer.decode(messageId);
                    dat = Integer.decode(another.messageId);
                } catch (NumberFormatException exception) { }
                i = dis - dat;
            }
            else {
                i = creationDate.compareTo(another.creationDate);
            }

            return i;
        }
    }

    private final Map<MessageKey, ChatMessage> messages = new TreeMap<MessageKey, ChatMessage>();
    public void add(ChatMessage message) {
        MessageKey messageKey = new MessageKey(message);
        if (!messages.containsKey(messageKey)) {
            messages.put(messageKey, message);
        }
    }
    public List<ChatMessage> getRawMessages() {
        // Returns a copy in key order and logs each message text at info level through the context
        // logger.
        List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>(messages.size());
        chatMessageList.addAll(messages.values());
        for (ChatMessage m : chatMessageList) {
            context.log().i(TAG, m.getText());
        }
        return chatMessageList;
    }
    public List<ChatMessage> getMessages() {
        List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>(messages.size());
        // Forces a delimiter before the very first message, since previousCreatedDate starts at
        // the current time.
        boolean first = true;
        Calendar previousCreatedDate = Calendar.getInstance();
        Calendar createdDate = Calendar.getInstance();
        for (ChatMessage message : messages.values()) {
            // Day and year are read in the default Calendar time zone. The year check keeps day 40
            // of one year apart from day 40 of the next. For two messages on one day and one on
            // the following day, the list becomes delimiter, m1, m2, delimiter, m3.
            createdDate.setTime(message.getCreatedDate());
            // insert a day delimiter before the first message of each day
            if (first
                    || createdDate.get(Calendar.DAY_OF_YEAR) != previousCreatedDate.get(Calendar.DAY_OF_YEAR)
                    || createdDate.get(Calendar.YEAR) != previousCreatedDate.get(Calendar.YEAR)) {
                first = false;
                ChatMessage delimiter = new ChatMessage();
                delimiter.setCreatedDate(message.getCreatedDate());
                delimiter.setDelimiter(true);
                chatMessageList.add(delimiter);
            }
            chatMessageList.add(message);

            // Remembered after each message so the next one is compared with its direct
            // predecessor.
            previousCreatedDate.setTimeInMillis(createdDate.getTimeInMillis());
        }
        return chatMessageList;
    }
}
