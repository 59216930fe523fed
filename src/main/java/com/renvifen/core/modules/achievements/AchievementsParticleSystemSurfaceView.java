/*
 * Plays a burst of star particles in OpenGL ES 2.0 along a straight line from one view to another,
 * with every timing taken from animationDuration. Both ends of the path are set from the centres
 * of other views, expressed relative to this view's centre with y pointing up. Callers set the end
 * with setEndView and then call startParticlesWithBeginView, which sets the start, resets the
 * system and starts it if it is idle. The casts assume the renderer's source is a
 * LinearPathParticleSource, matching the LINEAR_PATH_PARTICLE_SOURCE chosen in the configuration.
 */
package com.renvifen.core.modules.achievements;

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
import com.renvifen.core.R;

public class AchievementsParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView {

    /**
     * The base time from which the colour fade, spawn step, spawn cutoff and source time constant
     * are all derived.
     */
    private final double animationDuration = 1.0;

    public AchievementsParticleSystemSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        return new OpenGLES20ParticleSystemConfiguration() {
            @Override
            public int getTextureResourceID() {
                return R.raw.achievements_star;
            }

            @Override
            public int getParticleCount() {
                return 256;
            }

            @Override
            public double getParticleColorScheme_timeConstant() {
                // The colour time constant is twice the duration, 2.0.
                return animationDuration * 2.0;
            }

            @Override
            public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                return ParticleColorSchemeEnum.EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                // The spawn step is 1.0 / 32 = 0.03125. Spawning stops at the cutoff, which equals
                // the duration of 1.0.
                return animationDuration / 32;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return animationDuration;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                return ParticleSourceEnum.LINEAR_PATH_PARTICLE_SOURCE;
            }

            @Override
            public float getGravityY() {
                return -1024.0f;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 128f;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                return 64f;
            }

            @Override
            public double getParticleSource_timeConstant() {
                return animationDuration / 1.0;
            }
        };
    }

    /**
     * Converts a view's screen centre to an offset from this view's centre. A view at (100, 500)
     * of size 200x100 has its centre at (200, 550). With a 1080x1800 surface on a display 1920
     * high, topBarHeight is 120, giving x = 200 - 540 = -340 and y = 900 + 120 - 550 = 470.
     */
    float[] centerInOpenGLCoordinatesForView(View view)
    {
        // Find the on-screen position and size of the view.
        int[] counterSourceLocation = new int[2];
        view.getLocationOnScreen(counterSourceLocation);
        int viewCenterX = counterSourceLocation[0] + (view.getWidth() / 2);
        int viewCenterY = counterSourceLocation[1] + (view.getHeight() / 2);

        // Find the on-screen size of the activity.
        Activity activity = (Activity)view.getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize is used where the API level allows it; older levels read the width and
        // height directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            display.getSize(size);
        else
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int activityHeight = size.y;
        // The whole gap between display height and surface height is treated as lying above this
        // view.
        int topBarHeight = activityHeight - getHeight();

        // Convert screen coordinates to pixel offsets from the center of the particle system,
        // with y pointing up.
        int counterSourceCenterX = viewCenterX - (getWidth()/2);
        int counterSourceCenterY = getHeight()/2 + topBarHeight - viewCenterY;  // Screen y coordinates are measured from top of screen.
        float counterSourceCenterInOpenGLCoordinatesX = (float)(counterSourceCenterX);
        float counterSourceCenterInOpenGLCoordinatesY = (float)(counterSourceCenterY);
        return new float[]{counterSourceCenterInOpenGLCoordinatesX, counterSourceCenterInOpenGLCoordinatesY};
    }

    public void setEndView(View view)
    {
        float[] center = centerInOpenGLCoordinatesForView(view);
        // The end point is set on the live particle source, so it applies to the next burst.
        LinearPathParticleSource particleSource = (LinearPathParticleSource)getParticleSystemRenderer().getParticleSystem().getParticleSource();
        particleSource.setX1(center[0]);
        particleSource.setY1(center[1]);
    }

    private void setBeginView(View view)
    {
        float[] center = centerInOpenGLCoordinatesForView(view);
        LinearPathParticleSource particleSource = (LinearPathParticleSource)getParticleSystemRenderer().getParticleSystem().getParticleSource();
        particleSource.setX0(center[0]);
        particleSource.setY0(center[1]);
    }

    public void startParticlesWithBeginView(View view)
    {
        setBeginView(view);
        // Reset runs on every call, so a new burst starts from the new begin point. Start is
        // called only when the system is not already running.
        reset();
        if (!isActive())
           start();
    }
}
