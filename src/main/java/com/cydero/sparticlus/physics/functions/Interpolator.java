/*
 * Maps one float input to one float output through a single method.
 */
package com.cydero.sparticlus.physics.functions;

public interface Interpolator {

  public float interpolate(float x);
}
