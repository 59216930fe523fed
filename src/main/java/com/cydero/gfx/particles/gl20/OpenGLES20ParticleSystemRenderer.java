package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.cydero.gfx.particles.ParticleColorScheme;
import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGLES20ParticleSystemRenderer is a Renderer for an OpenGL ES 2.0 particle system that can be added to an
 * Android application.
 */
public class OpenGLES20ParticleSystemRenderer implements GLSurfaceView.Renderer {
    /**
     * Logging identification tag
     */
    private static final String TAG = OpenGLES20ParticleSystemRenderer.class.getCanonicalName();
    /**
     * The wrapped particle system
     */
    private OpenGLES20ParticleSystem particleSystem = null;
    /**
     * Context for creating the particle system
     */
    private Context context;

    /**
     * The particle source configuration for the particle system
     */
    ParticleSource particleSource;

    /**
     * The particle spawn counter configuration for the particle system
     */
    ParticleSpawnCounter particleSpawnCounter;

    /**
     * The particle count configuration for the particle system
     */
    int particleCount;

    /**
     * The X-acceleration configuration for the particle system
     */
    float gravityX;

    /**
     * The Y-acceleration configuration for the particle system
     */
    float gravityY;

    /**
     * The Z-acceleration configuration for the particle system
     */
    float gravityZ;

    /**
     * the particle color scheme for the particle system
     */
    ParticleColorScheme particleColorScheme;

    /**
     * the particle texture resource identification value
     */
    private int textureResourceID;

    /**
     * A private constructor specifying all particle system configuration values and some that are not, like the
     * Context
     *
     * @param particleSource the particle source configuration
     * @param particleSpawnCounter the particle spawn counter configuration
     * @param particleCount the particle count configuration
     * @param gravityX the acceleration in the X-direction due to gravity
     * @param gravityY the acceleration in the Y-direction due to gravity
     * @param gravityZ the acceleration in the Z-direction due to gravity
     * @param context The context for creating particle textures
     * @param particleColorScheme the particle color scheme
     * @param textureResourceID the particle texture resource identification value
     */
    private OpenGLES20ParticleSystemRenderer(ParticleSource particleSource, ParticleSpawnCounter particleSpawnCounter,
                                             int particleCount, float gravityX, float gravityY, float gravityZ,
                                             Context context, ParticleColorScheme particleColorScheme,
                                             int textureResourceID) {
        this.particleSource = particleSource;
        this.particleSpawnCounter = particleSpawnCounter;
        this.particleCount = particleCount;
        this.gravityX = gravityX;
        this.gravityY = gravityY;
        this.gravityZ = gravityZ;
        this.context = context;
        this.particleColorScheme = particleColorScheme;
        this.textureResourceID = textureResourceID;
        fpsCalculator = new FPSCalculator(0.25);
    }

    /**
     * A public constructor for the particle system that uses a configuration object
     * @param context the Activity context
     * @param particleSystemConfiguration an OpenGLES20ParticleSystemConfiguration that defines the initial state of
     *                                    the particle system before any subsequent animation
     */
    public OpenGLES20ParticleSystemRenderer(Context context,
                                            OpenGLES20ParticleSystemConfiguration particleSystemConfiguration) {
        // Configuration getters run once, here. Later changes to the configuration object do not
        // reach this renderer.
        this(
            particleSystemConfiguration.getParticleSource(),
            particleSystemConfiguration.getParticleSpawnCounter(),
            particleSystemConfiguration.getParticleCount(),
            particleSystemConfiguration.getGravityX(),
            particleSystemConfiguration.getGravityY(),
            particleSystemConfiguration.getGravityZ(),
            context,
            particleSystemConfiguration.getParticleColorScheme(),
            particleSystemConfiguration.getTextureResourceID()
        );
    }

    /**
     * Creates the GL state for this particle system for the given environment
     * @param gl the OpenGL context
     * @param eglConfig the EGL configuration
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // Runs again whenever GLSurfaceView recreates the GL context. Each run builds a fresh
        // system and shader program from the same source, counter and color scheme objects. Any
        // reference taken earlier from getParticleSystem then points at the old instance.
        particleSystem = new OpenGLES20ParticleSystem(particleSource, particleSpawnCounter, particleCount, gravityX,
            gravityY, gravityZ, context, particleColorScheme, textureResourceID);
        // Reset so the first frame after each surface creation gets a zero time step.
        hasDrawnFirstFrame = false;
    }

    /**
     * Get the wrapped particle system instance.  Use this to control the particle system during the animation
     * @return the particle system instance
     */
    public OpenGLES20ParticleSystem getParticleSystem() {
        // Null until the first onSurfaceCreated, and replaced on each later one.
        return particleSystem;
    }

    /**
     * Called whenever the particle system is resized.
     *
     * @param gl the OpenGL context
     * @param width the width (in pixels) of the surface
     * @param height the height (in pixels) of the surface
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Relies on onSurfaceCreated having already built particleSystem; GLSurfaceView calls it
        // first.
        particleSystem.onSurfaceChanged(gl, width, height);
        Log.d("blah", String.format("surface size: (%d, %d)", width, height));
    }
    /**
     * Flag indicating that the app has executed at least one frame
     */
    private boolean hasDrawnFirstFrame;
    /**
     * System uptime in milliseconds from the previous time slice
     */
    private long uptimeInMilliseconds;
    /**
     * an FPS calculator for the particle system
     */
    FPSCalculator fpsCalculator;

    /**
     * Propagates and draws a frame.
     *
     * @param gl the OpenGL context
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        long uptimeNowInMilliseconds = SystemClock.uptimeMillis();
        long timeDeltaInMilliseconds;
        if(hasDrawnFirstFrame) {
            // uptimeMillis does not advance during deep sleep, so sleep time is not added to the
            // step.
            timeDeltaInMilliseconds = uptimeNowInMilliseconds - uptimeInMilliseconds;
        } else {
            // No time has elapsed
            timeDeltaInMilliseconds = 0L;
            // Completely forget about all the time during the app startup:
            hasDrawnFirstFrame = true;
        }
        uptimeInMilliseconds = uptimeNowInMilliseconds;
        // Dividing by 1000.0 keeps the fraction: 16 ms gives 0.016 s, where integer division would
        // give 0.
        double timeDeltaInSeconds = timeDeltaInMilliseconds / 1000.0;
        fpsCalculator.countFrameWithTimeInterval(timeDeltaInSeconds);
        particleSystem.propagateAndDraw(timeDeltaInSeconds);
    }

    /**
     * Is the particle system active?
     *
     * @return whether or not there are any particles active in the particle system
     */
    public boolean isActive() {
        // Throws NullPointerException if called before the first onSurfaceCreated, because
        // particleSystem is still null.
        return particleSystem.isActive();
    }

    /**
     * Resets the particle system
     */
    public void reset() {
        // Same precondition as isActive: the surface must have been created.
        particleSystem.reset();
    }

    /**
     * Starts the particle system
     */
    public void start() {
        particleSystem.start();
    }
}
