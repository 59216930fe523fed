package com.renvifen.core.util.gfx;

import com.cydero.gfx.particles.gl20.Utilities;

import timber.log.Timber;

/**
 * Error delegate for the GLES20 particle utilities that logs reported GL error codes.
 */
public class LoggingGles20ErrorDelegate implements Utilities.GLES20ErrorDelegate {

  @SuppressWarnings("unused")
  private static final String TAG = LoggingGles20ErrorDelegate.class.getCanonicalName();

  /** Log the error code.
   * @param errorCode The GL error code that was reported.
   */
  @Override
  public void handleErrors(int errorCode) {

    // Only the numeric code is logged. It is not mapped to a GL error name here.
    Timber.e("GL error %d", errorCode);

  }

}
