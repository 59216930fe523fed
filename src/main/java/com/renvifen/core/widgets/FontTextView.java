/*
 * TextView that applies the regular asset font named by default_font, cached in a static after the
 * first load and shared by all instances.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvifen.core.R;

public class FontTextView extends TextView {

  private static Typeface font = null;

  public FontTextView(Context context) {
    super(context);

    // In edit mode the constructors return early, leaving the default typeface and reading no
    // assets.
    if (isInEditMode())
      return;

    loadFont(context);
    setTypeface(font);
  }

  public FontTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (isInEditMode())
      return;

    loadFont(context);
    setTypeface(font);
  }

  public FontTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (isInEditMode())
      return;

    loadFont(context);
    setTypeface(font);
  }

  private void loadFont(Context context) {
    // Only the first non-edit-mode construction reads the asset.
    if (font == null) {
      font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.default_font));
    }
  }
}
