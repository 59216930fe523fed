/*
 * Renders a stream of star particles that travel along a line between the on-screen centres of two
 * views. getParticleSystemConfiguration supplies fixed particle parameters, including a
 * linear-path particle source. centerInOpenGLCoordinatesForView converts a view's centre into
 * coordinates centred on this surface with y pointing up. Callers set the end point with
 * setEndView, then call startParticlesWithBeginView, which sets the start point, resets the system
 * and starts it if it isn't running.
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

public class AchievementsStarParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView {
	
	public AchievementsStarParticleSystemSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // GL error reports from the particle library's Utilities go to the logging delegate, which
        // is set here before the view starts rendering.
        Utilities.setGles20ErrorDelegate(new LoggingGles20ErrorDelegate());
	}

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        // Configures the star particle system for this view.
        return new OpenGLES20ParticleSystemConfiguration() {
            @Override
            public int getTextureResourceID() {
                return R.raw.achievements_star;
            }

            @Override
            public int getParticleCount() {
                return 128;
            }

            @Override
            public double getParticleColorScheme_timeConstant() {
                return 2;
            }

            @Override
            public OpenGLES20ParticleSystemConfiguration.ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                return OpenGLES20ParticleSystemConfiguration.ParticleColorSchemeEnum.EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                // A spawn time of 0.03125 is 1/32, paired here with a cutoff time of 1.0.
                return 0.03125;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return 1.0;
            }

            @Override
            public OpenGLES20ParticleSystemConfiguration.ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return OpenGLES20ParticleSystemConfiguration.ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                // With y pointing up, a positive bias pushes particles upward, while the negative
                // gravity below pulls them down.
                return 64;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 128;
            }

            @Override
            public double getParticleSource_timeConstant() {
                return 1.0;
            }

            @Override
            public OpenGLES20ParticleSystemConfiguration.ParticleSourceEnum getParticleSourceEnum() {
                return OpenGLES20ParticleSystemConfiguration.ParticleSourceEnum.LINEAR_PATH_PARTICLE_SOURCE;
            }

            @Override
            public float getGravityY() {
                return -1024;
            }
        };
    }

    float[] centerInOpenGLCoordinatesForView(View view) {
        // Finds the center of the given view relative to the center of this surface view, with y pointing up.
        // The view is expected to belong to an Activity and to be laid out already.
        // Views go from top left to bottom right, while OpenGL goes from bottom left to top right.

        int[] locationInWindow = new int[2];
        // Despite the array's name, getLocationOnScreen gives the view's top-left corner in screen
        // pixels.
        view.getLocationOnScreen(locationInWindow);

        int viewCenterX = locationInWindow[0] + view.getWidth()/2;
        int viewCenterY = locationInWindow[1] + view.getHeight()/2;

        Activity activity = (Activity)view.getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenDimensions = new Point();
        // Display.getSize exists from API 13; older releases fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(screenDimensions);
        } else {
            screenDimensions.x = display.getWidth();
            screenDimensions.y = display.getHeight();
        }

        // Screen height not covered by this surface view.
        int topInset = screenDimensions.y - getHeight();

        // This treats the surface as starting at screen x 0 and all uncovered height as lying
        // above it. For example, on a 1080x1920 screen with an 1800-px-high surface, topInset is
        // 120; a view centred at (200, 300) maps to x = 200 - 540 = -340 and y = 900 + 120 - 300 =
        // 720.
        int centerX = viewCenterX - getWidth()/2; // correct by half the width of this surface view
        int centerY = getHeight()/2 + topInset - viewCenterY; // correct by half the height of this surface view and flip the y axis

        float[] centerInOpenGLCoordinates = new float[] {(float)centerX,(float)centerY};
        return centerInOpenGLCoordinates;
    }

    public void setEndView(View endView) {
        float[] transform = centerInOpenGLCoordinatesForView(endView);
        // The cast holds because the configuration picks LINEAR_PATH_PARTICLE_SOURCE. X1 and Y1
        // are the path's end point, and the renderer's particle system must already exist.
        LinearPathParticleSource particleSource = (LinearPathParticleSource)this.getParticleSystemRenderer().getParticleSystem().getParticleSource();
        particleSource.setX1(transform[0]);
        particleSource.setY1(transform[1]);
    }

    private void setBeginView(View beginView) {
        float[] transform = centerInOpenGLCoordinatesForView(beginView);
        LinearPathParticleSource particleSource = (LinearPathParticleSource)this.getParticleSystemRenderer().getParticleSystem().getParticleSource();
        particleSource.setX0(transform[0]);
        particleSource.setY0(transform[1]);
    }

    public void startParticlesWithBeginView(View beginView) {
        // Starts particles from the on screen location of beginView.

        this.setBeginView(beginView);
        // Reset restarts the stream from the new begin point, and start runs only when the system
        // isn't already active.
        this.reset();
        if (!this.isActive()) {
            this.start();
        }
    }
}
