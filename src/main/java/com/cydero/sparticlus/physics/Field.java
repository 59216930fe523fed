package com.cydero.sparticlus.physics;

/**
 * Objects that appl(ies) force(s) to other objects.
 */
public interface Field {
  /**
   * Implementations write the result into F instead of returning a new Vector.
   */
  public void getForce(Vector F, float t, float m, float q, float sx, float sy,
      float vx, float vy);
}
