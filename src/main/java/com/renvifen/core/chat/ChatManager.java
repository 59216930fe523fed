/*
 * Keeps one ChatRoom per opponent id. The whole map is loaded from app storage when the manager is
 * constructed and written back after every ChatChangeEvent it receives on the event bus. Rooms are
 * created on their first lookup, and a non-empty game id given at lookup is stored on the room.
 */
package com.renvifen.core.chat;

import com.renvifen.core.Application;
import com.renvifen.core.home.api.v2.DiceGameSummary;

import java.util.HashMap;

public class ChatManager {
   private static final String TAG = ChatManager.class.getCanonicalName();
   private static final String STORAGE_KEY = TAG + ".storage.key";

   @SuppressWarnings("unused")
   private HashMap<Long,ChatRoom> cachedChatRooms = new HashMap<Long,ChatRoom>();
   private HashMap<Long,ChatRoom> chatRoomsForOpponentId = new HashMap<Long,ChatRoom>();

   public ChatManager() {
      Application.getEventBus().register(this);

      // Read back as a raw HashMap; when storage holds nothing the result is null and an empty map
      // is used instead.
      chatRoomsForOpponentId = (HashMap<Long, ChatRoom>)Application.getStorage().get(STORAGE_KEY, HashMap.class);

      if (chatRoomsForOpponentId == null) {
         chatRoomsForOpponentId = new HashMap<Long, ChatRoom>();
      }
   }

   private ChatRoom getRoomForOpponentId(long opponentId) {
      // A newly created room is not persisted until the next change event triggers save.
      ChatRoom room = chatRoomsForOpponentId.get(opponentId);

      if (room == null) {
         room = new ChatRoom(opponentId);
         chatRoomsForOpponentId.put(opponentId, room);
      }

      return room;
   }

   public ChatRoom getRoomForOpponentAndGameId(long opponentId, String gameId) {
      ChatRoom room = getRoomForOpponentId(opponentId);

      if (gameId != null && gameId.length() != 0) {
         room.setGameId(gameId);
      }

      return room;
   }

   public ChatRoom getRoomForGameSummary(DiceGameSummary game) {
      ChatRoom room = getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId());

      return room;
   }

   private void save() {
      Application.getStorage().put(STORAGE_KEY, chatRoomsForOpponentId);
   }

   public void onEventMainThread(ChatChangeEvent event) {
      save();
   }
}
