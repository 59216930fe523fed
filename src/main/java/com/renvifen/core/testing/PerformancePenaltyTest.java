/*
 * Applies an optional startup penalty, made of a native memory allocation and a thread sleep,
 * sized by settings stored locally, and records the amounts as analytics properties and Plum
 * events. The amounts arrive through the two @Variable fields. When the variables-ready event
 * fires, onEvent copies them into storage, so run only sees them on a later call that reads
 * storage. The singleton registers with the event bus when the class is initialized, which happens
 * at the latest on the first call to run.
 */
package com.renvifen.core.testing;

import com.leanplum.annotations.Variable;
import com.cydero.androidnativeutils.NativeMemoryAllocator;
import com.renvifen.core.Application;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.util.analytics.SuperProperties;

import timber.log.Timber;

public class PerformancePenaltyTest {
    @Variable
    public static int wastedBytes; //bytes to allocate on the native heap
    @Variable
    public static int wastedMillis; //millis to wait with sleep

    private static String SETTINGS_STORAGE_KEY = "perf_test_settings";
    /**
     * Eager instance: creating it during class initialization runs the constructor's event bus
     * registration.
     */
    private static PerformancePenaltyTest instance = new PerformancePenaltyTest();

    private PerformancePenaltyTest() {
        Application.getEventBus().register(this);
    }

    public static void run() {
        // With nothing stored yet, default settings of 0 bytes and 0 millis are used, so no
        // penalty runs but both analytics properties are still set to 0.
        PerformancePenaltyTestSettings settings = Application.getStorage().get(SETTINGS_STORAGE_KEY, PerformancePenaltyTestSettings.class);
        if (settings == null) {
            settings = new PerformancePenaltyTestSettings();
        }

        int bytesToWaste = settings.getBytesToWaste();
        int millisToWaste = settings.getMillisToWaste();

        Application.getAnalytics().setProperty(SuperProperties.performanceTestWastedBytes, bytesToWaste);
        Application.getAnalytics().setProperty(SuperProperties.performanceTestLaunchDelay, millisToWaste);

        // Example: 0 bytes and 500 millis tracks PerfTestExposed, skips the allocation and sleeps
        // 500 ms on the calling thread.
        if (bytesToWaste > 0 || millisToWaste > 0) {
            Plum.trackEvent("PerfTestExposed");
            runPerformanceTest(bytesToWaste, millisToWaste);
        }
    }

    /**
     * Reached through the event bus; it replaces any earlier stored settings with the current
     * variable values, for use by the next run.
     */
    public void onEvent(Plum.VariablesReadyEvent evt) {
        PerformancePenaltyTestSettings settings = new PerformancePenaltyTestSettings();
        settings.setBytesToWaste(wastedBytes);
        settings.setMillisToWaste(wastedMillis);
        Application.getStorage().put(SETTINGS_STORAGE_KEY, settings);
    }

    private static void runPerformanceTest(int bytesToWaste, int millisToWaste) {
        if (bytesToWaste > 0) {
            Plum.trackEvent("PerfBytesPresent");
            long timeMillisAtStartAlloc = System.currentTimeMillis();
            try {
                Timber.i("Allocating " + bytesToWaste + " bytes on native heap...");
                System.loadLibrary("androidNativeUtils");
                NativeMemoryAllocator allocator = new NativeMemoryAllocator();
                allocator.allocateMemory(bytesToWaste);
            }
            catch (Exception ex) {
                Timber.e(ex, "Error allocating native memory");
            }
            // The elapsed time covers both the library load and the allocation, and it is tracked
            // even when either of them threw.
            Plum.trackEvent("PerfBytesAllocated", System.currentTimeMillis() - timeMillisAtStartAlloc);
            Timber.i("Finished allocating block on native heap");
        }
        if (millisToWaste > 0) {
            Plum.trackEvent("PerfMillisPresent");
            Timber.i("Waiting for perf delay " + millisToWaste + "...");
            long delayMillis = millisToWaste;
            // An interrupt ends the wait early and is otherwise ignored.
            try { Thread.sleep(delayMillis); } catch (InterruptedException iex) { }
        }
    }
}
