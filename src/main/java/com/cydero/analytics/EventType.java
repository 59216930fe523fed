/*
 * Maps each event category to a fixed integer code, and maps codes back to categories.
 */
package com.cydero.analytics;

public enum EventType {
	EVENT(0),
	DEVICE_PROPERTY(1),
	UNREGISTER_DEVICE_PROPERTY(2),
	CLEAR_DEVICE_PROPERTIES(3),
	AB_TEST(4),
	BUSINESS(5),
	ADVERTISEMENT(6),
	ERROR(7);

	private final int value;

	private EventType(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static EventType fromValue(final int intValue) {
		for (final EventType v : EventType.values()) {
			if (intValue == v.value) {
				return v;
			}
		}
		// Any code without a matching constant, such as 8 or -1, falls back to EVENT instead of
		// failing.
		return EVENT;
	}
}
