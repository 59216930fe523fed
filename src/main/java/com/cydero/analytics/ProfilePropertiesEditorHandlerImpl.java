/*
 * Stores profile values in the device data repository and reports each change to an optional
 * listener. Age, gender and user ID are saved under fixed sys. keys, while custom properties use
 * the caller's key. All three typed save overloads follow one rule. A null key is ignored, and a
 * null value deletes the key and fires onPropertyDeleted. Any other value is stored and fires
 * onPropertyUpdated.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.Gender;

/**
 * Implementation to save user profile details in device data repository
 * 
 * 
 */
class ProfilePropertiesEditorHandlerImpl implements ProfilePropertiesEditor {
	private final DeviceDataRepository			deviceDataRepository;
	private final OnProfilePropertiesChanged	onProfilePropertiesChanged;

	public ProfilePropertiesEditorHandlerImpl(DeviceDataRepository deviceDataRepository, OnProfilePropertiesChanged onProfilePropertiesChanged) {
		this.deviceDataRepository = deviceDataRepository;
		this.onProfilePropertiesChanged = onProfilePropertiesChanged;
	}

	@Override
	public void setAge(int age) {
		// The int age is widened to a Long, so it goes through the Long save overload.
		save("sys.age", Long.valueOf(age));
	}

	@Override
	public void setGender(Gender gender) {
		// The gender's abbreviation is stored, not the enum itself, and a null gender throws here
		// before save is reached.
		save("sys.gender", gender.getAbbrv());
	}

	@Override
	public void setUserId(String userId) {
		save("sys.user_id", userId);
	}

	@Override
	public void setCustomProperty(String key, String value) {
		save(key, value);

	}

	@Override
	public void setCustomProperty(String key, Boolean value) {
		save(key, value);

	}

	@Override
	public void setCustomProperty(String key, Long value) {
		save(key, value);
	}

	private void save(String key, String value) {
		if (key != null) {
			if (value == null) {
				deviceDataRepository.delete(key);
				// The listener may be null, in which case only the repository changes.
				if (onProfilePropertiesChanged != null) {
					onProfilePropertiesChanged.onPropertyDeleted(key);
				}
			} else {
				deviceDataRepository.set(key, value);
				if (onProfilePropertiesChanged != null) {
					onProfilePropertiesChanged.onPropertyUpdated(key, value);
				}
			}
		}
	}

	private void save(String key, Long value) {
		if (key != null) {
			if (value == null) {
				deviceDataRepository.delete(key);
				if (onProfilePropertiesChanged != null) {
					onProfilePropertiesChanged.onPropertyDeleted(key);
				}
			} else {
				deviceDataRepository.set(key, value);
				if (onProfilePropertiesChanged != null) {
					onProfilePropertiesChanged.onPropertyUpdated(key, value);
				}
			}
		}
	}

	private void save(String key, Boolean value) {
		if (key != null) {
			if (value == null) {
				deviceDataRepository.delete(key);
				if (onProfilePropertiesChanged != null) {
					onProfilePropertiesChanged.onPropertyDeleted(key);
				}
			} else {
				deviceDataRepository.set(key, value);
				if (onProfilePropertiesChanged != null) {
					onProfilePropertiesChanged.onPropertyUpdated(key, value);
				}
			}
		}
	}

}
