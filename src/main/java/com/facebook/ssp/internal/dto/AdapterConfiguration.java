/*
 * Merges the app's AdParameters with a server config object into the settings an adapter reads.
 * Text prompts prefer the app's value and fall back to a server field when j.b rejects it; the ad
 * size prefers the server and falls back to the constructor's default; permission flags and
 * viewability come only from the server; skip layout, bitrate, timeout, gravity and click handling
 * come only from AdParameters.
 */
package com.facebook.ssp.internal.dto;

import com.facebook.ads.AdParameters;
import com.facebook.ssp.internal.Size;
import com.facebook.ssp.internal.util.j;

import java.io.Serializable;

public class AdapterConfiguration implements Serializable {

	private f serverConfig;
	private AdParameters adParameters;
	private Size defaultSize;
	
	/**
	 * Neither argument is checked, and every getter dereferences serverConfig or adParameters, so
	 * both must be non-null before any getter is called.
	 */
	public AdapterConfiguration(f serverConfig, Size defaultSize, AdParameters adParameters) {
		this.serverConfig = serverConfig;
		this.adParameters = adParameters;
		this.defaultSize = defaultSize;
	}

	/**
	 * Returns param unless j.b(param) is true, in which case the server-side defaultVal is
	 * returned as it is, even if that is null.
	 */
	private String valueOrDefault(String param, String defaultVal) {
		return j.b(param) ? defaultVal : param;
	}

	/**
	 * For example, a null server size yields defaultSize, while any non-null server size wins; use
	 * getServerAdSize to see the raw server value.
	 */
	public Size getAdSize() {
		Size adSize = serverConfig.e();
		return adSize == null ? this.defaultSize : adSize;
	}

	public String getCancelMessage(){
		return valueOrDefault(adParameters.getCancelMessage(), serverConfig.y);
	}
	
	public String getClickthroughMessage(){
		return valueOrDefault(adParameters.getClickthroughMessage(), serverConfig.s);
	}
	
	public String getCountdownMessage(){
		return valueOrDefault(adParameters.getCountdownMessage(), serverConfig.r);
	}
	
	public long getCreativeTimeout() {
		return adParameters.getCreativeTimeout();
	}

	public int getDesiredBitrate() {
		return this.adParameters.getDesiredBitrate();
	}
	
	public String getDownloadingMessage(){
		return valueOrDefault(adParameters.getDownloadingMessage(), serverConfig.z);
	}
	
	public String getIndexMessage(){
		return valueOrDefault(adParameters.getIndexMessage(), serverConfig.v);
	}
	
	/**
	 * Read from the server config alone; AdParameters cannot override it.
	 */
	public int getMinViewabilityPercentage(){
		return serverConfig.b;
	}
	
	public String getSaveMessage(){
		return valueOrDefault(adParameters.getSaveMessage() ,serverConfig.x);
	}
	
	public Size getServerAdSize() {
		return serverConfig.e();
	}

	public String getSkipCountdownMessage(){
		return valueOrDefault(adParameters.getSkipCountdownMessage(), serverConfig.t);
	}
	
	// Skip button layout
	public int getSkipLayoutHorizontalOffset() {
		return this.adParameters.getSkipLayoutHorizontalOffset();
	}

	public int getSkipLayoutHorizontalPosition() {
		return this.adParameters.getSkipLayoutHorizontalPosition();
	}

	public int getSkipLayoutVerticalOffset() {
		return this.adParameters.getSkipLayoutVerticalOffset();
	}

	public int getSkipLayoutVerticalPosition() {
		return this.adParameters.getSkipLayoutVerticalPosition();
	}

	// General skip messaging
	public String getSkipMessage(){
		return valueOrDefault(adParameters.getSkipMessage(), serverConfig.u);
	}

	public String getStorePicturePromptMessage(){
		return valueOrDefault(adParameters.getStorePicturePromptMessage(), serverConfig.w);
	}
	
	public int getVerticalGravityInAdView() {
		return this.adParameters.getVerticalGravityInAdView();
	}

	public boolean isAllowCalendar() {
		return serverConfig.q;
	}

	public boolean isAllowExpand() {
		return serverConfig.l;
	}

	public boolean isAllowPhoto() {
		return serverConfig.p;
	}

	public boolean isAllowResize() {
		return serverConfig.o;
	}

	public boolean isAllowSMS() {
		return serverConfig.m;
	}

	public boolean isAllowTel() {
		return serverConfig.n;
	}

	public boolean isAppHandlesClick() {
		return adParameters.isAppHandlesClick();
	}

	public boolean isLayoutSkin() {
		return this.adParameters.isLayoutSkin();
	}
}
