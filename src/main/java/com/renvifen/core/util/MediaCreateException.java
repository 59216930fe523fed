/*
 * Checked exception thrown when a sound resource yields no media player.
 */
package com.renvifen.core.util;

public class MediaCreateException extends Exception {
   private static final String TAG = MediaCreateException.class.getCanonicalName();


}
