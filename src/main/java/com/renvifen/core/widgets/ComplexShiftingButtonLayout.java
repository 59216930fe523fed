package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout whose background swaps between pressed and unpressed drawables taken from its background
 * state list. When disabled, both drawables are returned desaturated.
 */
public class ComplexShiftingButtonLayout extends RelativeLayout implements ShiftingContentOnTouchListener.ShiftingBackgroundView {

  private Drawable unpressedDrawable;
  private Drawable pressedDrawable;

  public ComplexShiftingButtonLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The background must be a StateListDrawable resource; see readAttributesAndSetListener.
    ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
  }

  public ComplexShiftingButtonLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
  }

  @Override
  public Drawable getUnpressedDrawable() {
    // This is called on every touch event, so a disabled layout makes a gray copy each time.
    return isEnabled() ? unpressedDrawable : convertToGrayscale(unpressedDrawable);
  }

  @Override
  public Drawable getPressedDrawable() {
    return isEnabled() ? pressedDrawable : convertToGrayscale(pressedDrawable);
  }

  @Override
  public void setUnpressedDrawable(Drawable drawable) {
    unpressedDrawable = drawable;
  }

  @Override
  public void setPressedDrawable(Drawable drawable) {
    pressedDrawable = drawable;
  }

  /**
   * Sets saturation 0 on a mutated copy of the given drawable and returns the copy, so the stored
   * field and other users of the drawable keep their colours.
   */
  protected Drawable convertToGrayscale(Drawable drawable) {
    ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
    drawable = drawable.getConstantState().newDrawable().mutate();
    drawable.setColorFilter(filter);
    return drawable;
  }
}
