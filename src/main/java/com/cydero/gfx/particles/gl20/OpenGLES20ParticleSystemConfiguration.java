package com.cydero.gfx.particles.gl20;

import com.cydero.gfx.particles.BoxcarParticleSpawnCounter;
import com.cydero.gfx.particles.ConstantColorParticleColorScheme;
import com.cydero.gfx.particles.ExponentialFadingParticleColorScheme;
import com.cydero.gfx.particles.LineParticleSource;
import com.cydero.gfx.particles.LinearFadingParticleColorScheme;
import com.cydero.gfx.particles.LinearPathParticleSource;
import com.cydero.gfx.particles.ParticleColorScheme;
import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;
import com.cydero.gfx.particles.UniformParticleSpawnCounter;

/**
 * OpenGLES20ParticleSystemConfiguration is an abstract base class for creating a configuration of the object model
 * for a particle system from code.  For a particle system that is statically configured at compile time, simply extend
 * this class and override any configuration values that don't have default values defined in this abstract class.
 *
 * This base class uses the Template Method design pattern.
 *
 * The getter methods define the default particle system configuration values.  If a getter method is not override in
 * the extending class, then the value defined here will be used in its place.  No setters are provided.
 */
public abstract class OpenGLES20ParticleSystemConfiguration {
    //
    // Particle Color Scheme Configuration Values
    //

    /**
     * Default particle count
     * @return 1
     */
    public int getParticleCount() {
        // Returned once and used to size the particle system when the renderer is built.
        return 1;
    }

    /**
     * Default RGB values of 1.0 means white
     * @return 1.0f
     */
    public float getParticleColorScheme_red() {
        return 1.0f;
    }
    /**
     * Default RGB values of 1.0 means white
     * @return 1.0f
     */
    public float getParticleColorScheme_green() {
        return 1.0f;
    }
    /**
     * Default RGB values of 1.0 means white
     * @return 1.0f
     */
    public float getParticleColorScheme_blue() {
        return 1.0f;
    }
    /**
     * Default opaque alpha value
     * @return 1.0f
     */
    public float getParticleColorScheme_alpha() {
        return 1.0f;
    }
    /**
     * Default time constant for fading.  Not applicable unless a linear or exponential fading particle color
     * scheme enum value is returned by getParticleColorSchemeEnum from this configuration
     * @return 1.0
     */
    public double getParticleColorScheme_timeConstant() {
        // Read for every scheme but passed only to the linear and exponential fading constructors.
        return 1.0;
    }

    // TODO Make this ParticleColorScheme lookup for SPIs, too.
    /**
     * Default constant color particle color scheme
     * @return ParticleColorSchemeEnum.CONSTANT_COLOR_PARTICLE_COLOR_SCHEME
     */
    public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
        return ParticleColorSchemeEnum.CONSTANT_COLOR_PARTICLE_COLOR_SCHEME;
    }

    /**
     * The enum type for the default particle color scheme
     */
    public enum ParticleColorSchemeEnum {
        /**
         * A ConstantColorParticleColorScheme
         */
        CONSTANT_COLOR_PARTICLE_COLOR_SCHEME,
        /**
         * A LinearFadingParticleColorScheme
         */
        LINEAR_FADING_PARTICLE_COLOR_SCHEME,
        /**
         * An ExponentialFadingParticleColorScheme
         */
        EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME
    }

    /**
     * The default particle color scheme
     * @return the particle color scheme created by this configuration
     */
    public ParticleColorScheme getParticleColorScheme() {
        // Every getter is read on each call, even ones the chosen scheme ignores, so an overridden
        // getter runs every time. Each call builds a new scheme instance.
        float red = getParticleColorScheme_red();
        float green = getParticleColorScheme_green();
        float blue = getParticleColorScheme_blue();
        float alpha = getParticleColorScheme_alpha();
        double timeConstant = getParticleColorScheme_timeConstant();
        ParticleColorSchemeEnum particleColorSchemeEnum = getParticleColorSchemeEnum();
        // Stays null only if no case matches. A null enum from getParticleColorSchemeEnum makes
        // the switch itself throw NullPointerException.
        ParticleColorScheme particleColorScheme = null;

        switch (particleColorSchemeEnum) {
            case CONSTANT_COLOR_PARTICLE_COLOR_SCHEME: {
                // The constant scheme takes alpha; timeConstant is ignored here.
                particleColorScheme = new ConstantColorParticleColorScheme(red, green, blue, alpha);
                break;
            }
            case LINEAR_FADING_PARTICLE_COLOR_SCHEME: {
                // The fading schemes take timeConstant and no alpha, so
                // getParticleColorScheme_alpha has no effect for them.
                particleColorScheme = new LinearFadingParticleColorScheme(red, green, blue, timeConstant);
                break;
            }
            case EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME: {
                particleColorScheme = new ExponentialFadingParticleColorScheme(red, green, blue, timeConstant);
                break;
            }
        }
        return particleColorScheme;
    }

    //
    // Particle Spawn Counter Configuration Values
    //

    /**
     * Default spawn time
     * @return 1.0
     */
    public double getParticleSpawnCounter_spawnTime() {
        // Passed to both spawn counter kinds.
        return 1.0;
    }
    /**
     * Default cutoff time
     * @return 1.0
     */
    public double getParticleSpawnCounter_cutoffTime() {
        // Only the boxcar counter receives this; the uniform counter ignores it.
        return 1.0;
    }

    /**
     * The enum type for the default particle spawn counter
     */
    public enum ParticleSpawnCounterEnum {
        /**
         * A UniformParticleSpawnCounter
         */
        UNIFORM_PARTICLE_SPAWN_COUNTER,
        /**
         * A BoxcarParticleSpawnCounter
         */
        BOXCAR_PARTICLE_SPAWN_COUNTER
    }

    // TODO Make this ParticleSpawnCounter lookup for SPIs, too.
    /**
     * @return the default particle spawn counter enum type
     */
    public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
        return ParticleSpawnCounterEnum.UNIFORM_PARTICLE_SPAWN_COUNTER;
    }

    /**
     * The default particle spawn counter
     * @return the particle spawn counter created by this configuration
     */
    public ParticleSpawnCounter getParticleSpawnCounter() {
        double spawnTime = getParticleSpawnCounter_spawnTime();
        double cutoffTime = getParticleSpawnCounter_cutoffTime();
        ParticleSpawnCounterEnum particleSpawnCounterEnum = getParticleSpawnCounterEnum();
        // Declared as UniformParticleSpawnCounter, so BoxcarParticleSpawnCounter must stay
        // assignable to that type for the boxcar case to compile.
        UniformParticleSpawnCounter particleSpawnCounter = null;
        switch (particleSpawnCounterEnum) {
            case UNIFORM_PARTICLE_SPAWN_COUNTER: {
                // cutoffTime is read but not used for the uniform counter.
                particleSpawnCounter = new UniformParticleSpawnCounter(spawnTime);
                break;
            }
            case BOXCAR_PARTICLE_SPAWN_COUNTER: {
                particleSpawnCounter = new BoxcarParticleSpawnCounter(spawnTime, cutoffTime);
                break;
            }
        }
        return particleSpawnCounter;
    }

    //
    // Particle Source Configuration Values
    //

    /**
     * Default x origin of the particle system
     * @return 0.0f
     */
    public float getParticleSource_originX() {
        // The origin and velocity values are passed to every source kind.
        return 0.0f;
    }

    /**
     * Default y origin of the particle system
     * @return 0.0f
     */
    public float getParticleSource_originY() {
        return 0.0f;
    }

    /**
     * Default z origin of the particle system
     * @return 0.0f
     */
    public float getParticleSource_originZ() {
        return 0.0f;
    }

    /**
     * Default x component of a bias to apply to the particle velocity
     * @return 0.0f
     */
    public float getParticleSource_velocityBiasX() {
        return 0.0f;
    }

    /**
     * Default y component of a bias to apply to the particle velocity
     * @return 0.0f
     */
    public float getParticleSource_velocityBiasY() {
        return 0.0f;
    }

    /**
     * Default z component of a bias to apply to the particle velocity
     * @return 0.0f
     */
    public float getParticleSource_velocityBiasZ() {
        return 0.0f;
    }

    /**
     * Default radius of a sphere to spread out particle velocity vectors
     * @return 0.0f
     */
    public float getParticleSource_velocityRadius() {
        // With the zero default and zero velocity bias, the spread sphere has no size.
        return 0.0f;
    }

    /**
     * Default starting origin x of a moving particle source
     * @return 0.0f
     */
    public float getParticleSource_x0() {
        return 0.0f;
    }

    /**
     * Default starting origin y of a moving particle source
     * @return 0.0f
     */
    public float getParticleSource_y0() {
        return 0.0f;
    }

    /**
     * Default starting origin z of a moving particle source
     * @return 0.0f
     */
    public float getParticleSource_z0() {
       return 0.0f;
    }

    /**
     * Default ending origin x of a moving particle Source
     * @return 0.0f
     */
    public float getParticleSource_x1() {
        return 0.0f;
    }

    /**
     * Default ending origin y of a moving particle Source
     * @return 0.0f
     */
    public float getParticleSource_y1() {
        return 0.0f;
    }

    /**
     * Default ending origin z of a moving particle Source
     * @return 0.0f
     */
    public float getParticleSource_z1() {
        return 0.0f;
    }

    /**
     * The time it takes to move over the path of a moving particle source
     * @return 1.0
     */
    public double getParticleSource_timeConstant() {
        // Used only when getParticleSourceEnum returns LINEAR_PATH_PARTICLE_SOURCE.
        return 1.0;
    }

    /**
     * A particle source can be of three kinds:
     * <ul>
     *     <li>A point (single origin location) particle source</li>
     *     <li>A line (with uniform distribution along the line) particle source</li>
     *     <li>moving (along a line with linear timing) particle sources</li>
     * </ul>
     */
    public enum ParticleSourceEnum {
        /**
         * The default particle source configuration type is a ParticleSource instance
         */
        PARTICLE_SOURCE,
        /**
         * When changing the particle source type to a LineParticleSource, the stationary line values will be used and
         * the moving particle source values will be ignored
         */
        LINE_PARTICLE_SOURCE,
        /**
         * When changing the particle source type to a LinearPathParticleSource, both the stationary line values and the
         * moving particle values will be used
         */
        LINEAR_PATH_PARTICLE_SOURCE
    }

    /**
     * Get the enum type of the particle source.
     *
     * @return PARTICLE_SOURCE
     */
    public ParticleSourceEnum getParticleSourceEnum() {
        return ParticleSourceEnum.PARTICLE_SOURCE;
    }

    /**
     * Creates a particle source instance using the stationary and moving particle source configuration parameter
     * defaults
     *
     * @return the new particle source configuration
     */
    public ParticleSource getParticleSource() {
        // All fourteen values are read whatever the source kind, so every getter override runs on
        // each call. Each call returns a new source instance.
        float originX = getParticleSource_originX();
        float originY = getParticleSource_originY();
        float originZ = getParticleSource_originZ();
        float velocityBiasX = getParticleSource_velocityBiasX();
        float velocityBiasY = getParticleSource_velocityBiasY();
        float velocityBiasZ = getParticleSource_velocityBiasZ();
        float velocityRadius = getParticleSource_velocityRadius();
        float x0 = getParticleSource_x0();
        float y0 = getParticleSource_y0();
        float z0 = getParticleSource_z0();
        float x1 = getParticleSource_x1();
        float y1 = getParticleSource_y1();
        float z1 = getParticleSource_z1();
        double timeConstant = getParticleSource_timeConstant();
        ParticleSourceEnum particleSourceEnum = getParticleSourceEnum();
        ParticleSource particleSource = null;
        switch (particleSourceEnum) {
            case PARTICLE_SOURCE:
                // A point source uses only the origin and velocity values; x0..z1 and timeConstant
                // are ignored.
                particleSource = new ParticleSource(originX, originY, originZ, velocityBiasX, velocityBiasY,
                        velocityBiasZ, velocityRadius);
                break;
            case LINE_PARTICLE_SOURCE:
                // The line source adds the x0..z1 endpoints but still ignores timeConstant.
                particleSource = new LineParticleSource(originX, originY, originZ, velocityBiasX, velocityBiasY,
                        velocityBiasZ, velocityRadius, x0, y0, z0, x1, y1, z1);
                break;
            case LINEAR_PATH_PARTICLE_SOURCE:
                // Only this kind uses every value, including timeConstant.
                particleSource = new LinearPathParticleSource(originX, originY, originZ, velocityBiasX, velocityBiasY,
                        velocityBiasZ, velocityRadius, x0, y0, z0, x1, y1, z1, timeConstant);
                break;
        }
        return particleSource;
    }

    //
    // Particle System Configuration Values
    //

    /**
     * Default gravity in the x dimension
     * @return 0.0f
     */
    public float getGravityX() {
        // The three gravity components are handed to the particle system unchanged.
        return 0.0f;
    }

    /**
     * Default gravity in the y dimension
     * @return 0.0f
     */
    public float getGravityY() {
        return 0.0f;
    }

    /**
     * Default gravity in the z dimension
     * @return 0.0f
     */
    public float getGravityZ() {
        return 0.0f;
    }

    /**
     * Default particle texture resource id (defaults to the Android app's R.drawable value for the texture).
     * @return the texture resource ID
     */
    public abstract int getTextureResourceID();
}
