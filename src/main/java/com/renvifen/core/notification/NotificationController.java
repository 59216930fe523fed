/*
 * Turns push messages into system notifications. The message type's value is used as the
 * notification id, so a newer push of a type replaces the older one. notifyForPush checks the
 * settings. updateNotification then builds a base builder, attaches the tap intent from
 * createPendingIntent, adds a style and actions that depend on the type, and posts the result.
 * When the sender has a picture, createDefaultBuilder also queues a load that later reposts the
 * same builder with a large icon. The static clear methods cancel either every notification or one
 * type's id.
 */
package com.renvifen.core.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.chat.ChatFragment;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.push.Message;
import com.renvifen.core.settings.SettingsController;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class NotificationController
{
   /**
    * Supplies the current user's id when counting games that are waiting on the user's move.
    */
   Preferences preferences = Preferences.getInstance();

   public static void clearNotifications()
   {
      NotificationManager manager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      manager.cancelAll();
   }

   /**
    * type is the value updateNotification passes as the notification id. An id-only cancel does
    * not match notifications posted with a tag, such as the scheduled local ones.
    */
   public static void clearNotifications(int type)
   {
      NotificationManager manager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      manager.cancel(type);
   }

   /**
    * When notifications are off in settings, nothing is built or posted and no picture is loaded.
    */
   public void notifyForPush(Message message)
   {
      if( SettingsController.areNotificationsEnabled() )
      {
         updateNotification(message);
      }
   }

   private void updateNotification(Message message)
   {
      NotificationManager notificationManager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

      // The builder has to exist first because createDefaultBuilder may start the picture load,
      // and the repost that load triggers reuses this same builder. The intent, style and actions
      // set below go into the repost if they are set before the load finishes.
      NotificationCompat.Builder builder = createDefaultBuilder(message, message.getType().isSoundEnabled());

      PendingIntent contentIntent = createPendingIntent(message);
      builder.setContentIntent(contentIntent);

      builder = setBuilderStyle(builder, message);

      // A SecurityException from notify is logged and swallowed, so push handling carries on
      // without a notification.
      try
      {
         notificationManager.notify(message.getType().getValue(), builder.build());
      }
      catch( SecurityException e )
      {
         Timber.e(e, "Caught security exception");
      }
   }

   private NotificationCompat.Builder setBuilderStyle(NotificationCompat.Builder builder, Message message)
   {
      switch( message.getType() )
      {
         case MESSAGE_NEW:
         {
            // With more than one unread message, the title shows the count and an inbox lists the
            // first five as sender: text. With seven messages, five lines show and the summary
            // reports 2 more.
            ArrayList<Message> unreadMessageList = getUnreadMessages();
            int unreadMessages = unreadMessageList.size();
            if( unreadMessages > 1 )
            {
               builder.setContentTitle(Res.phrase(R.string.notification_you_have_unread_messages)
                  .put("quantity", unreadMessages)
                  .format());

               NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
               for( int i = 0; i < unreadMessages && i < 5; i++ )
               {
                  inboxStyle.addLine(Res.phrase(R.string.x_colon_x)
                     .put("first", unreadMessageList.get(i).getSenderName())
                     .put("second", unreadMessageList.get(i).getText())
                     .format());
               }
               if (unreadMessages > 5)
               {
                  inboxStyle.setSummaryText(Res.phrase(R.string.notification_and_more).put("quantity", unreadMessages - 5).format());
               }

               builder.setStyle(inboxStyle);
            }
            else
            {
               builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
            }
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            // The two actions use request codes 0 and 1 so their PendingIntents stay distinct.
            // FLAG_UPDATE_CURRENT lets a later push refresh the extras of a matching earlier
            // PendingIntent.
            builder.addAction(R.drawable.icon_notification_chat,
               Res.getString(R.string.notification_chat_back),
               PendingIntent.getActivity(Application.getContext(), 0,
                  new Intents.Builder("chat.VIEW")
                     .add("game.id", getGameId(message))
                     .add("com.renvifen.core.chat.Chat.extra_sender_id", message.getSenderId())
                     .add("com.renvifen.core.chat.Chat.extra_recipient_id", message.getRecipientId())
                     .toIntent(),
                  PendingIntent.FLAG_UPDATE_CURRENT));

            builder.addAction(R.drawable.icon_notification_invite,
               Res.getString(R.string.notification_invite_friends),
               PendingIntent.getActivity(Application.getContext(), 1,
                  new Intents.Builder("invite.VIEW")
                  .add("invite.type", 2)
                  .toIntent(),
                  PendingIntent.FLAG_UPDATE_CURRENT));
            break;
         }

         case TURN:
         {
            // The list always ends with this push's sender, so the count is never below one. It
            // exceeds one only when another stored game is also waiting on the user.
            ArrayList<Long> playableOpponentList = getPlayableOpponentIds(message);
            int playableGameCount = playableOpponentList.size();
            if( playableGameCount > 1 )
            {
               builder.setContentTitle(Res.phrase(R.string.notification_you_have_turns)
                  .put("quantity", playableGameCount)
                  .format());

               NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
               // Walks back from the end so this push's opponent comes first and at most five
               // lines show. With 7 entries, i runs from 6 down to 2 and the summary reports 2
               // more.
               for( int i = playableGameCount - 1; i >= 0 && i >= playableGameCount - 5; i-- )
               {
                  Long opponentId = playableOpponentList.get(i);
                  User opponent = User.get(opponentId);
                  String opponentName;

                  // When an opponent is not in local storage, the newest entry takes its name from
                  // the push and the other entries get the generic new-challenger label.
                  if (opponent != null)
                  {
                     opponentName = opponent.getDisplayName();
                  }
                  else if (i == playableGameCount - 1)
                  {
                     /* The last entry is this push's turn: use the sender name from the push,
                        parsing it from the text as a last resort */
                     opponentName = message.getSenderName();
                     if( opponentName == null )
                     {
                        opponentName = parseName(message.getText());
                     }
                  }
                  else
                  {
                     opponentName = Res.getString(R.string.notification_new_challenger);
                  }

                  inboxStyle.addLine(Res.phrase(R.string.notification_your_move_with)
                     .put("name", opponentName)
                     .format());
               }
               if (playableGameCount > 5)
               {
                  inboxStyle.setSummaryText(Res.phrase(R.string.notification_and_more).put("quantity", playableGameCount - 5).format());
               }
               builder.setStyle(inboxStyle);
            }
            else
            {
               builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
            }

            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.addAction(R.drawable.icon_notification_play,
               Res.getString(R.string.notification_play_turn),
               PendingIntent.getActivity(Application.getContext(),
                  0,
                  new Intents.Builder("game.VIEW")
                  .add("game.id", message.getGameId()).toIntent(),
                  PendingIntent.FLAG_UPDATE_CURRENT));

            builder.addAction(R.drawable.icon_notification_chat,
               Res.getString(R.string.notification_chat),
               PendingIntent.getActivity(Application.getContext(),
                  1,
                  new Intents.Builder("chat.VIEW")
                  .add("game.id", message.getGameId())
                  .add("com.renvifen.core.chat.Chat.extra_sender_id", message.getSenderId())
                  .add("com.renvifen.core.chat.Chat.extra_recipient_id", message.getRecipientId())
                  .toIntent(),
                  PendingIntent.FLAG_UPDATE_CURRENT));
            break;
         }

         // Sit-and-go results open the post-game screen for the push's room id, both from the
         // action button and from a tap on the notification.
         case SIT_AND_GO_RESULTS:
         {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
            builder.addAction(R.drawable.notification_icon,
               Res.getString(R.string.sng_notification),
               PendingIntent.getActivity(Application.getContext(),
                  0,
                  new Intents.Builder("postSngGame.VIEW")
                     .add("sng.roomId", message.getRoomId())
                     .toIntent(),
                  PendingIntent.FLAG_UPDATE_CURRENT));
            break;
         }
         // Every other type only expands its text and gets no action buttons.
         default:
         {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
            break;
         }
      }

      return builder;
   }

   private ArrayList<Message> getUnreadMessages()
   {
      return new ArrayList<>();
   }

   private ArrayList<Long> getPlayableOpponentIds(Message message)
   {
      long userId = preferences.getUserId();
      ArrayList<Long> list = new ArrayList<>();
      for( DiceGame game : Application.getStorage().getAll(DiceGame.class) )
      {
         // Keeps stored games where it is really the user's move and that have an opponent id,
         // skipping tournament, dms, searching and local games. The push's own game is skipped
         // because its sender is appended after the loop, so that game is counted once.
         if( game != null &&
            !game.isTournament() &&
            !game.isDms() &&
            !game.isSearching() &&
            !game.isLocal() &&
            game.getOpponentUserId(userId) > 0 &&
            game.isReallyYourTurn(userId) &&
            !game.getGameId().equals(message.getGameId()) )
         {
            // One id is added per game, so an opponent in two waiting games appears twice.
            list.add(game.getOpponentUserId(userId));
         }
      }
      list.add(message.getSenderId());
      return list;
   }

   private PendingIntent createPendingIntent(Message message)
   {
      Intents.Builder intentBuilder;

      switch( message.getType() )
      {
         case MESSAGE_NEW:
            intentBuilder = new Intents.Builder("chat.VIEW");
            String gameId = getGameId(message);
            // A missing or empty game id opens the home screen instead of chat, but the chat
            // extras are still attached.
            if( gameId == null || gameId.length() == 0 )
            {
               intentBuilder = new Intents.Builder("home.VIEW");
            }
            intentBuilder.add("game.id", gameId);
            intentBuilder.add("com.renvifen.core.chat.Chat.extra_recipient_id", message.getRecipientId());
            intentBuilder.add("com.renvifen.core.chat.Chat.extra_sender_id", message.getSenderId());

            // When the push has no sender name, parseName takes one from the end of the text.
            String senderName = message.getSenderName();
            if( senderName == null )
            {
               senderName = parseName(message.getText());
            }

            intentBuilder.add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, senderName);
            intentBuilder.add("com.renvifen.core.chat.isloadedfrompush", true);

            break;

         case TURN:
            intentBuilder = new Intents.Builder("game.VIEW");
            intentBuilder.add("game.id", message.getGameId());
            break;

         case SIT_AND_GO_RESULTS:
         {
            intentBuilder = new Intents.Builder("postSngGame.VIEW");
            intentBuilder.add("sng.roomId", message.getRoomId());
            break;
         }

         case FRIEND_JOIN:
            intentBuilder = new Intents.Builder("home.VIEW");
            intentBuilder.add("social.senderName", message.getSenderName());
            intentBuilder.add("social.senderId", message.getSenderId());
            break;

         case NUDGE:
            intentBuilder = new Intents.Builder("game.VIEW");
            intentBuilder.add("game.id", message.getGameId());
            break;

         case TOURNAMENT_INVITE_REGULAR:
            intentBuilder = new Intents.Builder("tournamentInfo.VIEW");
            intentBuilder.add("tournament.invite", true);
            intentBuilder.add("tournament.id", message.getParams().get("TournamentId"));
            intentBuilder.add("invite.text", message.getText());
            break;

         default:
            intentBuilder = new Intents.Builder("home.VIEW");
            break;
      }

      // Track which type of push opened the app
      intentBuilder.add(new OtherEvents.PushOpen(message.getPushId()));
      intentBuilder.add(new LeanPlumEvents.AppOpenedByPush(message.getType().getAnalyticsName()));

      Intent intent = intentBuilder.toIntent();

      // Large tablets reuse an existing activity through CLEAR_TOP and SINGLE_TOP, while other
      // devices start it in a new task. setFlags replaces any flags the intent already carried
      // instead of adding to them.
      if( Config.isLargeTablet() )
      {
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      }
      else
      {
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      // Every push uses request code 0 with FLAG_UPDATE_CURRENT, so pushes whose intents compare
      // equal share one PendingIntent and the newest extras win.
      return PendingIntent.getActivity(Application.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   }

   private String getGameId(Message message)
   {
      return message.getGameId();
   }

   private NotificationCompat.Builder createDefaultBuilder(Message message, boolean playSound)
   {
      boolean notificationSoundOn = SettingsController.areNotificationSoundsEnabled();
      String title = message.getAndroidTitle();
      // A missing Android-specific title falls back to the game name, and a missing
      // Android-specific text falls back to the plain message text.
      if( title == null )
      {
         title = Res.getString(R.string.GAME_NAME);
      }

      String text = message.getAndroidText();
      if( text == null )
      {
         text = message.getText();
      }

      // When a title was sent, the ticker joins it to the text with a space, so title Bob and text
      // Your move give Bob Your move. With no title, the ticker is the text alone, not the game
      // name.
      String ticker = message.getAndroidTitle() == null ? text : message.getAndroidTitle() + " " + text;

      final NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getContext())
         .setContentTitle(title)
         .setContentText(text)
         .setTicker(ticker)
         .setSmallIcon(R.drawable.notification_icon);

      // 604800000 ms is seven days, and abs also rejects timestamps more than a week in the
      // future. A push stamped eight days ago keeps the builder's default time.
      long when = message.getTimestamp().getTime();
      long now = new Date().getTime();
      // Use the message time if it is within a week (in milliseconds)
      if( Math.abs(now - when) < 604800000L )
      {
         builder.setWhen(when);
      }

      // Sound plays only when both the user setting and playSound allow it; playSound comes from
      // the message type.
      if( notificationSoundOn && playSound )
      {
         builder.setSound(Uri.parse("android.resource://" + Application.getContext().getPackageName() + "/2131099658"),
            AudioManager.STREAM_NOTIFICATION);
      }

      // On 4.2 without the vibrate permission, clear vibration and sound
      if( Application.getContext().checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_DENIED &&
         Build.VERSION.RELEASE.equals("4.2") )
      {
         // These calls run after setSound above, so they override it. RELEASE must equal 4.2
         // exactly, so a device reporting 4.2.2 keeps its vibration and sound.
         builder.setVibrate(null);
         builder.setSound(null);
      }

      // The picture loads asynchronously after this method returns. Once it arrives, the
      // notification is posted again with the large icon.
      final User sender = User.get(message.getSenderId());
      if( sender != null && sender.getPictureUrlMedium() != null )
      {
         // The id is captured now so the repost replaces the notification posted by
         // updateNotification instead of adding a new one.
         final int notificationId = message.getType().getValue();
         // The load is posted to the main looper because Picasso requires into() to be called on
         // the main thread.
         new Handler(Looper.getMainLooper()).post(new Runnable()
          {
             @Override
             public void run()
             {
                Picasso.with(Application.getContext()).load(sender.getPictureUrlMedium()).into(new Target()
                {
                   @Override
                   public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                   {
                      builder.setLargeIcon(bitmap);
                      repostNotification(notificationId, builder);
                   }

                   @Override
                   public void onBitmapFailed(Drawable errorDrawable)
                   {
                      // A failed load still reposts, with the launcher icon as the large icon.
                      builder.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(Application.getRes(), R.drawable.ic_launcher));
                      repostNotification(notificationId, builder);
                   }

                   @Override
                   public void onPrepareLoad(Drawable placeHolderDrawable)
                   {

                   }
                });
             }
          });
      }

      return builder;
   }

   /**
    * Marks the builder to alert only once, so the repost updates the notification already shown
    * without sounding or vibrating again. It posts under the same id, and a SecurityException is
    * logged as in updateNotification.
    */
   private static void repostNotification(int id, NotificationCompat.Builder builder)
   {
      NotificationManager manager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      builder.setOnlyAlertOnce(true);
      try
      {
         manager.notify(id, builder.build());
      }
      catch( SecurityException e )
      {
         Timber.e(e, "Caught security exception");
      }
   }

   /**
    * Returns the text from the last space onward, including that space, so Your move against Bob
    * gives " Bob". With no space, or with only a space at index 0, it returns an empty string.
    */
   private static String parseName(String title)
   {
      String rtn = "";

      int beg = title.lastIndexOf(" ");
      if( beg > 0 )
      {
         rtn = title.substring(beg);
      }

      return rtn;
   }
}
