/*
 * Event posted on the event bus telling which opponent's and game's chat changed and how.
 */
package com.renvifen.core.chat;

public class ChatChangeEvent {
   public enum EventType {
      unreadCountIncremented,
      messagesRead,
      messageListUpdated,
      messageCallFailed,
      general
   }

   public long opponentId;
   public String gameId;
   public EventType type;
}
