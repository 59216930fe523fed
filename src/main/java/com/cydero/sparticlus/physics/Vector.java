package com.cydero.sparticlus.physics;

/**
 * Mutable two-dimensional vector; fields write forces into it.
 */
public class Vector {
  public float x;
  public float y;

  public Vector() {
  }

  public Vector(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Multiplies both components by s in place.
   */
  public void scale(float s) {
    x *= s;
    y *= s;
  }
}
