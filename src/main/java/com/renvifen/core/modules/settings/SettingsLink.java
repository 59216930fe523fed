/*
 * Link action for settings. toIntent builds an Intent for the settings.VIEW action, and execute
 * reads the link's action query parameter but returns false on every path.
 */
package com.renvifen.core.modules.settings;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

public class SettingsLink extends LinkAction {

	private static final String TAG = SettingsLink.class.getCanonicalName();
	
	@Override
	public Intent toIntent() {
		return new Intents.Builder("settings.VIEW").toIntent();
	}

	@Override
	public boolean execute(BaseActivity activity) {
		
		String action = link.getUri().getQueryParameter("action");
		
		if(action != null && action.equals("changeUsername")) {
			
		}
		
		return false;
	}
}
