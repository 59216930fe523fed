/*
 * An integer that steps from a starting value toward an ending value by a fixed amount on each
 * adjust() call, and stops at the ending value. Each instance is written to application storage
 * under its key when it is constructed and after every adjust(). get(key) reads it back, so a
 * later lookup sees the value it has reached so far.
 */
package com.renvifen.core.util;

import com.renvifen.core.Application;

import java.io.Serializable;

public class AdjustingInteger implements Serializable {
	/**
	 * The stored instance is used if there is one. Otherwise a new one starts at 300, moves toward
	 * 3000 in steps of 100, and saves itself through its constructor.
	 */
	public static final AdjustingInteger SURFACE_VIEW_DELAY = get("surface_view_delay") != null ? get("surface_view_delay") : new AdjustingInteger("surface_view_delay", 300, 3000, 100);
	private String key;
    private int startingValue;
    private int currentValue;
    private int endingValue;
    private int adjustment;

    public AdjustingInteger(String key, int startingValue, int endingValue, int adjustment) {
        // The direction comes from comparing the two bounds, so a non-positive step or equal
        // bounds would leave adjust() with no usable direction.
        if (adjustment <= 0) throw new IllegalArgumentException("adjustment must be positive.");
        if (startingValue == endingValue) throw new IllegalArgumentException("startingValue and endingValue cannot be the same.");
        this.key = key;
        this.startingValue = this.currentValue = startingValue;
        this.endingValue = endingValue;
        this.adjustment = adjustment;
        Application.getStorage().put(key, this);
    }

    public int getValue() {
        return currentValue;
    }

	public static AdjustingInteger get(String key) {
		return Application.getStorage().get(key, AdjustingInteger.class);
	}

    /**
     * The step is clamped at endingValue: with bounds 300 to 3000, 2950 becomes 3000, and later
     * calls leave it at 3000. Storage is written again even when the value did not change.
     */
    public void adjust() {
        if (isWithinBounds()) {
            if (endingValue > startingValue) {
                currentValue = Math.min(currentValue + adjustment, endingValue);
            } else {
                currentValue = Math.max(currentValue - adjustment, endingValue);
            }
        }
	    Application.getStorage().put(key, this);
    }

    private boolean isWithinBounds() {
        if (endingValue > startingValue) {
            return currentValue <= endingValue && currentValue >= startingValue;
        } else {
            return currentValue >= endingValue && currentValue <= startingValue;
        }
    }


}
