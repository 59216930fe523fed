/*
 * Gives every particle a fixed RGB and an alpha that falls linearly from 1 at birth to 0 at
 * lifetime. It keeps no time state.
 */
package com.cydero.gfx.particles;

public class LinearFadingParticleColorScheme implements ParticleColorScheme {
    private float r;
    private float g;
    private float b;
    private double lifetime;
    
    
    public LinearFadingParticleColorScheme(float r, float g, float b, double lifetime) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.lifetime = lifetime;
    }
    
    
    @Override
    public void computeColorFromAge(double age, float[] color) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        
        // Clamped to [0,1]. Example: with lifetime 2, age 0.5 gives alpha 0.75, and any age of 2
        // or more gives 0.
        float a = (float)Math.min(1, Math.max(0, 1 - (age / this.lifetime)));
        color[3] = a;
    }

    @Override
    public void propagate(double timeInterval) {}
    
    @Override
    public void reset() {}
}
