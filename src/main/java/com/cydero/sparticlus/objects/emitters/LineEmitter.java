/*
 * Places each new particle at a uniformly random point on the segment between two points, keeping
 * the speed and angle the base emitter draws.
 */
package com.cydero.sparticlus.objects.emitters;

import android.graphics.PointF;

import com.cydero.sparticlus.objects.particles.Particle;
import com.cydero.sparticlus.objects.particles.ParticleFactory;

import java.util.Random;

/**
 * Emits from a point chosen uniformly on the segment between two points.
 */
public class LineEmitter extends Emitter {
  private final Random random = new Random();
  private PointF start = new PointF(0, 0);
  private PointF end = new PointF(0, 0);

  public LineEmitter(ParticleFactory factory) {
    super(factory);
  }

  public LineEmitter betweenPoints(PointF start, PointF end) {
    // The points are kept, not copied.
    this.start = start;
    this.end = end;
    return this;
  }

  @Override
  protected Particle newParticle() {
    // f lies in [0, 1), so start (0,0), end (10,4) and f = 0.5 give (5,2).
    float f = random.nextFloat();
    return super.newParticle().withPosition(
        new PointF(start.x + (end.x - start.x) * f, start.y + (end.y - start.y) * f));
  }
}
