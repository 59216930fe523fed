/*
 * Overrides only the particle configuration of the flakes view. The base view reads texture,
 * count, emitter line, starting velocity, gravity and spawn timing from the anonymous
 * configuration returned here.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

/**
 * Celebration burst of scratcher icons, thrown up from a line across the middle and falling back
 * under gravity. Played when a scratcher is awarded; play() is the flakes view's.
 */
public class ScratcherParticleSurfaceView extends ScratcherFlakesSurfaceView {

    public ScratcherParticleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {

        // A new configuration object is built on each call; every value in it is a constant.
        return new OpenGLES20ParticleSystemConfiguration() {

            @Override
            public int getTextureResourceID() {
                return R.drawable.incent_icon_scratchers_white;
            }

            @Override
            public int getParticleCount() {
                // Total particles in one burst.
                return 150;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                // Particles start on the segment from (x0, y0) to (x1, y1) given below.
                return ParticleSourceEnum.LINE_PARTICLE_SOURCE;
            }

            @Override
            public float getParticleSource_x0() {
                // The ends at -150dp and +150dp are converted to pixels, so the line is 300dp wide
                // on any screen density; both y values are 0, so it is horizontal.
                return Utils.pixelsFromDp(-150);
            }

            @Override
            public float getParticleSource_y0() {
                return 0;
            }

            @Override
            public float getParticleSource_x1() {
                return Utils.pixelsFromDp(150);
            }

            @Override
            public float getParticleSource_y1() {
                return 0;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                // The bias points along +Y while gravity is -2000, so particles first move against
                // gravity and are pulled back.
                return 1500;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 600;
            }

            @Override
            public float getGravityY() {
                return -2000;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                // Spawn timing comes from a boxcar counter shaped by the cutoff and spawn times
                // below.
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return 0.1;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                return 0.003;
            }
        };
    }
}
