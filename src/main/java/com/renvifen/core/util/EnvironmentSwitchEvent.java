/*
 * Declares an empty class with no fields or methods.
 */
package com.renvifen.core.util;

public class EnvironmentSwitchEvent {
}
