/*
 * Forwards ad calls to optional mediator classes that are looked up by fully qualified name at
 * runtime, so callers can use this class whether or not those classes are packaged. Each public
 * method first asks a private getter for its target class. The getter resolves the name once
 * through ReflectionUtils.getClassForName and caches either the class or a not-found flag in
 * static fields shared by every caller. When the lookup gave null, void methods return silently
 * and boolean methods return false. Otherwise the method builds a parameter-type array matching
 * the target's static signature and invokes it by name with boxed arguments.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NimbusBridge {
    // Names resolved at runtime, one per target class; banner, interstitial and rewarded each have
    // their own class, so one format can be present while another is missing. A name whose lookup
    // yields null makes every method on that class act as if it were absent.
    private static final String NimbusMediatorClassName = "com.cydero.ads.networks.nimbus.NimbusMediator";
    private static final String NimbusBannerMediatorClassName = "com.cydero.ads.networks.nimbus.banner.NimbusBannerMediator";
    private static final String NimbusInterstitialMediatorClassName = "com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator";
    private static final String NimbusRewardedMediatorClassName = "com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator";
    private static final String AmazonNimbusMediatorClassName = "com.cydero.ads.networks.amazon.AmazonNimbusMediator";
    private static final String AmazonNimbusRewardedMediatorClassName = "com.cydero.ads.networks.amazon.rewarded.AmazonNimbusRewardedMediator";
    private static final String AmazonNimbusInterstitialMediatorClassName = "com.cydero.ads.networks.amazon.interstitial.AmazonNimbusInterstitialMediator";

    private static final String NimbusLoadFailedReasonDetail = "Examplesoft Nimbus SDK not present";

    // Cached lookup results. Each is null both before its first lookup and after a failed one,
    // which is why each has a companion NotFound flag to tell the two states apart.
    private static Class<?> NimbusMediatorClass;
    private static Class<?> NimbusBannerMediatorClass;
    private static Class<?> NimbusInterstitialMediatorClass;
    private static Class<?> NimbusRewardedMediatorClass;
    private static Class<?> AmazonNimbusMediatorClass;
    private static Class<?> AmazonNimbusRewardedMediatorClass;
    private static Class<?> AmazonNimbusInterstitialMediatorClass;

    // Set once a lookup has returned null. No code here resets these flags, so a class that is not
    // found on the first call is treated as absent for every later call, and no reflection is
    // repeated.
    private static boolean NimbusMediatorClassNotFound = false;
    private static boolean NimbusBannerMediatorClassNotFound = false;
    private static boolean NimbusInterstitialMediatorClassNotFound = false;
    private static boolean NimbusRewardedMediatorClassNotFound = false;
    private static boolean AmazonNimbusMediatorClassNotFound = false;
    private static boolean AmazonNimbusRewardedMediatorClassNotFound = false;
    private static boolean AmazonNimbusInterstitialMediatorClassNotFound = false;

    // Lazy, memoised lookup. The first call resolves the name. Later calls return the cached
    // class, or return null at once when NotFound is set. The six getters below repeat this
    // pattern, each with its own field pair.
    private static Class<?> getNimbusMediatorClass() {
        if (NimbusMediatorClass == null && !NimbusMediatorClassNotFound) {
            NimbusMediatorClass = ReflectionUtils.getClassForName(NimbusMediatorClassName);
            // Recording the miss is what stops a fresh name lookup on every call when the class is
            // not packaged.
            NimbusMediatorClassNotFound = (NimbusMediatorClass == null);
        }
        return NimbusMediatorClass;
    }

    // Shared by the banner layout, load, fade and hide calls; after the first call this is only a
    // field read.
    private static Class<?> getNimbusBannerMediatorClass() {
        if (NimbusBannerMediatorClass == null && !NimbusBannerMediatorClassNotFound) {
            NimbusBannerMediatorClass = ReflectionUtils.getClassForName(NimbusBannerMediatorClassName);
            NimbusBannerMediatorClassNotFound = (NimbusBannerMediatorClass == null);
        }
        return NimbusBannerMediatorClass;
    }

    // Shared by every interstitial method, so a single failed lookup disables all of them
    // together.
    private static Class<?> getNimbusInterstitialMediatorClass() {
        if (NimbusInterstitialMediatorClass == null && !NimbusInterstitialMediatorClassNotFound) {
            NimbusInterstitialMediatorClass = ReflectionUtils.getClassForName(NimbusInterstitialMediatorClassName);
            NimbusInterstitialMediatorClassNotFound = (NimbusInterstitialMediatorClass == null);
        }
        return NimbusInterstitialMediatorClass;
    }

    // Shared by every rewarded method; it is separate from the interstitial lookup, so one can
    // succeed while the other fails.
    private static Class<?> getNimbusRewardedMediatorClass() {
        if (NimbusRewardedMediatorClass == null && !NimbusRewardedMediatorClassNotFound) {
            NimbusRewardedMediatorClass = ReflectionUtils.getClassForName(NimbusRewardedMediatorClassName);
            NimbusRewardedMediatorClassNotFound = (NimbusRewardedMediatorClass == null);
        }
        return NimbusRewardedMediatorClass;
    }

    // Also backs existsAmazonNimbusMediator, so calling that first performs and caches this
    // lookup.
    private static Class<?> getAmazonNimbusMediatorClass() {
        if (AmazonNimbusMediatorClass == null && !AmazonNimbusMediatorClassNotFound) {
            AmazonNimbusMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusMediatorClassName);
            AmazonNimbusMediatorClassNotFound = (AmazonNimbusMediatorClass == null);
        }
        return AmazonNimbusMediatorClass;
    }

    private static Class<?> getAmazonNimbusRewardedMediatorClass() {
        if (AmazonNimbusRewardedMediatorClass == null && !AmazonNimbusRewardedMediatorClassNotFound) {
            AmazonNimbusRewardedMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusRewardedMediatorClassName);
            AmazonNimbusRewardedMediatorClassNotFound = (AmazonNimbusRewardedMediatorClass == null);
        }
        return AmazonNimbusRewardedMediatorClass;
    }

    private static Class<?> getAmazonNimbusInterstitialMediatorClass() {
        if (AmazonNimbusInterstitialMediatorClass == null && !AmazonNimbusInterstitialMediatorClassNotFound) {
            AmazonNimbusInterstitialMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusInterstitialMediatorClassName);
            AmazonNimbusInterstitialMediatorClassNotFound = (AmazonNimbusInterstitialMediatorClass == null);
        }
        return AmazonNimbusInterstitialMediatorClass;
    }

    // Returns true when the class was found and init was invoked. The outcome of init itself is
    // not inspected, so true does not by itself mean initialization succeeded.
    public static boolean initNimbus(final String publisherKey, final String apiKey, final boolean isDebug) {
        Class<?> cls = getNimbusMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void init(String publisherKey, String apiKey, boolean isDebug)
        Class<?>[] params = new Class[] { String.class, String.class, boolean.class };
        // The params array must list types in the same order as the argument array. boolean.class
        // names the primitive parameter, while isDebug is autoboxed to Boolean in the Object
        // array.
        ReflectionUtils.invokeStaticMethod(cls, "init", params, new Object[] { publisherKey, apiKey, isDebug });
        return true;
    }

    // Nothing is stored on this side, so a consent value passed while the class is absent is
    // simply dropped and not replayed later.
    public static void setNimbusGdprConsent(final boolean consentStatus) {
        Class<?> cls = getNimbusMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setGdprConsent(boolean consentStatus)
        Class<?>[] params = new Class[] { boolean.class };
        ReflectionUtils.invokeStaticMethod(cls, "setGdprConsent", params, new Object[] { consentStatus });
    }

    // The string is passed through unchanged; no values are validated here.
    public static void setDataSharingConsentStatusNimbus(final String consentStatus) {
        Class<?> cls = getNimbusMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setDataSharingConsentStatus(String consentStatus)
        Class<?>[] params = new Class[] { String.class };
        ReflectionUtils.invokeStaticMethod(cls, "setDataSharingConsentStatus", params, new Object[] { consentStatus });
    }

    // Positional only: the four ints go out in the order x, y, width, height. The int.class array
    // carries no names, so swapping arguments here would not be caught.
    public static void setBannerLayoutNimbus(final int x, final int y, final int width, final int height) {
        Class<?> cls = getNimbusBannerMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setBannerLayout(int x, int y, int width, int height)
        Class<?>[] params = new Class[] { int.class, int.class, int.class, int.class };
        ReflectionUtils.invokeStaticMethod(cls, "setBannerLayout", params, new Object[] { x, y, width, height });
    }

    // true means the banner class exists and loadBanner was called; whether an ad actually loaded
    // is not reported back through this value.
    public static boolean loadBannerNimbus(final String placementId) {
        Class<?> cls = getNimbusBannerMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void loadBanner(String placementId)
        Class<?>[] params = new Class[] { String.class };
        ReflectionUtils.invokeStaticMethod(cls, "loadBanner", params, new Object[] { placementId });
        return true;
    }

    // The fade-in and fade-out methods differ only in the target method name. Both pass the
    // duration as a primitive float to match float.class.
    public static void fadeOutBannerNimbus(final float animationDuration) {
        Class<?> cls = getNimbusBannerMediatorClass();
        if (cls == null) {
            return;
        }
        // static void fadeOutBanner(float animationDuration)
        Class<?>[] params = new Class[] { float.class };
        ReflectionUtils.invokeStaticMethod(cls, "fadeOutBanner", params, new Object[] { animationDuration });
    }

    public static void fadeInBannerNimbus(final float animationDuration) {
        Class<?> cls = getNimbusBannerMediatorClass();
        if (cls == null) {
            return;
        }
        // static void fadeInBanner(float animationDuration)
        Class<?>[] params = new Class[] { float.class };
        ReflectionUtils.invokeStaticMethod(cls, "fadeInBanner", params, new Object[] { animationDuration });
    }

    // Calls with no arguments pass empty type and value arrays, which describe a zero-parameter
    // signature.
    public static void hideBannerNimbus() {
        Class<?> cls = getNimbusBannerMediatorClass();
        if (cls == null) {
            return;
        }
        // static void hideBanner()
        ReflectionUtils.invokeStaticMethod(cls, "hideBanner", new Class<?>[] {}, new Object[] {});
    }

    // Targets the interstitial class rather than the banner one. It can therefore return false
    // while banner loading still works, and the reverse also holds.
    public static boolean loadInterstitialNimbus(final String placementId, final float floorPrice) {
        Class<?> cls = getNimbusInterstitialMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void loadInterstitial(String placementId, float floorPrice)
        Class<?>[] params = new Class[] { String.class, float.class };
        // Arguments go in the order placementId then floorPrice, matching String.class then
        // float.class in params.
        ReflectionUtils.invokeStaticMethod(cls, "loadInterstitial", params, new Object[] { placementId, floorPrice });
        return true;
    }

    public static void showInterstitialNimbus() {
        Class<?> cls = getNimbusInterstitialMediatorClass();
        if (cls == null) {
            return;
        }
        // static void showInterstitial()
        ReflectionUtils.invokeStaticMethod(cls, "showInterstitial", new Class<?>[] {}, new Object[] {});
    }

    // Returns false when the class is absent. Otherwise it returns whatever
    // invokeStaticMethodReturnBoolean yields for the target, so false alone does not show which
    // case occurred.
    public static boolean isInterstitialAvailableNimbus() {
        Class<?> cls = getNimbusInterstitialMediatorClass();
        if (cls == null) {
            return false;
        }
        // static boolean isInterstitialAvailable()
        return ReflectionUtils.invokeStaticMethodReturnBoolean(cls, "isInterstitialAvailable", new Class<?>[] {}, new Object[] {});
    }

    // Like the other void calls, this silently does nothing when the interstitial class is absent.
    public static void dismissInterstitialNimbus() {
        Class<?> cls = getNimbusInterstitialMediatorClass();
        if (cls == null) {
            return;
        }
        // static void dismissInterstitial()
        ReflectionUtils.invokeStaticMethod(cls, "dismissInterstitial", new Class<?>[] {}, new Object[] {});
    }

    // Settings like this are forwarded immediately rather than stored. They reach the target only
    // if the class is present at the time of the call.
    public static void setNimbusInterstitialCloseButtonDelay(final double closeButtonDelaySeconds) {
        Class<?> cls = getNimbusInterstitialMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setInterstitialCloseButtonDelay(double closeButtonDelaySeconds)
        Class<?>[] params = new Class[] { double.class };
        ReflectionUtils.invokeStaticMethod(cls, "setInterstitialCloseButtonDelay", params, new Object[] { closeButtonDelaySeconds });
    }

    // Both bounds are forwarded as given. Their relative order is not checked on this side.
    public static void setNimbusInterstitialVideoDuration(final int minDurationSeconds, final int maxDurationSeconds) {
        Class<?> cls = getNimbusInterstitialMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setInterstitialVideoDuration(int minDurationSeconds, int maxDurationSeconds)
        Class<?>[] params = new Class[] { int.class, int.class };
        ReflectionUtils.invokeStaticMethod(cls, "setInterstitialVideoDuration", params, new Object[] { minDurationSeconds, maxDurationSeconds });
    }

    // Passed as a double to match double.class; a float overload would not match these params.
    public static void setNimbusInterstitialLoadTimeOut(final double timeOutSeconds) {
        Class<?> cls = getNimbusInterstitialMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setInterstitialLoadTimeOut(double timeOutSeconds)
        Class<?>[] params = new Class[] { double.class };
        ReflectionUtils.invokeStaticMethod(cls, "setInterstitialLoadTimeOut", params, new Object[] { timeOutSeconds });
    }

    // Mirrors loadInterstitialNimbus but resolves the rewarded class and calls its loadRewarded
    // with the same two-argument signature.
    public static boolean loadRewardedNimbus(final String placementId, final float floorPrice) {
        Class<?> cls = getNimbusRewardedMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void loadRewarded(String placementId, float floorPrice)
        Class<?>[] params = new Class[] { String.class, float.class };
        ReflectionUtils.invokeStaticMethod(cls, "loadRewarded", params, new Object[] { placementId, floorPrice });
        return true;
    }

    public static void showRewardedNimbus() {
        Class<?> cls = getNimbusRewardedMediatorClass();
        if (cls == null) {
            return;
        }
        // static void showRewarded()
        ReflectionUtils.invokeStaticMethod(cls, "showRewarded", new Class<?>[] {}, new Object[] {});
    }

    // Same contract as isInterstitialAvailableNimbus: false for an absent class, otherwise the
    // reflected call's boolean result.
    public static boolean isRewardedAvailableNimbus() {
        Class<?> cls = getNimbusRewardedMediatorClass();
        if (cls == null) {
            return false;
        }
        // static boolean isRewardedAvailable()
        return ReflectionUtils.invokeStaticMethodReturnBoolean(cls, "isRewardedAvailable", new Class<?>[] {}, new Object[] {});
    }

    public static void dismissRewardedNimbus() {
        Class<?> cls = getNimbusRewardedMediatorClass();
        if (cls == null) {
            return;
        }
        // static void dismissRewarded()
        ReflectionUtils.invokeStaticMethod(cls, "dismissRewarded", new Class<?>[] {}, new Object[] {});
    }

    // The close-button delay, video duration and timeout setters below each mirror their
    // interstitial counterpart, but use the rewarded class.
    public static void setNimbusRewardedCloseButtonDelay(final double closeButtonDelaySeconds) {
        Class<?> cls = getNimbusRewardedMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setRewardedCloseButtonDelay(double closeButtonDelaySeconds)
        Class<?>[] params = new Class[] { double.class };
        ReflectionUtils.invokeStaticMethod(cls, "setRewardedCloseButtonDelay", params, new Object[] { closeButtonDelaySeconds });
    }

    public static void setNimbusRewardedVideoDuration(final int minDurationSeconds, final int maxDurationSeconds) {
        Class<?> cls = getNimbusRewardedMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setRewardedVideoDuration(int minDurationSeconds, int maxDurationSeconds)
        Class<?>[] params = new Class[] { int.class, int.class };
        ReflectionUtils.invokeStaticMethod(cls, "setRewardedVideoDuration", params, new Object[] { minDurationSeconds, maxDurationSeconds });
    }

    public static void setNimbusRewardedLoadTimeOut(final double timeOutSeconds) {
        Class<?> cls = getNimbusRewardedMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setRewardedLoadTimeOut(double timeOutSeconds)
        Class<?>[] params = new Class[] { double.class };
        ReflectionUtils.invokeStaticMethod(cls, "setRewardedLoadTimeOut", params, new Object[] { timeOutSeconds });
    }

    // Reports only whether the class resolved. The first call triggers and caches the lookup,
    // which the two methods after it then reuse.
    public static boolean existsAmazonNimbusMediator() {
        return getAmazonNimbusMediatorClass() != null;
    }

    // Unlike initNimbus this returns nothing, so existsAmazonNimbusMediator is the way to learn
    // beforehand whether the call will reach a target.
    public static void initAmazonNimbus(final String appId, final boolean isDebug) {
        Class<?> cls = getAmazonNimbusMediatorClass();
        if (cls == null) {
            return;
        }
        // static void init(String appId, boolean isDebug)
        Class<?>[] params = new Class[] { String.class, boolean.class };
        ReflectionUtils.invokeStaticMethod(cls, "init", params, new Object[] { appId, isDebug });
    }

    public static void setDataSharingConsentStatusAmazonNimbus(final String consentStatus) {
        Class<?> cls = getAmazonNimbusMediatorClass();
        if (cls == null) {
            return;
        }
        // static void setDataSharingConsentStatus(String consentStatus)
        Class<?>[] params = new Class[] { String.class };
        ReflectionUtils.invokeStaticMethod(cls, "setDataSharingConsentStatus", params, new Object[] { consentStatus });
    }

    // Uses its own rewarded class, separate from getNimbusRewardedMediatorClass. The
    // three-argument signature places uuid between placementId and floorPrice, and both arrays
    // must keep that order.
    @SuppressWarnings("UnusedReturnValue")
    public static boolean loadRewardedAmazonNimbus(final String placementId, final String uuid, final float floorPrice) {
        Class<?> cls = getAmazonNimbusRewardedMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void loadRewarded(String placementId, String uuid, float floorPrice)
        Class<?>[] params = new Class[] { String.class, String.class, float.class };
        ReflectionUtils.invokeStaticMethod(cls, "loadRewarded", params, new Object[] { placementId, uuid, floorPrice });
        return true;
    }

    // Same shape as loadRewardedAmazonNimbus, but resolved against the interstitial class of the
    // same group.
    @SuppressWarnings("UnusedReturnValue")
    public static boolean loadInterstitialAmazonNimbus(final String placementId, final String uuid, final float floorPrice) {
        Class<?> cls = getAmazonNimbusInterstitialMediatorClass();
        if (cls == null) {
            return false;
        }
        // static void loadInterstitial(String placementId, String uuid, float floorPrice)
        Class<?>[] params = new Class[] { String.class, String.class, float.class };
        ReflectionUtils.invokeStaticMethod(cls, "loadInterstitial", params, new Object[] { placementId, uuid, floorPrice });
        return true;
    }
}
