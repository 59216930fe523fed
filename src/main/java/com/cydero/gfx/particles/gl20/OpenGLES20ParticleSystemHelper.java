package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGLES20ParticleSystemHelper defines all of the information and handles for the various OpenGL constructs it
 * needs.  This class also performs the initialization of the state because you can only set up shaders with the
 * actual GL context.  An instance of this class must be created within the onSurfaceCreated callback in the
 * GLSurfaceView.Renderer and onSurfaceChanged must also be called to establish a proper projection matrix for the GL2
 * viewport.  drawingPrefix and drawingSuffix provide method that you should call before and after (respectively)
 * drawing the particle system.
 */
public class OpenGLES20ParticleSystemHelper {
    /**
     * Logging identification tag
     */
    private static final String TAG = OpenGLES20ParticleSystemHelper.class.getCanonicalName();
    /**
     * GPU program
     */
    private int gpuProgram;
    /**
     * Position attribute handle
     */
    private int positionAttributeHandle;
    /**
     * Texture coordinate attribute handle
     */
    private int textureCoordinatesAttributeHandle;
    /**
     * Color attribute handle
     */
    private int colorAttributeHandle;
    /**
     * Model view projection matrix handle
     */
    private int matrixUniformHandle;
    /**
     * Texture map handle
     */
    private int textureID;
    /**
     * 4x4 Projection matrix
     */
    private float[] projectionMatrix = new float[16];
    /**
     * 4x4 Model view matrix
     */
    private float[] modelviewMatrix = new float[16];
    /**
     * 4x4 Model view projection matrix
     */
    private float[] stackMatrix = new float[16];

    /**
     * OpenGLES20ParticleSystemHelper constructor.
     *
     * @param context the Activity context
     * @param textureResourceID the particle texture resource ID (defaults to the Android app's R.drawable value for the
     * texture)
     */
    public OpenGLES20ParticleSystemHelper(Context context, int textureResourceID) {
        // The default fragment shader multiplies the texture sample by the particle color.
        String vertexShaderSource =
            "uniform mat4 matrixUniform;\n" +
            "attribute vec4 positionAttribute;\n" +
            "attribute vec2 textureCoordinatesAttribute;\n" +
            "attribute vec4 colorAttribute;\n" +
            "varying vec2 textureCoordinatesVarying;\n" +
            "varying vec4 colorVarying;\n" +
            "void main() {\n" +
            "  gl_Position = matrixUniform * positionAttribute;\n" +
            "  textureCoordinatesVarying = textureCoordinatesAttribute;\n" +
            "  colorVarying = colorAttribute;\n" +
            "}\n";
        // The fragment color is the per-vertex color times the texture sample. This is what lets a
        // color scheme tint or fade particles.
        String fragmentShaderSource =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinatesVarying;\n" +
            "varying vec4 colorVarying;\n" +
            "uniform sampler2D textureSampler;\n" +
            "void main() {\n" +
            "  gl_FragColor = colorVarying * texture2D(textureSampler, textureCoordinatesVarying);\n" +
            "}\n";
        // Need special processing for an ARM specific uniform issue: sample the texture only, without color.
        String glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
        // glGetString needs a current GL context on this thread. This is why the instance must be
        // created inside onSurfaceCreated.
        String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        // Exact string match, so other renderer strings from the same vendor keep the tinted
        // shader. The replacement shader never reads colorVarying, so on this GPU particles show
        // only the texture and color schemes have no visible effect.
        if((glVendor.equals("ARM")) && (glRenderer.equals("Mali-T604"))) {
            fragmentShaderSource =
                "precision mediump float;\n" +
                "varying vec2 textureCoordinatesVarying;\n" +
                "varying vec4 colorVarying;\n" +
                "uniform sampler2D textureSampler;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(textureSampler, textureCoordinatesVarying);\n" +
                "}\n";
            Log.e(TAG,
                "ARM Mali-T604 means no fading with a color uniform.  " +
                "Thank you ARM.  frownyface.jpg"
            );
        }

        // Same texture-only fragment shader for the PowerVR SGX 544MP:
        if((glVendor.equals("Imagination Technologies")) && (glRenderer.equals("PowerVR SGX 544MP"))) {
            // Same texture-only shader as above, with the same loss of color and fading on this
            // renderer.
            fragmentShaderSource =
                    "precision mediump float;\n" +
                            "varying vec2 textureCoordinatesVarying;\n" +
                            "varying vec4 colorVarying;\n" +
                            "uniform sampler2D textureSampler;\n" +
                            "void main() {\n" +
                            "  gl_FragColor = texture2D(textureSampler, textureCoordinatesVarying);\n" +
                            "}\n";
            Log.e(TAG,
                    "Imagination Technologies PowerVR SGX 544MP means no fading with a color uniform.  " +
                            "Must find out why.  frownyface.jpg"
            );
        }
        // A zero program is only logged; construction continues, so the handle lookups below
        // report their own errors.
        gpuProgram = Utilities.createProgram(vertexShaderSource, fragmentShaderSource);
        if(gpuProgram == 0) {
            Log.e(TAG, "Error creating GPU program.");
        }
        // A location of -1 means the name is not an active attribute in the linked program.
        positionAttributeHandle = GLES20.glGetAttribLocation(gpuProgram, "positionAttribute");
        Utilities.checkGLError("glGetAttribLocation positionAttribute");
        if(positionAttributeHandle == -1) {
            Log.e(TAG, "Error getting attribute location for positionAttribute.");
        }
        textureCoordinatesAttributeHandle = GLES20.glGetAttribLocation(gpuProgram, "textureCoordinatesAttribute");
        Utilities.checkGLError("glGetAttribLocation textureCoordinatesAttribute");
        if(textureCoordinatesAttributeHandle == -1) {
            Log.e(TAG, "Error getting attribute location for textureCoordinatesAttribute.");
        }
        // With a texture-only fragment shader colorVarying is unused, so the compiler may drop
        // colorAttribute and this returns -1.
        colorAttributeHandle = GLES20.glGetAttribLocation(gpuProgram, "colorAttribute");
        Utilities.checkGLError("glGetAttribLocation colorAttribute");
        // TODO Keep track if we are using the default color attribute so we don't have silly error messages like this
        // TODO all over the place...
        if(colorAttributeHandle == -1) {
            // Logged at verbose rather than error because -1 is expected with the texture-only
            // shaders above.
            Log.v(TAG, "Could not get attribute location for colorAttribute.");
        }
        matrixUniformHandle = GLES20.glGetUniformLocation(gpuProgram, "matrixUniform");
        Utilities.checkGLError("glGetUniformLocation matrixUniform");
        if(matrixUniformHandle == -1) {
            Log.e(TAG, "Error getting uniform location for matrixUniform.");
        }
        // Parallel one-element arrays: one texture name slot for one resource ID. textureID takes
        // the single entry after loading.
        int[] textures = new int[1];
        int[] textureResourceIDs = { textureResourceID };
        Utilities.loadTextures(textures, textureResourceIDs, context);
        textureID = textures[0];
    }

    /**
     * Get the position attribute handle
     * @return the position attribute handle
     */
    public int getPositionAttributeHandle() {
        return positionAttributeHandle;
    }

    /**
     * Get the texture coordinates attribute handle
     * @return the texture coordinates attribute handle
     */
    public int getTextureCoordinatesAttributeHandle() {
        return textureCoordinatesAttributeHandle;
    }

    /**
     * Get the color attribute handle
     * @return the color attribute handle
     */
    public int getColorAttributeHandle() {
        return colorAttributeHandle;
    }

    /**
     * Resets the projection matrix to fit an orthogonal version of the device's height and width (pixels)
     * @param gl the OpenGL context
     * @param width the surface width in pixels
     * @param height the surface height in pixels
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Must run before the first drawingPrefix. Until then projectionMatrix is all zeros and
        // every vertex collapses to one point.
        GLES20.glViewport(0, 0, width, height);
        // Origin at the surface center, one unit per pixel, z clipped to [-1, 1]. For example,
        // 1080x1920 gives x in [-540, 540] and y in [-960, 960].
        Matrix.orthoM(projectionMatrix, 0, -0.5f * width, 0.5f * width, -0.5f * height, 0.5f * height, -1.0f, 1.0f);
    }

    /**
     * This method prepares the OpenGL context for drawing from the OpenGLES20ParticleSystem instance within a
     * GLSurfaceView.Renderer callback.  This method must be called within the onDrawFrame in the
     * GLSurfaceView.Renderer instance immediately before calling drawFrame in the OpenGLES20ParticleSystem instance.
     */
    public void drawingPrefix() {
        // Make overlapping particles less contrasty by using GL blend function:
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending: result = src * srcAlpha + dst * (1 - srcAlpha).
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Clear the color and depth buffers:
        GLES20.glClearColor(0, 0, 0, 0);
        // Clearing to transparent black, together with the translucent surface format, lets the
        // views beneath show where no particle is drawn.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Use the GPU program for drawing:
        GLES20.glUseProgram(gpuProgram);
        Utilities.checkGLError("glUseProgram");
        // The sampler uniform is never set, so it keeps its linked default of 0 and reads texture
        // unit 0, the unit bound here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        // Load a model view that is the identify matrix.  The particle system uses world coordinate information for
        // locations:
        Matrix.setIdentityM(modelviewMatrix, 0);
        // Multiple the projection matrix by the model view matrix for the GL viewpoint:
        Matrix.multiplyMM(stackMatrix, 0, projectionMatrix, 0, modelviewMatrix, 0);
        // Set the GL viewpoint to the matrix:
        GLES20.glUniformMatrix4fv(matrixUniformHandle, 1, false, stackMatrix, 0);
    }

    /**
     * This method restores the OpenGL context after drawing from the OpenGLES20ParticleSystem instance within a
     * GLSurfaceView.Renderer callback.  This method must be called within the onDrawFrame in the
     * GLSurfaceView.Renderer instance immediately after calling drawFrame in the OpenGLES20ParticleSystem instance.
     */
    public void drawingSuffix() {
        // Only blending is undone. The program, texture binding and clear color set in
        // drawingPrefix stay in place.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
