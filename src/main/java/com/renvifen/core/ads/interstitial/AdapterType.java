/*
 * Maps each interstitial adapter class to the mediator event name that selects it, and keeps one
 * ready instance per type. init fills every type's spare; getInstance finds the type by event
 * name, hands out that spare and builds a replacement at once, so each call gets an adapter whose
 * type is set and whose init has already run. Until init runs, the first getInstance for a type
 * returns null.
 */
package com.renvifen.core.ads.interstitial;

import android.util.Log;

import com.renvifen.core.ads.interstitial.adapter.BaseInterstitialAdapter;
import com.renvifen.core.ads.interstitial.adapter.IntAppLovin;
import com.renvifen.core.ads.interstitial.adapter.IntAppssavvy;
import com.renvifen.core.ads.interstitial.adapter.IntBrandBoost;
import com.renvifen.core.ads.interstitial.adapter.IntGreystripe;
import com.renvifen.core.ads.interstitial.adapter.IntMoPubFull;
import com.renvifen.core.ads.interstitial.adapter.IntMoPubMed;
import com.renvifen.core.ads.interstitial.adapter.IntMobClix;
import com.renvifen.core.ads.interstitial.adapter.IntRhythm;
import com.renvifen.core.ads.interstitial.adapter.IntTestAdapter;

public enum AdapterType
{
	AppLovin(IntAppLovin.class, "applovinFullpageCustomEvent"),
	GreyStripe(IntGreystripe.class, "greystripeCustomEvent"),
	MoPubMed(IntMoPubMed.class, "mopubMedRectCustomEvent"),
	MoPubFull(IntMoPubFull.class, "mpfullpageCustomEvent"),
	RhythmFull(IntRhythm.class, "rhythmfullpageCustomEvent"),
	OblaRioFull(IntBrandBoost.class, "wildtangentfullpageCustomEvent"),
	MobClixFull(IntMobClix.class, "mobclixMedRectCustomEvent"),
	Appssavvy(IntAppssavvy.class, "appssavvyCustomEvent"),
	TestAdapter(IntTestAdapter.class, "testCustomEvent");

	private static final String TAG = AdapterType.class.getCanonicalName();

	private final Class<? extends BaseInterstitialAdapter> clazz;
	private final String mediatorEvent;

	/**
	 * One per enum constant, so this is process-wide state shared by all callers.
	 */
	private BaseInterstitialAdapter onDeck = null;

	private AdapterType(Class<? extends BaseInterstitialAdapter> clazz, String mediatorEvent)
	{
		this.clazz = clazz;
		this.mediatorEvent = mediatorEvent;
	}

	public static void init() {
		for (AdapterType adapter : AdapterType.values()) {
			adapter.onDeck = adapter.newInstance();
		}
	}
	
	public String getMediatorEvent()
	{
		return this.mediatorEvent;
	}
	
	public static BaseInterstitialAdapter getInstance(String mediatorEvent) throws IllegalArgumentException
	{
		for (AdapterType adapter : AdapterType.values())
		{
			// The match is exact and case-sensitive, and a null name throws NullPointerException.
			if (mediatorEvent.equals(adapter.mediatorEvent)) {
				BaseInterstitialAdapter returnInstance = adapter.onDeck;
				// The replacement is built during this call, so its init cost falls on the caller,
				// not on the later request.
				adapter.onDeck = adapter.newInstance();			
				return returnInstance;
			}
		}
		// An unknown name, such as "mopubfull" instead of "mpfullpageCustomEvent", ends here.
		throw new IllegalArgumentException(mediatorEvent + " is not a valid instance of " + TAG);
	}

	private BaseInterstitialAdapter newInstance()
	{
		BaseInterstitialAdapter inst = null;
	    try
	    {
	        // Needs an accessible no-argument constructor; the two checked failures are logged and
	        // return null, and any exception from init still propagates.
	        inst = this.clazz.newInstance();
	        inst.setAdapterType(this);
			inst.init();
	    }
	    catch (InstantiationException e)
	    {
	        Log.wtf(TAG, toString() + " InstantiationException");
	    }
	    catch (IllegalAccessException e)
	    {
	        Log.wtf(TAG, toString() + " IllegalAccessException");
	    }
		return inst;	
	}

	@Override
	public String toString()
	{
		// Lower-cases the constant name, so MoPubFull prints as "mopubfull" in these log messages.
		return name().toLowerCase();
	}

}
