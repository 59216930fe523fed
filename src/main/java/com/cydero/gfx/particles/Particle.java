package com.cydero.gfx.particles;

/**
 * One particle of a ParticleSystem: position, velocity, rotation and age. Reused: a source
 * respawns it by setting these again.
 */
public class Particle {
    private float x, y, z;
    private float velocityX, velocityY, velocityZ;
    private float rotation;
    private float angularVelocity;
    private double age;

    /**
     * Advances the particle by timeInterval under constant acceleration: the position moves by
     * v * t + a * t * t / 2, then the velocity gains a * t. The caller passes t / 2 and a * t per
     * axis, computed once per frame.
     */
    public void propagate(double timeInterval, float halfTimeInterval,
                          float timeIntervalTimesGravityX, float timeIntervalTimesGravityY,
                          float timeIntervalTimesGravityZ) {
        float t = (float) timeInterval;
        this.x += t * this.velocityX + halfTimeInterval * timeIntervalTimesGravityX;
        this.y += t * this.velocityY + halfTimeInterval * timeIntervalTimesGravityY;
        this.z += t * this.velocityZ + halfTimeInterval * timeIntervalTimesGravityZ;
        this.velocityX += timeIntervalTimesGravityX;
        this.velocityY += timeIntervalTimesGravityY;
        this.velocityZ += timeIntervalTimesGravityZ;
        this.rotation += t * this.angularVelocity;
        this.age += timeInterval;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAngularVelocity(float angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    public double getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
