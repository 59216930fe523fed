/*
 * Places each new particle at a point drawn uniformly over the total length of a path's contours,
 * falling back to the origin for an empty path.
 */
package com.cydero.sparticlus.objects.emitters;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import com.cydero.sparticlus.objects.particles.Particle;
import com.cydero.sparticlus.objects.particles.ParticleFactory;

import java.util.Random;

/**
 * Emits from a point chosen uniformly along the length of a path (all its contours). An empty
 * path emits from the origin.
 */
public class PathEmitter extends Emitter {
  private final Random random = new Random();
  private final float[] position = new float[2];
  private Path path = new Path();

  public PathEmitter(ParticleFactory factory) {
    super(factory);
  }

  public PathEmitter withPath(Path path) {
    this.path = path;
    return this;
  }

  @Override
  protected Particle newParticle() {
    // The path is measured again for each particle, so changes to it show in later emissions; this
    // first pass sums all contour lengths.
    PathMeasure measure = new PathMeasure(path, false);
    float total = 0;
    do {
      total += measure.getLength();
    } while (measure.nextContour());
    float x = 0, y = 0;
    if (total > 0) {
      float distance = random.nextFloat() * total;
      measure = new PathMeasure(path, false);
      do {
        float length = measure.getLength();
        // distance walks down the contours: lengths 3 and 5 with distance 4 skip the first,
        // leaving 1 into the second.
        if (distance <= length) {
          measure.getPosTan(distance, position, null);
          x = position[0];
          y = position[1];
          break;
        }
        distance -= length;
      } while (measure.nextContour());
    }
    return super.newParticle().withPosition(new PointF(x, y));
  }
}
