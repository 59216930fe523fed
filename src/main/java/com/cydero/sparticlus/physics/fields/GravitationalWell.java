package com.cydero.sparticlus.physics.fields;

import com.cydero.sparticlus.physics.Field;
import com.cydero.sparticlus.physics.Vector;

/**
 * This Field really only works over small zones -- others require altitude or
 * position as a parameter.
 */
public class GravitationalWell implements Field {

  private final float G;
  private final float x;
  private final float y;

  /**
   * Create a uniform field (no radial or altitude term) of strength G pointing
   * in the given direction (radians).
   */
  public GravitationalWell(float G, float direction) {
    this.G = G;
    // Unit direction vector: direction 0 points along +x, and pi/2 along +y.
    this.x = (float)Math.cos(direction);
    this.y = (float)Math.sin(direction);
  }

  @Override
  public void getForce(Vector F, float t, float m, float q, float sx, float sy,
      float vx, float vy) {
    F.x = x;
    F.y = y;
    // The force is G times m along that unit vector. Position, velocity, t and q play no part. For
    // example, G 9.8 and m 2 give magnitude 19.6.
    F.scale(G * m);
  }
}
