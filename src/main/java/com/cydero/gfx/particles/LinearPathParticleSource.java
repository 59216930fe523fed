/*
 * Moves the source origin along the line from (x0,y0,z0) toward (x1,y1,z1) as time passes, so the
 * inherited spawning places particles at the moving origin. propagate adds to elapsedTime and sets
 * the origin to start + delta * elapsed / timeConstant. reset zeroes elapsedTime, but the origin
 * only jumps back on the next propagate.
 */
package com.cydero.gfx.particles;

public class LinearPathParticleSource extends ParticleSource {
    private float x0, y0, z0;
    private float x1, y1, z1;
    private double timeConstant;
    
    private double elapsedTime;
    
    /**
     * The cached differences must match the endpoints; every setter below recomputes the one it
     * affects before propagate reads it.
     */
    private float deltaX, deltaY, deltaZ;
    
    public LinearPathParticleSource(float originX,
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
            float z1,
            double timeConstant) {
        super(originX, originY, originZ, velocityBiasX, velocityBiasY, velocityBiasZ, velocityRadius);
        
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.timeConstant = timeConstant;
        
        this.elapsedTime = 0;
        
        this.deltaX = x1 - x0;
        this.deltaY = y1 - y0;
        this.deltaZ = z1 - z0;
    }
    
    
    public void setX0(float x0) {
        this.x0 = x0;
        
        // deltaX = x1 - x0:
        this.deltaX = this.x1 - this.x0;
    }
    
    public void setY0(float y0) {
        this.y0 = y0;
        
        this.deltaY = this.y1 - this.y0;
    }
    
    public void setX1(float x1) {
        this.x1 = x1;
        
        this.deltaX = this.x1 - this.x0;
    }
    
    public void setY1(float y1) {
        this.y1 = y1;
        
        this.deltaY = this.y1 - this.y0;
    }
    
    
    @Override
    protected void setParticlePosition(Particle particle) {
        // Defers to the base placement, so particles appear exactly at the current origin.
        super.setParticlePosition(particle);
    }
    
    @Override
    public void propagate(double timeInterval) {
        super.propagate(timeInterval);
        
        this.elapsedTime += timeInterval;
        
        // The parameter is not clamped. Example: with timeConstant 4, elapsed 1 gives 0.25, a
        // quarter of the way along, while elapsed 8 gives 2, past the end point. The constructor's
        // origin holds only until the first propagate replaces it.
        float parameter = (float)(this.elapsedTime / this.timeConstant);
        
        setOriginX(this.x0 + this.deltaX * parameter);
        setOriginY(this.y0 + this.deltaY * parameter);
        setOriginZ(this.z0 + this.deltaZ * parameter);
    }
    
    @Override
    public void reset() {
        super.reset();
        
        this.elapsedTime = 0;
    }
}
