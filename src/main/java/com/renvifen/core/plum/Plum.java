/*
 * Wraps the Leanplum SDK. It picks the app id and key from build and host settings, and init
 * configures push, storefront variables, a promoted-storefront action and handlers before starting
 * the SDK. Events tracked before start are queued and then flushed under the same lock that sets
 * hasStarted. User attributes live in a persisted map that is sent with start and pushed again on
 * each change after start. Variable updates are announced on the event bus as VariablesReadyEvent.
 */
package com.renvifen.core.plum;

import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.leanplum.Var;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.StartCallback;
import com.leanplum.callbacks.VariablesChangedCallback;
import com.cydero.ads.logging.AdVisibilityManager;
import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.cydero.analytics.Analytics;
import com.cydero.analytics.DeviceTokenListener;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.purchasing.monetization.Monetization;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.testing.PerformancePenaltyTest;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.HashMapBuilder;
import com.renvifen.core.util.Host;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.leanplum.customtemplates.MessageTemplates;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Plum {
    /**
     * Filled only by init and null until then, which getStoreFrontVarMap treats as no data.
     */
    private static Map<String, Var<? extends Map>> storeFrontVars;
    /**
     * Set in init once Leanplum.start has been called; trackEvent reads it under the pendingEvents
     * lock, and setProperty reads it without a lock.
     */
    private static volatile boolean hasStarted;
    /**
     * Set by the start response handler registered in init.
     */
    private static boolean variablesLoaded;
    /**
     * Events waiting for start, keyed by name, with a null value for events tracked without one; a
     * repeated name keeps only its last value.
     */
    private static Map<String, Double> pendingEvents = new HashMap<>();


    /**
     * The preview app id is used only in dev builds whose host is PREVIEW.
     */
    public static String getLeanplumAppId() {
        return Config.isDevBuild() && Preferences.getHost() == Host.PREVIEW
                ? Res.getString(R.string.LEANPLUM_PREVIEW_APP_ID)
                : Res.getString(R.string.LEANPLUM_APP_ID);
    }

    /**
     * Picks one of four keys. Build and host choose preview or regular, then Config.DEBUG chooses
     * debug or production, so a dev build on PREVIEW with DEBUG off gets the preview production
     * key.
     */
    public static String getLeanplumKey() {
        return Config.isDevBuild() && Preferences.getHost() == Host.PREVIEW
                ? Config.DEBUG
                    ? Res.getString(R.string.LEANPLUM_PREVIEW_DEBUG_KEY)
                    : Res.getString(R.string.LEANPLUM_PREVIEW_PRODUCTION_KEY)
                : Config.DEBUG
                    ? Res.getString(R.string.LEANPLUM_DEBUG_KEY)
                    : Res.getString(R.string.LEANPLUM_PRODUCTION_KEY);
    }

    /**
     * After start, only the app id and key are re-applied and content is refetched, posting
     * VariablesReadyEvent when variables change; before start it runs a full init instead.
     */
    public static void restart() {
        if (hasStarted) {
            if (Config.DEBUG) {
                Leanplum.setAppIdForDevelopmentMode(getLeanplumAppId(), getLeanplumKey());
            } else {
                Leanplum.setAppIdForProductionMode(getLeanplumAppId(), getLeanplumKey());
            }
            Leanplum.forceContentUpdate(new VariablesChangedCallback() {
                @Override
                public void variablesChanged() {
                    Application.getEventBus().post(new VariablesReadyEvent(){});
                }
            });
        } else {
            init(Application.getInstance());
        }
    }

    public static void init(Application application) {
        // Register for activity callbacks.
        LeanplumActivityHelper.enableLifecycleCallbacks(application);

        if (Config.DEBUG) {
            Leanplum.setAppIdForDevelopmentMode(getLeanplumAppId(), getLeanplumKey());
        } else {
            Leanplum.setAppIdForProductionMode(getLeanplumAppId(), getLeanplumKey());
        }

        // Use the app's notification icon for Leanplum push notifications.
        LeanplumPushService.setCustomizer(new LeanplumPushNotificationCustomizer() {
            @Override
            public void customize(NotificationCompat.Builder builder, Bundle bundle) {
                builder.setSmallIcon(R.drawable.notification_icon);
            }
        });

        LeanplumPushService.setGcmSenderId(application.getString(R.string.GCM_SENDER_ID));

        // Once retrieved, the analytics device token becomes the Leanplum device id; a failure is
        // ignored, and no device id is set here.
        Analytics.getInstance().getDeviceToken(new DeviceTokenListener() {
            @Override
            public void onDeviceTokenRetrieved(String auid) {
                Leanplum.setDeviceId(auid);
            }

            @Override
            public void onDeviceTokenFailed(Throwable err) { }
        });

        // Each StoreFront constant gets a variable named after itself with its own price category,
        // and the fixed names below add categories 22 to 32.
        storeFrontVars = new HashMap<>();
        for (StoreFront storeFront : StoreFront.values()) {
            defineStorefrontVar(storeFront.name(), storeFront.priceCategory);
        }
        // Extra price points that are not covered by StoreFront.
        defineStorefrontVar("GameboardStorefront", 22);
        defineStorefrontVar("DMSRewindStorefront", 23);
        defineStorefrontVar("DMSExpiredStorefront", 24);
        defineStorefrontVar("DMSPayAheadStorefront", 25);
        defineStorefrontVar("DMSResurrectStorefront", 26);
        defineStorefrontVar("NGMStartRankedGameStorefront", 27);
        defineStorefrontVar("RankedPlayStartGameStorefront", 28);
        defineStorefrontVar("SitAndGoEnterStorefront", 29);
        defineStorefrontVar("TournamentsEnterStorefront", 30);
        defineStorefrontVar("NewUserOffersStorefront", 31);
        defineStorefrontVar("UnknownStorefront", 32);
        /*Defines Leanplums Actions*/
        Leanplum.defineAction("PromotedStorefront", Leanplum.ACTION_KIND_MESSAGE,
                new ActionArgs()
                        .with("Title", "")
                        .with("Body", "")
                        .with("PriceCategoryId", StoreFront.UnknownStorefront.priceCategory + ""),
                new ActionCallback() {
                    @Override
                    public boolean onResponse(ActionContext context) {
                        // Opens a purchase prompt in the current activity for the storefront
                        // parsed from PriceCategoryId, using the message's title and body. The
                        // argument defaults to UnknownStorefront's category.
                        Monetization.showPrompt(
                                Application.getInstance().getCurrentActivity(),
                                StoreFront.fromIntString(context.stringNamed("PriceCategoryId")),
                                context.stringNamed("Title"),
                                context.stringNamed("Body"),
                                Enums.IapContext.PROMOTED_STOREFRONT);
                        return true;
                    }
        });

        Leanplum.addStartResponseHandler(new StartCallback() {
            @Override
            public void onResponse(boolean b) {
                // Set on any start response, whatever the boolean says.
                variablesLoaded = true;
            }
        });

        Leanplum.addVariablesChangedHandler(new VariablesChangedCallback() {
            @Override
            public void variablesChanged() {
                Application.getEventBus().post(new VariablesReadyEvent(){});
            }
        });

        // Registers annotated Leanplum variables declared in these classes; this happens before
        // Leanplum.start below.
        Parser.parseVariablesForClasses(
                Plum.class,
                PerformancePenaltyTest.class,
                IncentivizedVideoCapManager.class,
                AdVisibilityManager.class
        );

        MessageTemplates.register(application);

        // hasStarted is still false here, so these values are only stored in Attributes and travel
        // with the start call.
        setProperty("GameVersionName", application.getVersionName());
        setProperty("GameVersionNumber", application.getVersionCode());

        long userId = Preferences.getInstance().getUserId();

        // -1 marks no known user, so Leanplum starts without a user id; otherwise the id is passed
        // as a string.
        if(userId != -1){
            Leanplum.start(application, String.valueOf(userId), Attributes.getInstance());
        } else {
            Leanplum.start(application, Attributes.getInstance());
        }

        // The flag is set and the queue flushed inside one lock, so a concurrent trackEvent either
        // queues before the flush or tracks directly after it. No queued event is left behind.
        synchronized (pendingEvents) {
            hasStarted = true;

            if (pendingEvents != null && pendingEvents.size() > 0) {
                for (Map.Entry<String, Double> entry:pendingEvents.entrySet()) {
                    if (entry.getValue() == null) {
                        Leanplum.track(entry.getKey());
                    } else {
                        Leanplum.track(entry.getKey(), entry.getValue());
                    }
                }
                pendingEvents.clear();
            }
        }
    }

    /**
     * Defines a map-valued variable whose defaults are the price category as a string and an empty
     * ExposedSkus, and stores it under the same key; a repeated key replaces the earlier entry.
     */
    private static void defineStorefrontVar(String varKey, int priceCategoryId) {
        storeFrontVars
                .put(varKey, Var.define(varKey,
                        new HashMapBuilder()
                                .with("PriceCategoryId", priceCategoryId + "")
                                .with("ExposedSkus", "")));
    }

    /**
     * Marker type for the event bus; posts use an empty anonymous implementation.
     */
    public interface VariablesReadyEvent {}

    public static void setUserId(long userId) {
        Leanplum.setUserId(String.valueOf(userId));
    }

    /**
     * Tracks at once after start; before start it queues the name with no value for init to flush.
     */
    public static void trackEvent(String name) {

        synchronized (pendingEvents) {
            if (hasStarted) {
                Leanplum.track(name);
            } else {
                pendingEvents.put(name, null);
            }
        }
    }

    /**
     * Queueing the same name again overwrites the earlier value.
     */
    public static void trackEvent(String name, double val) {

        synchronized (pendingEvents) {
            if (hasStarted) {
                Leanplum.track(name, val);
            } else {
                pendingEvents.put(name, val);
            }
        }
    }

    /**
     * Always records the value in the persisted attributes. It is pushed to Leanplum right away
     * only after start; otherwise it goes out with the start call.
     */
    public static void setProperty(String key, String val) {
        Attributes user = Attributes.getInstance();
        user.put(key, val);
        if (hasStarted) {
            Leanplum.setUserAttributes(user);
        }
    }

    public static void setProperty(String key, boolean val) {
        Attributes user = Attributes.getInstance();
        user.put(key, val);

        if (hasStarted) {
            Leanplum.setUserAttributes(user);
        }
    }

    public static void setProperty(String key, long val) {
        // The Leanplum key of the user id super property is routed to setUserId instead of
        // becoming an attribute.
        if (SuperProperties.userId.getKey(AnalyticsRecipient.LEANPLUM).equals(key)) {
            Plum.setUserId(val);
        } else {
            Attributes user = Attributes.getInstance();
            user.put(key, val);

            if (hasStarted) {
                Leanplum.setUserAttributes(user);
            }
        }
    }

    /**
     * A HashMap that writes itself to app storage under KEY after every put, putAll, remove and
     * clear, so getInstance can reload the current values.
     */
    private static class Attributes extends HashMap<String, Object> {
        private static final String KEY = Attributes.class.getName() + ".key";

        /**
         * Reads the map from storage on each call; when none is stored, it creates an empty one
         * and saves it at once.
         */
        static Attributes getInstance() {
            Attributes attributes = Application.getStorage().get(KEY, Attributes.class);
            if (attributes == null) {
                attributes = new Attributes();
                attributes.save();
            }

            return attributes;
        }

        @Override
        public Object put(String key, Object value) {
            Object returnType = super.put(key, value);
            save();
            return returnType;
        }

        @Override
        public void putAll(Map<? extends String, ?> map) {
            super.putAll(map);
            save();
        }

        @Override
        public Object remove(Object key) {
            Object returnType = super.remove(key);
            save();
            return returnType;
        }

        @Override
        public void clear() {
            super.clear();
            save();
        }

        void save() {
            Application.getStorage().put(KEY, this);
        }

        /**
         * Lists entries as key:value, each followed by a comma, so a map holding only a=1 prints
         * {a:1,}.
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            for(Map.Entry entry: this.entrySet()) {
                stringBuilder.append(entry.getKey())
                        .append(":")
                        .append(entry.getValue().toString())
                        .append(",");
            }
            stringBuilder.append("}");
            return stringBuilder.toString();
        }
    }


    /**
     * Keys the result by each variable's current PriceCategoryId and maps it to its ExposedSkus,
     * both as strings. If two variables share a category, only one survives. Before init the
     * result is an empty immutable map.
     */
    public static Map<String, String> getStoreFrontVarMap() {
        Map<String, String> result;
        if (storeFrontVars != null) {
            result = new HashMap<>();
            for (Map.Entry<String, Var<? extends Map>> entry : storeFrontVars.entrySet()) {
                result.put(
                        entry.getValue().value().get("PriceCategoryId").toString(),
                        entry.getValue().value().get("ExposedSkus").toString());
            }
        } else {
            result = Collections.emptyMap();
        }
        return result;
    }

    /**
     * False until the first start response arrives.
     */
    public static boolean isVariablesLoaded() {
        return variablesLoaded;
    }
}
