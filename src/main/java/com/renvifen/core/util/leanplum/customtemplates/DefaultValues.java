/*
 * Constants for the custom templates: both HTML URLs are the same app-open link, and POSITION is
 * zero.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import com.renvifen.core.util.Config;

public class DefaultValues {

    public static final String HTML_CLOSE_URL = Config.GAME_URL_SCHEME + "://app/open";
    public static final String HTML_ACCEPT_URL = Config.GAME_URL_SCHEME + "://app/open";

    public static final Integer POSITION = 0;
}
