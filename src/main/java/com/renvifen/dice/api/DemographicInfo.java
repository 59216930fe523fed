/*
 * Plain holder for coordinates, age, segment, ethnicity and gender.
 */
package com.renvifen.dice.api;

public class DemographicInfo {
        double lat;
        double lng;
        int age;
        String segment;
        String ethnicity;
        String gender;
}
