package com.cydero.sparticlus.objects.emitters;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cydero.sparticlus.objects.particles.Particle;
import com.cydero.sparticlus.objects.particles.ParticleFactory;
import com.cydero.sparticlus.physics.Field;
import com.cydero.sparticlus.physics.pdf.ConstantPdf;
import com.cydero.sparticlus.physics.pdf.Pdf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Makes particles from its factory, gives each a speed and direction drawn from its pdfs and the
 * fields it is in, and hands them to its emission (the surface). Where a particle starts is up to
 * the subclass. Particles come either all at once (burst) or at a steady rate (emit) until the
 * duration ends or emitting is paused.
 *
 * The builder methods return the emitter as the type the caller assigns it to.
 */
public abstract class Emitter {
  private static final long FRAME_MILLIS = 16;

  private final ParticleFactory factory;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private Emission emission;
  private Pdf speedPdf = new ConstantPdf(0f);
  private Pdf anglePdf = new ConstantPdf(0f);
  private List<Field> fields = Collections.emptyList();

  private int particlesPerSecond;
  private long emitStart;
  private long emitEnd;
  private int emittedSinceStart;
  private boolean emitting;

  private final Runnable emitFrame = new Runnable() {
    @Override
    public void run() {
      if (!emitting) {
        return;
      }
      long now = SystemClock.uptimeMillis();
      long until = emitEnd < 0 ? now : Math.min(now, emitEnd);
      // The count due is the rate times the time since emit started; what was already emitted is
      // subtracted, so uneven frames do not change the rate.
      int due = (int) ((until - emitStart) * particlesPerSecond / 1000L) - emittedSinceStart;
      if (due > 0) {
        emittedSinceStart += due;
        deliver(due);
      }
      if (emitEnd >= 0 && now >= emitEnd) {
        emitting = false;
      } else {
        handler.postDelayed(this, FRAME_MILLIS);
      }
    }
  };

  public Emitter(ParticleFactory factory) {
    this.factory = factory;
  }

  public void setEmission(Emission emission) {
    this.emission = emission;
  }

  @SuppressWarnings("unchecked")
  public <T extends Emitter> T withSpeedPdf(Pdf speedPdf) {
    this.speedPdf = speedPdf;
    return (T) this;
  }

  /**
   * Directions in radians, measured from +x towards +y.
   */
  @SuppressWarnings("unchecked")
  public <T extends Emitter> T withAnglePdf(Pdf anglePdf) {
    this.anglePdf = anglePdf;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public <T extends Emitter> T inFields(Field... fields) {
    this.fields = new ArrayList<Field>(Arrays.asList(fields));
    return (T) this;
  }

  /**
   * A new particle moving at a speed and angle drawn from the pdfs. Subclasses place it.
   */
  protected Particle newParticle() {
    return factory.newParticle().withVelocity(speedPdf.random(), anglePdf.random());
  }

  /**
   * Emits count particles now.
   */
  public void burst(int count) {
    deliver(count);
  }

  /**
   * Emits particlesPerSecond particles a second from now on, for durationMillis, or until
   * pauseEmitting when durationMillis is negative.
   */
  public void emit(int particlesPerSecond, int durationMillis) {
    handler.removeCallbacks(emitFrame);
    this.particlesPerSecond = particlesPerSecond;
    this.emitStart = SystemClock.uptimeMillis();
    this.emitEnd = durationMillis < 0 ? -1 : emitStart + durationMillis;
    this.emittedSinceStart = 0;
    this.emitting = true;
    handler.post(emitFrame);
  }

  /**
   * Stops a running emit; particles already out keep moving.
   */
  public void pauseEmitting() {
    emitting = false;
    handler.removeCallbacks(emitFrame);
  }

  private void deliver(int count) {
    if (emission == null || count <= 0) {
      return;
    }
    List<Particle> particles = new ArrayList<Particle>(count);
    for (int i = 0; i < count; i++) {
      Particle particle = newParticle();
      particle.inFields(fields);
      particles.add(particle);
    }
    emission.onEmission(particles);
  }
}
