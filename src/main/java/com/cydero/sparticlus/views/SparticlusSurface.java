/*
 * An Android view that animates particles handed to it by emitters through onEmission. Each batch
 * gets the surface's field list and goes to the front of a shared list. Every onDraw pass culls
 * particles past the count or age limit, advances the rest by the elapsed time, draws them and
 * schedules the next frame. Positions are in meters; the pixels-per-meter factor converts them,
 * and getBoundsOfView uses it to place other views in the surface's space.
 */
package com.cydero.sparticlus.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.sparticlus.objects.emitters.Emission;
import com.cydero.sparticlus.objects.emitters.Emitter;
import com.cydero.sparticlus.objects.particles.Particle;
import com.cydero.sparticlus.physics.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class SparticlusSurface extends View implements Emission {

  private final List<Emitter> emitters;
  private final List<Particle> particles;
  private final List<Field> fields;

  private final long t0;

  private long tLast;

  private int maximumParticleCount;
  private int maximumAge;
  
  private float pixelsPerMeter;

  {
    emitters = new ArrayList<Emitter>();
    // Wrapping the list as synchronized makes onEmission's addAll take the same lock that onDraw
    // holds while iterating, so a batch never lands mid-traversal.
    particles = Collections.synchronizedList(new ArrayList<Particle>());
    fields = new ArrayList<Field>();
    // t0 is the creation time in milliseconds and particle time t is measured from it, while tLast
    // marks the previous frame for computing dt.
    t0 = System.currentTimeMillis();
    tLast = t0;
    // Defaults are at most 200 particles, an age limit of 3000 in whatever units getAge reports,
    // and one pixel per meter.
    this.maximumParticleCount = 200;
    this.maximumAge = 3000;
    this.pixelsPerMeter = 1.0f;
  }

  public SparticlusSurface(Context context) {
    super(context);

    setLayerType(View.LAYER_TYPE_HARDWARE, null);
  }

  public SparticlusSurface(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SparticlusSurface(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SparticlusSurface(Context context, AttributeSet attrs, int defStyle,
      int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Iterating a synchronized list requires holding its monitor by hand; the list's own methods
    // only lock each single call.
    synchronized (particles) {
      // dt is milliseconds since the previous frame and becomes seconds below, while t stays in
      // milliseconds since t0. For example, frames at 1000 and 1016 ms give dt 16, and onTimeDelta
      // receives 0.016.
      final float dt = System.currentTimeMillis() - tLast;
      final float t = System.currentTimeMillis() - t0;
      tLast = System.currentTimeMillis();
      final ListIterator<Particle> particleIterator = particles.listIterator();
      while (particleIterator.hasNext()) {
        final int index = particleIterator.nextIndex();
        final Particle particle = particleIterator.next();
        // onEmission inserts at index 0, so the count cap trims the oldest particles first.
        // Indices 0 through maximumParticleCount - 1 survive, so up to maximumParticleCount
        // remain.
        if (index >= maximumParticleCount || particle.getAge() > maximumAge) {
          // Removing through the iterator keeps the traversal valid, and a removed particle is
          // neither updated nor drawn this frame.
          particleIterator.remove(); // Kill the Blighter!
          continue;
        }
        particle.onTimeDelta(t, dt / 1e3f);
        particle.onDraw(t, pixelsPerMeter, canvas);
      }
    }
    // Requesting another invalidate at the end of every frame schedules onDraw again, which is
    // what drives the animation loop.
    postInvalidate();
  }

  /**
   * Only hands this surface to the emitter as its emission target, so the batches it produces
   * arrive through onEmission.
   */
  public void addEmitter(Emitter emitter) {
    emitter.setEmission(this);
  }

  // Builder Functions
  public SparticlusSurface setMaximumParticleCount(int maximumParticleCount) {
    this.maximumParticleCount = maximumParticleCount;
    return this;
  }

  public SparticlusSurface setMaximumParticleAge(int maximumAge) {
    this.maximumAge = maximumAge;
    return this;
  }

  @Override
  public void onEmission(List<Particle> particles) {
    for (final Particle particle : particles) {
      particle.inFields(fields);
    }
    // Inserting at index 0 keeps the newest particles first, which the count cap in onDraw relies
    // on.
    this.particles.addAll(0, particles);
  }

  public float getPixelsPerMeter() {
    return pixelsPerMeter;
  }

  public RectF getBoundsOfView(View view) {
    return getBoundsOfView(this, view);
  }

  // Coordinates will be requested in meters; this class handles nomralization.
  public static RectF getBoundsOfView(SparticlusSurface surface, View view) {
    // Both positions are window coordinates, so subtracting gives the view's pixel offset inside
    // the surface before converting to meters. For example, a surface at (100, 200), a view at
    // (150, 260) sized 80 by 40 px and a ppm of 2 give RectF(25, 30, 65, 50).
    final int[] surfacePos = new int[2];
    final int[] viewPos = new int[2];
    surface.getLocationInWindow(surfacePos);
    view.getLocationInWindow(viewPos);
    
    final float ppm = surface.getPixelsPerMeter();
    float x = viewPos[0] - surfacePos[0]; 
    float y = viewPos[1] - surfacePos[1];
    
    x /= ppm;
    y /= ppm;
    final float width = view.getWidth() / ppm;
    final float height = view.getHeight() / ppm;
    
    return new RectF(x, y, x + width, y + height);
  }
}
