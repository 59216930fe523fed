package com.cydero.analytics;

import android.text.TextUtils;

import com.cydero.analytics.model.AdEvent;
import com.cydero.analytics.model.AdType;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.model.EventPriority;
import com.cydero.analytics.model.Gender;
import com.cydero.analytics.model.PartialDateInfo;
import com.cydero.analytics.model.PaymentInfo;
import com.cydero.analytics.util.LogUtils;
import com.cydero.analytics.util.PrimitiveDictionary;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The main class by which events are tracked.
 * <p/>
 * Standard events can be tracked by calling {@link #track(String, Map)} whereas system events
 * ("sys.*") should be reported via one the available <code>track</code> methods.
 */
public class Tracker {
    private static final SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static ITracker defaultTracker;

    static {
        // By default, events go to Analytics.getInstance().queueEvent.
        defaultTracker = new DefaultTracker();
    }


    /**
     * Track all custom events.
     *
     * @param eventName The name of the event
     * @param extras    any extras to be associated with this event.
     */
    public static void track(final String eventName, final Map<String, Object> extras) {
        // Errors are logged, never thrown. The "sys." check ignores case under Locale.US, so
        // "SYS.x" is also dropped unless settings allow it. Custom events get MEDIUM priority.
        // System events get HIGH.
        if (eventName == null)
            LogUtils.logException(new NullPointerException("Event name cannot be null"));
        else if (!Analytics.getInstance().getSettings().allowSysEventsAsCustomEvents() && eventName.toLowerCase(Locale.US).startsWith("sys."))
            LogUtils.logException(new IllegalArgumentException("Event name should not start with sys. Dropping " + eventName));
        else
            track(EventPriority.MEDIUM, EventType.EVENT, eventName, extras);
    }

    /**
     * Track an install with any extras passed.
     *
     * @param extras any extras to be associated with this event.
     */
    public static void trackInstall(final Map<String, Object> extras) {
        // With null extras the event is queued with no properties.
        trackSystemEvent("sys.install", extras);
    }

    /**
     * Track an install.
     */
    public static void trackInstall() {
        trackInstall(null);
    }

    /**
     * Track an application open event.
     */
    public static void trackAppOpen() {
        trackAppOpen(null, null);
    }

    /**
     * Track an application open event with any arbitrary extras.
     *
     * @param level  Optional value representing the context of the opening.
     * @param extras any extras to be associated with this event.
     */
    public static void trackAppOpen(final String level, final Map<String, Object> extras) {
        // Set a custom session for app open events only.
        Analytics.getInstance().setCustomProfileProperty("sys.session", UUID.randomUUID().toString());

        // The "level" argument, when given, overwrites any "level" key in extras.
        final Map<String, Object> map = ensureExtrasMap(extras);
        if (level != null)
            map.put("level", level);
        trackSystemEvent("sys.app_open", map);
    }

    /**
     * Track First Time Experience flow.
     *
     * @param step     The numeric step within the FTE flow that you want to track
     * @param complete If the user has just completed the FTE flow
     * @param skip     If the user skipped components of your FTE flow
     * @param duration Duration of the current step
     */
    public static void trackFirstTimeExperienceFlow(final int step, final boolean complete, final boolean skip, final int duration) {
        trackFirstTimeExperienceFlow(step, complete, skip, duration, null);
    }

    /**
     * Track First Time Experience flow with any arbitrary extras.
     *
     * @param step     The numeric step within the FTE flow that you want to track
     * @param complete If the user has just completed the FTE flow
     * @param skip     If the user skipped components of your FTE flow
     * @param duration Duration of the current step
     * @param extras   any extras to be associated with this event.
     */
    public static void trackFirstTimeExperienceFlow(final int step,
                                                    final boolean complete,
                                                    final boolean skip,
                                                    final int duration,
                                                    final Map<String, Object> extras) {
        final Map<String, Object> map = ensureExtrasMap(extras);
        // These fixed keys overwrite same-named keys in extras.
        map.put("step", step);
        map.put("fte_complete", complete);
        map.put("skip", skip);
        map.put("duration", duration);
        trackSystemEvent("sys.fte_flow", map);
    }

    /**
     * Track a payment.
     *
     * @param paymentInfo A helper object used for tracking payments.
     * @param extras      any extras to be associated with this event.
     */
    public static void trackPayment(final PaymentInfo paymentInfo, final Map<String, Object> extras) {
        // Amount in US cents and at least one of store sku or game sku are required. Otherwise the
        // payment is only logged and nothing is tracked.
        boolean canTrack;
        if (paymentInfo == null) {
            canTrack = false;
            LogUtils.log("Error tracking payment. Payment info cannot be null");
        } else if (paymentInfo.getAmountUSCents() == null) {
            canTrack = false;
            LogUtils.log("Error tracking payment. Missing mandatory amountUS: %s", paymentInfo);
        } else if (paymentInfo.getSku() == null && paymentInfo.getGameSku() == null) {
            canTrack = false;
            LogUtils.log("Error tracking payment. No sku specified: %s", paymentInfo);
        } else
            canTrack = true;

        if (canTrack) {
            final Map<String, Object> map = ensureExtrasMap(extras);

            final Boolean success = paymentInfo.getSuccess();
            if (success != null) {
                map.put("success", success);
                // The notification is posted only when success is exactly true, and before the
                // event is queued.
                if (success) {
                    PaymentNotifier.getInstance().postPaymentNotification(paymentInfo);
                }
            }
            // A null success counts as failed here. A missing error is only logged, and the event
            // is still tracked.
            if (success == null || !success) {
                if (paymentInfo.getError() == null)
                    LogUtils.log("Error tracking payment. Error must be specified for failed payment");
                else
                    map.put("error", paymentInfo.getError());
            }
            final String paymentId = paymentInfo.getPaymentId();
            if (paymentId != null) {
                map.put("payment_id", paymentId);
            }
            map.put("amount_us", paymentInfo.getAmountUSCents());
            final String localCurrencyType = paymentInfo.getLocalCurrencyType();
            // Without a local currency, the US amount is reported as USD. For example, amountUS
            // 499 gives local_currency_type "USD" and amount_local 499.
            if (TextUtils.isEmpty(localCurrencyType)) {
                map.put("local_currency_type", "USD");
                map.put("amount_local", paymentInfo.getAmountUSCents());
            } else {
                // A local currency without an amount is only logged, and neither local key is set.
                if (paymentInfo.getAmountLocal() == null) {
                    LogUtils.log("Warning tracking payment. Local currency specified (%s) but not amount: ", localCurrencyType, paymentInfo);
                } else {
                    map.put("local_currency_type", localCurrencyType);
                    map.put("amount_local", paymentInfo.getAmountLocal().intValue());
                }
            }

            // "special" is copied whenever specialId is set, even if it is null.
            if (paymentInfo.getSpecialId() != null) {
                map.put("special_id", paymentInfo.getSpecialId());
                map.put("special", paymentInfo.getSpecial());
            }

            // Passing the earlier check means a game sku exists when the store sku is missing.
            if (paymentInfo.getSku() != null) {
                map.put("store_sku", paymentInfo.getSku());
            } else {
                LogUtils.log("Warning tracking payment. No game sku specified: %s", paymentInfo);
            }
            if (paymentInfo.getGameSku() != null) {
                map.put("game_sku", paymentInfo.getGameSku());
            }

            trackSystemEvent("sys.payment", map);
        }
    }

    /**
     * Track a user registration.
     *
     * @param email       Email associated with the registration
     * @param regType     The type of registration that occurred
     * @param isNewPlayer True if this is the first time this player is seen
     */
    public static void trackRegistration(final String email, final String regType, boolean isNewPlayer) {
        trackRegistration(email, regType, isNewPlayer, null);
    }

    /**
     * Track a user registration with extras.
     *
     * @param email       Email associated with the registration
     * @param regType     The type of registration that occurred
     * @param isNewPlayer True if this is the first time this player is seen
     * @param extras      any extras to be associated with this event.
     */
    public static void trackRegistration(final String email, final String regType, boolean isNewPlayer, final Map<String, Object> extras) {
        // A null or empty type drops the event. "error" is always the string "0", and email is
        // added only when non-empty.
        if (TextUtils.isEmpty(regType)) {
            LogUtils.log("Error tracking registration. No type specified: %s", email);
        } else {
            final Map<String, Object> map = ensureExtrasMap(extras);
            if (!TextUtils.isEmpty(email))
                map.put("email", email);
            map.put("registration_type", regType);
            map.put("error", "0");

            map.put("is_new", isNewPlayer);

            trackSystemEvent("sys.registration", map);
        }
    }

    /**
     * Track a viral request.
     *
     * @param serviceName The viral type
     */
    public static void trackViral(final String serviceName) {
        trackViral(serviceName, null);
    }

    /**
     * Track a viral request with extras.
     *
     * @param serviceName The viral type
     * @param extras      any extras to be associated with this event.
     */
    public static void trackViral(final String serviceName, final Map<String, Object> extras) {
        // A null or empty service name drops the event.
        if (TextUtils.isEmpty(serviceName)) {
            LogUtils.log("Error tracking viral. No type specified.");
        } else {
            final Map<String, Object> map = ensureExtrasMap(extras);
            map.put("viral_type", serviceName);
            trackSystemEvent("sys.viral", map);
        }
    }

    /**
     * Track an interaction with a promotion or advertisement.
     *
     * @param action  The action the user is taking
     * @param type    The type of campaign that the user is interacting with
     * @param promoId The campaign id that the user is interacting with
     */
    public static void trackPromo(final String action, final String type, final String promoId) {
        trackPromo(action, type, promoId, null);
    }

    /**
     * Track an interaction with a promotion or advertisement with extras.
     *
     * @param action  The action the user is taking
     * @param type    The type of campaign that the user is interacting with
     * @param promoId The campaign id that the user is interacting with
     * @param extras  any extras to be associated with this event.
     */
    public static void trackPromo(final String action,
                                  final String type,
                                  final String promoId,
                                  final Map<String, Object> extras
    ) {
        // No argument is checked, so null values are put as given.
        final Map<String, Object> map = ensureExtrasMap(extras);
        map.put("promo_id", promoId);
        map.put("action", action);
        map.put("type", type);
        trackSystemEvent("sys.promo", map);
    }

    /**
     * Track an achievement in the app.
     *
     * @param achievementId Unique identifier for the achievement
     * @param name          Actual name of the achievement
     * @param system        Name of the achievement system
     * @param extras        any extras to be associated with this event.
     */
    public static void trackAchievement(final String achievementId,
                                        final String name,
                                        final String system,
                                        final Map<String, Object> extras) {
        // Both id and name are required. The achievement system is optional.
        if (TextUtils.isEmpty(achievementId)) {
            LogUtils.log("Error tracking achievement. No achievementId specified.");
        } else {
            if (TextUtils.isEmpty(name)) {
                LogUtils.log("Error tracking achievement.  No name specified.");
            } else {
                final Map<String, Object> map = ensureExtrasMap(extras);
                map.put("achievement_id", achievementId);
                map.put("name", name);
                if (!TextUtils.isEmpty(system))
                    map.put("achievement_system", system);
                trackSystemEvent("sys.achievement", map);
            }
        }
    }

    /**
     * Track a connect event.
     */
    public static void trackConnect(final String connection,
                                    final String firstName,
                                    final String lastName,
                                    final Gender gender,
                                    final PartialDateInfo partialDateInfo,
                                    final String email,
                                    final String userId) {
        trackConnect(connection, firstName, lastName, gender, partialDateInfo, email, userId, null);
    }

    /**
     * Track a connect event with extras
     */
    public static void trackConnect(final String connection,
                                    final String firstName,
                                    final String lastName,
                                    final Gender gender,
                                    final PartialDateInfo partialDateInfo,
                                    final String email,
                                    final String userId,
                                    final Map<String, Object> extras) {
        // Only the connection is required. The other fields are added only when non-null.
        if (TextUtils.isEmpty(connection)) {
            LogUtils.log("Error tracking connect. No connection specified.");
        } else {
            final Map<String, Object> map = ensureExtrasMap(extras);
            map.put("connection", connection);
            if (firstName != null) {
                map.put("first_name", firstName);
            }
            if (lastName != null) {
                map.put("last_name", lastName);
            }
            if (partialDateInfo != null) {
                map.put("birthday", partialDateInfo.toString());
                final int age = (int) partialDateInfo.age();
                // An age of -1 means it is unknown, so the profile age is left unchanged.
                if (age != -1) {
                    Analytics.getInstance().getProfilePropertiesEditor().setAge(age);
                }
            }
            if (gender != null) {
                // Gender is written to the profile before the event is queued.
                Analytics.getInstance().getProfilePropertiesEditor().setGender(gender);
                map.put("gender", gender.getAbbrv());
            }
            if (userId != null) {
                map.put("id", userId);
            }
            if (email != null) {
                map.put("email", email);
            }

            trackSystemEvent("sys.connect", map);
        }
    }

    /**
     * Tracks an advertisement event.
     */
    public static void trackAd(final AdEvent adEvent, final boolean isBackfill,
                               final String adFailureReason, final String adNetwork, AdType adType) {
        trackAd(adEvent, isBackfill, adFailureReason, adNetwork, adType, null);
    }

    /**
     * Tracks an advertisement event with extras
     */
    public static void trackAd(final AdEvent adEvent, final boolean isBackfill, final String adFailureReason,
                               final String adNetwork, AdType adType, final Map<String, Object> extras) {
        // Event, network and type are required. The enums are sent as their String.valueOf text.
        if (adEvent == null) {
            LogUtils.log("Error tracking ad. Ad event cannot be null.");
        } else {
            if (adNetwork == null) {
                LogUtils.log("Error tracking ad. Ad network cannot be null.");
            } else {
                if (adType == null) {
                    LogUtils.log("Error tracking ad. Ad type cannot be null.");
                } else {
                    final Map<String, Object> map = ensureExtrasMap(extras);
                    map.put("ad_event", String.valueOf(adEvent));
                    map.put("is_backfill", isBackfill);
                    if (adFailureReason != null) {
                        map.put("ad_failure_reason", adFailureReason);
                    }
                    map.put("ad_network", adNetwork);
                    map.put("ad_type", String.valueOf(adType));
                    trackSystemEvent("sys.ad", map);
                }
            }
        }
    }

    /**
     * Tracks a level up.
     */
    public static void trackLevelUp(String prevLevelName, String toLevelName) {
        trackLevelUp(prevLevelName, toLevelName, null);
    }

    /**
     * Tracks a level up with extras.
     */
    public static void trackLevelUp(String prevLevelName, String toLevelName, final Map<String, Object> extras) {
        // Both level names are required, and an empty string is accepted.
        if (prevLevelName == null) {
            LogUtils.log("Error tracking level up.  Previous level must not be null.");
        } else if (toLevelName == null) {
            LogUtils.log("Error tracking level up.  Level must not be null.");
        } else {
            final Map<String, Object> map = ensureExtrasMap(extras);
            map.put("previous_level", prevLevelName);
            map.put("level", toLevelName);
            trackSystemEvent("sys.level_up", map);
        }
    }

    /**
     * A convenient static factory method for creating new PaymentInfo objects.
     *
     * @param amountUS Amount of the item purchased in US cents
     */
    public static PaymentInfo withAmountUS(final int amountUS) {
        // Starts a PaymentInfo with the amount in US cents, for example 499 for 4.99 USD.
        return new PaymentInfo().amountUS(amountUS);
    }

    /**
     * Never returns null, so callers can put keys straight away.
     */
    private static Map<String, Object> ensureExtrasMap(final Map<String, Object> additionalExtras) {
        // Copy the map so later changes by the caller don't affect the tracked event
        if (additionalExtras == null)
            return new PrimitiveDictionary();
        else
            return new HashMap<>(additionalExtras);
    }

    /**
     * Copies extras into a PrimitiveDictionary, and null stays null. Because this calls track
     * directly, system names skip the "sys." prefix check.
     */
    private static void trackSystemEvent(final String name, final Map<String, Object> extras) {
        PrimitiveDictionary map = null;
        if (extras != null) {
            map = new PrimitiveDictionary();
            map.putAll(extras);
        }
        track(EventPriority.HIGH, EventType.EVENT, name, map);
    }

    private static void track(final EventPriority priority,
                              final EventType eventType,
                              final String name,
                              final Map<String, Object> extras) {
        // The event time is taken here in epoch milliseconds, not when the event is flushed.
        if (!isRequestInvalid(priority, eventType, name)) {
            LogUtils.log("tracking event %s %s", name, extras == null ? " with no extras" : extras);

            final EventDto event = new EventDto();
            event.setEventType(eventType);
            event.setPriority(priority);
            event.setTime(System.currentTimeMillis());
            event.setName(name);
            if (extras != null) {
                event.getProperties().putAll(extras);
            }

            defaultTracker.trackEvent(event);
        }
    }

    /**
     * Returns true when the event must be skipped. Only the first failing check is logged.
     * Device-property types are refused because they go through the profile properties editor.
     */
    private static boolean isRequestInvalid(final EventPriority eventPriority,
                                            final EventType eventType,
                                            final String name) {
        boolean skipEvent = false;
        if (eventType == null) {
            LogUtils.logException(new Throwable("Event type cannot be null"));
            skipEvent = true;
        } else if ((eventType.getValue() == EventType.DEVICE_PROPERTY.getValue() ||
                eventType.getValue() == EventType.CLEAR_DEVICE_PROPERTIES.getValue() ||
                eventType.getValue() == EventType.UNREGISTER_DEVICE_PROPERTY.getValue())) {
            LogUtils.logException(new IllegalArgumentException("Can't send " + eventType +
                    ". Use Analytics.getInstance().getProfilePropertiesEditor()"));
            skipEvent = true;
        } else if (name == null) {
            LogUtils.logException(new Throwable(), "Event name cannot be null");
            skipEvent = true;
        } else if (eventPriority == null) {
            LogUtils.logException(new Throwable("Event priority can't be null"));
            skipEvent = true;
        }
        return skipEvent;
    }

    /**
     * Where built events are handed off. The static field picks the implementation.
     */
    interface ITracker {
        void trackEvent(EventDto eventDto);
    }

    private static class DefaultTracker implements ITracker {
        @Override
        public void trackEvent(final EventDto eventDto) {
            Analytics.getInstance().queueEvent(eventDto);
        }
    }
}
