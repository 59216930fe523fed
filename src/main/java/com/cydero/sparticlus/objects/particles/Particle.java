package com.cydero.sparticlus.objects.particles;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.cydero.sparticlus.physics.Field;
import com.cydero.sparticlus.physics.Vector;
import com.cydero.sparticlus.physics.functions.Interpolator;

import java.util.Collections;
import java.util.List;

/**
 * A point mass drawn as a drawable. Positions are in meters and velocities in meters per second;
 * the surface's pixels-per-meter turns them into pixels when drawing. The fields it is in
 * accelerate it on every time step.
 */
public class Particle {
  private static final float MASS = 1f;
  private static final float CHARGE = 0f;

  private final Drawable drawable;
  private final Interpolator alphaInterpolator;
  private final Vector force = new Vector();

  private List<Field> fields = Collections.emptyList();
  private float sx, sy;
  private float vx, vy;
  private int age;

  public Particle(Drawable drawable, Interpolator alphaInterpolator) {
    this.drawable = drawable;
    this.alphaInterpolator = alphaInterpolator;
  }

  /**
   * Starts the particle at the given point (copied).
   */
  public Particle withPosition(PointF position) {
    this.sx = position.x;
    this.sy = position.y;
    return this;
  }

  /**
   * Starts the particle moving at speed along the angle (radians from +x towards +y).
   */
  public Particle withVelocity(float speed, float angle) {
    this.vx = (float) (speed * Math.cos(angle));
    this.vy = (float) (speed * Math.sin(angle));
    return this;
  }

  /**
   * The fields that act on this particle. The list is kept, not copied.
   */
  public void inFields(List<Field> fields) {
    this.fields = fields;
  }

  /**
   * Age in milliseconds since the particle was emitted.
   */
  public int getAge() {
    return age;
  }

  /**
   * Advances the particle by dt seconds: sums the fields' forces at the current position and
   * velocity, changes the velocity by F / m * dt, then moves by the new velocity.
   *
   * @param t  milliseconds since the surface started
   * @param dt seconds since the last step
   */
  public void onTimeDelta(float t, float dt) {
    float ax = 0, ay = 0;
    for (Field field : fields) {
      force.x = 0;
      force.y = 0;
      field.getForce(force, t, MASS, CHARGE, sx, sy, vx, vy);
      ax += force.x / MASS;
      ay += force.y / MASS;
    }
    vx += ax * dt;
    vy += ay * dt;
    sx += vx * dt;
    sy += vy * dt;
    age += Math.round(dt * 1e3f);
  }

  /**
   * Draws the drawable centred on the particle, with the alpha the interpolator gives for its age.
   */
  public void onDraw(float t, float pixelsPerMeter, Canvas canvas) {
    if (drawable == null) {
      return;
    }
    float alpha = alphaInterpolator == null ? 1f : alphaInterpolator.interpolate(age);
    alpha = Math.max(0f, Math.min(1f, alpha));
    int halfWidth = drawable.getIntrinsicWidth() / 2;
    int halfHeight = drawable.getIntrinsicHeight() / 2;
    int x = Math.round(sx * pixelsPerMeter);
    int y = Math.round(sy * pixelsPerMeter);
    drawable.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    drawable.setAlpha(Math.round(alpha * 255));
    drawable.draw(canvas);
  }
}
