/*
 * Sets up process-wide services when the app process starts, then serves as a static locator that
 * the rest of the code uses to reach context, analytics, storage and the event bus. onCreate
 * stores the singleton first, because every static getter reaches the app through getInstance. It
 * then tracks the resumed activity through lifecycle callbacks, starts ads and push, and defers
 * config loading, user data, analytics, HShift and Plum by 100 ms on the main-thread handler.
 * Analytics, the two commodity parsers and the event bus are created lazily on first request and
 * kept in fields. The event bus registers this object, so inventory changes posted on it can show
 * a scratcher toast over the current activity.
 */
package com.renvifen.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.leanplum.LeanplumApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.newrelic.agent.android.NewRelic;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.fontain.Fontain;
import com.cydero.game.DiamondStoreCommodityParser;
import com.cydero.game.DiceStoreCommodityParser;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.help.HShift;
import com.renvifen.core.home.EntryActivity;
import com.renvifen.core.inventory.InventoryChangeDetails;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.push.PushController;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.social.aid.AidScheduler;
import com.renvifen.core.social.facebook.FacebookSSOBehaviorController;
import com.renvifen.core.splash.SplashActivity;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.storage.StorageProxy;
import com.renvifen.core.testing.PerformancePenaltyTest;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringProcessor;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.core.widgets.toaster.ToasterCentral;
import com.renvifen.core.widgets.toaster.views.SlideInView;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.util.log.AndroidLogger;
import com.renvifen.jarcore.util.log.FileLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Application extends LeanplumApplication {

    /**
     * Set at the very start of onCreate; getContext, getRes, getStorage and getEventBus all go
     * through it, so they work only once onCreate has begun.
     */
    protected static Application instance;
    /**
     * Built on the first getAnalytics call rather than in onCreate; the deferred startup task
     * makes that call.
     */
    protected static Analytics analytics;

    private StoreCommodityParser storeCommodityParser;
    private StoreCommodityParser diamondStoreCommodityParser;

    /**
     * A private bus rather than EventBus.getDefault(); created under the class lock in
     * getEventBus.
     */
    private static EventBus sEventBus;
    /**
     * Created while the Application object is constructed on the main thread, so the deferred
     * startup task and the heap-profile writes both run on the main looper.
     */
    private final Handler handler = new Handler();
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so getContext and the other static getters work for every
        // later step, such as getAnalytics in the lifecycle callback and in the deferred task.
        instance = this;
        Config.initialize(this);

        // Debug builds send Timber output to the Android log and give the shared GameContext a
        // file logger.
        if (Config.DEBUG) {
            Timber.plant(new AndroidLogger());
            GameContext.getInstance().setLogger(new FileLogger());
        }

        // currentActivity is non-null only between an activity's resume and its pause;
        // lastActivity keeps the class of the most recently paused activity.
        registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override public void onActivityPaused(Activity activity) {
                currentActivity = null;
                lastActivity = activity.getClass();
                // Splash and entry screens don't update lastActivityPause, so passing through them
                // doesn't reset the idle timer.
                if (isNonLaunchActivity(activity)) {
                    lastActivityPause = System.currentTimeMillis();
                }
            }

            @Override public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                // Logs AppActive when a non-launch activity resumes more than 300000 ms after the
                // last non-launch pause; e.g. paused at t=0 and resumed at t=360000 logs, while a
                // resume at t=240000 doesn't. lastActivityPause starts at 0, so the first such
                // resume in a process always logs.
                if (isNonLaunchActivity(activity) &&
                        System.currentTimeMillis() - lastActivityPause > TimeUnit.MINUTES.toMillis(5)) {
                    getAnalytics().log(new LeanPlumEvents.AppActive());
                }
            }

            private boolean isNonLaunchActivity(Activity activity) {
                return !(activity instanceof SplashActivity) &&
                        !(activity instanceof EntryActivity);
            }
        });

        Fontain.init(this, getString(R.string.default_font_family));

        AdManager.initialize(this);
        PushController.start();

        // The posted task can't run until onCreate returns, because both run on the main thread;
        // it then waits at least 100 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().load(true);
                // User data is loaded only when stored credentials exist.
                if (Preferences.haveCredentials()) {
                    UserController.populateUserDataForDeviceUser(null);
                }
                getAnalytics(); // force analytics init
                HShift.init(Application.this);
                Plum.init(Application.this);
            }
        }, 100);

        // A background thread does the sleeping, but each sample is written through the main
        // handler, so file I/O happens on the main thread.
        if (Config.MEMORY_PROFILE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Append native heap usage to a file once per second

                    File root = Environment.getExternalStorageDirectory();
                    // The folder sits under the external storage root and is named after the
                    // BUNDLE enum constant; mkdirs leaves an existing folder as it is.
                    File dir = new File(root.getAbsolutePath() + "/" + Config.BUNDLE.name());
                    dir.mkdirs();
                    final File file = new File(dir, "heap-profile.txt");

                    // The loop has no exit condition; an interrupt is logged and sampling carries
                    // on with the next tick.
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Timber.e(e, "Interrupted");
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Opened in append mode each time, so samples accumulate
                                    // across ticks and across runs; each line holds epoch ms,
                                    // native heap size, free size and allocated size,
                                    // comma-separated.
                                    FileOutputStream f = new FileOutputStream(file, true);
                                    PrintWriter pw = new PrintWriter(f);
                                    pw.println((new Date()).getTime() + "," + Debug.getNativeHeapSize() + "," + Debug.getNativeHeapFreeSize() + "," + Debug.getNativeHeapAllocatedSize());
                                    pw.flush();
                                    pw.close();
                                    f.close();
                                } catch (IOException e) {
                                    Timber.e(e, "Exception writing memory usage");
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        // The SDK is initialized before FacebookHelper gets the context and before the optional
        // SSO suppression is applied.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        FacebookHelper.setContext(this.getApplicationContext());
        // With SUPPRESS_SSO, Facebook login uses the web dialog instead of the installed Facebook
        // app.
        if (FacebookSSOBehaviorController.shouldSuppressSSO(getApplicationContext())) {
            FacebookHelper.setLoginBehavior(LoginBehavior.SUPPRESS_SSO);
        }

        NewRelic.withApplicationToken(getString(R.string.NEW_RELIC_API_KEY)).start(this);

        // Fixed values written into Config; they are separate from getVersionName and
        // getVersionCode, which read the package manager.
        Config.VERSION = "4.21.3";
        Config.VERSION_CODE = "2104911038";

        new AidScheduler().registerForEvents();

        PerformancePenaltyTest.run();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Below API 14 this is the only low-memory signal; from API 14 on, onTrimMemory handles
        // it, so storage is trimmed once per event rather than twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getStorage().onLowMemory();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // level > TRIM_MEMORY_BACKGROUND (40) lets through only TRIM_MEMORY_MODERATE (60) and
        // TRIM_MEMORY_COMPLETE (80); UI-hidden (20) and the running-low levels (5 to 15) are
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && level > TRIM_MEMORY_BACKGROUND) {
            getStorage().onLowMemory();
        }
    }

    /**
     * getStorage passes this value to StorageProxy.getInstance on every call.
     */
    public String getKey() {
        return "BjkTOnQ0XzoveXEFUlENCzxOJTgsJiAUFQRUEUpqHwMGGzVlABIXKA==";
    }

    /**
     * Each call returns a new processor. String.replace is literal and replaces every occurrence,
     * e.g. "Play $GameName!" becomes "Play " + GAME_NAME + "!", and text without the token comes
     * back unchanged.
     */
    public StringProcessor getStringProcessor() {
        return new StringProcessor() {
            public String process(String string) {
                return string.replace("$GameName", Config.GAME_NAME);
            }
        };
    }

    /**
     * Creates the dice parser on first call and reuses it afterwards; the diamond parser below
     * follows the same pattern with its own field. Neither getter takes a lock.
     */
    public StoreCommodityParser getStoreCommodityParser() {
        if (storeCommodityParser == null) {
            storeCommodityParser = new DiceStoreCommodityParser();
        }
        return storeCommodityParser;
    }

    public StoreCommodityParser getDiamondStoreCommodityParser() {
        if (diamondStoreCommodityParser == null) {
            diamondStoreCommodityParser = new DiamondStoreCommodityParser();
        }
        return diamondStoreCommodityParser;
    }

    /**
     * Needs onCreate to have set instance first.
     */
    public static Context getContext() {
        return getInstance().getApplicationContext();
    }

    public static Resources getRes() {
        return getContext().getResources();
    }

    /**
     * Image options that show the given drawable while loading, for an empty URI and on failure.
     */
    public static DisplayImageOptions getDefaultDisplayImageOptions(int failoverResId) {
        return new DisplayImageOptions.Builder()
                .showStubImage(failoverResId)
                .showImageForEmptyUri(failoverResId)
                .showImageOnFail(failoverResId)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    /**
     * Reads the installed package's versionCode, or returns 0 if the package manager can't find
     * this package; getVersionName returns null in the same case.
     */
    public int getVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(Application.this.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return 0;
    }

    public String getVersionName() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(Application.this.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return null;
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * The first caller builds the instance and sets the store super property once; later callers
     * get the same object. The null check takes no lock.
     */
    public static Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics(getContext());
            analytics.setProperty(SuperProperties.store, Config.STORE.name());
        }
        return analytics;
    }

    /**
     * Nothing is cached here; every call goes back to StorageProxy.getInstance with the app
     * context and getKey().
     */
    public static IStorage getStorage() {
        return StorageProxy.getInstance(getContext(), getInstance().getKey());
    }

    /**
     * Synchronized on the class so two threads can't each create a bus. Registering the
     * Application makes onEventMainThread a subscriber of this bus only, not of
     * EventBus.getDefault().
     */
    public synchronized static EventBus getEventBus() {
        if (sEventBus == null) {
            sEventBus = new EventBus();
            sEventBus.register(getInstance()); // register self to subscribe to events
        }
        return sEventBus;
    }

    /**
     * Returns firstInstallTime in epoch ms. If the package lookup fails it returns the current
     * time, which makes sinceInstalled report false.
     */
    public static long getInstallTime() {
        PackageManager pm = getContext().getPackageManager();
        long t;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            t = packageInfo.firstInstallTime;

        } catch (PackageManager.NameNotFoundException e) {
            t = System.currentTimeMillis();
        }
        return t;
    }

    /**
     * True once more than the given time has passed since the app was first installed.
     */
    public static boolean sinceInstalled(int duration, TimeUnit unit) {
        // The comparison is strict: sinceInstalled(3, TimeUnit.DAYS) needs more than 259200000 ms
        // since install, and exactly that much returns false.
        return System.currentTimeMillis() - getInstallTime() > unit.toMillis(duration);
    }

    /**
     * Set in onActivityResumed and cleared in onActivityPaused, so it is null between screens and
     * while the app is in the background.
     */
    private Activity currentActivity;
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Includes splash and entry screens and, unlike currentActivity, is never cleared.
     */
    private Class<? extends Activity> lastActivity;
    public Class<? extends Activity> getLastActivity() {
        return lastActivity;
    }

    /**
     * Epoch ms of the last non-launch pause; 0 until one happens.
     */
    private long lastActivityPause;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded on
        // platforms without native multidex support.
        MultiDex.install(this);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name, and only
     * for events posted on the bus from getEventBus. A positive scratcher change, e.g. 3, shows a
     * toast for 3 over the resumed activity; a change of 0 or less, a null details object, or no
     * resumed activity does nothing.
     */
    public void onEventMainThread(InventoryChangeEvent inventoryChangeEvent) {
        InventoryChangeDetails inventoryChangeDetails = inventoryChangeEvent.getInventoryChangeDetails();
        if (inventoryChangeDetails != null && inventoryChangeDetails.getScratcherBalanceChange() > 0 && currentActivity != null) {
            // A new Toaster for each event, bound to the resumed activity's controller; the
            // scratcher toast is queued and then shown.
            Toaster toaster = new Toaster(SlideInView.newInstance(this), ToasterCentral.getActivityController(currentActivity));
            toaster.enqueue(Scratchers.createScratcherToast(currentActivity, inventoryChangeDetails.getScratcherBalanceChange()));
            toaster.show();
        }
    }
}
