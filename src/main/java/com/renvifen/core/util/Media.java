package com.renvifen.core.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.renvifen.core.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Plays sounds by calling either reservePlayers() or play(). Playing will create a player on demand. Calling reservePlayers
 * is not required, but can be used to preload and reserve players prior to needing to play them.
 */
public class Media {

   /**
    * Never read or written anywhere in this class; all pooling goes through pool.
    */
   private static HashMap<Integer, WeakReference<MediaPlayer>> players = new HashMap<Integer, WeakReference<MediaPlayer>>();
   /**
    * Per resource id, players that are prepared but not yet started. A player is taken out before
    * it starts, so no player is ever started twice from here.
    */
   private static HashMap<Integer, List<MediaPlayer>> pool = new HashMap<Integer, List<MediaPlayer>>();

   /**
    * Call this to preload players from a resource id.
    * 
    * @param resId The Android resource id of the sound you want to reserve.
    * @param count The number of players you would like to reserve.
    */
   public static void reservePlayers(int resId, int count) {
      List<MediaPlayer> list;
      if (pool.containsKey(resId)) {
         list = pool.get(resId);
      } else {
         list = new ArrayList<MediaPlayer>();
         pool.put(resId, list);
      }
      // Starts at the current size, so this only tops the list up to count. A count at or below
      // the current size adds nothing. Failed creations are logged and skipped, so the list can
      // end up shorter than count.
      for (int i = list.size(); i < count; i++) {
         try {
            MediaPlayer player = getOneOffPlayerForSoundResource(Application.getContext(), resId);
            list.add(player);
         } catch (MediaCreateException ex) {
            Timber.e(ex, "failed to load media");
         }
      }
   }

   /**
    * Use this to play a resource.
    * 
    * @param resId An android resource id of the sound
    */
   public static void play(int resId) {
      play(resId, 90);
   }

   /**
    * Use this to play a resource at a given volume.
    * 
    * @param resId An android resource id of the sound
    * @param volume A volume value between 0 - 100
    */
   public static void play(int resId, int volume) {
      if (!Preferences.soundsEnabled()) {
         return;
      }

      // Get the list of players for this resource. If we don't have any, load one.
      if (!pool.containsKey(resId)) {
         // This always creates the pool entry, even if loading fails, so list below is never null.
         reservePlayers(resId, 1);
      }
      List<MediaPlayer> list = pool.get(resId);

      try {

         // Use a player in the list, if available
         if (list.size() > 0) {
            MediaPlayer player = list.remove(0);
            setMediaPlayerVolume(player, volume);
            player.start();

         } else {
            // The pool is empty because an earlier preload failed. Create a player for this one
            // play; its volume is left at the player default.
            MediaPlayer player = getOneOffPlayerForSoundResource(Application.getContext(), resId);
            player.start();
         }

      } catch (IllegalStateException ex) {
         Timber.e(ex, "Error playing sound");
         Application.getAnalytics().log(ex);

      } catch (MediaCreateException ex) {
         Timber.e(ex, "Error loading player");
         Application.getAnalytics().log(ex);
      }

      // Preload another player to replace the one just used
      try {
         // This runs even when playing failed, so each call to play leaves one spare player
         // queued.
         MediaPlayer newPlayer = getOneOffPlayerForSoundResource(Application.getContext(), resId);
         list.add(newPlayer);

      } catch (MediaCreateException ex) {
         Timber.e(ex, "Failed to create new player");
      }

   }

   public static MediaPlayer getOneOffPlayerForSoundResource(Context c, int resId) throws MediaCreateException {
      MediaPlayer player = MediaPlayer.create(c, resId);

      if (player == null) {
         throw new MediaCreateException();

      } else {
         // Each player is started at most once. It frees itself when the sound ends, so it must
         // not be started again afterwards.
         player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
               mp.release();
            }
         });
         return player;
      }
   }

   public static void setMediaPlayerVolume(MediaPlayer mp, int level) {
      final int maxVolume = 100;

      // Maps level onto a log curve. 90 gives 1 - log(10)/log(100) = 0.5, 50 gives about 0.15, 0
      // gives 0, and 99 gives 1.0.
      float log1 = level == maxVolume ? 0f : (float) (Math.log(maxVolume - level) / Math.log(maxVolume));
      float logDaps = 1 - log1;
      try {
         mp.setVolume(logDaps, logDaps);

      } catch (IllegalStateException ex) {
         Timber.e(ex, "Exception setting volume");
      }
   }

}
