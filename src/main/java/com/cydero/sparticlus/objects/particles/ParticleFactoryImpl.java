package com.cydero.sparticlus.objects.particles;

import android.graphics.drawable.Drawable;

import com.cydero.sparticlus.physics.functions.Interpolator;

/**
 * Makes particles that all show the same drawable, faded by the alpha interpolator if one is set.
 */
public class ParticleFactoryImpl implements ParticleFactory {
  private final Drawable drawable;
  private Interpolator alphaInterpolator;

  public ParticleFactoryImpl(Drawable drawable) {
    this.drawable = drawable;
  }

  public ParticleFactoryImpl withAlphaInterpolator(Interpolator alphaInterpolator) {
    this.alphaInterpolator = alphaInterpolator;
    return this;
  }

  @Override
  public Particle newParticle() {
    return new Particle(drawable, alphaInterpolator);
  }
}
