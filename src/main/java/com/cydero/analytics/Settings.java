package com.cydero.analytics;

import android.content.Context;

import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.util.LogUtils;

import java.io.File;

/**
 * Titan properties and values
 * 
 */
public abstract class Settings {
	/**
	 * Default name of the folder where the analytics queue is placed on local
	 * storage
	 */
	private static final String	DEFAULT_BUFFER_FOLDER	= "analytics";

	/**
	 * Maximum count of flush attempts
	 * 
	 * @return max retries count. by default 5 times
	 */
	public int flushRetriesIntents() {
		return 5;
	}

	/**
	 * Limit where to send events in bulk. Bigger value = fewer HTTP requests,
	 * bigger payload size
	 * 
	 * @return max bulk size in bytes for one HTTP request. by default 30720
	 */
	public long maxBatchSizeInBytes() {
		// Overrides are read through getMaxBatchSizeInBytes, which rejects values above 30720.
		return 30720L;
	}

	/**
	 * Time interval between flush attempts
	 * 
	 * @return time interval for flush in milliseconds. by default 120000
	 */
	public long flushInterval() {
		return 120000L;
	}

	/**
	 * Device specific folder for analytics files. A default one is available
	 * from {@link #getDefaultBufferFolder(Context)}
	 */
	public abstract File bufferFolder();

	/**
	 * Application wide limit for analytics file sizes in local storage
	 * 
	 * @return maximum cache size in bytes. by default 51200
	 */
	public long maxCacheSizeInBytes() {
		return 51200L;
	}

	/**
	 * Optional information retainer
	 * 
	 * @return {@link Logger} interface implementor by default null
	 */
	public Logger logger() {
		return null;
	}

	/**
	 * Unique application key
	 * 
	 * @return application key
	 */
	public abstract String apiKey();

	/**
	 * Build type for upfront client submitted data
	 * 
	 * @return build type. by default {@link BuildType#PRODUCTION}
	 */
	public BuildType buildType() {
		return BuildType.PRODUCTION;
	}

	/**
	 * Service end point
	 * 
	 * @return end point URI
	 */
	public String endpoint() {
		return "https://collector.example";
	}

	/**
	 * Turns on chatty logging of analytics support for development and
	 * debugging purposes
	 * 
	 * @return by default false
	 */
	public boolean verbose() {
		return false;
	}

	/**
	 * Setting enabled install tracking is enabled by default
	 * 
	 * @return true if need to track
	 */
	public boolean installTrackingEnabled() {
		return true;
	}

	/**
	 * Whether system events may be sent as custom events
	 * 
	 * @return by default false
	 */
	public boolean allowSysEventsAsCustomEvents() {
		return false;
	}

	/**
	 * Values below 10240 are raised to 10240 and logged; there is no upper bound.
	 */
	final long getMaxCacheSizeInBytes() {
		long providedMaxQueueSize = maxCacheSizeInBytes();
		if (providedMaxQueueSize < 10240L) {
			LogUtils.logException(new Throwable("Provided max buffer " + providedMaxQueueSize + " is less than minimum allowed: "
					+ 10240));
			providedMaxQueueSize = 10240L;
		}
		return providedMaxQueueSize;
	}

	final long getMaxBatchSizeInBytes() {
		// both values leave 84 bytes below the requested batch size
		long maxBatchSizeInBytes = 30636L;

		final long providedBatchSize = maxBatchSizeInBytes();
		if (providedBatchSize < 0) {
			LogUtils.logException(new Throwable("Provided max batch size " + providedBatchSize + " is non-sense"));
		} else if (providedBatchSize > 30720L) {
			LogUtils.logException(new Throwable("Provided max batch size " + providedBatchSize
					+ " is greater than maximum allowed: " + 30720));
		} else {
			// A negative value or one above 30720 gives 30636; otherwise 84 is subtracted. 30720
			// gives 30636 and 10000 gives 9916. Provided values from 0 to 84 give 0 or less.
			maxBatchSizeInBytes = providedBatchSize - 84L;
		}

		return maxBatchSizeInBytes;
	}

	/**
	 * Values above 10 are capped at 10; there is no lower bound.
	 */
	final int getMaxFlushRetries() {
		int flushRetriesIntents = flushRetriesIntents();
		if (flushRetriesIntents > 10) {
			LogUtils.logException(new Throwable("Provided flush retries " + flushRetriesIntents
					+ " is more than maximum allowed: " + 10));
			flushRetriesIntents = 10;
		}
		return flushRetriesIntents;
	}

	final long getFlushInterval() {
		long flushInterval = flushInterval();
		// Values below 30000 ms are raised to 30000.
		if (flushInterval < 30000L) {
			LogUtils.logException(new Throwable("Provided flush retries " + flushInterval
					+ " is less than minimum allowed: " + 30000));
			flushInterval = 30000L;
		}

		return flushInterval;
	}

	final BuildType getBuildType() {
		BuildType buildType = buildType();
		// A null from an override falls back to PRODUCTION.
		if (buildType == null) {
			buildType = BuildType.PRODUCTION;
		}
		return buildType;
	}

	/**
	 * Gets the default folder to hold files in the buffer.
	 * 
	 * @param context
	 * @return Default buffer folder inside the application's private data folder
	 */
	static File getDefaultBufferFolder(Context context) {
		// Context.getDir creates the folder if it does not exist.
		return context.getDir(DEFAULT_BUFFER_FOLDER, Context.MODE_PRIVATE);
	}
}
