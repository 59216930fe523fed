/*
 * Checks the user-name and password validators against a few lengths and characters.
 */
package com.renvifen.core.login.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidatorsTest {
    @Test
    public void userNamesAndPasswordsAreCheckedByLengthAndCharacters() {
        Validator<String> names = new UsernameValidator();
        // Eight characters pass and three fail, and a space fails even at nine characters.
        assertTrue(names.isValid("Player42"));
        assertFalse(names.isValid("abc"));
        assertFalse(names.isValid("no spaces"));
        Validator<String> passwords = new PasswordValidator();
        // Six characters pass while five and seventeen fail, so the allowed password length lies
        // between those.
        assertTrue(passwords.isValid("secret"));
        assertFalse(passwords.isValid("short"));
        assertFalse(passwords.isValid("seventeen-chars!!"));
    }
}
