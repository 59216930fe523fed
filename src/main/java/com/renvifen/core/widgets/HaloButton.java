package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Adds padding to increase Hit area for button. This calculation does not take margins into account.
 */
public class HaloButton extends ImageButton {
  public HaloButton(Context context) { super(context);  }
  public HaloButton(Context context, AttributeSet attrs) { super(context, attrs); }

  @Override
  public void getHitRect(Rect outRect) {
    // Widens the parent-reported hit rect by 10 pixels on each side. For example, 0,0,50,50
    // becomes -10,-10,60,60.
    Rect r = new Rect();
    super.getHitRect(r);
    outRect.left = r.left-10;
    outRect.top = r.top-10;
    outRect.bottom = r.bottom+10;
    outRect.right = r.right+10;
  }
}
