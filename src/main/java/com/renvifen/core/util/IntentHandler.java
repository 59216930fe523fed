/*
 * Declares an empty interface that has no methods.
 */
package com.renvifen.core.util;

public interface IntentHandler {
}
