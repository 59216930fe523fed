package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * GLES20 helpers for the particle systems: error checks, shader programs and textures.
 */
public class Utilities {
    private static final String TAG = Utilities.class.getCanonicalName();

    /**
     * Told about every GL error code checkGLError finds.
     */
    public interface GLES20ErrorDelegate {
        void handleErrors(int errorCode);
    }

    private static GLES20ErrorDelegate gles20ErrorDelegate;

    private Utilities() {
    }

    public static void setGles20ErrorDelegate(GLES20ErrorDelegate delegate) {
        gles20ErrorDelegate = delegate;
    }

    /**
     * Drains GL's error flags, logging each with the operation that preceded it and handing it to
     * the delegate.
     */
    public static void checkGLError(String operation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, operation + ": glError " + error);
            if (gles20ErrorDelegate != null) {
                gles20ErrorDelegate.handleErrors(error);
            }
        }
    }

    /**
     * Compiles one shader; 0 if it does not compile.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGLError("glCreateShader");
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Compiles both shaders and links them into a program; 0 if either step fails.
     */
    public static int createProgram(String vertexShaderSource, String fragmentShaderSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGLError("glCreateProgram");
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGLError("glAttachShader vertex");
            GLES20.glAttachShader(program, fragmentShader);
            checkGLError("glAttachShader fragment");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(fragmentShader);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Generates one texture name per resource and loads the resource's bitmap into it;
     * textures[i] receives the name for textureResourceIDs[i].
     */
    public static void loadTextures(int[] textures, int[] textureResourceIDs, Context context) {
        GLES20.glGenTextures(textureResourceIDs.length, textures, 0);
        checkGLError("glGenTextures");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        for (int i = 0; i < textureResourceIDs.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureResourceIDs[i], options);
            if (bitmap == null) {
                Log.e(TAG, "Could not decode texture resource " + textureResourceIDs[i]);
                continue;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            checkGLError("texImage2D");
            bitmap.recycle();
        }
    }
}
