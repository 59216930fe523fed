/*
 * Builds a new dictionary of all known properties on each call. Stored repository values are added
 * first, then device values, then the build type, so for any key they share, the device and build
 * entries are written last.
 */
package com.cydero.analytics;

import com.cydero.analytics.util.PrimitiveDictionary;

import java.util.Map;

/**
 * Provides complete set of device properties as known at particular moment
 * 
 * 
 */
class PropertiesProviderImpl implements PropertiesProvider {
	private final DeviceDataRepository	deviceDataRepository;
	private final DevicePropertiesProvider devicePropertiesProvider;
	private final Settings settings;

	public PropertiesProviderImpl(final DeviceDataRepository deviceDataRepository, final DevicePropertiesProvider devicePropertiesProvider,
			final Settings settings) {
		this.deviceDataRepository = deviceDataRepository;
		this.devicePropertiesProvider = devicePropertiesProvider;
		this.settings = settings;
	}

	@Override
	public PrimitiveDictionary getProperties() {
		final PrimitiveDictionary primitiveDictionary = new PrimitiveDictionary();
		// Null repository values are skipped through putIfNotNull rather than stored.
		for (final Map.Entry<String, ?> entry : deviceDataRepository.contents().entrySet()) {
			primitiveDictionary.putIfNotNull(entry.getKey(), entry.getValue());
		}
		primitiveDictionary.putAll(getDeviceSpecificDictionary());
		// Uses the checked getter, which replaces a null buildType() with PRODUCTION.
		primitiveDictionary.putIfNotNull("sys.build", settings.getBuildType());
		return primitiveDictionary;
	}

	private PrimitiveDictionary getDeviceSpecificDictionary() {
		// Every device getter goes through putIfNotNull, so a property the device does not report
		// is simply absent from the result.
		final PrimitiveDictionary dict = new PrimitiveDictionary();
		dict.putIfNotNull("sys.mac_address", devicePropertiesProvider.getMacAddress());
		dict.putIfNotNull("sys.serial", devicePropertiesProvider.getSerial());
		dict.putIfNotNull("sys.imei", devicePropertiesProvider.getImei());
		dict.putIfNotNull("sys.android_id", devicePropertiesProvider.getAndroidId());
		dict.putIfNotNull("sys.platform", devicePropertiesProvider.getPlatform());
		dict.putIfNotNull("sys.model", devicePropertiesProvider.getModel());
		dict.putIfNotNull("sys.os", devicePropertiesProvider.getOs());
		dict.putIfNotNull("sys.os_version", devicePropertiesProvider.getOsVersion());
		dict.putIfNotNull("sys.sdk_version", devicePropertiesProvider.getSdkVersion());
		dict.putIfNotNull("sys.app_version", devicePropertiesProvider.getAppVersion());
		dict.putIfNotNull("sys.locale", devicePropertiesProvider.getLocale());
		dict.putIfNotNull("sys.bundle", devicePropertiesProvider.getBundle());
		dict.putIfNotNull("sys.google_advertising_id", devicePropertiesProvider.getGoogleAdvertisingId());

		final long installTime = devicePropertiesProvider.getInstallTime();
		// Install time is kept only when it is positive, so 0 or a negative value leaves
		// sys.install_time out. InstallationTrackingController then falls back to the current
		// time.
		if (installTime > 0) {
			dict.put("sys.install_time", installTime);
		}

		return dict;
	}
}
