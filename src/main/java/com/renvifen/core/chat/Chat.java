/*
 * Static entry point that lazily builds one shared ChatManager and forwards room lookups to it,
 * either by opponent and game id or by game summary.
 */
package com.renvifen.core.chat;

import com.renvifen.core.home.api.v2.DiceGameSummary;

public class Chat {
   private static ChatManager manager;

   /**
    * The manager is built on the first call and reused afterwards, so its storage load runs once.
    */
   private static ChatManager getManager() {
      if (manager == null) {
         manager = new ChatManager();
      }
      return manager;
   }

   public static ChatRoom getRoomForOpponentAndGameId(long opponentId, String gameId) {
      return getManager().getRoomForOpponentAndGameId(opponentId, gameId);
   }

   public static ChatRoom getRoomForGameSummary(DiceGameSummary game) {
      return getManager().getRoomForGameSummary(game);
   }
}
