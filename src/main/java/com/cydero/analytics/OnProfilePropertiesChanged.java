package com.cydero.analytics;

/**
 * User properties modification listener interface 
 * 
 */
interface OnProfilePropertiesChanged {
	/**
	 * Next function is being triggered every time new property is set or value
	 * for key is changed
	 * 
	 * @param key
	 *          property key
	 * @param value
	 *          property value
	 */
	void onPropertyUpdated(String key, Object value);

	/**
	 * Key, value data being removed if null is provided to
	 * {@link ProfilePropertiesEditor#setCustomProperty(String, String)}
	 * 
	 * @param key
	 *          the removed key.
	 */
	void onPropertyDeleted(String key);
}
