/*
 * Emitter that places each new particle at one stored point. The point is set directly or from the
 * centre of a view's bounds on a SparticlusSurface.
 */
package com.cydero.sparticlus.objects.emitters;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.cydero.sparticlus.objects.particles.Particle;
import com.cydero.sparticlus.objects.particles.ParticleFactory;
import com.cydero.sparticlus.views.SparticlusSurface;

public class PointEmitter extends Emitter {
    PointF point;

    public PointEmitter(ParticleFactory factory) {
        super(factory);
    }

    public PointEmitter atPoint(PointF point) {
        this.point = point;
        return this;
    }

    public PointEmitter atViewCenter(SparticlusSurface root, View view) {
        RectF bounds = root.getBoundsOfView(view);
        return atPoint(new PointF(bounds.centerX(), bounds.centerY()));
    }

    @Override
    protected Particle newParticle() {
        // Falls back to the origin when no point was set. The same PointF object is passed to
        // every particle.
        if (point == null) {
            point = new PointF(0, 0);
        }
        return super.newParticle().withPosition(point);
    }
}
