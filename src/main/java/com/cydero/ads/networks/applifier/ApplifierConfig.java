/*
 * Holds the Unity Ads game id and the two zone ids, read from string resources through
 * JarableResources or passed in directly.
 */
package com.cydero.ads.networks.applifier;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class ApplifierConfig {
	public String gameId;
	public String interstitialId;
	public String incentivizedId;

	public ApplifierConfig(String gameId, String interstitialId, String incentivizedId) {
		this.gameId = gameId;
		this.interstitialId = interstitialId;
		this.incentivizedId = incentivizedId;
	}

	/**
	 * Each id is read from its own fixed resource key, and the constructor stores whatever
	 * getString returns without checking it.
	 */
	public static ApplifierConfig fromResources(Context context) {
		JarableResources jr = new JarableResources(context);
		String gameId = jr.getString("cydero.ads_config.network.applifier_game.id");
		String interstitialId = jr.getString("cydero.ads_config.network.applifier_interstitial.id");
		String incentivizedId = jr.getString("cydero.ads_config.network.applifier_incentivized.id");

		return new ApplifierConfig(gameId, interstitialId, incentivizedId);
	}
}
