/*
 * Deep-link action that builds its intent from the fixed "statsAndHeadToHead.VIEW" action, with no
 * extras.
 */
package com.renvifen.core.stats.ui;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class StatsAndRivalsLink extends LinkAction {
	public StatsAndRivalsLink(Map<String, String> urlVariables) {
		super(urlVariables);
	}

	@Override
	public Intent toIntent() {
		Intents.Builder builder = new Intents.Builder("statsAndHeadToHead.VIEW");
		return builder.toIntent();
	}
}
