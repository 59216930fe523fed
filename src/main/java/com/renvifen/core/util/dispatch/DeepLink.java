/*
 * Turns a URL into a LinkAction and either runs it inside the current activity or launches its
 * intent.
 */
package com.renvifen.core.util.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.dispatch.actions.BasicActions;
import com.renvifen.core.util.dispatch.actions.Linkable;

import java.util.ArrayList;
import java.util.Locale;

public class DeepLink {

	public static final String KEY_URI = DeepLink.class.getCanonicalName() + ".key_uri";

	private Uri uri;

	private DeepLink(String url) {
		this(Uri.parse(url));
	}

	private DeepLink(Uri uri) {
        this.uri = uri;
		if (Config.BUNDLE_URL_SCHEME.equals(uri.getScheme()) || Config.GAME_URL_SCHEME.equals(uri.getScheme())) {
			Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme()).authority("deeplinks");
			builder.appendPath(uri.getHost());
			for (String string : uri.getPathSegments()) {
				builder.appendPath(string.toLowerCase(Locale.US));
			}
			builder.encodedQuery(uri.getEncodedQuery());
			this.uri = builder.build();
		}
	}

	public boolean isSupported() {
		// Supported means Linkable finds an action for the rewritten path in
		// BasicActions.ACTION_MAP.
		return Linkable.getLinkAction(uri, new ArrayList<>(uri.getPathSegments()), BasicActions.ACTION_MAP) != null;
	}

    public LinkAction getAction() {
        return Linkable.getLinkAction(uri, new ArrayList<>(uri.getPathSegments()), BasicActions.ACTION_MAP);
    }

	/**
	 * Returns false for a null argument or an unsupported link; otherwise returns true after
	 * handling it.
	 */
	public static boolean execute(Activity activity, String url) {
		if (url != null && activity != null) {
			DeepLink deepLink = new DeepLink(url);
			if (deepLink.isSupported()) {
                LinkAction action = deepLink.getAction();
                Intent intent;
                if (action != null) {
                    // Runs in place only inside a BaseActivity and only when the action opts out
                    // of redirecting; otherwise the action's intent is launched.
                    if (activity instanceof BaseActivity && !action.prefersRedirect()) {
                        action.execute((BaseActivity) activity);
                        return true;
                    }
                    intent = action.toIntent();
                } else {
                    // No action found, fall back to home
                    intent = new Intents.Builder("home.VIEW").toIntent();
                }
				// The original, unrewritten URL travels with the intent under KEY_URI.
				intent.putExtra(KEY_URI, url);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	public static DeepLink get(String url) {
		return new DeepLink(url);
	}

}
