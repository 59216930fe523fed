package com.cydero.analytics;

import com.cydero.analytics.model.Gender;

/**
 * Interface for editor to manage user account
 *
 */
public interface ProfilePropertiesEditor {

	/**
	 * Mark user with a unique identifier to have continues statistics and correctly link custom properties
	 * 
	 * @param userId
	 *            unique, public identifier to distinguish user
	 */
	void setUserId(String userId);

	/**
	 * Registers user age
	 * 
	 * @param age
	 */
	void setAge(int age);

	/**
	 * Set user gender
	 * 
	 * @param gender
	 */
	void setGender(Gender gender);

	/**
	 * Updates custom user profile setting that belongs to the user
	 * 
	 * @param key
	 * @param value
	 */
	void setCustomProperty(String key, String value);

	/**
	 * Updates custom user profile setting that belongs to the user
	 * 
	 * @param key
	 * @param value
	 */
	void setCustomProperty(String key, Boolean value);

	/**
	 * Updates custom user profile setting that belongs to the user
	 * 
	 * @param key
	 * @param value
	 */
	void setCustomProperty(String key, Long value);
}
