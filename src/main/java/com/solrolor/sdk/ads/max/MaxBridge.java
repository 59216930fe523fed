/*
 * Gives the rest of the program a fixed set of static calls into optional ad mediator classes that
 * are found only by name at run time, so calling code does not depend on those classes being
 * present. Each public method first asks a private getter for its mediator class. The getter
 * resolves the class name through ReflectionUtils once and caches either the Class or a not-found
 * flag in static fields shared by every caller. When the class is missing, the method returns at
 * once with a fallback (false, "UNKNOWN", an empty string, or nothing). Otherwise it invokes the
 * static method of the given name on that class, passing a parameter-type array and an argument
 * array side by side. Nothing here checks that an init method was called before the others.
 */
package com.solrolor.sdk.ads.max;

import com.cydero.ads.utils.ReflectionUtils;

/**
 * All members are static, so the cached lookups below are shared by every caller in the process.
 */
public class MaxBridge {

    // MAX SDK intializer class
    private static Class<?> MaxMediatorClass;
    /**
     * Set once a lookup of MaxMediatorClassName has returned null, so later calls skip the lookup;
     * nothing here resets it, so a class that becomes loadable later is not picked up.
     */
    private static boolean MaxMediatorClassNotFound;
    /**
     * Passed as-is to ReflectionUtils.getClassForName; if it does not match the mediator's real
     * package and class name, the lookup yields null and every MaxMediator bridge call becomes a
     * no-op or fallback.
     */
    private static final String MaxMediatorClassName = "com.cydero.ads.networks.max.MaxMediator";

    // MAX BANNER intializer class
    private static Class<?> MaxBannerMediatorClass;
    /**
     * Not-found flag for the banner lookup, kept apart from the other flags so the banner class
     * can be absent while the others resolve.
     */
    private static boolean MaxBannerMediatorClassNotFound;
    private static final String MaxBannerMediatorClassName = "com.cydero.ads.networks.max.banner.BannerMaxMediator";

    // MAX INTERSTITIAL intializer class
    private static Class<?> MaxInterstitialMediatorClass;
    /**
     * Not-found flag for the interstitial lookup, playing the same role as
     * MaxMediatorClassNotFound.
     */
    private static boolean MaxInterstitialMediatorClassNotFound;
    private static final String MaxInterstitialMediatorClassName = "com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator";

    // MAX REWARDED intializer class
    private static Class<?> MaxRewardedMediatorClass;
    /**
     * Not-found flag for the rewarded lookup, playing the same role as MaxMediatorClassNotFound.
     */
    private static boolean MaxRewardedMediatorClassNotFound;
    private static final String MaxRewardedMediatorClassName = "com.cydero.ads.networks.max.rewardedvideo.RewardedVideoMaxMediator";

    // ==============================================================================================================================
    // Helpers Methods
    // ==============================================================================================================================
    private static Class<?> getAmazonMaxMediatorClass() {
        // A lookup happens only while nothing is cached and no earlier lookup failed: success
        // fills the cache and failure sets the flag, so after the first call this branch is
        // skipped either way.
        if (AmazonMaxMediatorClass == null && !AmazonMaxMediatorClassNotFound) {
            AmazonMaxMediatorClass = ReflectionUtils.getClassForName(AmazonMaxMediatorClassName);
            AmazonMaxMediatorClassNotFound = AmazonMaxMediatorClass == null;
        }
        return AmazonMaxMediatorClass;
    }

    private static final String AmazonLoadFailedReasonDetail = "Cydero Amazon SDK not present";
        /**
         * Class name behind existsAmazonMaxMediator, initAmazonMax and
         * setDataSharingConsentStatusAmazonMax; the banner, interstitial and rewarded calls
         * resolve their own names below, so each can be missing independently.
         */
        private static final String AmazonMaxMediatorClassName = "com.cydero.ads.networks.amazon.AmazonMaxMediator";

        /**
         * Stays null when the lookup failed, which every AmazonMax public method reads as
         * "mediator not present".
         */
        private static Class<?> AmazonMaxMediatorClass;
        private static boolean AmazonMaxMediatorClassNotFound;

        // AMZ BANNER
        private static final String AmazonMaxBannerMediatorClassName = "com.cydero.ads.networks.amazon.banner.AmazonMaxBannerMediator";
        /**
         * Cache for the class named by AmazonMaxBannerMediatorClassName, shared by
         * setBannerLayoutAmazonMax, loadBannerAmazonMax and hideBannerAmazonMax.
         */
        private static Class<?> AmazonMaxBannerMediatorClass;
        private static boolean AmazonMaxBannerMediatorClassNotFound;

        // AMZ INTERSTITAL
        private static final String AmazonMaxInterstitialMediatorClassName = "com.cydero.ads.networks.amazon.interstitial.AmazonMaxInterstitialMediator";
        /**
         * Cache for the interstitial class; only loadInterstitialAmazonMax reads it through its
         * getter.
         */
        private static Class<?> AmazonMaxInterstitialMediatorClass;
        private static boolean AmazonMaxInterstitialMediatorClassNotFound;

        // AMZ REWARDED
        private static final String AmazonMaxRewardedMediatorClassName = "com.cydero.ads.networks.amazon.rewarded.AmazonMaxRewardedMediator";
        /**
         * Cache for the rewarded class; only loadRewardedAmazonMax reads it through its getter.
         */
        private static Class<?> AmazonMaxRewardedMediatorClass;
        private static boolean AmazonMaxRewardedMediatorClassNotFound;
        
        /**
         * Same one-time lookup as getAmazonMaxMediatorClass, but with its own cache and flag, so a
         * missing banner class does not affect the other lookups.
         */
        private static Class<?> getAmazonMaxBannerMediatorClass() {
            if (AmazonMaxBannerMediatorClass == null && !AmazonMaxBannerMediatorClassNotFound) {
                AmazonMaxBannerMediatorClass = ReflectionUtils.getClassForName(AmazonMaxBannerMediatorClassName);
                AmazonMaxBannerMediatorClassNotFound = AmazonMaxBannerMediatorClass == null;
            }
            return AmazonMaxBannerMediatorClass;
        }

        private static Class<?> getAmazonMaxInterstitialMediatorClass() {
            if (AmazonMaxInterstitialMediatorClass == null && !AmazonMaxInterstitialMediatorClassNotFound) {
                AmazonMaxInterstitialMediatorClass = ReflectionUtils.getClassForName(AmazonMaxInterstitialMediatorClassName);
                AmazonMaxInterstitialMediatorClassNotFound = AmazonMaxInterstitialMediatorClass == null;
            }
            return AmazonMaxInterstitialMediatorClass;
        }

        private static Class<?> getAmazonMaxRewardedMediatorClass() {
            if (AmazonMaxRewardedMediatorClass == null && !AmazonMaxRewardedMediatorClassNotFound) {
                AmazonMaxRewardedMediatorClass = ReflectionUtils.getClassForName(AmazonMaxRewardedMediatorClassName);
                AmazonMaxRewardedMediatorClassNotFound = AmazonMaxRewardedMediatorClass == null;
            }
            return AmazonMaxRewardedMediatorClass;
        }
        
        /**
         * Kept as a static constant next to the Max lookups; no method in this class reads it.
         */
        private static final String MaxLoadFailedReasonDetail = "Cydero Max SDK not present";

        /**
         * Backs every call in the MaxMediator section, including initMax, the consent calls,
         * getCountry and the debugger.
         */
        private static Class<?> getMaxMediatorClass() {
            if (MaxMediatorClass == null && !MaxMediatorClassNotFound) {
                MaxMediatorClass = ReflectionUtils.getClassForName(MaxMediatorClassName);
                MaxMediatorClassNotFound = MaxMediatorClass == null;
            }
            return MaxMediatorClass;
        }

        /**
         * Backs every call in the Max Banner section; a missing banner class makes all of them
         * return their fallbacks.
         */
        private static Class<?> getMaxBannerMediatorClass() {
            if (MaxBannerMediatorClass == null && !MaxBannerMediatorClassNotFound) {
                MaxBannerMediatorClass = ReflectionUtils.getClassForName(MaxBannerMediatorClassName);
                MaxBannerMediatorClassNotFound = MaxBannerMediatorClass == null;
            }
            return MaxBannerMediatorClass;
        }

        private static Class<?> getMaxInterstitialMediatorClass() {
            if (MaxInterstitialMediatorClass == null && !MaxInterstitialMediatorClassNotFound) {
                MaxInterstitialMediatorClass = ReflectionUtils.getClassForName(MaxInterstitialMediatorClassName);
                MaxInterstitialMediatorClassNotFound = MaxInterstitialMediatorClass == null;
            }
            return MaxInterstitialMediatorClass;
        }

        /**
         * Backs loadRewardedMax, isRewardedAvailableMax and showRewardedMax.
         */
        private static Class<?> getMaxRewardedMediatorClass() {
            if (MaxRewardedMediatorClass == null && !MaxRewardedMediatorClassNotFound) {
                MaxRewardedMediatorClass = ReflectionUtils.getClassForName(MaxRewardedMediatorClassName);
                MaxRewardedMediatorClassNotFound = MaxRewardedMediatorClass == null;
            }
            return MaxRewardedMediatorClass;
        }

    // ==============================================================================================================================
    // Bridge Methods
    // ==============================================================================================================================

    // AmazonMaxMediator
    // =================

    public static boolean existsAmazonMaxMediator() {
        // Checking existence also performs the lookup, so a following initAmazonMax reuses the
        // cached result instead of resolving the name again.
        Class<?> mediatorClass = getAmazonMaxMediatorClass();
        return mediatorClass != null;
    }

    public static void initAmazonMax(final String appId, final boolean isDebug) {
        Class<?> mediatorClass = getAmazonMaxMediatorClass();
        // A missing class makes init silently do nothing; callers that need to know should ask
        // existsAmazonMaxMediator first.
        if (mediatorClass == null) {
            return;
        }
        // isDebug is boxed to Boolean in the Object array, while boolean.class in the type array
        // names the primitive parameter of the target init(String, boolean).
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "init",
                new Class[]{String.class, boolean.class},
                new Object[]{appId, isDebug});
    }

    public static void setDataSharingConsentStatusAmazonMax(final String dataSharingConsentStatus) {
        Class<?> mediatorClass = getAmazonMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }

        // Here the consent status is a String, unlike setDataSharingConsentStatusMax, which passes
        // a boolean; each type array follows its own mediator's parameter list.
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "setDataSharingConsentStatus",
                new Class[]{String.class},
                new Object[]{dataSharingConsentStatus});
    }

    // AmazonMaxBannerMediator
    // ===================

    public static void setBannerLayoutAmazonMax(final int x, final int y, final int width, final int height, final int creativeWidth, final int creativeHeight) {
        Class<?> mediatorClass = getAmazonMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        // Six int.class entries line up one-to-one with x, y, width, height, creativeWidth and
        // creativeHeight, so for example (0, 1800, 1080, 120, 320, 50) reaches setBannerLayout in
        // that exact order; reordering either array mismatches the values.
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "setBannerLayout",
                new Class[]{
                        int.class,
                        int.class,
                        int.class,
                        int.class,
                        int.class,
                        int.class},
                new Object[]{
                        x,
                        y,
                        width,
                        height,
                        creativeWidth,
                        creativeHeight});
    }

    /**
     * Returns true as soon as loadBanner has been dispatched, not when an ad has loaded; false
     * means only that the banner mediator class is absent.
     */
    public static boolean loadBannerAmazonMax(final String adUnitId, final String uuid, final boolean showAutomatically)
    {
        Class<?> mediatorClass = getAmazonMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return false;
        }

        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "loadBanner",
                new Class[]{
                        String.class,
                        String.class,
                        boolean.class},
                new Object[]{
                        adUnitId,
                        uuid,
                        showAutomatically});
        return true;
    }

    public static void hideBannerAmazonMax() {
        Class<?> mediatorClass = getAmazonMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }

        // Empty type and argument arrays select the no-argument hideBanner.
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "hideBanner",
                new Class[]{},
                new Object[]{});
    }

    // AmazonMaxInterstitialMediator
    // =========================

    public static boolean loadInterstitialAmazonMax(final String adUnitId, final String uuid) {
        // adUnitId and uuid are forwarded unchanged and unchecked; the boolean result reports only
        // whether the interstitial class was found.
        Class<?> mediatorClass = getAmazonMaxInterstitialMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "loadInterstitial",
                new Class[]{
                        String.class,
                        String.class},
                new Object[]{
                        adUnitId,
                        uuid});
        return true;
    }

    // AmazonMaxRewardedMediator
    // =========================

    public static boolean loadRewardedAmazonMax(final String adUnitId, final String uuid)
    {
        // Mirrors loadInterstitialAmazonMax, but resolves the rewarded class and calls
        // loadRewarded.
        Class<?> mediatorClass = getAmazonMaxRewardedMediatorClass();
        if (mediatorClass == null) {
            return false;
        }

        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "loadRewarded",
                new Class[]{
                        String.class,
                        String.class},
                new Object[]{
                        adUnitId,
                        uuid});
        return true;
    }

    // MaxMediator
    // ===========

    public static boolean initMax(final String userInfo, final boolean isDebug, final String jsonAdUnitsList, final String jsonTagList) {
        // Unlike initAmazonMax this reports whether the call was dispatched, returning false only
        // when the Max mediator class is missing.
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        // Both JSON arguments are passed through as raw strings; no parsing or validation happens
        // in this method.
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "init",
                new Class[]{
                        String.class,
                        boolean.class,
                        String.class,
                        String.class},
                new Object[]{
                        userInfo,
                        isDebug,
                        jsonAdUnitsList,
                        jsonTagList});
        return true;
    }

    /**
     * Forwards a new userInfo string after init, using the same class cache as initMax.
     */
    public static void setUserInfoMax(final String userInfo) {
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "setUserInfo",
                new Class[] { String.class },
                new Object[] { userInfo });
    }

    /**
     * Grant and revoke are separate no-argument calls rather than one call with a flag, each
     * resolved by name on the Max mediator class.
     */
    public static void grantGdprConsentMax() {
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "grantGdprConsent",
                new Class[] { },
                new Object[] { });
    }

    public static void revokeGdprConsentMax() {
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "revokeGdprConsent",
                new Class[] { },
                new Object[] { });
    }

    public static String getGdprConsentStatusMax() {
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            // A missing class yields the literal "UNKNOWN" rather than null, so callers can
            // compare this fallback without a null check.
            return "UNKNOWN";
        }
        // The string comes straight from ReflectionUtils.invokeStaticMethodReturnString; this
        // method applies no mapping to it.
        return ReflectionUtils.invokeStaticMethodReturnString(
                mediatorClass,
                "getGdprConsentStatus",
                new Class[] { },
                new Object[] { });
    }

    /**
     * Passes the consent as a primitive boolean, matching boolean.class in the type array.
     */
    public static void setDataSharingConsentStatusMax(final boolean consentStatus) {
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "setDataSharingConsentStatus",
                new Class[] { boolean.class },
                new Object[] { consentStatus });
    }

    public static String getCountry() {
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            // An empty string, not null, stands for "no country" when the Max mediator class is
            // absent.
            return "";
        }
        return ReflectionUtils.invokeStaticMethodReturnString(
                mediatorClass,
                "getCountry",
                new Class[] { },
                new Object[] { });
    }

    /**
     * Forwards to the mediator's method of the same name with no arguments; nothing happens when
     * the class is missing.
     */
    public static void showMaxMediationDebugger() {
        Class<?> mediatorClass = getMaxMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "showMaxMediationDebugger",
                new Class[] { },
                new Object[] { });
    }

    // Max Banner

    public static void setBannerLayoutMax(final int x, final int y, final int width, final int height) {
        Class<?> mediatorClass = getMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        // Four ints only, unlike the six-int AmazonMax layout, and sent to a different class
        // resolved by getMaxBannerMediatorClass.
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "setBannerLayout",
                new Class[]{
                        int.class,
                        int.class,
                        int.class,
                        int.class},
                new Object[]{
                        x,
                        y,
                        width,
                        height});
    }

    /**
     * The placement string is forwarded without checks to setBannerPlacement on the banner class.
     */
    public static void setBannerPlacementMax(final String placement) {
        Class<?> mediatorClass = getMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "setBannerPlacement",
                new Class[]{String.class},
                new Object[]{placement});
    }

    /**
     * As with the other load methods, true means only that loadBanner was invoked.
     */
    public static boolean loadBannerMax(final String adUnitId, final boolean showAutomatically) {
        Class<?> mediatorClass = getMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "loadBanner",
                new Class[]{
                        String.class,
                        boolean.class},
                new Object[]{
                        adUnitId,
                        showAutomatically});
        return true;
    }

    /**
     * Returns true once showBanner has been called, and false only when the banner class is
     * absent.
     */
    public static boolean showBannerMax() {
        Class<?> mediatorClass = getMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "showBanner",
                new Class[]{},
                new Object[]{});
        return true;
    }

    public static void hideBannerMax() {
        Class<?> mediatorClass = getMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "hideBanner",
                new Class[]{},
                new Object[]{});
    }

    /**
     * A missing class is reported as "no banner available" rather than as an error.
     */
    public static boolean isBannerAvailableMax() {
        Class<?> mediatorClass = getMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        // Otherwise the boolean is whatever invokeStaticMethodReturnBoolean yields from
        // isBannerAvailable.
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                mediatorClass,
                "isBannerAvailable",
                new Class[]{ },
                new Object[]{ });
    }

    /**
     * animationDuration is boxed to Float in the argument array against float.class in the type
     * array; no unit conversion happens here.
     */
    public static void fadeOutBannerMax(final float animationDuration) {
        Class<?> mediatorClass = getMaxBannerMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "fadeOutBanner",
                new Class[]{float.class},
                new Object[]{animationDuration});
    }

    /**
     * Counterpart of fadeOutBannerMax, with the same float parameter passed through unchanged to
     * fadeInBanner.
     */
    public static void fadeInBannerMax(final float animationDuration) {
            Class<?> mediatorClass = getMaxBannerMediatorClass();
            if (mediatorClass == null) {
                return;
            }
            ReflectionUtils.invokeStaticMethod(
                    mediatorClass,
                    "fadeInBanner",
                    new Class[]{float.class},
                    new Object[]{animationDuration});
        }

    // Max Interstitial

    public static boolean loadInterstitialMax(final String adUnitId) {
        // The boolean reports class presence and dispatch only, not whether an interstitial was
        // loaded.
        Class<?> mediatorClass = getMaxInterstitialMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "loadInterstitial",
                new Class[]{String.class},
                new Object[]{adUnitId});
        return true;
    }

    /**
     * The false returned for a missing class is the same value as a negative answer from the
     * mediator, so callers cannot tell the two cases apart.
     */
    public static boolean isInterstitialAvailableMax(final String adUnitId) {
        Class<?> mediatorClass = getMaxInterstitialMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                mediatorClass,
                "isInterstitialAvailable",
                new Class[]{String.class},
                new Object[]{adUnitId});
    }

    /**
     * Both strings go to showInterstitial in the order adUnitId, placement, and the type array
     * must keep two String.class entries to match.
     */
    public static void showInterstitialMax(final String adUnitId, final String placement) {
            Class<?> mediatorClass = getMaxInterstitialMediatorClass();
            if (mediatorClass == null) {
                return;
            }
            ReflectionUtils.invokeStaticMethod(
                    mediatorClass,
                    "showInterstitial",
                    new Class[]{
                            String.class,
                            String.class},
                    new Object[]{
                            adUnitId,
                            placement});
        }

    // Max Rewarded

    public static boolean loadRewardedMax(final String adUnitId) {
        // Same contract as loadInterstitialMax, but aimed at the rewarded mediator class.
        Class<?> mediatorClass = getMaxRewardedMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "loadRewarded",
                new Class[]{String.class},
                new Object[]{adUnitId});
        return true;
    }

    /**
     * Returns false both when the rewarded class is missing and when isRewardedAvailable itself
     * returns false.
     */
    public static boolean isRewardedAvailableMax(final String adUnitId) {
        Class<?> mediatorClass = getMaxRewardedMediatorClass();
        if (mediatorClass == null) {
            return false;
        }
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                mediatorClass,
                "isRewardedAvailable",
                new Class[]{String.class},
                new Object[]{adUnitId});
    }

    public static void showRewardedMax(final String adUnitId, final String placement, final String customData) {
        Class<?> mediatorClass = getMaxRewardedMediatorClass();
        if (mediatorClass == null) {
            return;
        }
        // Three String arguments must stay in the order adUnitId, placement, customData in both
        // arrays, since they are passed positionally.
        ReflectionUtils.invokeStaticMethod(
                mediatorClass,
                "showRewarded",
                new Class[]{
                        String.class,
                        String.class,
                        String.class},
                new Object[]{
                        adUnitId,
                        placement,
                        customData});
    }

}
