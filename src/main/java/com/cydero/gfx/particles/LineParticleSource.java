/*
 * Spawns each particle at a random point on the segment from (x0,y0,z0) to (x1,y1,z1), shifted by
 * the current source origin. Velocity, rotation and age still come from the ParticleSource steps.
 */
package com.cydero.gfx.particles;

public class LineParticleSource extends ParticleSource {
    private float x0, y0, z0;
    private float x1, y1, z1;
    private float deltaX, deltaY, deltaZ;
    
    public LineParticleSource(float originX,
            float originY,
            float originZ,
            float velocityBiasX,
            float velocityBiasY,
            float velocityBiasZ,
            float velocityRadius,
            
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1) {
        super(originX, originY, originZ, velocityBiasX, velocityBiasY, velocityBiasZ, velocityRadius);
        
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        
        // The endpoint differences are cached once, so each spawn needs one multiply and two adds
        // per axis.
        this.deltaX = x1 - x0;
        this.deltaY = y1 - y0;
        this.deltaZ = z1 - z0;
    }

    
    @Override
    protected void setParticlePosition(Particle particle) {
        // A single parameter is shared by all three axes, which keeps the point on the segment.
        // nextFloat lies in [0,1), so param 0 gives the first endpoint and param 0.5 the midpoint.
        float param = random.nextFloat();
        
        particle.setX(getOriginX() + this.x0 + this.deltaX * param);
        particle.setY(getOriginY() + this.y0 + this.deltaY * param);
        particle.setZ(getOriginZ() + this.z0 + this.deltaZ * param);
    }
}
