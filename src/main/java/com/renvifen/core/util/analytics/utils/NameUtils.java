package com.renvifen.core.util.analytics.utils;

/**
 * Turns Java names into the lower_case_with_underscores names the analytics backends get.
 */
public class NameUtils {

    private NameUtils() {
    }

    /**
     * "appOpen" gives "app_open", "amountUs" gives "amount_us"; a run of capitals stays one word
     * ("URLValue" gives "url_value").
     */
    public static String toLowerCaseWithUnderscores(String name) {
        StringBuilder builder = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                boolean afterLower = i > 0 && (Character.isLowerCase(name.charAt(i - 1)) || Character.isDigit(name.charAt(i - 1)));
                boolean endsRun = i > 0 && Character.isUpperCase(name.charAt(i - 1))
                        && i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                if ((afterLower || endsRun) && builder.length() > 0 && builder.charAt(builder.length() - 1) != '_') {
                    builder.append('_');
                }
                builder.append(Character.toLowerCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
