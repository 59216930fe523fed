/*
 * Loads ad network settings from JSON asset files whose names come from a comma-separated config
 * value, and keeps them in a map keyed by file name, with one of them held as current. initialize
 * must run before the getters: it parses each asset with Gson and makes the first one that loads
 * current, unless a name saved in preferences replaces it. Choosing another setting stores its
 * name and kills the process, so the choice is applied by initialize on the next launch.
 */
package com.renvifen.core.ads.config;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.GameContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdConfig
{
	private static final String TAG = AdConfig.class.getCanonicalName();
	/**
	 * Shared by every caller, keyed by the exact asset name from the list, so lookups must use the
	 * same spelling.
	 */
	private static HashMap<String, AdConfigDto> adConfigDtoList = new HashMap<String, AdConfigDto>();
	private static AdConfigDto currentConfiguration;
	private static String currentConfigurationString;
	private static List<String> adConfigurations;

	public static void initialize(Context context)
	{
		if (Config.AD_CONFIGURATIONS == null) {
			GameContext.getInstance().log().e(TAG, "AdConfig initialize Config.AD_CONFIGURATIONS==null");
		} else {
			GsonBuilder builder = new GsonBuilder();
			// JSON keys are read in lower case with underscores, so mopubBannerId is filled from
			// "mopub_banner_id", and only fields marked @Expose are read.
			builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
			builder.excludeFieldsWithoutExposeAnnotation();
			// The names are not trimmed, so "a.json, b.json" yields " b.json" with a leading
			// space, which then names a different asset.
			adConfigurations = Arrays.asList(Config.AD_CONFIGURATIONS.split(","));
			if ((adConfigurations != null) && (adConfigurations.size() > 0))
			{
				for (String configurationString : adConfigurations)
				{
					try
					{
						// A missing or unreadable asset is logged and skipped: its name stays in
						// adConfigurations but has no entry in the map.
						InputStream stream = context.getAssets().open(configurationString);
						InputStreamReader reader = new InputStreamReader(stream);
						AdConfigDto thisAdConfigDto;
						try
						{
							thisAdConfigDto = builder.create().fromJson(reader, AdConfigDto.class);
						}
						finally
						{
							reader.close();
						}
						// Only the first file that parses becomes the default, so list order
						// decides it.
						if (currentConfiguration == null)
						{
							currentConfiguration = thisAdConfigDto;
							currentConfigurationString = configurationString;
						}
						adConfigDtoList.put(configurationString, thisAdConfigDto);
					}
					catch (IOException e)
					{
						GameContext.getInstance().log().e(TAG, "AdConfig initialize exception", e);
					}
				}
				String fetchedAdConfiguration = Preferences.getString("CurrentAdConfig");
				if ((fetchedAdConfiguration != null) && (fetchedAdConfiguration.length() > 0))
				{
					// A saved name that is not in the map leaves currentConfiguration null, and
					// getCurrentConfiguration then returns an empty configuration.
					currentConfiguration = adConfigDtoList.get(fetchedAdConfiguration);
					currentConfigurationString = fetchedAdConfiguration;
				}
			}
		}
	}

	public static List<String> getAdConfigurations()
	{
		return adConfigurations;
	}

	public static AdConfigDto getAdConfigDto(String configurationString)
	{
		return adConfigDtoList.get(configurationString);
	}

	public static AdConfigDto getCurrentConfiguration()
	{
		// Falls back lazily to a configuration whose fields are all empty strings, so callers
		// never get null here.
		if (currentConfiguration == null)
		{
			currentConfiguration = new AdConfigDto();
		}
		return currentConfiguration;
	}

	public static void setCurrentConfigurationAndRestart(String configurationString)
	{
		// The name is written first, because killing the process ends this method and initialize
		// reads it on the next start.
		Preferences.set("CurrentAdConfig", configurationString);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static String getCurrentConfigurationString() {
		return currentConfigurationString;
	}
}
