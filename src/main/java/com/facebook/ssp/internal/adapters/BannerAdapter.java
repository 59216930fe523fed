/*
 * Base for adapters that load banner ads: getPlacementType is final and always returns BANNER, so
 * subclasses only implement loadBannerAd, which is handed the listener to report to.
 */
package com.facebook.ssp.internal.adapters;

import android.content.Context;

import com.facebook.ssp.internal.dto.AdapterConfiguration;
import com.facebook.ssp.internal.server.AdPlacementType;

import java.util.Map;

public abstract class BannerAdapter implements AdAdapter {
	public final AdPlacementType getPlacementType() {
		return AdPlacementType.BANNER;
	}

	public abstract void loadBannerAd(Context context, AdapterConfiguration adConfig, BannerAdapterListener listener, Map<String, Object> localExtras);
}
