package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * OpenGLES20ParticleSystemSurfaceView is the abstract base class for a SurfaceView specialization that will render
 * on top of the Activity content.  To obtain a concrete instance of this class, extend this abstract class and
 * override getParticleSystemConfiguration by returning an instance of the configuration used to initialize a particle
 * system.
 *
 * This class uses the Template Method design pattern to control the view instantiation.
 */
public abstract class OpenGLES20ParticleSystemSurfaceView extends GLSurfaceView {
    /**
     * Logging identification tag
     */
    private static final String TAG = OpenGLES20ParticleSystemSurfaceView.class.getCanonicalName();

    /**
     * Renderer hidden behind this view
     */
    private OpenGLES20ParticleSystemRenderer particleSystemRenderer;

    /**
     * OpenGLES20ParticleSystemSurfaceView constructor.
     * @param context the Activity context
     * @param attrs the attributes in an Android attributes set
     */
    public OpenGLES20ParticleSystemSurfaceView(Context context, AttributeSet attrs) {
        // The (Context, AttributeSet) form lets this view be inflated from a layout.
        super(context, attrs);

        // OpenGL ES 2.0:
        setEGLContextClientVersion(2);

        // Higher quality color for 8/8/8/8/16/0:
        super.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // getParticleSystemConfiguration runs during construction, before any subclass fields are
        // initialized. An override must not depend on the subclass's own instance fields.
        particleSystemRenderer = new OpenGLES20ParticleSystemRenderer(context, getParticleSystemConfiguration());
        // Must come after setEGLContextClientVersion and setEGLConfigChooser; GLSurfaceView
        // rejects those calls once a renderer is set.
        setRenderer(particleSystemRenderer);

        // Get the holder for this SurfaceView.
        SurfaceHolder surfaceHolder = getHolder();

        // Set the translucent format.  Without this, the background is drawn in black.  The clear color is set in the
        // glClearColor call in drawingPrefix of the OpenGLES20ParticleSystemHelper
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        // Use true Z-ordering with the surface view so that it is drawn above all other "regular" views
        setZOrderOnTop(true);
    }

    /**
     * Get the particle system configuration for the particle system.
     *
     * @return the particle system configuration
     */
    public abstract OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration();

    /**
     * Gets the particle system renderer that renders the particle system for this view
     * @return the particle system renderer
     */
    public OpenGLES20ParticleSystemRenderer getParticleSystemRenderer() {
        return particleSystemRenderer;
    }

    /**
     * Is the particle system active?
     *
     * @return whether or not there are any particles active in the particle system
     */
    public boolean isActive() {
        // Forwards to the renderer, so it throws NullPointerException until the GL surface has
        // been created.
        return particleSystemRenderer.isActive();
    }

    /**
     * Resets the particle system
     */
    public void reset() {
        particleSystemRenderer.reset();
    }

    /**
     * Starts the particle system
     */
    public void start() {
        particleSystemRenderer.start();
    }

}
