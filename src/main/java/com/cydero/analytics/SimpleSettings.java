/*
 * Settings that hold an API key and a buffer folder, plus optional overrides for the other values.
 * The constructor fixes the API key and the buffer folder. Each nullable override field falls back
 * to the value from Settings while it is null. Install tracking starts enabled and system-named
 * custom events start disallowed. withLogger sets the logger and returns the same instance so
 * calls can be chained.
 */
package com.cydero.analytics;

import android.content.Context;

import com.cydero.analytics.model.BuildType;

import java.io.File;

public class SimpleSettings extends Settings {
    private String internalApiKey;
    private File internalBufferFolder;
    private Long internalFlushInterval;
    private Long internalMaxCacheSizeInBytes;
    private Integer internalFlushRetriesIntents;
    private Long internalMaxBatchSizeInBytes;
    private boolean installTrackingEnabled = true;
    private boolean sysAsCustom = false;
    private Logger internalLogger;
    private BuildType internalBuildType;
    private String internalEndpoint;

    /**
     * The buffer folder is computed from the context once, here, so later changes to the default
     * folder do not affect an existing instance.
     */
    public SimpleSettings(Context context, String apiKey) {
        internalBufferFolder = Settings.getDefaultBufferFolder(context);
        internalApiKey = apiKey;
    }

    @Override
    public String apiKey() {
        return internalApiKey;
    }

    @Override
    public File bufferFolder() {
        return internalBufferFolder;
    }

    @Override
    public long flushInterval() {
        // The Long is unboxed only on the non-null branch, so an unset override reads the Settings
        // default instead of throwing. The same pattern applies to the getters below.
        return internalFlushInterval != null ? internalFlushInterval : super.flushInterval();
    }

    @Override
    public long maxCacheSizeInBytes() {
        return internalMaxCacheSizeInBytes != null ? internalMaxCacheSizeInBytes : super.maxCacheSizeInBytes();
    }

    @Override
    public int flushRetriesIntents() {
        return internalFlushRetriesIntents != null ? internalFlushRetriesIntents : super.flushRetriesIntents();
    }

    @Override
    public long maxBatchSizeInBytes() {
        return internalMaxBatchSizeInBytes != null ? internalMaxBatchSizeInBytes : super.maxBatchSizeInBytes();
    }

    @Override
    public boolean installTrackingEnabled() {
        return installTrackingEnabled;
    }

    @Override
    public boolean allowSysEventsAsCustomEvents() {
        return sysAsCustom;
    }

    @Override
    public Logger logger() {
        return internalLogger != null ? internalLogger : super.logger();
    }

    @Override
    public BuildType buildType() {
        return internalBuildType != null ? internalBuildType : super.buildType();
    }

    @Override
    public String endpoint() {
        return internalEndpoint != null ? internalEndpoint : super.endpoint();
    }

    /**
     * Passing null clears the override, so logger() again returns the Settings default.
     */
    public SimpleSettings withLogger(Logger internalLogger) {
        this.internalLogger = internalLogger;
        return this;
    }
}
