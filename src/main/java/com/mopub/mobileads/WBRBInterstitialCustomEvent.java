/*
 * Declares an empty class with no superclass, fields or methods.
 */
package com.mopub.mobileads;

public class WBRBInterstitialCustomEvent 
{
}
