/*
 * Holds the process-wide analytics singleton that wires together the data stores, device token,
 * API client, event queue and flush scheduling. initialize builds the instance once under a class
 * lock, then on a background executor it checks install tracking, makes sure a device token exists
 * and registers with Urban Airship. Each queued event goes to the events controller and requests a
 * throttled flush alarm. A flush proceeds only once a device token is stored; otherwise the token
 * is fetched first and the flush runs again on success. Before initialize, getInstance returns an
 * instance that logs and ignores calls.
 */
package com.cydero.analytics;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.api.AnalyticsApiImpl;
import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.LogUtils;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Analytics {

    private static Analytics analytics;
    /**
     * A single worker thread means the tasks from repeated initialize calls run one after another;
     * the handler sends any throwable that escapes a task to LogUtils.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    LogUtils.logException(throwable);
                }
            });
            return thread;
        }
    });

    private Settings settings;
    private DeviceDataRepository deviceDataRepository;
    protected PropertiesProvider propertiesProviderImpl;
    private DeviceTokenProvider deviceTokenProvider;
    private EventsController eventsController;
    private AnalyticsApi api;
    private InstallationTrackingController installationTrackingController;
    private FlushScheduler flushScheduler;
    private ProfilePropertiesEditor profilePropertiesEditor;

    private Analytics() {

    }

    /**
     * Only the first call builds the instance, and the settings passed to later calls are ignored.
     * The background task below is queued on every call, so each call repeats the install check
     * and the token request.
     */
    public static void initialize(Context context, final Settings settings) {
        synchronized (Analytics.class) {
            if (analytics == null) {
                analytics = new Builder()
                        .withSettings(settings)
                        .build(context);
            }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If this launch recorded the install, ensureToken(true) flushes once a token is
                // available; otherwise it only starts a token registration that nobody waits on.
                boolean installTracked = analytics.installationTrackingController.maybeTrackInstall();
                analytics.ensureToken(installTracked);
                Airship.registerListener(Airship.EVENT_RECORDING_LISTENER);
            }
        });
    }

    /**
     * After initialize this returns the singleton. Before that, each call builds a new anonymous
     * subclass that is not stored. Its overridden methods log a [NO-OP] message, return null, or
     * return NoOpFactory implementations, so the public calls they cover do nothing instead of
     * reaching the unset fields.
     */
    public static Analytics getInstance() {
        if (analytics != null) {
            return analytics;
        }
        else {
            return new Analytics() {
                @Override
                public ProfilePropertiesEditor getProfilePropertiesEditor() {
                    return NoOpFactory.create(ProfilePropertiesEditor.class);
                }

                @Override
                public String getDeviceToken() {
                    logNoOp("getDeviceToken");
                    return null;
                }

                @Override
                void queueEvent(EventDto event) {
                    logNoOp("queueEvent", event);
                }

                @Override
                void flushEvents() {
                    logNoOp("flushEvents");
                }

                @Override
                DeviceTokenProvider getDeviceTokenProvider() {
                    return NoOpFactory.create(DeviceTokenProvider.class);
                }

                @Override
                AnalyticsApi getApi() {
                    return NoOpFactory.create(AnalyticsApi.class);
                }

                void logNoOp(String methodName, Object... args) {
                    // A null or empty varargs array is reported as "no args".
                    boolean noArgs = args == null || args.length == 0;
                    LogUtils.log("[NO-OP] Ignoring call to method %s with %s. Analytics SDK might not be initialized.",
                                 methodName, noArgs ? "no args" : " " + Arrays.toString(args));
                }
            };
        }
    }

    public ProfilePropertiesEditor getProfilePropertiesEditor() {
        return profilePropertiesEditor;
    }

    public String getDeviceToken() {
        return deviceTokenProvider.getDeviceToken();
    }

    /**
     * A null listener starts a token registration with no callback. Otherwise a stored token is
     * delivered at once on the calling thread, and only a missing token leads to
     * api.registerDevice.
     */
    public void getDeviceToken(DeviceTokenListener listener) {
        if (listener == null) {
            ensureToken(false);
        }
        else {
            String token = deviceTokenProvider.getDeviceToken();
            if (token != null) {
                listener.onDeviceTokenRetrieved(token);
            }
            else {
                deviceTokenProvider.retrieveDeviceToken(api, listener);
            }
        }
    }

    /**
     * With a stored token and flushAfterEnsuring true, this flushes right away. In the other three
     * cases it asks the provider to register again: with false the result is not observed even
     * when a token already exists, and with true and no token the flush waits for
     * flushOnDeviceTokenRetrieved.
     */
    private void ensureToken(boolean flushAfterEnsuring) {
        String token = deviceTokenProvider.getDeviceToken();
        if (token != null && flushAfterEnsuring) {
            flushEvents();
        }
        else {
            DeviceTokenListener listener = flushAfterEnsuring ? flushOnDeviceTokenRetrieved : null;
            deviceTokenProvider.retrieveDeviceToken(api, listener);
        }
    }

    /**
     * Flushes when registration succeeds. The default provider stores the token before this
     * callback runs, so the flushEvents call here finds a token and goes straight to the events
     * controller instead of requesting another token.
     */
    private final DeviceTokenListener flushOnDeviceTokenRetrieved = new DeviceTokenListener() {
        @Override
        public void onDeviceTokenRetrieved(String deviceToken) {
            flushEvents();
        }

        @Override
        public void onDeviceTokenFailed(Throwable throwable) {
            LogUtils.log("Could not retrieve token");
        }
    };

    /**
     * Each queued event also asks for a flush alarm; AlarmFlushScheduler ignores requests that
     * arrive within one flush interval of the last alarm it set.
     */
    void queueEvent(EventDto event) {
        eventsController.queue(event);
        scheduleFlush();
    }

    /**
     * flushScheduler is null only on the uninitialized no-op instance, which does not override
     * this method; build always fills it.
     */
    void scheduleFlush() {
        if (flushScheduler != null) {
            flushScheduler.schedule();
        }
    }

    /**
     * This goes through getProfilePropertiesEditor rather than the field, so the no-op instance
     * uses its NoOpFactory editor here.
     */
    void setCustomProfileProperty(String key, String value) {
        ProfilePropertiesEditor editor = getProfilePropertiesEditor();
        editor.setCustomProperty(key, value);
    }

    void setCustomProfileProperty(String key, Long value) {
        ProfilePropertiesEditor editor = getProfilePropertiesEditor();
        editor.setCustomProperty(key, value);
    }

    /**
     * A stored device token is required. Without one, ensureToken(true) registers the device and
     * calls back into this method on success, and nothing is flushed if registration fails.
     */
    void flushEvents() {
        String deviceToken = getDeviceTokenProvider().getDeviceToken();
        if (deviceToken == null) {
            ensureToken(true);
        }
        else {
            eventsController.flush();
        }
    }

    public Settings getSettings() {
        return settings;
    }

    DeviceTokenProvider getDeviceTokenProvider() {
        return deviceTokenProvider;
    }

    AnalyticsApi getApi() {
        return api;
    }

    /**
     * withSettings is the only setter, so every other dependency starts null and build fills it
     * with a default.
     */
    static class Builder {
        private Settings settings;
        private DeviceDataRepository deviceDataRepository;
        private PropertiesProvider propertiesProviderImpl;
        private DeviceTokenProvider deviceTokenProvider;
        private EventsController eventsController;
        private InstallationTrackingController installationTrackingController;
        private AnalyticsApi api;
        private FlushScheduler flushScheduler;
        private ProfilePropertiesEditor profilePropertiesEditor;
        private DeviceStatus deviceStatus;
        private SequenceCounter sequenceCounter;

        Builder withSettings(Settings settings) {
            // checkNull rejects null settings here with IllegalStateException, before build is
            // reached.
            this.settings = checkNull(settings);
            return this;
        }

        Analytics build(Context context) {
            // Everything built below keeps this context for as long as the singleton lives, so a
            // non-Application context is swapped for the application context.
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }

            // This is checked after the swap because getApplicationContext can return null.
            if (context == null) {
                throw new NullPointerException("Cannot create analytics with null context");
            }

            if (settings == null) {
                throw new NullPointerException("Cannot create analytics with null settings");
            }

            // Any builder-supplied dependencies are copied first. The null checks below then
            // install defaults, reading the already-resolved fields from analytics because later
            // defaults depend on earlier ones. The properties provider needs the device data
            // repository, the API needs the properties provider, the events controller needs the
            // token provider and API, and the profile editor needs the events controller and flush
            // scheduler.
            Analytics analytics = new Analytics();

            analytics.api = api;
            analytics.installationTrackingController = installationTrackingController;
            analytics.settings = settings;
            analytics.deviceDataRepository = deviceDataRepository;
            analytics.deviceTokenProvider = deviceTokenProvider;
            analytics.eventsController = eventsController;
            analytics.propertiesProviderImpl = propertiesProviderImpl;
            analytics.flushScheduler = flushScheduler;
            analytics.profilePropertiesEditor = profilePropertiesEditor;

            // Install tracking, device data and the device token each use their own named
            // repository: install_repo, device_data_repo and general_data_repo.
            if (installationTrackingController == null) {
                analytics.installationTrackingController =
                        new InstallationTrackingController(new SharedPrefsDataRepository(context,
                                                                                         "install_repo"));
            }

            if (deviceDataRepository == null) {
                analytics.deviceDataRepository =
                        new SharedPrefsDeviceDataRepository(context, "device_data_repo");
            }

            if (deviceTokenProvider == null) {
                analytics.deviceTokenProvider =
                        new DeviceTokenProviderImpl(new SharedPrefsDataRepository(context, "general_data_repo"));
            }

            if (propertiesProviderImpl == null) {
                analytics.propertiesProviderImpl = new PropertiesProviderImpl(analytics.deviceDataRepository,
                                                                              new DevicePropertiesProviderImpl(context),
                                                                              analytics.settings);
            }

            if (api == null) {
                analytics.api = new AnalyticsApiImpl(analytics.settings,
                                                     analytics.propertiesProviderImpl);
            }

            // Outside production builds the logger is wrapped so that visibleLog also shows a long
            // Toast. Each call reaches the settings logger only when one is set.
            if (settings.getBuildType() != BuildType.PRODUCTION) {
                final Logger publicLogger = settings.logger();
                final Context ourAppContext = context.getApplicationContext();
                LogUtils.setLogger(new Logger() {
                    @Override
                    public void log(String message) {
                        if (publicLogger != null) {
                            publicLogger.log(message);
                        }
                    }

                    @Override
                    public void logException(Throwable throwable) {
                        if (publicLogger != null) {
                            publicLogger.logException(throwable);
                        }
                    }

                    @Override
                    public void visibleLog(String message) {
                        Toast.makeText(ourAppContext, message, Toast.LENGTH_LONG).show();
                        if (publicLogger != null) {
                            publicLogger.visibleLog(message);
                        }
                    }
                });
            }
            else {
                // In production the settings logger is installed directly, with no Toast.
                LogUtils.setLogger(analytics.settings.logger());
            }

            // deviceStatus and sequenceCounter are needed only by the events controller, so they
            // stay in the builder and are not copied into the instance.
            if (deviceStatus == null) {
                deviceStatus = new DeviceStatusImpl(context);
            }

            if (sequenceCounter == null) {
                sequenceCounter = SequenceCounterImpl.getInstance(context);
            }

            if (eventsController == null) {
                analytics.eventsController = new AsyncEventsController(analytics.settings,
                                                                       analytics.deviceTokenProvider,
                                                                       analytics.api,
                                                                       deviceStatus,
                                                                       sequenceCounter);
            }

            if (flushScheduler == null) {
                analytics.flushScheduler = new AlarmFlushScheduler(context, analytics.settings);
            }

            if (profilePropertiesEditor == null) {
                // Profile property changes are reported to the same events controller and flush
                // scheduler that the instance itself uses.
                ProfilePropertiesChangedImpl onSuperPropertiesChanged =
                        new ProfilePropertiesChangedImpl(analytics.eventsController, analytics.flushScheduler);
                analytics.profilePropertiesEditor = new ProfilePropertiesEditorHandlerImpl(analytics.deviceDataRepository,
                                                                                           onSuperPropertiesChanged);
            }
            return analytics;
        }

        private static <T> T checkNull(T t) {
            if (t == null) {
                throw new IllegalStateException("Cannot be null");
            }
            return t;
        }
    }
}
