package com.qualara.sdk;

import android.content.Context;

import android.provider.Settings;

import java.util.GregorianCalendar;

/**
 * Wrapper class to submit global ad parameters
 */
public class AdParameters
{
	/**
	 * All state is static and shared by the whole process; each setter replaces the previous
	 * value, and passing null clears a targeting field.
	 */
	private static boolean appIdSet = false;
	private static String appId;

	private static boolean testMode = false;
	public static String getAppId()
	{
		return appId;
	}
	public static void setAppId(String appId)
	{
		// A null appId is ignored and the current id is kept, so once set, appId stays non-null.
		if(!appIdSet || appId != AdParameters.appId)
		{
			if(appId != null)
			{
				AdParameters.appId = appId;
				appIdSet = true;
			}
		}
	}
	/**
	 * Clears the set flag before delegating; with a null argument the flag stays false while the
	 * old appId remains.
	 */
	public static void setTestAppId(String appId)
	{
		appIdSet = false;
		setAppId(appId);
	}
	public static boolean isTestMode()
	{
		return testMode;
	}
	public static void setTestMode(boolean testMode)
	{
		AdParameters.testMode = testMode;
	}
	
	/* General Targeting */
	
	/**
	 * User gender when available
	 */
	public static enum Gender {
		male,
		female
	};
	private static Gender gender;
	public static Gender getGender()
	{
		return gender;
	}
	
	/**
	 * Set gender to one of enum values
	 * @param gender
	 */
	public static void setGender(Gender gender)
	{
		AdParameters.gender = gender;
	}
	
	private static String postalCode;
	public static String getPostalCode()
	{
		return postalCode;
	}
	
	/**
	 * Set the user postal code when available
	 * @param postalCode The postal code to set as a string
	 */
	public static void setPostalCode(String postalCode)
	{
		AdParameters.postalCode = postalCode;
	}
	
	private static String areaCode;
	public static String getAreaCode()
	{
		return areaCode;
	}
	
	/**
	 * Set the user phone number area code when available
	 * @param areaCode The area code to set as a string
	 */
	public static void setAreaCode(String areaCode)
	{
		AdParameters.areaCode = areaCode;
	}
	
	private static GregorianCalendar birthday;
	public static GregorianCalendar getBirthday()
	{
		return birthday;
	}
	
	/**
	 * Set the user birthday when availble
	 * @param birthday A GregorianCalendar with the user birthday configured
	 */
	public static void setBirthday(GregorianCalendar birthday)
	{
		AdParameters.birthday = birthday;
	}
	
	/**
	 * Set the user birthdate using local Y,M,D values
	 * @param year
	 * @param month
	 * @param day
	 */
	public static void setBirthday(int year, int month, int day)
	{
		// GregorianCalendar months are zero-based: 0 is January and 11 is December. The default
		// calendar is lenient, so month 12 becomes January of year + 1.
		AdParameters.birthday = new GregorianCalendar(year, month, day);
	}
    
    /**
    * Get the version of the SDK
    * @return String with the version
    */
    public static String getVersion(){
        return "5.7";
    }
    
    /**
    * Get the build number of the SDK
    * @return String with the build number
    */
    public static String getBuildNumber(){
        return "67231";
    }
    
    /**
    * Get the build date of the SDK
    * @return String with the build date
    */
    public static String getBuildDate(){
        return "09/30/2014 12:27 AM";
    }
    
    /**
    * Get the UDID
    * @return String containing the UDID
    */
    public static String getUdid(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
