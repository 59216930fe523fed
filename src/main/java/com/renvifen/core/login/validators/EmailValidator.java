package com.renvifen.core.login.validators;

import android.util.Patterns;

public class EmailValidator implements Validator<String>
{
    /**
     * Accepts an address of the form local@domain.tld, matching the whole string; null input throws.
     */
    @Override
    public boolean isValid(String email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
