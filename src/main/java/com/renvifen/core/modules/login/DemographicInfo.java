/*
 * Holds one user's age, gender, ethnicity, segment and latitude/longitude.
 */
package com.renvifen.core.modules.login;

public class DemographicInfo {
	int age;
	String gender;
	String ethnicity;
	String segment;
	double lat;
	double lng;
}
