/*
 * Accepts usernames of 4 to 20 ASCII letters or digits.
 */
package com.renvifen.core.login.validators;

import java.util.regex.Pattern;

public class UsernameValidator implements Validator<String>
{
    /**
     * The anchors make the whole string match.
     */
    private static String USERNAME_REGEX = "^[a-zA-Z0-9]{4,20}$";

    @Override
    public boolean isValid(String username)
    {
        return Pattern.matches(USERNAME_REGEX, username);
    }
}
