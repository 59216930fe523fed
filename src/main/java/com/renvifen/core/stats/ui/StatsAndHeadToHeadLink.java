/*
 * Deep-link action that ignores its URL variables and returns an intent built from the fixed
 * "statsAndHeadToHead.VIEW" action.
 */
package com.renvifen.core.stats.ui;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class StatsAndHeadToHeadLink extends LinkAction {
	public StatsAndHeadToHeadLink(Map<String, String> urlVariables) {
		// The URL variables are only handed to the superclass and are not copied into the intent.
		super(urlVariables);
	}

	@Override
	public Intent toIntent() {
		Intents.Builder builder = new Intents.Builder("statsAndHeadToHead.VIEW");
		return builder.toIntent();
	}
}
