/*
 * ScalingTextView that applies the bold asset font named by the default_font_bold string. Each
 * constructor loads the font once into a shared static and then sets it.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renvifen.core.R;

public class BoldFontScalingTextView extends ScalingTextView {

  /**
   * Cached across all instances, so the asset is read only on the first non-edit-mode
   * construction; it stays null in layout editor previews.
   */
  private static Typeface font = null;

  public BoldFontScalingTextView(Context context) {
    super(context);
    loadFont(context);
    setTypeface(BoldFontScalingTextView.font);
  }

  public BoldFontScalingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadFont(context);
    setTypeface(BoldFontScalingTextView.font);
  }

  public BoldFontScalingTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadFont(context);
    setTypeface(BoldFontScalingTextView.font);
  }

  private void loadFont(Context context) {
    if (isInEditMode())
      return;

    if (BoldFontScalingTextView.font == null) {
      BoldFontScalingTextView.font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.default_font_bold));
    }

  }

  /**
   * Ignores null typefaces and does nothing in edit mode, so this overload can never clear the
   * font.
   */
  @Override
  public void setTypeface(Typeface tf, int style) {
    if (tf != null && !isInEditMode()) {
      super.setTypeface(tf, style);
    }
  }
}
