/*
 * Builds and posts Android notifications from a title, body and payload string. The
 * createNotification overloads fold their arguments into a PayloadData parsed from the payload.
 * They then choose a custom RemoteViews layout when rich-push data exists on API 24 and up, or a
 * standard big-text notification otherwise. A failed rich build falls back to the standard one,
 * and a failed standard build posts nothing. A tap opens the payload's deep link or the launcher
 * activity, with extras that NotificationFragment forwards to Unity. Also offers a channel-enabled
 * check and a Java-to-JSON value converter.
 */
package com.cydero.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cydero.ActivityManagerFactory;
import com.cydero.notification.channels.NotificationChannelsUtils;
import com.cydero.notification.models.PayloadData;
import com.cydero.notification.utils.NotificationBitmapUtils;
import com.cydero.notification.utils.PayloadDataReader;
import com.cydero.notification.utils.RichPushNotificationUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationUtils {

    public static final String INTENT_MESSAGE_KEY = "Message";
    public static final String INTENT_TITLE_KEY = "Title";
    public static final String INTENT_LOCAL_NOTIF_KEY = "IsLocalNotif";
    public static final String INTENT_EXTRA_DATA_PREFIX = "APP_EXTRA:";
    public static final String LARGE_ICON_URL_KEY = "LargeIconUrl";


    /**
     * Looked up once by name and cached; getIdentifier returns 0 when no drawable matches, and
     * that 0 is cached too, so setNotificationIcon then skips the small icon.
     */
    private static Integer cyderoNotificationIconResId;
    /**
     * Cached like the icon id, so a missing sound (id 0) is looked up only once per process.
     */
    private static Integer cyderoNotificationSoundResId;

    private static int getNotificationIconResId(Context context){
        if(cyderoNotificationIconResId == null){
            cyderoNotificationIconResId = context.getResources().getIdentifier(
                    "notifications_icon", "drawable", context.getPackageName()
            );
        }
        return cyderoNotificationIconResId;
    }

    /**
     * Returns null when the app ships no raw "cydero_notification" resource.
     */
    public static Uri getNotificationSoundUri(Context context){
        if(cyderoNotificationSoundResId == null){
            cyderoNotificationSoundResId = context.getResources().getIdentifier(
                    "cydero_notification", "raw", context.getPackageName()
            );
        }

        if(cyderoNotificationSoundResId > 0){
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + cyderoNotificationSoundResId);
        }
        return null;
    }

    /**
     * True only when app notifications are enabled and, on API 26 and up, the channel picked for
     * this payload is enabled too; any exception gives false.
     */
    public static boolean canReceiveNotification(Context context, JSONObject payload){
        boolean enabled = false;
        try{
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                String channelId = NotificationChannelsUtils.getChannelId(notificationManagerCompat,payload);
                enabled = notificationManagerCompat.areNotificationsEnabled() &&
                        NotificationChannelsUtils.isChannelEnabled(notificationManagerCompat,channelId);

            } else {
                enabled =  notificationManagerCompat.areNotificationsEnabled();
            }

        } catch (Exception e){
            Log.e(NotificationFragment.NOTIFICATION_TAG,
                    "Error determining if the notification channel is enabled",
                    e);
        }

        return enabled;
    }

    /**
     * Passes a null big-picture URL, so if showBigPicture is true the large icon URL is used as
     * the big picture.
     */
    public static void createNotification(Context context, String title, String message, String payload, boolean isLocal, String largeIconUrl,boolean showBigPicture) {
        createNotification(context, title, message, payload, isLocal,largeIconUrl,null,showBigPicture);
    }

    public static void createNotification(Context context, String title, String message, String payload, boolean isLocal, String largeIconUrl, String bigPictureUrl,boolean showBigPicture) {
        // Local notifications are dropped while the app is in the foreground; the four-argument
        // overload checks again and also strips images.
        if(isLocal && ActivityManagerFactory.isInForeground()){
            return ;
        }
        // The argument values overwrite whatever the payload parsing set for these fields,
        // including replacing them with null.
        PayloadData payloadData = PayloadDataReader.getPayloadData(payload);
        payloadData.setTitle(title);
        payloadData.setBody(message);
        payloadData.setLargeIconUrl(largeIconUrl);
        payloadData.setBigPictureUrl(bigPictureUrl);
        payloadData.setShowBigPicture(showBigPicture);
        createNotification(context, payload, payloadData, isLocal);
    }

    /**
     * Unlike the overload above, leaves the image and big-picture fields as parsed from the
     * payload.
     */
    public static void createNotification(Context context, String title, String message, String payload, boolean isLocal){
        if(isLocal && ActivityManagerFactory.isInForeground()){
            return ;
        }
        PayloadData payloadData = PayloadDataReader.getPayloadData(payload);
        payloadData.setTitle(title);
        payloadData.setBody(message);
        createNotification(context, payload, payloadData, isLocal);
    }

    public static void createNotification(Context context, String payload, PayloadData payloadData, boolean isLocal) {

        // Milliseconds truncated to int; two notifications posted in the same millisecond share an
        // id, so the second replaces the first.
        int notificationId = Long.valueOf(System.currentTimeMillis()).intValue();
        // Cancel local notification if app is in foreground
        if(isLocal){
            if(ActivityManagerFactory.isInForeground()){
                return ;
            }
            // Clearing rich data forces the standard path for local notifications, and clearing
            // the URLs skips any large-icon download.
            payloadData.setRichPushData(null);
            payloadData.setBigPictureUrl(null);
            payloadData.setLargeIconUrl(null);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder notificationBuilder = null;
        // Custom layouts need API 24 (N) or later; older devices get the standard notification
        // even when rich data is present.
        boolean displayRich = payloadData.getRichPushData() != null &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        if(displayRich){
            notificationBuilder = individualRichNotification(context, payload, payloadData, isLocal);
        } else{
            notificationBuilder = individualNotification(context, payload, payloadData, isLocal);
        }

        // Null means the standard build failed as well, either directly or as the rich path's
        // fallback, so nothing is shown.
        if (notificationBuilder == null)
            return;

        notificationManagerCompat.notify(notificationId, notificationBuilder.build());//notifies the android system of the notification to display.
    }

    /**
     * Builds the tap action: a VIEW intent for the deep link, or else the launcher activity,
     * tagged with id, NotificationLaunch, payload and, for local notifications, IsLocalNotif,
     * which NotificationFragment.onIntent reads.
     */
    private static PendingIntent getIntent(Context context, String payload, String uriDeepLink, boolean isLocalNotification) throws Exception {
        uriDeepLink = TextUtils.isEmpty(uriDeepLink) ? null : uriDeepLink;

        Intent intent = null;
        if(!TextUtils.isEmpty(uriDeepLink)){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriDeepLink));
        } else {
            // Throws if the package has no launch activity; then both builders fail and no
            // notification is posted.
            String mainClass = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
            intent = new Intent(context, Class.forName(mainClass));
        }

        // The same time-based id is both the extra and the request code; a different request code
        // per call keeps FLAG_UPDATE_CURRENT from overwriting the extras of an earlier
        // notification's pending intent.
        int id = Long.valueOf(System.currentTimeMillis()).intValue();

        intent.putExtra("id",id);
        intent.putExtra("NotificationLaunch",true);
        intent.putExtra("payload",payload);

        if(isLocalNotification){
            intent.putExtra(INTENT_LOCAL_NOTIF_KEY, true);
        }

        return PendingIntent.getActivity(context,id,intent
                ,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns null when any step throws, including building the tap intent.
     */
    private static NotificationCompat.Builder individualNotification(Context context, String payload, PayloadData payloadData, boolean isLocalNotification) {
        NotificationCompat.Builder notificationBuilder = null;
        try{
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            PendingIntent contentIntent = getIntent(context, payload, payloadData.getUriDeepLink(), isLocalNotification);

            String title = payloadData.getTitle();
            String message = payloadData.getBody();
            String largeIconUrl = payloadData.getLargeIconUrl();
            String bigPictureUrl = payloadData.getBigPictureUrl();
            boolean shouldDisplayBigPicture = payloadData.isShowBigPicture();

            String channelId = NotificationChannelsUtils.getChannelId(notificationManagerCompat,payloadData);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);

            notificationBuilder = new NotificationCompat.Builder(context, channelId);

            // The big-text style lets long bodies expand; a successfully loaded big picture
            // replaces it further down.
            notificationBuilder
                    .setTicker(title + " " + message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setGroup(null)
                    .setAutoCancel(true);

            // Skipped for an empty URL; a failed download only logs, and the notification still
            // posts without a large icon.
            setNotificationLargeIcon(context, notificationBuilder, largeIconUrl);

            // Applied only on request, and setNotificationBigPicture changes the style only when
            // the image actually loads.
            if(shouldDisplayBigPicture){
                setNotificationBigPicture(context,notificationBuilder,bigPictureUrl, largeIconUrl);
            }

            setNotificationSound(context, notificationBuilder);
            setNotificationIcon(context, notificationBuilder);

        }catch (Exception e){
            Log.e(NotificationFragment.NOTIFICATION_TAG, String.format("Error while creating the notification: %s", e));
            notificationBuilder = null;
        }

        return notificationBuilder;
    }

    /**
     * Any exception, including from building the custom layouts, falls back to the standard
     * builder with the same inputs.
     */
    private static NotificationCompat.Builder individualRichNotification(Context context, String payload, PayloadData payloadData, boolean isLocalNotification) {
        NotificationCompat.Builder notificationBuilder = null;
        try{
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            PendingIntent contentIntent = getIntent(context, payload, payloadData.getUriDeepLink(), isLocalNotification);
            String channelId = NotificationChannelsUtils.getChannelId(notificationManagerCompat,payloadData);

            String packageName = context.getPackageName();
            String title = payloadData.getTitle();
            String message = payloadData.getBody();

            // Create RemoteViews to hold the custom rich notification views in the notification drawer
            Pair<RemoteViews, RemoteViews> pair = RichPushNotificationUtils.createCustomLayoutViews(context, packageName, payloadData);
            RemoteViews contentView = pair.first;
            RemoteViews expandedView = pair.second;

            notificationBuilder = new NotificationCompat.Builder(context, channelId);

            notificationBuilder
                    .setTicker(title + " " + message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setCustomBigContentView(expandedView)
                    .setCustomContentView(contentView)
                    .setGroup(null)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            // On API 26 and up the channel decides the sound, so this call changes nothing there.
            setNotificationSound(context, notificationBuilder);
            setNotificationIcon(context, notificationBuilder);
        } catch (Exception e){
            Log.e(NotificationFragment.NOTIFICATION_TAG, String.format("Error while creating the rich notification. Creating default notification instead. Error: %s", e));
            notificationBuilder = individualNotification(context, payload, payloadData, isLocalNotification);
        }

        return notificationBuilder;
    }

    /**
     * From Android O on, sound belongs to the notification channel, so a per-notification sound is
     * set only on older versions.
     */
    private static void setNotificationSound(Context context, NotificationCompat.Builder notificationBuilder){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return;
        }

        Uri soundUri = NotificationUtils.getNotificationSoundUri(context);

        boolean displaySound = soundUri != null;

        if (displaySound) {
            try{
                notificationBuilder.setSound(soundUri);
            }catch(Exception e){
                Log.e(NotificationFragment.NOTIFICATION_TAG, String.format("Error while setting the sound for the notification", e ));
            }
        }
    }

    private static void setNotificationIcon(Context context, NotificationCompat.Builder notificationBuilder){

        int iconID = NotificationUtils.getNotificationIconResId(context);

        // Zero means no drawable named notifications_icon exists, so no small icon is set.
        if(iconID != 0){notificationBuilder.setSmallIcon(iconID);}
    }

    private static void setNotificationLargeIcon(Context context, NotificationCompat.Builder notificationBuilder, String largeIconUrl){

        if(!TextUtils.isEmpty(largeIconUrl)){
            Bitmap largeIconBitmap = NotificationBitmapUtils.getLargeIconFromUrl(context,largeIconUrl);

            if(largeIconBitmap != null){
                notificationBuilder.setLargeIcon(largeIconBitmap);
            } else {
                Log.w(NotificationFragment.NOTIFICATION_TAG, String.format("Large icon download failed for URL: %s", largeIconUrl));
            }
        }
    }

    private static void setNotificationBigPicture(Context context, NotificationCompat.Builder notificationBuilder, String bigPictureUrl, String largeIconUrl){
        // Uses the large icon URL when no big-picture URL is given; e.g. the seven-argument
        // createNotification always passes null here.
        final String url = TextUtils.isEmpty(bigPictureUrl) ? largeIconUrl : bigPictureUrl;
        Bitmap bigPictureBitmap = NotificationBitmapUtils.getBigPictureFromUrl(context,url);
        if(bigPictureBitmap == null){
            Log.w(NotificationFragment.NOTIFICATION_TAG, String.format("Big image download failed for URL: %s", largeIconUrl));
        } else {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bigPictureBitmap);
            notificationBuilder.setStyle(bigPictureStyle);
        }
    }

    /**
     * Converts a value into one that JSONObject and JSONArray accept: null becomes
     * JSONObject.NULL, JSON values, boxed primitives and strings pass through, collections and
     * maps are wrapped, and arrays are converted element by element. Any other object from a
     * java.* package becomes its toString(); everything else, or any exception, gives null.
     */
    public static Object wrap(Object object) {
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof JSONArray || object instanceof JSONObject) {
            return object;
        }
        if (object.equals(JSONObject.NULL)) {
            return object;
        }
        try {
            if (object instanceof Collection) {
                return new JSONArray((Collection) object);
            } else if (object.getClass().isArray()) {
                JSONArray array = new JSONArray();
                int length = Array.getLength(object);
                for (int i = 0; i < length; i++) {
                    array.put(wrap(Array.get(object, i)));
                }
                return array;
            }
            if (object instanceof Map) {
                return new JSONObject((Map) object);
            }
            if ((!(object instanceof Boolean) && !(object instanceof Byte) && !(object instanceof Character) && !(object instanceof Double) && !(object instanceof Float) && !(object instanceof Integer) && !(object instanceof Long) && !(object instanceof Short)) && !(object instanceof String)) {
                // E.g. a java.math.BigDecimal, which is not in the list above, becomes its string,
                // while an instance of an app-defined class gives null.
                if (!object.getClass().getPackage().getName().startsWith("java.")) {
                    return null;
                }
                return object.toString();
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }
}
