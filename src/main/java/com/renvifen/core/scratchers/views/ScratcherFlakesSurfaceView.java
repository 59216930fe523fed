/*
 * OpenGL ES 2.0 particle view that emits scratcher icons from a horizontal line source. The
 * configuration fixes the texture, particle count, source geometry, velocity, gravity and spawn
 * timing. play starts the particle system on its first call and resets it on later calls, tracked
 * by the started flag.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class ScratcherFlakesSurfaceView extends OpenGLES20ParticleSystemSurfaceView {


    private static final String TAG = ScratcherFlakesSurfaceView.class.getCanonicalName();

    private boolean started;

    public ScratcherFlakesSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {

        return new OpenGLES20ParticleSystemConfiguration() {

            @Override
            public int getTextureResourceID() {
                return R.drawable.incent_icon_scratchers_blue;
            }

            @Override
            public int getParticleCount() {
                return 300;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                return ParticleSourceEnum.LINE_PARTICLE_SOURCE;
            }

            @Override
            public float getParticleSource_x0() {
                // The x ends of the line are raw values, while both y values pass through
                // Utils.pixelsFromDp, so only the vertical position scales with screen density.
                return -200;
            }

            @Override
            public float getParticleSource_y0() {
                return Utils.pixelsFromDp(-200);
            }

            @Override
            public float getParticleSource_x1() {
                return 200;
            }

            @Override
            public float getParticleSource_y1() {
                return Utils.pixelsFromDp(-200);
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                // The velocity bias and the gravity below have equal magnitude and opposite sign.
                return 2000;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 500;
            }

            @Override
            public float getGravityY() {
                return -2000;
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
                return 0.003;
            }
        };
    }

    /**
     * The first call starts the surface's particle system. Later calls use reset instead, so the
     * effect replays without starting it a second time.
     */
    public void play() {
        if (started) {
            reset();
        }
        else {
            start();
            started = true;
        }
    }
}
