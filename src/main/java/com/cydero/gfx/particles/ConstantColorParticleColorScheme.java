package com.cydero.gfx.particles;

public class ConstantColorParticleColorScheme implements ParticleColorScheme {
    private float r;
    private float g;
    private float b;
    private float a;


    public ConstantColorParticleColorScheme(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }


    @Override
    public void computeColorFromAge(double age, float[] color) {
        // The same colour at every age.
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    @Override
    public void propagate(double timeInterval) {}

    @Override
    public void reset() {}
}
