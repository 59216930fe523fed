package com.renvifen.core.login.validators;

/**
 * Static checks on what a user types when signing in, by the same rules as the single validators.
 */
public class UserValidator
{
    public static boolean isValidEmail(String email)
    {
        return new EmailValidator().isValid(email);
    }

    public static boolean isValidPassword(String password)
    {
        return new PasswordValidator().isValid(password);
    }
}
