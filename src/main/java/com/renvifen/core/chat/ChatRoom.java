/*
 * Holds one conversation's state (opponent, game id, unread count and a sorted message list) and
 * sends MessagesDataSource requests to fetch, send, clear and mark messages read. The data source
 * calls back into the room as its MessagesListener or ClearListener; the room merges the results
 * and announces each change as a ChatChangeEvent on the event bus, which the fragment and the
 * manager react to. Rooms are Serializable so the manager can keep them in app storage. Most list
 * access locks the list, and getMessageList hands out a copy.
 */
package com.renvifen.core.chat;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.chat.ChatChangeEvent.EventType;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.chat.datasource.MessagesDataSource;
import com.renvifen.jarcore.chat.datasource.MessagesDataSource.ClearListener;
import com.renvifen.jarcore.chat.datasource.MessagesDataSource.MessagesListener;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatRoom implements ClearListener, MessagesListener, Serializable {
   private int unreadCount;
   private String gameId;

   private String chatRoomName;
   private long chatRoomId = 0;
   private long opponentId = 0;
   private final ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
   private HashMap<Long, User> participants;
   private ArrayList<Long> participantIds = new ArrayList<Long>();
   long[] opponents;

   public ChatRoom() {
   }

   /**
    * The opponent is added first and the current user second; setParticipantIds depends on that
    * order, because index 0 becomes the only messaging opponent.
    */
   public ChatRoom(long opponentId) {
      participantIds.add(opponentId);
      participantIds.add(Preferences.getInstance().getUserId());

      setParticipantIds(participantIds);
      setOpponentId(opponentId);
   }

   public int getUnreadCount() {
      return unreadCount;
   }

   public void setUnreadCount(int unreadCount) {
      this.unreadCount = unreadCount;
   }

   public void setGameId(String gameId) {
      this.gameId = gameId;
   }

   public String getChatRoomName() {
      String displayName = "";
      User other;

      // If no user object is found, the participant map is rebuilt once and the lookup retried; if
      // there is still none, the name is built from an empty string.
      if ((other = getOtherParticipant()) == null) {
         setParticipantIds(participantIds);
         other = getOtherParticipant();
      }

      if (other != null) {
         displayName = other.getDisplayName();
      }

      chatRoomName = Res.phrase(R.string.fragment_chat_chatting_with)
	                     .put("name", displayName).format()
	                     .toString();

      return chatRoomName;
   }

   public User getOtherParticipant() {
      HashMap<Long, User> otherParticipants = getOtherParticipants();

      // Returns the user for the first key left after the current user's id is removed, which with
      // two participants is the opponent.
      return otherParticipants.get(otherParticipants.keySet().iterator().next());
   }

   public HashMap<Long, User> getOtherParticipants() {
      HashMap<Long, User> otherParticipants = new HashMap<Long, User>(participants);
      Preferences prefs = Preferences.getInstance();

      otherParticipants.remove(prefs.getUserId());

      return otherParticipants;
   }

   /**
    * The copy is taken under the lock, so callers such as the list adapter can iterate while
    * callbacks change the original.
    */
   public ArrayList<ChatMessage> getMessageList() {
      ArrayList<ChatMessage> temporary = new ArrayList<ChatMessage>();

      synchronized (messageList) {
         temporary.addAll(messageList);
      }
      return temporary;
   }

   public long getOpponentId() {
      return opponentId;
   }

   public void setOpponentId(long opponentId) {
      this.opponentId = opponentId;
   }

   @Override
   public void onMessagesLoaded(List<ChatMessage> list) {
   	synchronized (messageList) {
   		// The first load copies everything in and sorts once; later loads merge message by message
   		// and skip any already held.
   		if (messageList.isEmpty()) {
               messageList.addAll(list);

               Collections.sort(messageList);
   			notifyChanged(EventType.messageListUpdated);
   			return;
   		}
   	}

      for (ChatMessage message : list ) {
         insertMessage(message);
      }

      notifyChanged(EventType.messageListUpdated);
   }

   @Override
   public void onFailure() {
      notifyChanged(ChatChangeEvent.EventType.messageCallFailed);
   }

   private void insertMessage(ChatMessage m) {
   	synchronized (messageList) {
   		// contains relies on ChatMessage equality to drop duplicates, and the list is re-sorted
   		// after each insert so it stays in ChatMessage's natural order.
   		if (!messageList.contains(m)) {
   			messageList.add(m);
   		}

   		Collections.sort(messageList);
   	}
   }

   private void notifyChanged(EventType eventType) {
      ChatChangeEvent event = new ChatChangeEvent();

      event.type = eventType;
      event.opponentId = getOpponentId();
      event.gameId = gameId;

      Application.getEventBus().post(event);
   }

   public ChatMessage getNewestMessage() {
      // Relies on the sorted order: the last element is the newest, which becomes the anchor for
      // fetching newer messages or for clearing.
      return messageList.size() > 0 ? messageList.get(messageList.size() - 1) : null;
   }

   public void getMessagesAndMarkRead() {
      // The unread count is reset locally before the request, and no event is posted for the reset
      // here.
      setUnreadCount(0);
      new MessagesDataSource()
         .withGameId(gameId)
         .withOpponents(opponents)
         .withUserId(Preferences.getInstance().getUserId())
         .after(getNewestMessage())
         .withMessagesListener(this)
         .withClearUnread()
         .getMessages();
   }

   public void clearMessages() {
      new MessagesDataSource()
         .withGameId(gameId)
         .withUserId(Preferences.getInstance().getUserId())
         .withOpponents(opponents)
         .withClearListener(this)
         .clear(getNewestMessage())
         .clearMessages();
   }

   public void getEarlierMessages() {
      new MessagesDataSource()
         .before(messageList.get(0))
         .withGameId(gameId)
         .withMessagesListener(this)
         .getMessages();
   }

   public void sendMessage(String message) {
      new MessagesDataSource()
         .withGameId(gameId)
         .withOpponents(opponents)
         .withMessage(message)
         .withMessagesListener(this)
         .sendMessage();
   }

   public void setParticipantIds(ArrayList<Long> participantIds) {
      this.participantIds = participantIds;

      this.participants = new HashMap<Long, User>();

      for (long participantId : participantIds) {
         User user = User.get(participantId);
         this.participants.put(participantId, user);
      }

      // Only the first participant id is used as the messaging opponent
      opponents = new long[1];
      opponents[0] = participantIds.get(0).longValue();
   }

	@Override
	public void onClear() {
		synchronized (messageList) {
			messageList.clear();
		}

		notifyChanged(ChatChangeEvent.EventType.messageListUpdated);
	}

	public void markMessagesRead() {
		// Does nothing when nothing is unread, so repeated calls send no request and post no
		// event.
		if (unreadCount != 0) {
			setUnreadCount(0);
			new MessagesDataSource()
            .withGameId(gameId)
	         .withUserId(Preferences.getInstance().getUserId())
	         .withOpponents(opponents)
				.markMessagesRead();
		
			notifyChanged(EventType.messagesRead);
		}
	}

   /**
    * Posting unreadCountIncremented makes an open chat screen for this opponent fetch new messages
    * right away.
    */
   public void incrementUnreadCount(int increment) {
      setUnreadCount(getUnreadCount() + increment);
      notifyChanged(EventType.unreadCountIncremented);
   }
}
