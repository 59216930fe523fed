/*
 * Initializes a reused Particle at spawn time. spawnParticle runs position, velocity, then
 * rotation, and finally zeroes the age. Subclasses change placement by overriding
 * setParticlePosition, and can move the origin through propagate and reset. The base places
 * particles at the origin and picks a random velocity inside a disc in the x-y plane around a
 * bias. It also gives each particle a random starting angle and a random spin.
 */
package com.cydero.gfx.particles;

import java.util.Random;

public class ParticleSource {
    private float originX, originY, originZ;
    private float velocityBiasX, velocityBiasY, velocityBiasZ;
    private float velocityRadius;
    private float angularVelocityRadius;
    protected Random random;
    
    
    public ParticleSource(float originX, float originY, float originZ, float velocityBiasX, float velocityBiasY, float velocityBiasZ, float velocityRadius) {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        
        this.velocityBiasX = velocityBiasX;
        this.velocityBiasY = velocityBiasY;
        this.velocityBiasZ = velocityBiasZ;
        this.velocityRadius = velocityRadius;
        
        // Fixes the spin range: the angular velocity drawn below lies in [-4, 4).
        this.angularVelocityRadius = 4;
        
        this.random = new Random();
    }
    
    
    public float getOriginX() {
        return originX;
    }
    
    public void setOriginX(float originX) {
        this.originX = originX;
    }
    
    public float getOriginY() {
        return originY;
    }
    
    public void setOriginY(float originY) {
        this.originY = originY;
    }
    
    public float getOriginZ() {
        return originZ;
    }
    
    public void setOriginZ(float originZ) {
        this.originZ = originZ;
    }
    
    /**
     * Being final, the order of steps is fixed; subclasses can only override the individual steps.
     */
    public final void spawnParticle(Particle particle) {
        this.setParticlePosition(particle);
        this.setParticleVelocity(particle);
        this.setParticleRotationAndAngularVelocity(particle);
            
        particle.setAge(0);
    }
    
    protected void setParticlePosition(Particle particle) {
        particle.setX(getOriginX());
        particle.setY(getOriginY());
        particle.setZ(getOriginZ());
    }
    
    protected void setParticleVelocity(Particle particle) {
        // Draws a uniform radius and angle, not a uniform point by area, so velocities cluster
        // near the bias. Example: with velocityRadius 10 and bias (0,5,0), vx falls in (-10,10)
        // and vy in (-5,15). vz never gets a random part.
        double r = this.velocityRadius * this.random.nextDouble();
        double theta = Math.PI * 2 * this.random.nextDouble();
        particle.setVelocityX(((float)(Math.cos(theta) * r)) + this.velocityBiasX);
        particle.setVelocityY(((float)(Math.sin(theta) * r)) + this.velocityBiasY);
        particle.setVelocityZ(this.velocityBiasZ);
    }
    
    protected void setParticleRotationAndAngularVelocity(Particle particle) {
        // rotation:
        float theta = (float)(2 * Math.PI) * this.random.nextFloat();
        particle.setRotation(theta);
        
        // angular velocity:
        float omega = this.angularVelocityRadius * ((2 * this.random.nextFloat()) - 1);
        particle.setAngularVelocity(omega);
    }
    
    /*
     * Subclasses may override this to move the source origin over time.
     */
    public void propagate(double timeInterval) {}
    
    public void reset() {}
}
