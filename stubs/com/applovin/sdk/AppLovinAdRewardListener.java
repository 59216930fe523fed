// Stand-in for the AppLovin SDK (the real SDK is not available): only the members this program uses.
package com.applovin.sdk;

/**
 * Reward callbacks of a rewarded video. The program passes only a listener that handles none
 * (it takes the reward from video playback instead), so the stand-in declares no callbacks.
 */
public interface AppLovinAdRewardListener {
}
