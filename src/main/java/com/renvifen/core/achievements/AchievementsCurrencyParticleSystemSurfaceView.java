/*
 * Shows a currency particle burst that flies along a straight line between two views on screen.
 * The configuration below fixes the texture, gravity, particle count, colour fade, spawn timing
 * and a linear-path source. The path's start and end are written into that source as points
 * measured from the centre of this surface view. setEndView fixes the destination, and
 * startParticlesWithBeginView sets the origin, then restarts the effect. The end point must
 * therefore be set before a start if the burst is to land on a view.
 */
package com.renvifen.core.achievements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.cydero.gfx.particles.LinearPathParticleSource;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.cydero.gfx.particles.gl20.Utilities;
import com.renvifen.core.util.gfx.LoggingGles20ErrorDelegate;
import com.renvifen.dice.free.R;

public class AchievementsCurrencyParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView {
    public AchievementsCurrencyParticleSystemSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The error delegate is set through a static call on the library's Utilities class, not on
        // this instance, and it runs again for every instance constructed.
        Utilities.setGles20ErrorDelegate(new LoggingGles20ErrorDelegate());
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        // A new configuration object is built on each call, and every value it returns is a
        // constant.
        return new OpenGLES20ParticleSystemConfiguration() {
            @Override
            public int getTextureResourceID() {
                return R.raw.achievements_currency;
            }

            @Override
            public float getGravityY() {
                // Negative, in the same frame as the path points, where a larger Y is higher on
                // the screen.
                return -1024F;
            }

            @Override
            public int getParticleCount() {
                return 128;
            }

            @Override
            public OpenGLES20ParticleSystemConfiguration.ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                return OpenGLES20ParticleSystemConfiguration.ParticleColorSchemeEnum.EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public double getParticleColorScheme_timeConstant() {
                return 0.5;
            }

            @Override
            public OpenGLES20ParticleSystemConfiguration.ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return OpenGLES20ParticleSystemConfiguration.ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                return 0.0625;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return 1.0;
            }

            @Override
            public OpenGLES20ParticleSystemConfiguration.ParticleSourceEnum getParticleSourceEnum() {
                // Must stay the linear-path source: setBeginView and setEndView cast the system's
                // source to LinearPathParticleSource, and any other source would make them throw
                // ClassCastException.
                return OpenGLES20ParticleSystemConfiguration.ParticleSourceEnum.LINEAR_PATH_PARTICLE_SOURCE;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 256.0F;
            }

            @Override
            public float getParticleSource_velocityBiasX() {
                return 128.0F;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                return 512.0F;
            }

            @Override
            public double getParticleSource_timeConstant() {
                return 1.0;
            }
        };
    }
    
    /**
     * Returns the view's centre relative to the centre of this surface view, with Y growing
     * upward. Example: screen 1080x1920, this view 1080x1800, target view at (100, 600) sized
     * 200x100. Its centre is (200, 650) and the top bar is 120. X is 200 - 540 = -340 and Y is 120
     * + 900 - 650 = 370. The view must already be laid out, or its width, height and screen
     * position are not yet meaningful.
     */
    float[] centerInOpenGLCoordinatesForView(final View view) {
        // Full dimensions
        final Point fullDimensions = new Point();
        
        // x-left and y-top coordinates of the view placed on the screen
        final int[] xyLeftTopOnScreen = new int[2];
        view.getLocationOnScreen(xyLeftTopOnScreen);
        
        // xy-center of view
        final int centerViewX = xyLeftTopOnScreen[0] + (view.getWidth() / 2);
        final int centerViewY = xyLeftTopOnScreen[1] + (view.getHeight() / 2);
        
        // Determine the full size of the devices screen
        final Activity activity = ((Activity)(view.getContext()));
        final Display display = activity.getWindowManager().getDefaultDisplay();
        // Display.getSize exists only from API 13; older devices fall back to the separate width
        // and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(fullDimensions);
        } else {
            fullDimensions.x = display.getWidth();
            fullDimensions.y = display.getHeight();
        }
        
        // Determine the size of the action bar
        final int topBarHeight = fullDimensions.y - this.getHeight();
        
        // Determine the xy-center of view in OpenGL coordinates
        final int centerViewXInOpenGLCoordinates = centerViewX - (this.getWidth() / 2);
        // Screen Y grows downward, so the view's Y is subtracted from this view's centre line,
        // which turns the result into an upward-positive value.
        final int centerViewYInOpenGLCoordinates = topBarHeight + (this.getHeight() / 2) - centerViewY;
        
        return new float[] { (float)centerViewXInOpenGLCoordinates, (float)centerViewYInOpenGLCoordinates };
    }
    
    /**
     * Writes the destination (X1, Y1) into the live particle source, so the renderer and its
     * particle system must already exist when this is called.
     */
    public void setEndView(final View view) {
        final float[] endXYInOpenGLCoordinates = this.centerInOpenGLCoordinatesForView(view);
        final LinearPathParticleSource linearPathParticleSource = (LinearPathParticleSource)(this.getParticleSystemRenderer().getParticleSystem().getParticleSource());
        linearPathParticleSource.setX1(endXYInOpenGLCoordinates[0]);
        linearPathParticleSource.setY1(endXYInOpenGLCoordinates[1]);
    }
    
    private void setBeginView(final View view) {
        final float[] beginXYInOpenGLCoordinates = this.centerInOpenGLCoordinatesForView(view);
        final LinearPathParticleSource linearPathParticleSource = (LinearPathParticleSource)(this.getParticleSystemRenderer().getParticleSystem().getParticleSource());
        linearPathParticleSource.setX0(beginXYInOpenGLCoordinates[0]);
        linearPathParticleSource.setY0(beginXYInOpenGLCoordinates[1]);
    }
    
    /**
     * The origin is written before reset(), and start() runs only when the system is not already
     * active, so a repeated call restarts the burst from the new view instead of starting it
     * twice.
     */
    public void startParticlesWithBeginView(final View beginView) {
        this.setBeginView(beginView);
        this.reset();
        if (!this.isActive()) {
            this.start();
        }
    }
}
