/*
 * Measures the average frame rate over windows of at least updateTime seconds. Each counted frame
 * adds its interval. Once a window is full, it hands frames divided by elapsed time to the
 * delegate, if one is set, and starts a new window.
 */
package com.cydero.gfx.particles.gl20;

public class FPSCalculator {
    public interface FPSCalculatorDelegate {
        public void updateWithFPSCalculatorAndFPSValue(FPSCalculator calculator, double value);
    }
    
    private double updateTime;
    private double updateTimer;
    private double thisCountElapsedTime;
    private int frameCount;
    private FPSCalculatorDelegate delegate;
    
    
    public FPSCalculator(double updateTime) {
        this.updateTime = updateTime;
        this.updateTimer = 0;
        this.thisCountElapsedTime = 0;
        this.frameCount = 0;
        this.delegate = null;
    }
    
    void countFrameWithTimeInterval(double timeInterval) {
        this.thisCountElapsedTime += timeInterval;
        this.updateTimer += timeInterval;
        ++this.frameCount;
        
        // The positive-time check keeps the division from running on a zero elapsed time.
        if (this.updateTimer >= this.updateTime && this.thisCountElapsedTime > 0) {
            double fpsValue = this.frameCount / this.thisCountElapsedTime;
            this.frameCount = 0;
            this.thisCountElapsedTime = 0;
            
            // The timer keeps its remainder while the frame window restarts at zero. Example: with
            // updateTime 1 and 2.3 s accumulated, the timer ends at 0.3.
            while (this.updateTimer >= this.updateTime) {
                this.updateTimer -= this.updateTime;
            }
            
            if (this.delegate != null) {
                this.delegate.updateWithFPSCalculatorAndFPSValue(this, fpsValue);
            }
        }
        
    }
    
}
