package com.appnexus.prebid;

import android.location.Location;

import com.appnexus.prebid.utils.Settings;

import java.util.ArrayList;

public class ANTargeting {

    private static ANTargeting instance = null;

    public enum GENDER {
        FEMALE,
        MALE,
        UNKNOWN
    }

    private static int age;
    private static GENDER gender = GENDER.UNKNOWN;

    private Location location;
    private boolean locationEnabled = true;
    private ArrayList customKeywords = new ArrayList();

    private ANTargeting() {}

    /**
     * Created lazily on first use. Location, locationEnabled and customKeywords live on this one
     * instance, while age and gender are static fields.
     */
    static ANTargeting getInstance() {
        if (instance == null) {
            instance = new ANTargeting();
        }
        return instance;
    }

    /**
     * Get user's age
     *
     * @return Age of user
     */
    public static int getAge() { return age; }

    /**
     * Get additional key/value targeting
     *
     * @return Custom additional targeting
     */
    public static ArrayList getCustomKeywords() {return getInstance().customKeywords; }

    /**
     * Get user's gender
     *
     * @return Gender of user
     */
    public static GENDER getGender() { return gender; }

    /**
     * Get user's location
     *
     * @return Location of user
     */
    public static Location getLocation() {
        return getInstance().location;
    }

    /**
     * Not stored here; this reads the value from Settings on every call.
     */
    public static int getLocationDecimalDigits() {
        return Settings.getLocationDecimalDigits();
    }

    /**
     * Get the current status of location use
     *
     * @return True or false
     */
    public static boolean getLocationEnabled() { return getInstance().locationEnabled; }

    /**
     * Set the user's location
     *
     * @param l user's location
     */
    public static void setLocation(Location l) { getInstance().location = l; }

}
