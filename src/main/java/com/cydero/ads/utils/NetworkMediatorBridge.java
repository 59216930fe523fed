/*
 * Forwards calls to optional ad-network and helper classes by reflection, so the bridge works
 * whether or not each of those classes is packaged. Each public method first resolves its target
 * class through a lazy getter that looks the class up by name once and caches the outcome. When
 * the class is missing, the method either returns quietly, returns a fallback value (false or -1),
 * or sends a failure message to a Unity game object through UnitySupport. When the class is
 * present, it builds matching arrays of argument values and parameter types and calls a static
 * method of a fixed name through ReflectionUtils.
 */
package com.cydero.ads.utils;

import com.cydero.ads.unity.UnitySupport;

public class NetworkMediatorBridge {
    /**
     * Cached result of the Amazon mediator lookup. It is null both before the first lookup and
     * after a lookup that found nothing, so the paired NotFound flag is what tells those two
     * states apart.
     */
    private static Class<?> AmazonMediatorClass;
    /**
     * Fully qualified name handed to ReflectionUtils.getClassForName. It must match the target
     * class exactly. A renamed or moved class is not an error here: it is simply treated as
     * absent.
     */
    private final static String AmazonMediatorClassName = "com.cydero.ads.networks.amazon.AmazonMediator";
    /**
     * Set to true once a lookup returns null, so later calls skip the lookup. Nothing sets it back
     * to false, so a class that becomes loadable later in the process is never picked up.
     */
    private static boolean AmazonMediatorClassNotFound;

    /**
     * Amazon banner support is looked up separately from the base Amazon mediator. Its presence is
     * therefore decided on its own, and existsAmazonMediator says nothing about it.
     */
    private static Class<?> AmazonBannerMediatorClass;
    private final static String AmazonBannerMediatorClassName = "com.cydero.ads.networks.amazon.banner.AmazonBannerMopubMediator";
    private static boolean AmazonBannerMediatorClassNotFound;

    private static Class<?> AmazonMedRectMediatorClass;
    private final static String AmazonMedRectMediatorClassName = "com.cydero.ads.networks.amazon.medrect.AmazonMedRectMediator";
    private static boolean AmazonMedRectMediatorClassNotFound;

    private static Class<?> AmazonInterstitialMediatorClass;
    private final static String AmazonInterstitialMediatorClassName = "com.cydero.ads.networks.amazon.interstitial.AmazonInterstitialMopubMediator";
    private static boolean AmazonInterstitialMediatorClassNotFound;

    private static Class<?> AmazonRewardedMediatorClass;
    private final static String AmazonRewardedMediatorClassName = "com.cydero.ads.networks.amazon.rewardedvideo.AmazonRewardedVideoMopubMediator";
    private static boolean AmazonRewardedMediatorClassNotFound;

    /**
     * The base Tapjoy mediator serves init, tag and user-id calls. The offerwall calls go through
     * the separate offerwall class below.
     */
    private static Class<?> TapjoyMediatorClass;
    private final static String TapjoyMediatorClassName = "com.cydero.ads.networks.tapjoy.TapjoyMediator";
    private static boolean TapjoyMediatorClassNotFound;

    private static Class<?> TapjoyOfferwallMediatorClass;
    private final static String TapjoyOfferwallMediatorClassName = "com.cydero.ads.networks.tapjoy.offerwall.OfferwallTapjoyMediator";
    private static boolean TapjoyOfferwallMediatorClassNotFound;

    /**
     * The base Mopub mediator serves init and the consent calls. Banner, medrect, interstitial and
     * rewarded calls each resolve their own class.
     */
    private static Class<?> MopubMediatorClass;
    private final static String MopubMediatorClassName = "com.cydero.ads.networks.mopub.MopubMediator";
    private static boolean MopubMediatorClassNotFound;

    private static Class<?> MopubBannerMediatorClass;
    private final static String MopubBannerMediatorClassName = "com.cydero.ads.networks.mopub.banner.BannerMopubMediator";
    private static boolean MopubBannerMediatorClassNotFound;

    private static Class<?> MopubMedRectMediatorClass;
    private final static String MopubMedRectMediatorClassName = "com.cydero.ads.networks.mopub.medrect.MedRectMopubMediator";
    private static boolean MopubMedRectMediatorClassNotFound;

    private static Class<?> MopubInterstitialMediatorClass;
    private final static String MopubInterstitialMediatorClassName = "com.cydero.ads.networks.mopub.interstitial.InterstitialMopubMediator";
    private static boolean MopubInterstitialMediatorClassNotFound;

    private static Class<?> MopubRewardedMediatorClass;
    private final static String MopubRewardedMediatorClassName = "com.cydero.ads.networks.mopub.rewardedvideo.RewardedVideoMopubMediator";
    private static boolean MopubRewardedMediatorClassNotFound;

    private static Class<?> NimbusMediatorClass;
    private final static String NimbusMediatorClassName = "com.cydero.ads.networks.nimbus.NimbusMediator";
    private static boolean NimbusMediatorClassNotFound;

    private static Class<?> NimbusInterstitialMediatorClass;
    private final static String NimbusInterstitialMediatorClassName = "com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator";
    private static boolean NimbusInterstitialMediatorClassNotFound;

    /**
     * Soomla helper class, reached only through initSoomla and setSoomlaUserId.
     */
    private static Class<?> SoomlaHelperClass;
    private final static String SoomlaHelperClassName = "com.cydero.ads.services.soomla.SoomlaHelper";
    private static boolean SoomlaHelperClassNotFound;

    /**
     * DisplayUtils is named in this class's own package but is still loaded by name, so the
     * display getters can report -1 instead of failing when it is absent.
     */
    private static Class<?> DisplayUtilsClass;
    private final static String DisplayUtilsClassName = "com.cydero.ads.utils.DisplayUtils";
    private static boolean DisplayUtilsClassNotFound;

    /**
     * Detail text placed in the failure JSON when an Amazon class is missing. It is the only part
     * of the payload that names the network, because the handler method names are shared across
     * networks.
     */
    private static final String AmazonLoadFailedReasonDetail = "Cydero Amazon SDK not present";
    private static final String TapjoyLoadFailedReasonDetail = "Cydero Tapjoy SDK not present";
    private static final String MopubLoadFailedReasonDetail = "Cydero Mopub SDK not present";
    private static final String NimbusLoadFailedReasonDetail = "Cydero Nimbus SDK not present";

    /**
     * Name of the Unity game object that receives every failure message sent from this class.
     */
    private static final String unityManagingGameObjectName = "AdsEventsListener";

    /**
     * Handler method names on that Unity object. Dispatch is by string, so each one must match a
     * method name on the receiving side exactly, or the message goes unhandled.
     */
    private static final String managingMethodNameBannerFailed = "HandleBannerFailed";
    private static final String managingMethodNameMedRectFailed = "HandleMedRectFailed";
    private static final String managingMethodNameInterstitialLoadFailed = "HandleInterstitialLoadFailed";
    /**
     * Nimbus interstitial failures use this separate handler, not the one shared by the Amazon and
     * Mopub interstitial loads.
     */
    private static final String managingMethodNameInterstitialRtbLoadFailed = "HandleInterstitialRTBLoadFailed";
    private static final String managingMethodNameRewardedLoadFailed = "HandleRewardedLoadFailed";
    /**
     * The four init-not-performed handlers are sent an empty string rather than a failure JSON.
     */
    private static final String managingMethodNameTapjoyInitNotPerformed = "HandleTapjoyInitializationNotPerformed";
    private static final String managingMethodNameMopubInitNotPerformed = "HandleMopubInitializationNotPerformed";
    private static final String managingMethodNameNimbusInitNotPerformed = "HandleNimbusInitializationNotPerformed";
    private static final String managingMethodNameOfferwallLoadFailed = "HandleOfferwallLoadFailed";
    private static final String managingMethodNameSoomlaInitNotPerformed = "HandleSoomlaInitializationNotPerformed";

    /**
     * Looks the class up only on the first call. For example, if the first call finds the class,
     * it is cached, and from then on the non-null check short-circuits and the cached class is
     * returned. If the first call finds nothing, the flag becomes true, and from then on the
     * condition is false and null is returned with no new lookup. The getters below follow the
     * same scheme, each with its own field pair.
     */
    private static Class<?> getAmazonMediatorClass() {
        if (AmazonMediatorClass == null && !AmazonMediatorClassNotFound) {
            AmazonMediatorClass = ReflectionUtils.getClassForName(AmazonMediatorClassName);
            AmazonMediatorClassNotFound = (AmazonMediatorClass == null);
        }
        return AmazonMediatorClass;
    }

    /**
     * Shared by setBannerLayoutAmazon, loadBannerAmazon and refreshBannerAmazon.
     */
    private static Class<?> getAmazonBannerMediatorClass() {
        if (AmazonBannerMediatorClass == null && !AmazonBannerMediatorClassNotFound) {
            AmazonBannerMediatorClass = ReflectionUtils.getClassForName(AmazonBannerMediatorClassName);
            AmazonBannerMediatorClassNotFound = (AmazonBannerMediatorClass == null);
        }
        return AmazonBannerMediatorClass;
    }

    /**
     * Shared by the three Amazon medrect methods: setMedRectLayoutAmazon, loadMedRectAmazon and
     * refreshMedRectAmazon.
     */
    private static Class<?> getAmazonMedRectMediatorClass() {
        if (AmazonMedRectMediatorClass == null && !AmazonMedRectMediatorClassNotFound) {
            AmazonMedRectMediatorClass = ReflectionUtils.getClassForName(AmazonMedRectMediatorClassName);
            AmazonMedRectMediatorClassNotFound = (AmazonMedRectMediatorClass == null);
        }
        return AmazonMedRectMediatorClass;
    }

    /**
     * Used only by loadInterstitialAmazon. No Amazon show or availability call goes through this
     * class.
     */
    private static Class<?> getAmazonInterstitialMediatorClass() {
        if (AmazonInterstitialMediatorClass == null && !AmazonInterstitialMediatorClassNotFound) {
            AmazonInterstitialMediatorClass = ReflectionUtils.getClassForName(AmazonInterstitialMediatorClassName);
            AmazonInterstitialMediatorClassNotFound = (AmazonInterstitialMediatorClass == null);
        }
        return AmazonInterstitialMediatorClass;
    }

    /**
     * Used only by loadRewardedAmazon.
     */
    private static Class<?> getAmazonRewardedMediatorClass() {
        if (AmazonRewardedMediatorClass == null && !AmazonRewardedMediatorClassNotFound) {
            AmazonRewardedMediatorClass = ReflectionUtils.getClassForName(AmazonRewardedMediatorClassName);
            AmazonRewardedMediatorClassNotFound = (AmazonRewardedMediatorClass == null);
        }
        return AmazonRewardedMediatorClass;
    }

    /**
     * Backs initTapjoy, setTapjoyTag and updateTapjoyUserId.
     */
    private static Class<?> getTapjoyMediatorClass() {
        if (TapjoyMediatorClass == null && !TapjoyMediatorClassNotFound) {
            TapjoyMediatorClass = ReflectionUtils.getClassForName(TapjoyMediatorClassName);
            TapjoyMediatorClassNotFound = (TapjoyMediatorClass == null);
        }
        return TapjoyMediatorClass;
    }

    /**
     * Backs loadOfferWall, isOfferwallAvailable and showOfferWall.
     */
    private static Class<?> getTapjoyOfferwallMediatorClass() {
        if (TapjoyOfferwallMediatorClass == null && !TapjoyOfferwallMediatorClassNotFound) {
            TapjoyOfferwallMediatorClass = ReflectionUtils.getClassForName(TapjoyOfferwallMediatorClassName);
            TapjoyOfferwallMediatorClassNotFound = (TapjoyOfferwallMediatorClass == null);
        }
        return TapjoyOfferwallMediatorClass;
    }

    /**
     * Backs initMopub, grantConsent and revokeConsent.
     */
    private static Class<?> getMopubMediatorClass() {
        if (MopubMediatorClass == null && !MopubMediatorClassNotFound) {
            MopubMediatorClass = ReflectionUtils.getClassForName(MopubMediatorClassName);
            MopubMediatorClassNotFound = (MopubMediatorClass == null);
        }
        return MopubMediatorClass;
    }

    /**
     * Backs the unsuffixed banner methods (setBannerLayout, loadBanner, setBannerKeywords,
     * hideBanner and the fades). The Amazon banner methods do not use it.
     */
    private static Class<?> getMopubBannerMediatorClass() {
        if (MopubBannerMediatorClass == null && !MopubBannerMediatorClassNotFound) {
            MopubBannerMediatorClass = ReflectionUtils.getClassForName(MopubBannerMediatorClassName);
            MopubBannerMediatorClassNotFound = (MopubBannerMediatorClass == null);
        }
        return MopubBannerMediatorClass;
    }

    /**
     * Backs the unsuffixed medrect methods, from setMedRectLayout through fadeOutMedRect.
     */
    private static Class<?> getMopubMedRectMediatorClass() {
        if (MopubMedRectMediatorClass == null && !MopubMedRectMediatorClassNotFound) {
            MopubMedRectMediatorClass = ReflectionUtils.getClassForName(MopubMedRectMediatorClassName);
            MopubMedRectMediatorClassNotFound = (MopubMedRectMediatorClass == null);
        }
        return MopubMedRectMediatorClass;
    }

    /**
     * Backs loadInterstitial, isInterstitialAvailable and showInterstitial.
     */
    private static Class<?> getMopubInterstitialMediatorClass() {
        if (MopubInterstitialMediatorClass == null && !MopubInterstitialMediatorClassNotFound) {
            MopubInterstitialMediatorClass = ReflectionUtils.getClassForName(MopubInterstitialMediatorClassName);
            MopubInterstitialMediatorClassNotFound = (MopubInterstitialMediatorClass == null);
        }
        return MopubInterstitialMediatorClass;
    }

    /**
     * Backs loadRewarded, IsRewardedAvailable and showRewarded.
     */
    private static Class<?> getMopubRewardedMediatorClass() {
        if (MopubRewardedMediatorClass == null && !MopubRewardedMediatorClassNotFound) {
            MopubRewardedMediatorClass = ReflectionUtils.getClassForName(MopubRewardedMediatorClassName);
            MopubRewardedMediatorClassNotFound = (MopubRewardedMediatorClass == null);
        }
        return MopubRewardedMediatorClass;
    }

    /**
     * Used only by initNimbus. All other Nimbus calls go through the interstitial class.
     */
    private static Class<?> getNimbusMediatorClass() {
        if (NimbusMediatorClass == null && !NimbusMediatorClassNotFound) {
            NimbusMediatorClass = ReflectionUtils.getClassForName(NimbusMediatorClassName);
            NimbusMediatorClassNotFound = (NimbusMediatorClass == null);
        }
        return NimbusMediatorClass;
    }

    /**
     * Backs every Nimbus method except initNimbus.
     */
    private static Class<?> getNimbusInterstitialMediatorClass() {
        if (NimbusInterstitialMediatorClass == null && !NimbusInterstitialMediatorClassNotFound) {
            NimbusInterstitialMediatorClass = ReflectionUtils.getClassForName(NimbusInterstitialMediatorClassName);
            NimbusInterstitialMediatorClassNotFound = (NimbusInterstitialMediatorClass == null);
        }
        return NimbusInterstitialMediatorClass;
    }

    private static Class<?> getSoomlaHelperClass() {
        if (SoomlaHelperClass == null && !SoomlaHelperClassNotFound) {
            SoomlaHelperClass = ReflectionUtils.getClassForName(SoomlaHelperClassName);
            SoomlaHelperClassNotFound = (SoomlaHelperClass == null);
        }
        return SoomlaHelperClass;
    }

    /**
     * A failed lookup here makes both getDisplayWidth and getDisplayHeight return -1 for the rest
     * of the process.
     */
    private static Class<?> getDisplayUtilsClass() {
        if (DisplayUtilsClass == null && !DisplayUtilsClassNotFound) {
            DisplayUtilsClass = ReflectionUtils.getClassForName(DisplayUtilsClassName);
            DisplayUtilsClassNotFound = (DisplayUtilsClass == null);
        }
        return DisplayUtilsClass;
    }

    /**
     * Checks only the base Amazon mediator. The banner, medrect, interstitial and rewarded Amazon
     * classes are resolved separately and may be present or absent regardless of this result.
     */
    public static boolean existsAmazonMediator() {
        return getAmazonMediatorClass() != null;
    }

    /**
     * Unlike the Tapjoy, Mopub, Nimbus and Soomla init methods, this returns silently when the
     * class is missing, so Unity receives no init-not-performed message for Amazon.
     */
    public static void initAmazon(String appKey, boolean testMode) {
        Class<?> clazz = getAmazonMediatorClass();
        if (clazz == null) {
            return;
        }

        // testMode is boxed into the Object array, while the types array names the primitive
        // boolean. The lookup therefore targets an init(String, boolean) signature, and the two
        // arrays must stay in the same order, position by position.
        Object[] args = new Object[] { appKey, testMode};
        Class<?>[] types = new Class<?>[] { String.class, boolean.class };
        ReflectionUtils.invokeStaticMethod(clazz, "init", types, args);
    }

    /**
     * Takes six ints, the placement plus a source width and height. The Mopub setBannerLayout
     * further down takes only four, so the two targets have different signatures.
     */
    public static void setBannerLayoutAmazon(int posX, int posY, int width, int height, int sourceWidth, int sourceHeight) {
        Class<?> clazz = getAmazonBannerMediatorClass();
        if (clazz == null) {
            return;
        }

        // The ints are boxed to Integer here. The types array, with int.class in each slot, is
        // what selects the primitive-parameter method.
        Object[] args = new Object[] { posX, posY, width, height, sourceWidth, sourceHeight };
        Class<?>[] types = new Class<?>[] { int.class, int.class, int.class, int.class, int.class, int.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setBannerLayout", types, args);
    }

    public static void loadBannerAmazon(String adSize, String adUnitId, String keywords) {
        Class<?> clazz = getAmazonBannerMediatorClass();
        if (clazz == null) {
            // A missing class is reported to Unity right away as a banner failure, with the
            // MEDIATOR_NOT_INITIALIZED code and the Amazon detail string, so the caller is told
            // the load did not start. The Mopub loadBanner reports to the same handler.
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, AmazonLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adSize, adUnitId, keywords };
        Class<?>[] types = new Class<?>[] { String.class, String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadBanner", types, args);
    }

    /**
     * Unlike loadBannerAmazon, a missing class here produces no failure message; the refresh is
     * simply dropped.
     */
    public static void refreshBannerAmazon(String adSize, String adUnitId) {
        Class<?> clazz = getAmazonBannerMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { adSize, adUnitId };
        Class<?>[] types = new Class<?>[] { String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "refreshBanner", types, args);
    }

    /**
     * Same six-int layout shape as the Amazon banner, aimed at the Amazon medrect class.
     */
    public static void setMedRectLayoutAmazon(int posX, int posY, int width, int height, int sourceWidth, int sourceHeight) {
        Class<?> clazz = getAmazonMedRectMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { posX, posY, width, height, sourceWidth, sourceHeight };
        Class<?>[] types = new Class<?>[] { int.class, int.class, int.class, int.class, int.class, int.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setMedRectLayout", types, args);
    }

    /**
     * Argument order is adSize, adUnitId, keyword, testMode, preBid. The types array mirrors it
     * with two Strings' worth of ids, then the keyword, then two primitive booleans.
     */
    public static void loadMedRectAmazon(String adSize, String adUnitId, String keyword, boolean testMode, boolean preBid) {
        Class<?> clazz = getAmazonMedRectMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameMedRectFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, AmazonLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adSize, adUnitId, keyword, testMode, preBid };
        Class<?>[] types = new Class<?>[] { String.class, String.class, String.class, boolean.class, boolean.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadMedRect", types, args);
    }

    /**
     * Silent no-op when the class is missing, like refreshBannerAmazon.
     */
    public static void refreshMedRectAmazon(String adSize, String adUnitId) {
        Class<?> clazz = getAmazonMedRectMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { adSize, adUnitId };
        Class<?>[] types = new Class<?>[] { String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "refreshMedRect", types, args);
    }

    /**
     * A missing class is reported on the interstitial-load-failed handler, which loadInterstitial
     * also uses, with the Amazon detail string to tell the two apart.
     */
    public static void loadInterstitialAmazon(String adSize, String adUnitId, String keywords) {
        Class<?> clazz = getAmazonInterstitialMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, AmazonLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adSize, adUnitId, keywords };
        Class<?>[] types = new Class<?>[] { String.class, String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadInterstitial", types, args);
    }

    /**
     * Both ad unit ids are forwarded in the order given, ahead of keywords and userId. The target
     * must declare four String parameters in that order.
     */
    public static void loadRewardedAmazon(String adUnitId1, String adUnitId2, String keywords, String userId) {
        Class<?> clazz = getAmazonRewardedMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedLoadFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, AmazonLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adUnitId1, adUnitId2, keywords, userId };
        Class<?>[] types = new Class<?>[] { String.class, String.class, String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadRewarded", types, args);
    }

    /**
     * When Tapjoy is missing, Unity is told with an empty-string payload on the Tapjoy
     * init-not-performed handler instead of a failure JSON.
     */
    public static void initTapjoy(String TAPJOY_KEY, String TAPJOY_VERSION, String TAPJOY_USER_ID) {
        Class<?> clazz = getTapjoyMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameTapjoyInitNotPerformed, "");
            return;
        }

        Object[] args = new Object[] { TAPJOY_KEY, TAPJOY_VERSION,  TAPJOY_USER_ID};
        Class<?>[] types = new Class<?>[] { String.class, String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "init", types, args);
    }

    /**
     * Goes to the base Tapjoy mediator and does nothing, with no message, when it is missing.
     */
    public static void setTapjoyTag(String tag) {
        Class<?> clazz = getTapjoyMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { tag };
        Class<?>[] types = new Class<?>[] { String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setTapjoyTag", types, args);
    }

    /**
     * Forwards to the target method of the same name on the base Tapjoy mediator. It is silent
     * when that class is missing.
     */
    public static void updateTapjoyUserId(String userId) {
        Class<?> clazz = getTapjoyMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { userId };
        Class<?>[] types = new Class<?>[] { String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "updateTapjoyUserId", types, args);
    }

    /**
     * A missing offerwall class is reported as an offerwall load failure carrying the Tapjoy
     * detail string. This happens even if the base Tapjoy mediator is present.
     */
    public static void loadOfferWall(String placementId) {
        Class<?> clazz = getTapjoyOfferwallMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferwallLoadFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, TapjoyLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { placementId };
        Class<?>[] types = new Class<?>[] { String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadOfferWall", types, args);
    }

    /**
     * Returns false when the class is missing, which the caller cannot tell apart from an
     * offerwall that is simply not ready. Otherwise it returns whatever
     * invokeStaticMethodReturnBoolean yields.
     */
    public static boolean isOfferwallAvailable() {
        Class<?> clazz = getTapjoyOfferwallMediatorClass();
        if (clazz == null) {
            return false;
        }

        // The empty arrays select the overload with no parameters.
        Object[] args = new Object[0];
        Class<?>[] types = new Class<?>[0];
        return ReflectionUtils.invokeStaticMethodReturnBoolean(clazz, "isOfferwallAvailable", types, args);
    }

    /**
     * Silent no-op without the offerwall class, so callers that need to know should check
     * isOfferwallAvailable first.
     */
    public static void showOfferWall() {
        Class<?> clazz = getTapjoyOfferwallMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[0];
        Class<?>[] types = new Class<?>[0];
        ReflectionUtils.invokeStaticMethod(clazz, "showOfferWall", types, args);
    }

    /**
     * Sends an empty payload to the Mopub init-not-performed handler when the class is missing,
     * then returns without calling init.
     */
    public static void initMopub(String appId, String userId) {
        Class<?> clazz = getMopubMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameMopubInitNotPerformed, "");
            return;
        }

        Object[] args = new Object[] {appId, userId};
        Class<?>[] types = new Class<?>[] {String.class, String.class};
        ReflectionUtils.invokeStaticMethod(clazz, "init", types, args);
    }

    /**
     * Consent goes to the base Mopub mediator only. If that class is missing, the grant is dropped
     * with no message.
     */
    public static void grantConsent() {
        Class<?> clazz = getMopubMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[0];
        Class<?>[] types = new Class<?>[0];
        ReflectionUtils.invokeStaticMethod(clazz, "grantConsent", types, args);
    }

    /**
     * Mirror of grantConsent; it is likewise dropped silently when the class is missing.
     */
    public static void revokeConsent() {
        Class<?> clazz = getMopubMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[0];
        Class<?>[] types = new Class<?>[0];
        ReflectionUtils.invokeStaticMethod(clazz, "revokeConsent", types, args);
    }

    /**
     * Unsuffixed layout call aimed at the Mopub banner class. Its four ints are position and size,
     * with no source dimensions.
     */
    public static void setBannerLayout(int posX, int posY, int bannerWidth, int bannerHeight) {
        Class<?> clazz = getMopubBannerMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { posX, posY, bannerWidth, bannerHeight };
        Class<?>[] types = new Class<?>[] { int.class, int.class, int.class, int.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setBannerLayout", types, args);
    }

    /**
     * Argument order is adUnitId then keywords. A missing class is reported as a banner failure
     * with the Mopub detail string.
     */
    public static void loadBanner(String adUnitId, String keywords) {
        Class<?> clazz = getMopubBannerMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, MopubLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adUnitId, keywords };
        Class<?>[] types = new Class<?>[] { String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadBanner", types, args);
    }

    public static void setBannerKeywords(String keywords) {
        Class<?> clazz = getMopubBannerMediatorClass();
        if (clazz == null) {
            // Even though this only sets keywords, a missing class is reported on the same
            // banner-failed handler as a failed load.
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, MopubLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { keywords };
        Class<?>[] types = new Class<?>[] { String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setBannerKeywords", types, args);
    }

    /**
     * Inline empty arrays target the no-argument hideBanner.
     */
    public static void hideBanner() {
        Class<?> clazz = getMopubBannerMediatorClass();
        if (clazz == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(clazz, "hideBanner", new Class<?>[0], new Object[0]);
    }

    /**
     * duration is boxed to Float, and the float.class entry selects a primitive float parameter.
     */
    public static void fadeOutBanner(float duration) {
        Class<?> clazz = getMopubBannerMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { duration };
        Class<?>[] types = new Class<?>[] { float.class };
        ReflectionUtils.invokeStaticMethod(clazz, "fadeOutBanner", types, args);
    }

    /**
     * Same shape as fadeOutBanner, calling fadeInBanner on the Mopub banner class.
     */
    public static void fadeInBanner(float duration) {
        Class<?> clazz = getMopubBannerMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { duration };
        Class<?>[] types = new Class<?>[] { float.class };
        ReflectionUtils.invokeStaticMethod(clazz, "fadeInBanner", types, args);
    }

    /**
     * Four-int Mopub medrect layout, matching setBannerLayout's shape.
     */
    public static void setMedRectLayout(int posX, int posY, int medRectWidth, int medRectHeight) {
        Class<?> clazz = getMopubMedRectMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { posX, posY, medRectWidth, medRectHeight };
        Class<?>[] types = new Class<?>[] { int.class, int.class, int.class, int.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setMedRectLayout", types, args);
    }

    /**
     * Unlike loadMedRectAmazon, there is no adSize argument. Order is adUnitId, keywords,
     * testMode, preBid.
     */
    public static void loadMedRect(String adUnitId, String keywords, boolean testMode, boolean preBid) {
        Class<?> clazz = getMopubMedRectMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameMedRectFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, MopubLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adUnitId, keywords, testMode, preBid };
        Class<?>[] types = new Class<?>[] { String.class, String.class, boolean.class, boolean.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadMedRect", types, args);
    }

    public static void setMedRectKeywords(String keywords) {
        Class<?> clazz = getMopubMedRectMediatorClass();
        if (clazz == null) {
            // A missing class is reported on the medrect-failed handler, just as loadMedRect would
            // report it.
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameMedRectFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, MopubLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { keywords };
        Class<?>[] types = new Class<?>[] { String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setMedRectKeywords", types, args);
    }

    /**
     * No-argument show on the Mopub medrect class; silent when it is missing.
     */
    public static void showMedRect() {
        Class<?> clazz = getMopubMedRectMediatorClass();
        if (clazz == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(clazz, "showMedRect", new Class<?>[0], new Object[0]);
    }

    /**
     * No-argument hide; silent when the class is missing.
     */
    public static void hideMedRect() {
        Class<?> clazz = getMopubMedRectMediatorClass();
        if (clazz == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(clazz, "hideMedRect", new Class<?>[0], new Object[0]);
    }

    /**
     * duration is passed as a primitive float, like the banner fades.
     */
    public static void fadeInMedRect(float duration) {
        Class<?> clazz = getMopubMedRectMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { duration };
        Class<?>[] types = new Class<?>[] { float.class };
        ReflectionUtils.invokeStaticMethod(clazz, "fadeInMedRect", types, args);
    }

    /**
     * Same as fadeInMedRect, calling fadeOutMedRect.
     */
    public static void fadeOutMedRect(float duration) {
        Class<?> clazz = getMopubMedRectMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { duration };
        Class<?>[] types = new Class<?>[] { float.class };
        ReflectionUtils.invokeStaticMethod(clazz, "fadeOutMedRect", types, args);
    }

    /**
     * A missing class is reported on the interstitial-load-failed handler with the Mopub detail
     * string.
     */
    public static void loadInterstitial(String adUnitId, String keywords) {
        Class<?> clazz = getMopubInterstitialMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, MopubLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adUnitId, keywords };
        Class<?>[] types = new Class<?>[] { String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadInterstitial", types, args);
    }

    /**
     * Returns false when the class is missing, and otherwise the reflected boolean result.
     */
    public static boolean isInterstitialAvailable() {
        Class<?> clazz = getMopubInterstitialMediatorClass();
        if (clazz == null) {
            return false;
        }

        return ReflectionUtils.invokeStaticMethodReturnBoolean(clazz, "isInterstitialAvailable", new Class<?>[0], new Object[0]);
    }

    /**
     * Silent no-op without the class; isInterstitialAvailable is the only way to see that
     * beforehand.
     */
    public static void showInterstitial() {
        Class<?> clazz = getMopubInterstitialMediatorClass();
        if (clazz == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(clazz, "showInterstitial", new Class<?>[0], new Object[0]);
    }

    /**
     * Forwards adUnitId, keywords and userDataKeywords as three Strings in that order. A missing
     * class is reported on the rewarded-load-failed handler.
     */
    public static void loadRewarded(String adUnitId, String keywords, String userDataKeywords) {
        Class<?> clazz = getMopubRewardedMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedLoadFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, MopubLoadFailedReasonDetail));
            return;
        }

        Object[] args = new Object[] { adUnitId, keywords, userDataKeywords };
        Class<?>[] types = new Class<?>[] { String.class, String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadRewarded", types, args);
    }

    /**
     * The reflected method name begins with a capital I, exactly as written here. Changing the
     * case on either side would break the lookup. Returns false when the class is missing.
     */
    public static boolean IsRewardedAvailable(String adUnitId) {
        Class<?> clazz = getMopubRewardedMediatorClass();
        if (clazz == null) {
            return false;
        }

        Object[] args = new Object[] { adUnitId };
        Class<?>[] types = new Class<?>[] { String.class};
        return ReflectionUtils.invokeStaticMethodReturnBoolean(clazz, "IsRewardedAvailable", types, args);
    }

    /**
     * Passes the ad unit id and user id as two Strings. It does nothing when the class is missing.
     */
    public static void showRewarded(String adUnitId, String userId) {
        Class<?> clazz = getMopubRewardedMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { adUnitId, userId };
        Class<?>[] types = new Class<?>[] { String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "showRewarded", types, args);
    }

    /**
     * timeout is declared as double here, while loadInterstitialNimbus takes a float. The types
     * arrays follow each signature exactly.
     */
    public static void initNimbus(String siteId, String appId, boolean enableLogging, double timeout) {
        Class<?> clazz = getNimbusMediatorClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameNimbusInitNotPerformed, "");
            return;
        }

        Object[] args = new Object[] {siteId, appId, enableLogging, timeout};
        Class<?>[] types = new Class<?>[] {String.class, String.class, boolean.class, double.class};
        ReflectionUtils.invokeStaticMethod(clazz, "init", types, args);
    }

    public static void loadInterstitialNimbus(String adUnitId, float timeout) {
        Class<?> clazz = getNimbusInterstitialMediatorClass();
        if (clazz == null) {
            // A missing Nimbus interstitial class is reported on the RTB interstitial handler, not
            // on the handler used by the Amazon and Mopub interstitial loads.
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialRtbLoadFailed, MediatorFailureReason.createJsonString(MediatorFailureReason.MEDIATOR_NOT_INITIALIZED, NimbusLoadFailedReasonDetail));
            return;
        }

        // The float timeout is boxed to Float, and float.class in the types array selects a
        // primitive float parameter.
        Object[] args = new Object[] { adUnitId, timeout };
        Class<?>[] types = new Class<?>[] { String.class, float.class };
        ReflectionUtils.invokeStaticMethod(clazz, "loadInterstitial", types, args);
    }

    /**
     * Calls showInterstitial on the Nimbus interstitial class, which has the same method name as
     * the Mopub target but is a different class.
     */
    public static void showInterstitialNimbus() {
        Class<?> clazz = getNimbusInterstitialMediatorClass();
        if (clazz == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(clazz, "showInterstitial", new Class<?>[0], new Object[0]);
    }

    /**
     * Returns false when the class is missing, and otherwise the reflected boolean.
     */
    public static boolean isInterstitialAvailableNimbus() {
        Class<?> clazz = getNimbusInterstitialMediatorClass();
        if (clazz == null) {
            return false;
        }

        return ReflectionUtils.invokeStaticMethodReturnBoolean(clazz, "isInterstitialAvailable", new Class<?>[0], new Object[0]);
    }

    /**
     * No-argument dismissInterstitial; it does nothing when the class is missing.
     */
    public static void dismissInterstitialNimbus() {
        Class<?> clazz = getNimbusInterstitialMediatorClass();
        if (clazz == null) {
            return;
        }

        ReflectionUtils.invokeStaticMethod(clazz, "dismissInterstitial", new Class<?>[0], new Object[0]);
    }

    /**
     * The bridge name differs from the target name: this calls setInterstitialCloseButtonDelay
     * with a primitive double.
     */
    public static void setNimbusInterstitialCloseButtonDelay(double closeButtonDelay) {
        Class<?> clazz = getNimbusInterstitialMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { closeButtonDelay };
        Class<?>[] types = new Class<?>[] { double.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setInterstitialCloseButtonDelay", types, args);
    }

    /**
     * Arguments go in max-then-min order to setInterstitialVideoDuration, so a caller that swaps
     * them passes the values reversed.
     */
    public static void setNimbusInterstitialVideoDuration(int maxVideoDuration, int minVideoDuration) {
        Class<?> clazz = getNimbusInterstitialMediatorClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] { maxVideoDuration, minVideoDuration };
        Class<?>[] types = new Class<?>[] { int.class, int.class };
        ReflectionUtils.invokeStaticMethod(clazz, "setInterstitialVideoDuration", types, args);
    }

    /**
     * Passes the Soomla app key and a Tapjoy key to the helper's init. When the helper is missing,
     * it sends an empty payload to the Soomla init-not-performed handler.
     */
    public static void initSoomla(String soomlaAppKey, String tapjoyKey) {
        Class<?> clazz = getSoomlaHelperClass();
        if (clazz == null) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameSoomlaInitNotPerformed, "");
            return;
        }

        Object[] args = new Object[] { soomlaAppKey, tapjoyKey};
        Class<?>[] types = new Class<?>[] { String.class, String.class };
        ReflectionUtils.invokeStaticMethod(clazz, "init", types, args);
    }

    /**
     * Forwards to the helper's setUserId. It is silent when the helper is missing.
     */
    public static void setSoomlaUserId(String userId) {
        Class<?> clazz = getSoomlaHelperClass();
        if (clazz == null) {
            return;
        }

        Object[] args = new Object[] {userId};
        Class<?>[] types = new Class<?>[] {String.class};
        ReflectionUtils.invokeStaticMethod(clazz, "setUserId", types, args);
    }

    /**
     * Returns -1 when DisplayUtils is missing, so callers should treat a negative width as
     * unknown. Otherwise it returns the reflected int result.
     */
    public static int getDisplayWidth() {
        Class<?> clazz = getDisplayUtilsClass();
        if (clazz == null) {
            return -1;
        }

        // The empty arrays select the no-argument getDisplayWidth.
        Object[] args = new Object[] {};
        Class<?>[] types = new Class<?>[] {};
        return ReflectionUtils.invokeStaticMethodReturnInt(clazz, "getDisplayWidth", types, args);
    }

    /**
     * Same scheme as getDisplayWidth, with -1 when the class is missing.
     */
    public static int getDisplayHeight() {
        Class<?> clazz = getDisplayUtilsClass();
        if (clazz == null) {
            return -1;
        }

        Object[] args = new Object[] {};
        Class<?>[] types = new Class<?>[] {};
        return ReflectionUtils.invokeStaticMethodReturnInt(clazz, "getDisplayHeight", types, args);
    }
}
