/*
 * Turns incoming push messages into system notifications and clears them by category.
 * notifyForPush builds a default notification from the message text, timestamp, user sound setting
 * and cached sender avatar. It then attaches a tap intent that routes by push type, applies a
 * type-specific style and posts it under a per-category id. Because each category has a fixed id,
 * a new push replaces the earlier notification of its kind. For turn pushes the style lists the
 * opponents of the stored games where it is the user's move.
 */
package com.renvifen.core.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.GameContext;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class NotificationController {
    public static final int GAME_STATE    = 1;
    public static final int MESSAGE_STATE = 2;
    public static final int PROMO_STATE   = 4;

    /**
     * Combines the three state bits: 1 | 2 | 4 = 7.
     */
    public static final int ALL = GAME_STATE | MESSAGE_STATE | PROMO_STATE;

    /**
     * Notification ids passed to NotificationManager. They also serve as PendingIntent request
     * codes, so a repeat id replaces both the shown notification and its intent.
     */
    public static final int MESSAGE_NOTIFICATION = 10;
    public static final int GAME_NOTIFICATION = 20;
    public static final int PROMO_NOTIFICATION = 30;

    private static final String TAG = NotificationController.class.getCanonicalName();
    /**
     * Always true, so notifyForPush always asks for sound; the user's preference in
     * createDefaultBuilder still decides whether it plays.
     */
    private static final boolean WITH_NOTIFICATION_SOUND = true;

    /**
     * Read only for the current user id when collecting games where it is the user's turn.
     */
    Preferences preferences = new Preferences();

    public static void clearNotifications() {
        clearNotifications(ALL);
    }

    /**
     * The argument is compared by equality, not tested bit by bit. ALL cancels everything,
     * GAME_STATE and MESSAGE_STATE each cancel their own id, and PROMO_STATE or a combined value
     * such as 3 cancels nothing.
     */
    public static void clearNotifications(int type) {
        NotificationManager nMgr = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (type==ALL) {
            nMgr.cancelAll();
        } else {
            if (type == GAME_STATE) {
                nMgr.cancel(GAME_NOTIFICATION);
            }

            if (type == MESSAGE_STATE) {
                nMgr.cancel(MESSAGE_NOTIFICATION);
            }
        }
    }

    public NotificationController() {
    }

    public void notifyForPush(Message m) {
        boolean playSound = WITH_NOTIFICATION_SOUND;
        updateNotification(m, playSound);
    }

    /**
     * The posting id comes from getNotificationType, which gives 0 for types it does not map.
     */
    private void updateNotification(Message m, boolean playSound) {
        int source = getNotificationType(m.getType());
        NotificationManager nMgr = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder   = createDefaultBuilder(m, playSound);
        PendingIntent pendingIntent = createPendingIntent(m);

        builder.setContentIntent(pendingIntent);

        // The style is applied after the default builder is made, so any title it sets replaces
        // the message text set in createDefaultBuilder.
        nMgr.notify(source, setBuilderStyle(builder, m).build());
    }

    private NotificationCompat.Builder setBuilderStyle(NotificationCompat.Builder builder, Message m) {
        Resources res = Application.getContext().getResources();

        switch (m.getType()) {
            case MESSAGE_NEW: {
                ArrayList<Message> unreadMessageList = getUnreadMessages();
                int unreadMessages = unreadMessageList.size();

                if (unreadMessages > 1) {
                    builder.setContentTitle(res.getString(R.string.notification_you_have_unread_messages, unreadMessages));

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    // Shows at most five lines; with 8 unread, five are listed and the summary
                    // passes 3 to the "and more" string.
                    for (int i=0; i<unreadMessages && i<5; i++) {
                        inboxStyle.addLine(
                            res.getString(R.string.notification_individual_message,
                                    unreadMessageList.get(i).getSenderName(),
                                    unreadMessageList.get(i).getText())
                        );
                    }

                    if (unreadMessages > 5)
                        inboxStyle.setSummaryText(res.getString(R.string.notification_and_more, (unreadMessages - 5)));

                    builder.setStyle(inboxStyle);
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle());
                }

            } break;
            case TURN: {
                // Collects opponents from stored games where it is the user's turn, then appends
                // this push's sender as the last, newest entry.
                ArrayList<Long> playableOpponentList = getPlayableOpponentIds();
                playableOpponentList.add(m.getSenderId());
                // With one stored playable game plus this push the count is 2, which selects the
                // inbox layout below.
                int playableGameCount = playableOpponentList.size();

                if (playableGameCount > 1) {
                    builder.setContentTitle(res.getString(R.string.notification_you_have_turns, playableGameCount));

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    // Walks backwards from the newest entry and stops after five. With 7 entries,
                    // i runs from 6 down to 2, and the summary below passes 2 to the "and more"
                    // string.
                    for (int i=playableGameCount-1; i>=0 && i>=playableGameCount-5; i--) {
                        try {
                            Long opponentId = playableOpponentList.get(i);
                            Dao<User, Long> playerDao = Application.getHelper().getUserDao();
                            User opponent = playerDao.queryForId(opponentId);
                            String opponentName;
                            if (opponent != null) {
                                opponentName = opponent.getDisplayName();
                            } else {
                                // Only the newest entry, the push sender, falls back to a name
                                // parsed from the message text; older unknown opponents are shown
                                // with the new-challenger string.
                                if (i == playableGameCount-1) {
                                    opponentName = parseName(m.getText());
                                } else {
                                    opponentName = res.getString(R.string.notification_new_challenger);
                                }
                            }

                            inboxStyle.addLine(res.getString(R.string.notification_your_move_with, opponentName));
                        } catch (SQLException e) {
                            GameContext.getInstance().log().e(TAG,"Caught SQL exception loading name for user");
                        }
                    }

                    if (playableGameCount > 5)
                        inboxStyle.setSummaryText(res.getString(R.string.notification_and_more, (playableGameCount - 5)));

                    builder.setStyle(inboxStyle);
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle());
                }
            } break;
            case PROMO: {
                builder.setStyle(new NotificationCompat.BigTextStyle());
            } break;
            case SOCIAL_PUSH: {
                builder.setStyle(new NotificationCompat.BigTextStyle());
            } break;
        }

        return builder;
    }

    private ArrayList<Message> getUnreadMessages() {
        ArrayList<Message> resultArray = new ArrayList<Message>();

        return resultArray;
    }

    /**
     * Iterates every stored game through the game DAO and keeps the opponent id of each game where
     * isReallyYourTurn holds for the stored user id. The order follows the DAO's iteration order.
     */
    private ArrayList<Long> getPlayableOpponentIds() {
        long userId = preferences.getUserId();
        ArrayList<Long> list = new ArrayList<Long>();

        for(Game g :  Application.getHelper().getGameDao()) {
            if(g.isReallyYourTurn(userId)) {
                list.add(g.getOpponentUserId(userId));
            }
        }

        return list;
    }

    /**
     * TURN maps to 20 and MESSAGE_NEW to 10. PROMO and SOCIAL_PUSH share 30, so one replaces the
     * other on screen. Any other type, such as a tournament invite, maps to 0.
     */
    private int getNotificationType(PushType type) {
        int notificationType;

        switch (type) {
            case TURN:
                notificationType = GAME_NOTIFICATION;
                break;
            case MESSAGE_NEW:
                notificationType = MESSAGE_NOTIFICATION;
                break;
            case PROMO:
            case SOCIAL_PUSH:
                notificationType = PROMO_NOTIFICATION;
                break;
            default:
                notificationType = 0;
        }

        return notificationType;
    }

    /**
     * The request code is the notification id. FLAG_CANCEL_CURRENT drops any matching earlier
     * PendingIntent of that id, so the extras come from the latest message.
     */
    private PendingIntent createPendingIntent(Message m) {
        Intents.Builder intentBuilder;
        Intent intent;

        switch (m.getType()) {
            case TOURNAMENT_INVITE: {
                intentBuilder = new Intents.Builder("home.VIEW");
                intentBuilder.add("tournament.invite", true);
                intentBuilder.add("invite.text", m.getText());
            } break;
            case MESSAGE_NEW: {
                intentBuilder = new Intents.Builder("chat.VIEW");
                String gameId = getGameId(m);
                // With no game id, from the message or the fallback scan, the chat action is
                // swapped for the home view, but the same extras are still added below.
                if (gameId==null || gameId.length()==0) {
                    intentBuilder = new Intents.Builder("home.VIEW");
                }

                intentBuilder.add("game.id", gameId);
                intentBuilder.add("com.renvifen.core.push.recipientId", m.getRecipientId());
                intentBuilder.add("com.renvifen.core.push.senderId", m.getSenderId());
                // parseName keeps the leading space of the last word, so the display name extra
                // starts with a space.
                intentBuilder.add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, parseName(m.getText()));
            } break;
            case TURN: {
                intentBuilder = new Intents.Builder("game.VIEW");
                intentBuilder.add("game.id", m.getGameId());
            } break;
            case PROMO: {
                intentBuilder = new Intents.Builder("home.VIEW");
                // The promo sync and forced launch are triggered while the notification is built,
                // before the user taps it.
                PromoController.forceSync();
                PromoController.setForceLaunchPromo(m.getPromoId());
                intentBuilder.add("promo.id", m.getPromoId());
            } break;
            case SOCIAL_PUSH: {
                intentBuilder = new Intents.Builder("home.VIEW");
                intentBuilder.add("social.senderName", m.getSenderName());
                intentBuilder.add("social.senderId", m.getSenderId());
            } break;
            default: {
                intentBuilder = new Intents.Builder("home.VIEW");
            }
        }

        intent = intentBuilder.toIntent();
        // NEW_TASK is set because the activity is started through a PendingIntent from outside any
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(Application.getContext(), getNotificationType(m.getType()), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns the message's game id when it is non-empty. Otherwise it scans stored games for the
     * first one with a non-null player whose user id equals the sender id. It returns the original
     * null or empty value when no game matches or the scan fails.
     */
    private String getGameId(Message m) {
        String gameId = m.getGameId();
        if (gameId==null || gameId.length()==0) {
            try {
                // fall back to the first stored game that includes the sender
                CloseableWrappedIterable<Game> games = Application.getHelper().getGameDao().getWrappedIterable();
                for(Game g : games) {
                    for (GenericPlayer player : g.getPlayers()) {
                        if (player!=null) {
                            if (player.getUserId() == m.getSenderId()) {
                                gameId = g.getGameId();
                                // This break leaves only the player loop; the check below then
                                // stops the game loop once an id is found.
                                break;
                            }
                        }
                    }
                    if (gameId!=null && gameId.length()!=0)
                        break;
                }
                games.close();
            } catch (IllegalStateException e) {
                GameContext.getInstance().log().e(TAG, "string", e);
            } catch (SQLException e) {
                GameContext.getInstance().log().e(TAG, "string",e);
            }
        }
        return gameId;
    }

    private NotificationCompat.Builder createDefaultBuilder(Message m, boolean playSound) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        // The sound setting defaults to on when the user never changed it.
        boolean notificationSoundOn = prefs.getBoolean("notificationSoundsPref", true);

        // Title, text and ticker all start as the full message text; setBuilderStyle may later
        // replace the title.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getContext())
                .setContentTitle(m.getText())
                .setContentText(m.getText())
                .setTicker(m.getText())
                .setSmallIcon(R.drawable.notification_icon);

        long when = m.getTimestamp().getTime();
        long now = (new Date()).getTime();
        // Both values are in milliseconds. The message time is used only when it lies within
        // 604800 ms of the device clock; otherwise the builder keeps its default time.
        if (Math.abs(now-when)<604800.0) {
            builder.setWhen(when);
        }

        if (notificationSoundOn && playSound) {
            // Builds an android.resource URI from the package name and the raw resource id of the
            // notification sound.
            builder.setSound(
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + Application.getContext().getPackageName()
                        + "/" + R.raw.notification),
                AudioManager.STREAM_NOTIFICATION
            );
        }

        Dao<User, Long> playerDao = Application.getHelper().getUserDao();
        try {
            User sender = playerDao.queryForId(m.getSenderId());
            if (sender!=null) {
                String senderAvatar = sender.getPictureUrlMedium();
                if (senderAvatar!=null) {
                    // The avatar is only looked up in the image loader's disk cache, never
                    // downloaded here. If it is not cached, the notification has no large icon.
                    File senderImageFile = DiscCacheUtil.findInCache(senderAvatar, ImageLoader.getInstance().getDiscCache());
                    if (senderImageFile!=null) {
                        Bitmap senderImage = BitmapFactory.decodeFile(senderImageFile.getAbsolutePath());

                        builder.setLargeIcon(senderImage);
                    }
                }
            }
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG,"Caught SQL exception loading image for user");
        }

        return builder;
    }

    /**
     * Returns everything from the last space on, keeping that space. For example "message from
     * player" gives " player". A title with no space, or whose only space is its first character,
     * gives "".
     */
    private static String parseName(String title) {
        String rtn = "";
        int beg = title.lastIndexOf(" ");
        if (beg > 0) {
            rtn = title.substring(beg);
        }
        return rtn;
    }
}
