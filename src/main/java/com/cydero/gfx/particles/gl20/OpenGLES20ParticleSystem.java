/*
 * Renders the particle pool through OpenGL ES 2.0 as rotated, textured, colored squares, each made
 * of two triangles. After each particle is propagated, its six interleaved vertices (position,
 * texture coordinate, color) are rewritten in a float array. draw copies the whole array into a
 * direct buffer, binds the attributes with a shared stride, and issues draw calls in the base
 * class's ring order. The color scheme is advanced before the base step each frame. Drawing is
 * bracketed by the helper's prefix and suffix calls.
 */
package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.opengl.GLES20;

import com.cydero.gfx.particles.Particle;
import com.cydero.gfx.particles.ParticleColorScheme;
import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;
import com.cydero.gfx.particles.ParticleSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLES20ParticleSystem extends ParticleSystem {
    // particle half diagonal is sqrt(32^2 + 32^2)
    private static final float kParticleHalfDiagonalLength = (float)Math.sqrt(32.0f * 32.0f + 32.0f * 32.0f);
    /**
     * verticesData is the array that handlePropagatedParticleAtIndex rewrites; vertices is the
     * direct buffer that draw refills from it. color is scratch RGBA space for the color scheme.
     */
    private float[] verticesData;
    private FloatBuffer vertices;
    ParticleColorScheme particleColorScheme;
    private float[] color;
    OpenGLES20ParticleSystemHelper openGLES20ParticleSystemHelper;
    
    public OpenGLES20ParticleSystem(ParticleSource particleSource,
            ParticleSpawnCounter spawnCounter,
            int particleCount,
            float gravityX,
            float gravityY,
            float gravityZ,
            Context context,
            ParticleColorScheme particleColorScheme,
            int particleImageResourceID) {
        super(particleSource, spawnCounter, particleCount, gravityX, gravityY, gravityZ);
        
        this.color = new float[4];
        this.particleColorScheme = particleColorScheme;
        // Each particle has 6 vertices of 9 floats (3 position, 2 texture, 4 color). The
        // expression 3 * 6 * 3 also equals 54 floats per particle.
        this.verticesData = new float[particleCount * 3 * 6 * 3];
        
        // Texture coordinates never change, so they are written once here at offset 9k + 3 for
        // vertex k. They pair with the corners chosen per frame: +e0 gets (0,1), +e1 (0,0), -e1
        // (1,1) and -e0 (1,0).
        for (int i = 0, iOff = 0;
                i < particleCount;
                ++i, iOff += (3 * 6 * 3)) {
            this.verticesData[iOff + 3 + 0] = 0;
            this.verticesData[iOff + 3 + 1] = 1;
            
            this.verticesData[iOff + (3 * 3) + 3 + 0] = 0;
            this.verticesData[iOff + (3 * 3) + 3 + 1] = 0;
            
            this.verticesData[iOff + ((3 * 3) * 2) + 3 + 0] = 1;
            this.verticesData[iOff + ((3 * 3) * 2) + 3 + 1] = 1;
            
            this.verticesData[iOff + ((3 * 3) * 3) + 3 + 0] = 1;
            this.verticesData[iOff + ((3 * 3) * 3) + 3 + 1] = 1;
            
            this.verticesData[iOff + ((3 * 3) * 4) + 3 + 0] = 0;
            this.verticesData[iOff + ((3 * 3) * 4) + 3 + 1] = 0;
            
            this.verticesData[iOff + ((3 * 3) * 5) + 3 + 0] = 1;
            this.verticesData[iOff + ((3 * 3) * 5) + 3 + 1] = 0;
        }
        
        // A direct buffer in native byte order, 4 bytes per float and the same float count as
        // verticesData, is what GLES20 attribute pointers read from.
        this.vertices = ByteBuffer
                .allocateDirect(particleCount * 3 * 6 * 3 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        
        this.openGLES20ParticleSystemHelper = new OpenGLES20ParticleSystemHelper(context, particleImageResourceID);
    }
    
    @Override
    public void handlePropagatedParticleAtIndex(int index) {
        // Rebuilds this slot's position and color floats from the particle's current state;
        // offsets 3 and 4 of each vertex, the texture coordinates, are left as set in the
        // constructor.
        Particle particle = this.particles[index];
        
        double age = particle.getAge();
        float x = particle.getX();
        float y = particle.getY();
        float z = particle.getZ();
        // The shared scratch array is overwritten for every particle.
        this.particleColorScheme.computeColorFromAge(age, this.color);
        float r = this.color[0];
        float g = this.color[1];
        float b = this.color[2];
        float a = this.color[3];
        float rotation = particle.getRotation();
        float cosRotation = (float) Math.cos(rotation);
        float sinRotation = (float) Math.sin(rotation);
        
        // diagonal vector:
        // note that e1 is e0 rotated 90deg CCW
        float e0x = OpenGLES20ParticleSystem.kParticleHalfDiagonalLength * cosRotation;
        float e0y = OpenGLES20ParticleSystem.kParticleHalfDiagonalLength * sinRotation;
        float e1x = -e0y;
        float e1y = e0x;
        
        final int kVerticesPerParticle = 6;
        final int kFloatsPerVertex = 3;
        final int kTextureCoordinateComponentsPerVertex = 2;
        final int kColorComponentsPerVertex = 4;
        // iOff starts at index * 54 and advances 9 floats per vertex.
        for (int i = 0,
                iOff = index * kVerticesPerParticle * (kFloatsPerVertex + kTextureCoordinateComponentsPerVertex + kColorComponentsPerVertex);
                i < kVerticesPerParticle;
                ++i, iOff += (kFloatsPerVertex + kTextureCoordinateComponentsPerVertex + kColorComponentsPerVertex)) {
            float dx;
            float dy;
            // Vertices 0–2 form the triangle (+e0, +e1, -e1) and vertices 3–5 form (-e1, +e1,
            // -e0). They share the +e1 to -e1 diagonal, so together they cover the square.
            switch (i) {
                case 0:
                    dx = e0x;
                    dy = e0y;
                    break;
                
                case 1:
                    dx = e1x;
                    dy = e1y;
                    break;
                
                case 2:
                    dx = -e1x;
                    dy = -e1y;
                    break;
                
                case 3:
                    dx = -e1x;
                    dy = -e1y;
                    break;
                
                case 4:
                    dx = e1x;
                    dy = e1y;
                    break;
                
                case 5:
                    dx = -e0x;
                    dy = -e0y;
                    break;
                
                // The default is never taken for i in 0..5; it gives dx and dy a value on every
                // path, as Java requires.
                default:
                    dx = 0;
                    dy = 0;
                    break;
            }
            
            this.verticesData[iOff + 0] = x + dx;
            this.verticesData[iOff + 1] = y + dy;
            // Every corner keeps the particle's z, so the quad lies parallel to the x-y plane.
            this.verticesData[iOff + 2] = z;
            
            // color follows the position and the texture coordinates
            this.verticesData[iOff + kFloatsPerVertex + kTextureCoordinateComponentsPerVertex + 0] = r;
            this.verticesData[iOff + kFloatsPerVertex + kTextureCoordinateComponentsPerVertex + 1] = g;
            this.verticesData[iOff + kFloatsPerVertex + kTextureCoordinateComponentsPerVertex + 2] = b;
            this.verticesData[iOff + kFloatsPerVertex + kTextureCoordinateComponentsPerVertex + 3] = a;
        }
    }
    
    @Override
    public void draw() {
        // The prefix and suffix run even when inactive, bracketing any drawing.
        this.openGLES20ParticleSystemHelper.drawingPrefix();
        
        if (this.isActive()) {
            
            int positionAttribute = this.openGLES20ParticleSystemHelper.getPositionAttributeHandle();
            int textureCoordinateAttribute = this.openGLES20ParticleSystemHelper.getTextureCoordinatesAttributeHandle();
            int colorAttribute = this.openGLES20ParticleSystemHelper.getColorAttributeHandle();
            
            // Prepare the particles data:
            // [ x, y, z, s, t, r, g, b, a ]
            this.vertices.position(0);
            // Copies the entire array, including slots not yet spawned, and rewinds. Each
            // attribute pointer starts at the buffer's current position, which is why position is
            // set before every binding.
            this.vertices.put(this.verticesData).position(0);
            this.vertices.position(0);
            
            // [ x, y, z ] for position
            GLES20.glVertexAttribPointer(positionAttribute,
                    3,
                    GLES20.GL_FLOAT,
                    false,
                    (3 + 2 + 4) * 4,
                    this.vertices);
            Utilities.checkGLError("glVertexAttribPointer positionAttribute");
            GLES20.glEnableVertexAttribArray(positionAttribute);
            Utilities.checkGLError("glEnableVertexAttribArray positionAttributeHandle");
            
            // [ s, t ] for texture coordinates
            this.vertices.position(3);
            // Position 3 skips x, y and z, so the pointer starts at s.
            GLES20.glVertexAttribPointer(textureCoordinateAttribute,
                    2,
                    GLES20.GL_FLOAT,
                    false,
                    (3 + 2 + 4) * 4,
                    this.vertices);
            Utilities.checkGLError("glVertexAttribPointer textureCoordinateAttribute");
            GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
            Utilities.checkGLError("glEnableVertexAttribArray textureCoordinateAttributeHandle");
            
            // A handle of -1 skips the color binding entirely; otherwise position 5 starts the
            // pointer at r.
            if (colorAttribute != -1) {
                // [ r, g, b, a ] for particle color
                this.vertices.position(3 + 2);
                GLES20.glVertexAttribPointer(colorAttribute,
                        4,
                        GLES20.GL_FLOAT,
                        false,
                        (3 + 2 + 4) * 4,
                        this.vertices);
                Utilities.checkGLError("glVertexAttribPointer colorAttribute");
                GLES20.glEnableVertexAttribArray(colorAttribute);
                Utilities.checkGLError("glEnableVertexAttribArray colorAttributeHandle");
            }
            
            // draw the particles:
            if (this.firstInactiveParticleIndex == this.particleCount) {
                // draw the end of the particle buffer first:
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 6 * this.nextParticleIndex, 6 * (this.particleCount - this.nextParticleIndex));
                // then draw the beginning of the particle buffer:
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6 * this.nextParticleIndex);
            } else {
                // draw the data as is:
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6 * this.firstInactiveParticleIndex);
            }
            // Once the pool has wrapped, the calls above draw oldest first. Example: with 10 slots
            // and next index 3, slots 3–9 (vertices 18–59) come before slots 0–2, so newer
            // particles are drawn later. Before wrapping, only the spawned prefix is drawn.
            Utilities.checkGLError("glDrawArrays");
        }
        
        this.openGLES20ParticleSystemHelper.drawingSuffix();
    }
    
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.openGLES20ParticleSystemHelper.onSurfaceChanged(gl, width, height);
    }
    
    @Override
    public void propagateAndDraw(double timeInterval) {
        // The color scheme advances before the base step computes colors, so colors reflect this
        // frame's time. It advances even while the system is inactive.
        this.particleColorScheme.propagate(timeInterval);
        
        super.propagateAndDraw(timeInterval);
    }
    
    @Override
    public void reset() {
        // The base resets the source and counter, then the color scheme is reset; particle slots
        // keep their data.
        super.reset();
        this.particleColorScheme.reset();
    }
    
}
