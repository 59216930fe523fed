/*
 * Callbacks named after video ad tracking events, each receiving the URL for that event. Other
 * hooks supply a replacement ad response stream and a template string, and report bridge method
 * calls and timeouts by method name.
 */
package com.qualara.sdk.video;

import java.io.InputStream;

public interface VideoAdTestEventListener {
	
	InputStream onReplaceAdResponse();
	
	String getVpaidTemplate();
	
	void onStartTarckingEvent(String trackingUrl);

	void onImpressionTrackingEvent(String trackingUrl);

	void onFirstQuartileTrackingEvent(String trackingUrl);

	void onMidQuartileTrackingEvent(String trackingUrl);
	
	void onThirdQuartileTrackingEvent(String trackingUrl);

	void onCompleteTrackingEvent(String trackingUrl);

	void onErrorTrackingEvent(String trackingUrl);

	void onPausedTrackingEvent(String trackingUrl);

	void onResumeTrackingEvent(String trackingUrl);
	
	void onBridgeMethodCall(String methodName);
	
	void onErrorTimeOut(String methodName);
}
