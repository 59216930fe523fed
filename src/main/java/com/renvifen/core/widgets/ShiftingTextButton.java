/*
 * Button whose background switches between pressed and unpressed drawables through
 * ShiftingContentOnTouchListener. At construction the listener reads both drawables from the
 * android:background state list and stores them in the two fields here.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ShiftingTextButton extends Button implements ShiftingContentOnTouchListener.ShiftingBackgroundView {

  private Drawable unpressedDrawable;
  private Drawable pressedDrawable;

  /**
   * Only the constructors that take attributes exist, because the listener setup reads
   * android:background from attrs and has to run after super.
   */
  public ShiftingTextButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
  }

  public ShiftingTextButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
  }

  @Override
  public Drawable getUnpressedDrawable() {
    return unpressedDrawable;
  }

  @Override
  public Drawable getPressedDrawable() {
    return pressedDrawable;
  }

  @Override
  public void setUnpressedDrawable(Drawable drawable) {
    unpressedDrawable = drawable;
  }

  @Override
  public void setPressedDrawable(Drawable drawable) {
    pressedDrawable = drawable;
  }

}
