/*
 * Creates Android notification channels from CyderoNotificationChannel descriptions and decides
 * which channel a notification is posted to. On Android O and later, createNotificationChannels
 * first deletes the legacy "cydero_local" channel. It then creates the general "cydero_remote"
 * channel, named from a string resource or a fixed English fallback, and finally creates each
 * entry of a JSON list read from the raw resource "notification_channels".
 * createNotificationChannel localizes the name and description and applies light, vibration,
 * group, lockscreen, Do Not Disturb, badge and sound settings. The getChannelId overloads take the
 * payload's channel id and swap in the general channel when that id is not registered; the static
 * methods share one lazily built Gson instance.
 */
package com.cydero.notification.channels;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cydero.notification.NotificationUtils;
import com.cydero.notification.models.PayloadData;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class NotificationChannelsUtils {

    /**
     * Key under which a JSON payload carries its target channel id; getChannelId(JSONObject) reads
     * it.
     */
    public static final String PAYLOAD_CHANNEL_ID = "channelId";
    /**
     * Id of the fallback channel: createNotificationChannels creates it, and getValidChannelId
     * returns it whenever a requested id has no registered channel.
     */
    private static final String GENERAL_NOTIFICATION_CHANNEL = "cydero_remote";
    /**
     * Name of an optional app string resource that supplies the general channel's visible name.
     */
    private static final String DEFAULT_NOTIFICATIONS_RESOURCE_GENERAL_CHANNEL_NAME =
            "sp_notification_remote_channel_name";

    /**
     * Registers one channel and returns its id. It returns null if the context or channel is null,
     * the manager is null, the id or name is empty, or any step throws.
     */
    public static String createNotificationChannel(Context context,
                                                   final CyderoNotificationChannel channel,
                                                   NotificationManagerCompat notificationManager) {
        if (context == null || channel == null) return null;
        try {
            if (notificationManager == null) {
                Log.w("[NOTIFICATION-SDK]", "Notification manager is null");
                return null;
            }

            if (TextUtils.isEmpty(channel.getId()) || TextUtils.isEmpty(channel.getName())) {
                Log.w("[NOTIFICATION-SDK]", "Invalid Notification Channel. Name and Id are mandatory to create a Notification Channel.");
                return null;
            }
            // Name and description may be resource names. GetLocalizedString swaps in the resource
            // text when a string with that name exists and otherwise keeps the text as given; for
            // example "promo_channel" becomes the text of R.string.promo_channel if that resource
            // exists.
            final String channelName = GetLocalizedString(channel.getName(), context);
            final String channelDescription = GetLocalizedString(channel.getDescription(), context);

            final NotificationChannel notificationChannel =
                    new NotificationChannel(channel.getId(), channelName, channel.getImportance());

            // An empty or null description leaves the channel without one.
            if (!TextUtils.isEmpty(channelDescription)) {
                notificationChannel.setDescription(channelDescription);
            }

            // The light color is applied only when lights are enabled; otherwise getLightColor is
            // ignored.
            if (channel.isEnableLights()) {
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(channel.getLightColor());
            }

            if (channel.isEnableVibration()) {
                notificationChannel.enableVibration(true);
                // A null or empty pattern still enables vibration, but with the system's default
                // pattern.
                if (channel.getVibrationPattern() != null && channel.getVibrationPattern().length != 0) {
                    notificationChannel.setVibrationPattern(channel.getVibrationPattern());
                }
            }

            // The group is registered before setGroup so the channel points at an existing group.
            // The group's label is the channel's raw name, not the localized channelName.
            if (!TextUtils.isEmpty(channel.getGroupId())) {
                final NotificationChannelGroup notificationChannelGroup =
                        new NotificationChannelGroup(channel.getGroupId(), channel.getName());
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                notificationChannel.setGroup(channel.getGroupId());
            }

            notificationChannel.setLockscreenVisibility(channel.getLockscreenVisibility());
            notificationChannel.setBypassDnd(channel.isBypassDnd());
            notificationChannel.setShowBadge(channel.isShowBadge());

            // Every channel created here gets the same sound URI from NotificationUtils, tagged as
            // notification usage; a null URI leaves the channel's default sound untouched.
            final Uri soundUri = NotificationUtils.getNotificationSoundUri(context);
            if (soundUri != null) {
                notificationChannel.setSound(soundUri, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
            }

            notificationManager.createNotificationChannel(notificationChannel);
            return channel.getId();
        } catch (Throwable ex) {
            Log.w("[NOTIFICATION-SDK]", "Failed to create notification channel.");
            return null;
        }
    }

    /**
     * Does nothing below Android O (API 26). The steps run in a fixed order: delete the legacy
     * channel, create the general channel, then create the channels listed in the resource.
     */
    public static void createNotificationChannels(Context currentActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(currentActivity);
            Resources res = currentActivity.getResources();

            // Removes the old "cydero_local" channel if the device still has it.
            if (notificationManager
                    .getNotificationChannel("cydero_local") != null) {
                notificationManager.deleteNotificationChannel("cydero_local");
            }

            // getIdentifier returns 0 when the app has no such string, which selects the English
            // fallback name.
            int generalNotificationChannelNameId = res.getIdentifier(
                    DEFAULT_NOTIFICATIONS_RESOURCE_GENERAL_CHANNEL_NAME,
                    "string",
                    currentActivity.getPackageName());

            String channelName = generalNotificationChannelNameId != 0 ?
                    res.getString(generalNotificationChannelNameId) : "General notifications";

            // The general channel takes the two-argument constructor's defaults for importance and
            // the other settings. The returned id is ignored, so a failure here only appears in
            // the log.
            createNotificationChannel(currentActivity,
                    new CyderoNotificationChannel(GENERAL_NOTIFICATION_CHANNEL,
                            channelName), notificationManager);

            configureNotificationChannels(currentActivity, notificationManager);
        }
    }

    /**
     * Uses the payload's channel id, or the general id when the payload is null or its id is
     * empty, then checks it against the registered channels. For example, an unregistered id
     * "offers" resolves to "cydero_remote".
     */
    public static String getChannelId(NotificationManagerCompat notificationManager, PayloadData payload) {
        String channelId = payload != null ? payload.getChannelId() : null;
        if (TextUtils.isEmpty(channelId)) {
            channelId = GENERAL_NOTIFICATION_CHANNEL;
        }
        return getValidChannelId(notificationManager, channelId);
    }

    /**
     * The id is read only when the "channelId" key exists. A null payload, a missing key or a read
     * error leaves it null before validation, and a read error is logged.
     */
    public static String getChannelId(NotificationManagerCompat notificationManager, JSONObject payload) {
        String channelId = null;
        try {
            if (payload.has(PAYLOAD_CHANNEL_ID)) {
                channelId = payload.getString(PAYLOAD_CHANNEL_ID);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "Problem retrieving the channel id fom the payload. Using default channel.", e);
        }
        return getValidChannelId(notificationManager, channelId);
    }

    /**
     * Returns the id unchanged when the manager knows a channel with it, and otherwise the general
     * id. It does not check that the general channel itself exists.
     */
    private static String getValidChannelId(NotificationManagerCompat notificationManager, String channelId) {
        String validChannelId = channelId;
        if (notificationManager.getNotificationChannel(channelId) == null) {
            Log.w("[NOTIFICATION-SDK]", String.format("Invalid Notification Channel ID: %s", channelId));
            validChannelId = GENERAL_NOTIFICATION_CHANNEL;
        }
        return validChannelId;
    }

    /**
     * Requires that a channel with this id exists, because the looked-up channel is dereferenced
     * directly. Returns false only when the channel's importance is NONE, which means it is
     * blocked.
     */
    public static boolean isChannelEnabled(NotificationManagerCompat notificationManager, String channellId) {
        int importance = notificationManager.getNotificationChannel(channellId).getImportance();
        return importance != NotificationManagerCompat.IMPORTANCE_NONE;
    }

    /**
     * Parses the raw resource text as a JSON array and creates each non-null entry in list order.
     * A parse error is logged and creates no channels, and empty text makes Gson return null, so
     * nothing is created.
     */
    private static void configureNotificationChannels(Context currentActivity,
                                                      NotificationManagerCompat notificationManager) {
        if (currentActivity == null) {
            return;
        }
        List<CyderoNotificationChannel> channels = null;
        try {
            final String channelsResource = getChannelsResource(currentActivity);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CyderoNotificationChannel objects rather than generic maps.
            channels =
                    getGson().fromJson(channelsResource,
                            new TypeToken<List<CyderoNotificationChannel>>() {
                            }.getType());
        } catch (Exception ex) {
            Log.e("[NOTIFICATION-SDK]", "Error parsing the Notification Channels", ex);
        }

        if (channels != null) {
            for (CyderoNotificationChannel channel : channels) {
                if (channel == null) {
                    continue;
                }
                createNotificationChannel(currentActivity, channel, notificationManager);
            }
        }
    }

    /**
     * Returns the whole "notification_channels" raw resource as one string. It returns "" when the
     * resource is absent or empty, or when reading fails.
     */
    private static String getChannelsResource(Context currentActivity) {
        InputStream in = null;
        Scanner s = null;
        String channelsResource = "";
        try {
            Resources res = currentActivity.getResources();
            int resourceId = res.getIdentifier("notification_channels",
                    "raw",
                    currentActivity.getPackageName());
            if (resourceId <= 0) {
                return channelsResource;
            }
            in = res.openRawResource(resourceId);
            // The "\\A" delimiter matches only at the start of input, so next() returns the entire
            // stream as a single token.
            s = new Scanner(in).useDelimiter("\\A");
            channelsResource = s.hasNext() ? s.next() : "";
        } catch (Exception ex) {
            Log.e("[NOTIFICATION-SDK]", "Error reading the Notification Channels file", ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable throwable) {
                // no-op
            }
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Throwable throwable) {
                // no-op
            }
        }
        return channelsResource;
    }

    /**
     * Built on the first getGson call and reused after that.
     */
    private static Gson gson;

    private static Gson getGson() {
        if (gson == null) {
            final GsonBuilder builder = new GsonBuilder();
            gson = builder.create();
        }
        return gson;
    }

    /**
     * Looks up inString as a string resource name in the app's package. It returns the resource
     * text when the resource exists, otherwise inString unchanged; null or empty input is returned
     * as is without a lookup.
     */
    private static String GetLocalizedString(String inString, Context context) {
        if (TextUtils.isEmpty(inString)) {
            return inString;
        }
        final Resources res = context.getResources();
        final int messageId = res.getIdentifier(
                inString,
                "string",
                context.getApplicationInfo().packageName
        );
        if (messageId != 0) {
            return res.getString(messageId);
        } else {
            return inString;
        }
    }
}
