package com.renvifen.core.util.config;

import com.renvifen.core.Application;
import com.renvifen.core.Res;

/**
 * Static class — responsible for handling global feature flags
 */
public class Flags {

    private static final String TAG = Flags.class.getCanonicalName();

    /**
     * <p>Sets the boolean value of the passed flag. This is saved in the application storage under
     * the passed int key flag.</p>
     *
     * @param flag      A unique id for this flag, this resource id is used as the key
     * @param enabled   The boolean value to set the flag
     */
    public static void setFlag(final int flag, final boolean enabled) {
        Application.getStorage().put(flag, enabled);
    }

    /**
     * <p>Retrieves the boolean value of the flag provided. First, this checks the storage to see if
     * a value was set, if set it returns that value, otherwise, the default value set in the
     * resource files is used.  For this reason - Each flag must have a default value in the resource
     * files.</p>
     *
     * @param flag      A unique id for the flag being testing, the resource id is used as the key
     * @return          The state saved for the specified flag.  Defaults to the resources value
     *                      if not previously stored.
     */
    public static boolean getFlag(final int flag) {
        boolean enabled = Res.getBoolean(flag);

        final Boolean flagValue = com.renvifen.core.Application.getStorage().get(flag, Boolean.class);
        if (flagValue != null) {
            enabled = flagValue;
        }
        return enabled;
    }
}
