/*
 * Yes-or-no check that a value of type T is acceptable.
 */
package com.renvifen.core.login.validators;

public interface Validator<T>
{
    public boolean isValid(T data);
}
