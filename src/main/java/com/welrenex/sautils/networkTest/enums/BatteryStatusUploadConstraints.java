package com.welrenex.sautils.networkTest.enums;

/** Constraints on uploading depending on the battery status.*/
public enum BatteryStatusUploadConstraints {
	
	/** Allow uploading only while device is charging.*/
	Charging,
	/** Allow uploading only while device is charging or full.*/
	FullOrCharging,
	/**Always allow uploading*/
	Always;
}
