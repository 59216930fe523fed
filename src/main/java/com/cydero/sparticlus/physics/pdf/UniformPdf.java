package com.cydero.sparticlus.physics.pdf;

import java.util.Random;

/**
 * The uniform distribution does what it sounds like.
 *
 * We want it to return arbitrarily distributed numbers on a specified interval,
 * with decent spread. We use the java.util Random class to generate 32-bit
 * floats for us on the interval [0.0f, 1.0f), and scale those to our interval.
 */
public class UniformPdf implements Pdf {

  private final Random random;
  private final float lowerBound;
  private final float upperBound;

  public UniformPdf(float lowerBound, float upperBound) {
    this.random = new Random();
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  @Override
  public float random() {
    // A negative width (bounds swapped) still works, giving values in (upperBound, lowerBound].
    final float width = this.upperBound - this.lowerBound;
    // nextFloat lies in [0, 1), so the result lies in [lowerBound, upperBound). For example,
    // bounds 2 and 6 with a draw of 0.5 give 4.
    return width * random.nextFloat() + lowerBound;
  }

}
