/*
 * Callback handed the particles produced by one emission.
 */
package com.cydero.sparticlus.objects.emitters;

import com.cydero.sparticlus.objects.particles.Particle;

import java.util.List;

public interface Emission {
    void onEmission(List<Particle> particles);
}
