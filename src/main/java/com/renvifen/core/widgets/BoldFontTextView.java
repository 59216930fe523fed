/*
 * TextView that sets the bold asset font named by default_font_bold, loading it once into a static
 * shared by all instances.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvifen.core.R;

public class BoldFontTextView extends TextView {

  private static Typeface font = null;

  public BoldFontTextView(Context context) {
    super(context);
    loadFont(context);
    setTypeface(font);
  }

  public BoldFontTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadFont(context);
    setTypeface(font);
  }

  public BoldFontTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadFont(context);
    setTypeface(font);
  }

  private void loadFont(Context context) {
    // Skipped in edit mode, where assets are not read, so font stays null there and setTypeface
    // receives null.
    if (font == null && !isInEditMode()) {
      font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.default_font_bold));
    }

  }
}
