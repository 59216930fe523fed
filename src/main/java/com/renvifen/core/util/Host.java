/*
 * Lists the backend hosts, each with a display name and a base URL read from string resources when
 * the enum first loads, so resource lookup must work by then. fromUrl maps a URL back to a host by
 * case-insensitive match, and null or unmatched URLs fall back to PROD. getNames and getUrls
 * return parallel arrays in declaration order, so index i in both refers to the same host.
 */
package com.renvifen.core.util;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

public enum Host {
    PROD("Production", Res.getString(R.string.WITH_BUDDIES_PROD_BASE)),
    PREVIEW("Preview", Res.getString(R.string.WITH_BUDDIES_TEST_BASE)),
    STAGING("Staging", Res.getString(R.string.WITH_BUDDIES_STAGING_BASE));

    /**
     * This field hides Enum.name(): PROD.name() returns "PROD", while getName() returns
     * "Production".
     */
    String name;
    String url;
    Host(String name, String url)
    {
        this.name = name;
        this.url = url;
    }

    public static Host fromUrl(String url)
    {
        if (url != null)
        {
            if (url.equalsIgnoreCase(Res.getString(R.string.WITH_BUDDIES_STAGING_BASE)))
                return STAGING;
            else if (url.equalsIgnoreCase(Res.getString(R.string.WITH_BUDDIES_TEST_BASE)))
                return PREVIEW;
        }
        return PROD;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public static String[] getNames()
    {
        Host[] values = Host.values();
        String[] names = new String[values.length];
        for (int i=0; i < values.length; i++)
            names[i] = values[i].name;
        return names;
    }

    public static String[] getUrls()
    {
        Host[] values = Host.values();
        String[] urls = new String[values.length];
        for (int i=0; i < values.length; i++)
            urls[i] = values[i].url;
        return urls;
    }
}
