/*
 * Reports how many particles to emit for each time step.
 */
package com.cydero.gfx.particles;

public interface ParticleSpawnCounter {
    public int particlesSpawnedInTimeInterval(double timeInterval);
    
    public void reset();
}
