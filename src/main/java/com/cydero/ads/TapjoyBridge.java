/*
 * Forwards initialization, privacy settings and offer-wall calls to two optional classes resolved
 * by name at runtime. Each class has a private getter that looks the name up once and then caches
 * either the class or a not-found flag in static fields. The base class receives init, consent,
 * age-restriction and user-id calls, while the offer-wall class handles loading, the availability
 * check and showing. Each can be missing independently of the other. Missing classes make void
 * methods no-ops and boolean methods return false.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TapjoyBridge {
    // The base and offer-wall names are resolved independently, so offer-wall calls can fail even
    // after initTapjoy returned true.
    private static final String TapjoyMediatorClassName = "com.cydero.ads.networks.tapjoy.TapjoyMediator";
    private static final String TapjoyOfferwallMediatorClassName = "com.cydero.ads.networks.tapjoy.offerwall.OfferwallTapjoyMediator";

    private static final String TapjoyLoadFailedReasonDetail = "Examplesoft Tapjoy SDK not present";

    private static Class<?> TapjoyMediatorClass;
    private static Class<?> TapjoyOfferwallMediatorClass;

    // A flag set after a null lookup is never reset here, so every later call skips the lookup and
    // treats that class as absent.
    private static boolean TapjoyMediatorClassNotFound = false;
    private static boolean TapjoyOfferwallMediatorClassNotFound = false;

    // Memoised lookup. It returns the cached class, or null without another lookup once the flag
    // is set.
    private static Class<?> getTapjoyMediatorClass() {
        if (TapjoyMediatorClass == null && !TapjoyMediatorClassNotFound) {
            TapjoyMediatorClass = ReflectionUtils.getClassForName(TapjoyMediatorClassName);
            TapjoyMediatorClassNotFound = (TapjoyMediatorClass == null);
        }
        return TapjoyMediatorClass;
    }

    private static Class<?> getTapjoyOfferwallMediatorClass() {
        if (TapjoyOfferwallMediatorClass == null && !TapjoyOfferwallMediatorClassNotFound) {
            TapjoyOfferwallMediatorClass = ReflectionUtils.getClassForName(TapjoyOfferwallMediatorClassName);
            TapjoyOfferwallMediatorClassNotFound = (TapjoyOfferwallMediatorClass == null);
        }
        return TapjoyOfferwallMediatorClass;
    }

    // The three strings go in the order apiKey, userId, offerwallTag, matching the three
    // String.class entries. true means only that the class was found and init invoked.
    public static boolean initTapjoy(final String apiKey, final String userId, final String offerwallTag) {
        Class<?> cls = getTapjoyMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void init(String apiKey, String userId, String offerwallTag)
        Class<?>[] params = new Class[] { String.class, String.class, String.class };
        ReflectionUtils.invokeStaticMethod(cls, "init", params, new Object[] { apiKey, userId, offerwallTag });
        return true;
    }

    public static void setDataSharingConsentStatusTapjoy(final String consentStatus) {
        Class<?> cls = getTapjoyMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setDataSharingConsentStatus(String consentStatus)
        Class<?>[] params = new Class[] { String.class };
        ReflectionUtils.invokeStaticMethod(cls, "setDataSharingConsentStatus", params, new Object[] { consentStatus });
    }

    // GDPR consent is a boolean here, while data-sharing consent above is a free-form string. Each
    // maps to its own target method with matching parameter types.
    public static void setGdprConsentStatusTapjoy(final boolean consentStatus) {
        Class<?> cls = getTapjoyMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setGdprConsentStatus(boolean consentStatus)
        Class<?>[] params = new Class[] { boolean.class };
        ReflectionUtils.invokeStaticMethod(cls, "setGdprConsentStatus", params, new Object[] { consentStatus });
    }

    // Forwarded immediately and not stored, so it has no effect if the base class is absent at
    // call time.
    public static void setIsAgeRestrictedTapjoy(final boolean isAgeRestricted) {
        Class<?> cls = getTapjoyMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setIsAgeRestricted(boolean isAgeRestricted)
        Class<?>[] params = new Class[] { boolean.class };
        ReflectionUtils.invokeStaticMethod(cls, "setIsAgeRestricted", params, new Object[] { isAgeRestricted });
    }

    // Separate from the userId given to initTapjoy; this forwards a new value on its own.
    public static void setUserIdTapjoy(final String userId) {
        Class<?> cls = getTapjoyMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setUserId(String userId)
        Class<?>[] params = new Class[] { String.class };
        ReflectionUtils.invokeStaticMethod(cls, "setUserId", params, new Object[] { userId });
    }

    // true means the offer-wall class was found and loadOfferWall invoked; whether the wall loaded
    // is not reported here.
    public static boolean loadOfferWall(String placementName) {
        Class<?> cls = getTapjoyOfferwallMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void loadOfferWall(String placementName)
        Class<?>[] params = new Class[] { String.class };
        ReflectionUtils.invokeStaticMethod(cls, "loadOfferWall", params, new Object[] { placementName });
        return true;
    }

    // Returns false for an absent class, otherwise the boolean obtained through
    // invokeStaticMethodReturnBoolean.
    public static boolean isOfferwallAvailable() {
        Class<?> cls = getTapjoyOfferwallMediatorClass();
        if (cls == null) {
            return false;
        }
        // static boolean isOfferwallAvailable()
        return ReflectionUtils.invokeStaticMethodReturnBoolean(cls, "isOfferwallAvailable", new Class<?>[] {}, new Object[] {});
    }

    // This makes no availability check of its own; callers that need one should call
    // isOfferwallAvailable first.
    public static void showOfferWall() {
        Class<?> cls = getTapjoyOfferwallMediatorClass();
        if (cls == null) {
            return;
        }
        // static void showOfferWall()
        ReflectionUtils.invokeStaticMethod(cls, "showOfferWall", new Class<?>[] {}, new Object[] {});
    }
}
