/*
 * Builds the address of the contact-us web form. It collects device details from Build, app
 * details from Config and player details from Preferences into name=value pairs, percent-encodes
 * each value and joins them with "&" after the form's base address.
 */
package com.renvifen.core.modules.help;

import android.net.Uri;
import android.os.Build;

import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactUsHelper {
    @SuppressWarnings("unused")
    private static final String TAG = ContactUsHelper.class.getCanonicalName();

    public String getContactUsFormUrl()
    {
        Preferences preferences = Preferences.getInstance(true);

        List<String> params = new ArrayList<String>();
        params.add(param("mac", preferences.getMac()));
        params.add(param("device", Build.MODEL));
        // Sent as "true" only when a stored FB token exists and is non-empty; the boolean becomes
        // text through the string concatenation.
        params.add(param("connectedFB", (preferences.getFBAT() != null && preferences.getFBAT().length() > 0)+""));
        params.add(param("appBundle", Config.BUNDLE));
        params.add(param("os", Build.VERSION.RELEASE));
        params.add(param("appVersion", Config.VERSION));
        params.add(param("app", Config.GAME));
        params.add(param("email", preferences.getEmail()));
        params.add(param("playerId", preferences.getUserId()));
        params.add(param("playerName", preferences.getName()));
        // Added as a literal pair, bypassing param, because its fixed value needs no encoding.
        params.add("platform=Android");
        params.add(param("store", Config.STORE));
        return "https://www.app.example/contact?" + StringUtils.join(params, "&");
    }

    private static String param(String name, Object value) {
        // String.valueOf turns a null value into the text "null", so a missing email or name is
        // sent as email=null rather than dropped.
        return name + "=" + Uri.encode(String.valueOf(value));
    }

}
