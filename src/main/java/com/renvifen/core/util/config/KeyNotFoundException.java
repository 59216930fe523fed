/*
 * Checked exception carrying no message, cause or extra fields of its own.
 */
package com.renvifen.core.util.config;

public class KeyNotFoundException extends Exception {}
