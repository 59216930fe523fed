package com.cydero.sparticlus.objects.particles;

/**
 * Many emitters may want a factory to create particles from, so we provide an 
 * interface that ensures such factories take a relatively well normed form.
 */
public interface ParticleFactory {
  /**
   * Each call supplies one particle; the interface sets no other rule.
   */
  public Particle newParticle();
}
