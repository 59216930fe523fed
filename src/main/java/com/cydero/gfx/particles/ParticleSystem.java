/*
 * Keeps a fixed pool of particles as a ring buffer. Each active frame, it advances the source and
 * asks the counter how many particles to emit. It then reinitializes that many slots from
 * nextParticleIndex, overwriting the oldest once the pool wraps. Finally it integrates every slot
 * ever used under gravity and hands each one to the subclass. draw runs every frame, even while
 * inactive, and nothing is simulated until start is called.
 */
package com.cydero.gfx.particles;

public abstract class ParticleSystem {
    private ParticleSource particleSource;
    
    private ParticleSpawnCounter particleSpawnCounter;
    
    private float gravityX, gravityY, gravityZ;
    
    protected int particleCount;
    protected Particle[] particles;
    /**
     * nextParticleIndex is the slot the next spawn overwrites. firstInactiveParticleIndex is a
     * high-water mark of slots spawned at least once; it climbs to particleCount and then stays
     * there.
     */
    protected int nextParticleIndex;
    protected int firstInactiveParticleIndex;
    
    boolean active;
    
    
    public ParticleSystem(ParticleSource particleSource, ParticleSpawnCounter particleSpawnCounter, int particleCount, float gravityX, float gravityY, float gravityZ) {
        this.particleSource = particleSource;
        this.particleSpawnCounter = particleSpawnCounter;
        
        this.particleCount = particleCount;
        
        this.gravityX = gravityX;
        this.gravityY = gravityY;
        this.gravityZ = gravityZ;
        
        // Every Particle is created here, and spawning only reinitializes these objects.
        this.particles = new Particle[this.particleCount];
        for (int i = 0; i < this.particleCount; ++i) {
            this.particles[i] = new Particle();
        }
        
        this.active = false;
    }
    
    
    public ParticleSource getParticleSource() {
        return this.particleSource;
    }
    
    public ParticleSpawnCounter getParticleSpawnCounter() {
        return this.particleSpawnCounter;
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    
    public void propagateAndDraw(double timeInterval) {
        if (this.active) {
            
            // propagate the particle source:
            this.particleSource.propagate(timeInterval);
            
            // spawn particles if we need to:
            for (int particlesToSpawn = this.particleSpawnCounter.particlesSpawnedInTimeInterval(timeInterval);
                    particlesToSpawn-- > 0;) {
                
                // The high-water mark is raised before the index wraps, so it can reach
                // particleCount. Example: with 4 slots and next index 3, a spawn sets the mark to
                // 4 and the index to 0. Emitting more than particleCount in one frame overwrites
                // slots spawned earlier in the same loop.
                this.particleSource.spawnParticle(this.particles[this.nextParticleIndex++]);
                
                if (this.firstInactiveParticleIndex < this.nextParticleIndex) {
                    this.firstInactiveParticleIndex = this.nextParticleIndex;
                }
                
                this.nextParticleIndex %= this.particleCount;
            }
            
            // propagate particles:
            float halfTimeInterval = (float)(0.5 * timeInterval);
            float timeIntervalTimesGravityX = (float)(this.gravityX * timeInterval);
            float timeIntervalTimesGravityY = (float)(this.gravityY * timeInterval);
            float timeIntervalTimesGravityZ = (float)(this.gravityZ * timeInterval);
            // No slot is retired here; only the high-water mark bounds the loop, so old particles
            // keep being integrated.
            for (int i = 0; i < this.firstInactiveParticleIndex; ++i) {
                this.particles[i].propagate(timeInterval,
                        halfTimeInterval,
                        timeIntervalTimesGravityX,
                        timeIntervalTimesGravityY,
                        timeIntervalTimesGravityZ);
                
                this.handlePropagatedParticleAtIndex(i);
            }
        }
        
        this.draw();
    }
    
    protected abstract void handlePropagatedParticleAtIndex(int index);
    
    protected abstract void draw();
    
    /**
     * Only the source and counter are reset; the pool, indices and active flag keep their values.
     */
    public void reset() {
        this.particleSource.reset();
        this.particleSpawnCounter.reset();
    }
    
    public void start() {
        this.active = true;
    }
}
