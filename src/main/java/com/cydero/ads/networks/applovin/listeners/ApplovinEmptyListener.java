package com.cydero.ads.networks.applovin.listeners;

import com.applovin.sdk.AppLovinAdRewardListener;

/**
 * Reward callbacks that do nothing: the provider takes the reward from video playback instead.
 */
public class ApplovinEmptyListener implements AppLovinAdRewardListener {
}
