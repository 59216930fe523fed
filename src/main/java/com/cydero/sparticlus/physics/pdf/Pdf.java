package com.cydero.sparticlus.physics.pdf;

/**
 * A probability distribution to draw values from.
 */
public interface Pdf {
  /**
   * Draws one value from the distribution.
   */
  public float random();
}
