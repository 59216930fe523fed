/*
 * Emits one particle every particleSpawnTime seconds and carries leftover time between calls, so
 * the average rate holds when frame lengths vary.
 */
package com.cydero.gfx.particles;

public class UniformParticleSpawnCounter implements ParticleSpawnCounter {
    private double particleSpawnTime;
    private double particleSpawnTimer;
    
    public UniformParticleSpawnCounter(double particleSpawnTime) {
        this.particleSpawnTime = particleSpawnTime;
        this.particleSpawnTimer = this.particleSpawnTime;
    }
    
    @Override
    public int particlesSpawnedInTimeInterval(double timeInterval) {
        this.particleSpawnTimer -= timeInterval;
        
        int particlesToReturn = 0;
        // Example: with spawn time 0.1, timer 0.05 and interval 0.27, the timer drops to -0.22, so
        // 3 particles are emitted and the timer ends at 0.08. The spawn time must be positive for
        // this loop to end.
        while (this.particleSpawnTimer <= 0) {
            ++particlesToReturn;
            
            this.particleSpawnTimer += this.particleSpawnTime;
        }
        
        return particlesToReturn;
    }
    
    @Override
    public void reset() {}
}
