/*
 * Gives every particle a fixed RGB and an alpha that decays exponentially with age. It keeps no
 * time state, so propagate and reset do nothing.
 */
package com.cydero.gfx.particles;

public class ExponentialFadingParticleColorScheme implements ParticleColorScheme {
    private float r;
    private float g;
    private float b;
    private double timeConstant;
    
    
    public ExponentialFadingParticleColorScheme(float r, float g, float b, double timeConstant) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.timeConstant = timeConstant;
    }
    
    
    @Override
    public void computeColorFromAge(double age, float[] color) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        
        // Example: with timeConstant 2, alpha is 1 at age 0 and exp(-1), about 0.37, at age 0.5.
        float a = (float)Math.exp(-this.timeConstant * age);
        color[3] = a;
    }

    @Override
    public void propagate(double timeInterval) {}

    @Override
    public void reset() {}
}
