/*
 * Holds one configuration's ad network IDs, keys and settings as Gson reads them from a JSON
 * asset, with read-only getters. Each field starts as an empty string, so a key that is absent
 * from the JSON yields "" rather than null.
 */
package com.renvifen.core.ads.config;

import com.google.gson.annotations.Expose;

public class AdConfigDto
{
	/**
	 * Under the naming policy in AdConfig, the JSON key for this field is "mopub_banner_id".
	 */
	@Expose private String mopubBannerId = "";
	@Expose private String mopubFullscreenId = "";
	@Expose private String mopubMedrectId = "";
	@Expose private String mopubControllerId = "";
	@Expose private String greystripeId = "";
	@Expose private String greystripeKindleId = "";
	@Expose private String rhythmAppId = "";
	@Expose private String rhythmKindleAppId = "";
	@Expose private String rhythmTabletAppId = "";
	/**
	 * Held as plain text; whatever the JSON gives here is stored and shown as is, without parsing.
	 */
	@Expose private String appssavvyJson = "";
	@Expose private String brandboostSiteName = "";
	@Expose private String brandboostGameName = "";
	@Expose private String chartboostAppId = "";
	@Expose private String chartboostAppSignature = "";
	@Expose private String chartboostKindleAppId = "";
	@Expose private String chartboostKindleAppSignature = "";
	/**
	 * Underscores are placed before each capital, so the key for wPubId is "w_pub_id".
	 */
	@Expose
	private String wPubId = "";
	@Expose private String tapjoyAppId = "";
	@Expose private String tapjoySecretKey = "";

	/**
	 * Each getter returns the stored value, "" when the JSON left it out.
	 */
	public String getMopubBannerId()
	{
		return mopubBannerId;
	}

	public String getMopubFullscreenId()
	{
		return mopubFullscreenId;
	}

	public String getMopubMedrectId()
	{
		return mopubMedrectId;
	}

	public String getMopubControllerId()
	{
		return mopubControllerId;
	}

	public String getGreystripeId()
	{
		return greystripeId;
	}

	public String getGreystripeKindleId()
	{
		return greystripeKindleId;
	}

	public String getRhythmAppId()
	{
		return rhythmAppId;
	}

	public String getRhythmKindleAppId()
	{
		return rhythmKindleAppId;
	}

	public String getRhythmTabletAppId()
	{
		return rhythmTabletAppId;
	}

	public String getAppssavvyJson()
	{
		return appssavvyJson;
	}

	public String getBrandboostSiteName()
	{
		return brandboostSiteName;
	}

	public String getBrandboostGameName()
	{
		return brandboostGameName;
	}

	public String getChartboostAppId()
	{
		return chartboostAppId;
	}

	public String getChartboostAppSignature()
	{
		return chartboostAppSignature;
	}

	public String getChartboostKindleAppId() {
		return chartboostKindleAppId;
	}

	public String getChartboostKindleAppSignature() {
		return chartboostKindleAppSignature;
	}
	
	public String getWPubId() {
		return wPubId;
	}
	
	public String getTapjoyAppId() {
		return tapjoyAppId;
	}

	public String getTapjoySecretKey() {
		return tapjoySecretKey;
	}
}
