/*
 * Passes through the uniform spawn count of its superclass until the accumulated time reaches
 * cutoffTime. After that it reports zero until reset clears the elapsed time.
 */
package com.cydero.gfx.particles;

public class BoxcarParticleSpawnCounter extends UniformParticleSpawnCounter {
    private double cutoffTime;
    private double elapsedTime;
    
    public BoxcarParticleSpawnCounter(double particleSpawnTime, double cutoffTime) {
        super(particleSpawnTime);
        this.cutoffTime = cutoffTime;
        this.elapsedTime = 0;
    }
    
    @Override
    public int particlesSpawnedInTimeInterval(double timeInterval) {
        // The superclass is queried even past the cutoff, so its timer keeps running. Example:
        // with cutoff 1 and intervals 0.6 then 0.5, the second call returns 0, even though part of
        // that interval came before the cutoff.
        int result = super.particlesSpawnedInTimeInterval(timeInterval);
        
        this.elapsedTime += timeInterval;
        
        if (this.elapsedTime >= this.cutoffTime) {
            result = 0;
        }
        
        return result;
    }
    
    @Override
    public void reset() {
        super.reset();
        
        this.elapsedTime = 0;
    }
}
