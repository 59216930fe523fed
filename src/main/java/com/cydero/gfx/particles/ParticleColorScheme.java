/*
 * Maps a particle's age to RGBA, with per-frame advance and reset hooks.
 */
package com.cydero.gfx.particles;

public interface ParticleColorScheme {
    public void computeColorFromAge(double age, float[] color);
    
    public void propagate(double timeInterval);
    
    public void reset();
}
