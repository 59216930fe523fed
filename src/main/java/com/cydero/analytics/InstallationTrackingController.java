package com.cydero.analytics;

import com.cydero.analytics.util.PrimitiveDictionary;

/**
 * Handles app first install event and app version updates
 *
 */
class InstallationTrackingController {
    private DataRepository dataRepository;

    public InstallationTrackingController(final DataRepository dataRepository) {
        this.dataRepository = dataRepository;
    }

    /**
     * Returns true only when the install was tracked during this call. With tracking disabled, the
     * flag is still set, so enabling it later does not report an old install as new.
     */
    public boolean maybeTrackInstall() {
        boolean trackedInstall = false;
        final Analytics analytics = Analytics.getInstance();
        final PrimitiveDictionary dictionary = analytics.propertiesProviderImpl.getProperties();
        final boolean installTrackingEnabled = analytics.getSettings().installTrackingEnabled();

        if (installTrackingEnabled && !hasTrackedInstall()) {
            trackInstall(dictionary);
            trackedInstall = true;
        }

        if (!installTrackingEnabled) {
            markTrackedInstall();
        }

        final String priorAppVersion = dataRepository.get("last_app_version");
        final String currentAppVersion = dictionary.getString("sys.app_version");

        // On the first run, prior is null, so the check below also passes: the token is fetched
        // and the version property set.
        if (priorAppVersion == null) {
            dataRepository.set("last_app_version", currentAppVersion);
        }

        // If the current version of the app is different than the version stored from the last time it was run,
        // then we need to get a new device token, update the value in the analytics account, and the
        // value in local storage.
        if (currentAppVersion != null && !currentAppVersion.equals(priorAppVersion)) {
            analytics.getDeviceTokenProvider().retrieveDeviceToken(analytics.getApi(), null);
            analytics.setCustomProfileProperty("sys.app_version", currentAppVersion);
            dataRepository.set("last_app_version", currentAppVersion);
        }

        return trackedInstall;
    }

    private boolean hasTrackedInstall() {
        return dataRepository.get("install_flag") != null;
    }

    private void trackInstall(final PrimitiveDictionary dictionary) {
        final long currentTime = System.currentTimeMillis();
        // Falls back to the current time when the install time is missing or not positive.
        final Long installTime = (Long) dictionary.get("sys.install_time");

        if (installTime != null && installTime > 0) {
            Analytics.getInstance().setCustomProfileProperty("sys.install_time", installTime);
        } else {
            Analytics.getInstance().setCustomProfileProperty("sys.install_time", Long.valueOf(currentTime));
        }

        Tracker.trackInstall();
        // The flag is set only after Tracker.trackInstall() returns.
        markTrackedInstall();
    }

    private void markTrackedInstall() {
        dataRepository.set("install_flag", "true");
    }
}
