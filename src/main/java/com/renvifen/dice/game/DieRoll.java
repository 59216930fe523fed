/*
 * Holds one die's face value and whether the player kept it; both fields carry Gson's @Expose for
 * serialization.
 */
package com.renvifen.dice.game;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DieRoll implements Serializable {
	private static final String TAG = DieRoll.class.getCanonicalName();
	@Expose
	private int die;
	@Expose
	private boolean kept;

	public DieRoll(int die, boolean kept) {
		this.die = die;
		this.kept = kept;
	}

	public void setKept(boolean kept) {
		this.kept = kept;
	}
}
