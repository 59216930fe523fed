/*
 * Particle view that sprays fading gold flakes from a point that follows the user's scratching.
 * setStartingCoordinate converts a touch position into coordinates centred on the view and moves
 * the particle source's origin there. play then starts the system on its first call. On later
 * calls it only resets the spawn counter, so emission restarts from the new origin.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.renvifen.dice.free.R;

public class ScratcherGoldFlakesParticleSurfaceView extends
        OpenGLES20ParticleSystemSurfaceView {

    private static final String TAG = ScratcherGoldFlakesParticleSurfaceView.class.getCanonicalName();

    // We should wait until start is first called to start playing particles
    private boolean started;

    public ScratcherGoldFlakesParticleSurfaceView(Context context,
                                                  AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {

        return new OpenGLES20ParticleSystemConfiguration() {

            @Override
            public int getTextureResourceID() {
                return R.raw.scratcher_scratch_particle;
            }

            @Override
            public int getParticleCount() {
                return 200;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                // A point source, unlike the line source in ScratcherFlakesSurfaceView. Its origin
                // is placed at runtime by setStartingCoordinate.
                return ParticleSourceEnum.PARTICLE_SOURCE;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                return -100;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 100;
            }

            @Override
            public float getGravityY() {
                return -10;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return 0.1;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                return 0.009;
            }

            @Override
            public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                return ParticleColorSchemeEnum.LINEAR_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public double getParticleColorScheme_timeConstant() {
                return 1;
            }
        };

    }

    /**
     * Dereferences the renderer, its particle system and the source without checks, so it needs
     * them to exist already. screenWidth and screenHeight are the size of the area the touch was
     * measured in.
     */
    public void setStartingCoordinate(float x, float y, int screenWidth, int screenHeight) {
        float[] glCoords = adjustToGLCoordinates(x, y, screenWidth, screenHeight);
        ParticleSource particleSource = getParticleSystemRenderer().getParticleSystem().getParticleSource();
        particleSource.setOriginX(glCoords[0]);
        particleSource.setOriginY(glCoords[1]);
    }

    public void play() {

        if (started) {
            // Have run before
            // Reset the emission counter so we are spitting out particles again
            ParticleSpawnCounter particleSpawnCounter = getParticleSystemRenderer().getParticleSystem().getParticleSpawnCounter();
            // Only the counter is reset and the system keeps running, so the new burst comes from
            // whatever origin was set just before.
            particleSpawnCounter.reset();
        } else {
            // Not started yet
            start();
            started = true;
        }
    }

    /**
     * Example: in a 400x300 view, a touch at (100, 50) gives (100 - 200, 150 - 50) = (-100, 100).
     * The halving is integer division, so an odd width of 401 also uses 200.
     */
    private float[] adjustToGLCoordinates(float x, float y, int screenWidth, int screenHeight) {
        // Move the origin to the center of the view and flip the y axis
        float normalized_x = x-(screenWidth /2);
        float normalized_y = (screenHeight / 2) - y;

        return new float[] {normalized_x, normalized_y};
    }

}
