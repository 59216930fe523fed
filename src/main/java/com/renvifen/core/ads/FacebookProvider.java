/*
 * Reads the attribution id that the Facebook app publishes through a content provider and turns it
 * into an ad keyword with the "FBATTRID:" prefix. Only the "aid" column of the first row is read.
 * The result is null when the provider is absent, returns no rows, gives an empty value or the
 * lookup throws.
 */
package com.renvifen.core.ads;

import android.database.Cursor;
import android.net.Uri;

import com.renvifen.core.Application;
import com.renvifen.jarcore.GameContext;

public class FacebookProvider {
	private static final String	TAG									= "com.renvifen.core.ads.providers.FacebookProvider";
	private static final String	FACEBOOK_ATTRIBUTION_ID_COLUMN_NAME	= "aid";
	private static final Uri	FACEBOOK_ATTRIBUTION_ID_URL			= Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
	private static final String	FACEBOOK_ATTRIBUTION_ID_PREFIX		= "FBATTRID:";

	public static String getFacebookAttributionKeyword() {
		String attributionId = getFacebookAttributionId();
		// An empty id is treated like a missing one, so callers add no keyword at all.
		return (attributionId == null || attributionId.length() == 0) ? null : FACEBOOK_ATTRIBUTION_ID_PREFIX + attributionId;
	}

	private static String getFacebookAttributionId() {
		String attributionId = null;
		try {
			String projection[] = { FACEBOOK_ATTRIBUTION_ID_COLUMN_NAME };
			// The query returns null when no app provides this authority, and that case is handled
			// below.
			Cursor c = Application.getContext().getContentResolver().query(FACEBOOK_ATTRIBUTION_ID_URL, projection, null, null, null);
			try {
				if (c != null && c.moveToFirst()) {
					attributionId = c.getString(c.getColumnIndex(FACEBOOK_ATTRIBUTION_ID_COLUMN_NAME));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			GameContext.getInstance().log().e(TAG, "Exception getting attribution keyword");
		}
		return attributionId;
	}

}
