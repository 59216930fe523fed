package com.cydero.sparticlus.physics.pdf;

/**
 * This PDF just returns a constant value.
 */
public class ConstantPdf implements Pdf {

  private final float value;
  
  public ConstantPdf(float value) {
    this.value = value;
  }
  
  @Override
  public float random() {
    // Every call returns the same value, with no randomness involved.
    return value;
  }

}
