/*
 * Accepts passwords of 6 to 16 characters inclusive; null throws NullPointerException.
 */
package com.renvifen.core.login.validators;

public class PasswordValidator implements Validator<String>
{
    @Override
    public boolean isValid(String data)
    {
        return data.length() >= 6 && data.length() <= 16;
    }
}
