package start;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The device's OpenGL ES 2.0 driver, as far as the program asks it about itself: glGetString names the
 * driver (a device answers it once a GL surface is created). Robolectric's own shadow answers the rest,
 * and nothing is drawn. Registered for all tests in robolectric.properties.
 */
@Implements(GLES20.class)
public class DeviceGLES20 extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VENDOR:
                return "Robolectric";
            case GLES20.GL_RENDERER:
                return "no GL context";
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0";
            default:
                return "";
        }
    }
}
