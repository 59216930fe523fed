/*
 * Provides a toaster background whose single full-size child, painted in the toast background
 * color with a shadow, slides sideways. newInstance builds and registers that child, and show and
 * dismiss animate it between off-screen left and its resting place.
 */
package com.renvifen.core.widgets.toaster.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.renvifen.core.Res;
import com.renvifen.core.util.shadow.Shadow;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.dice.free.R;

/**
 * Sliding background view for use with a {@link com.renvifen.core.widgets.toaster.Toaster}
 */
public class SlideInView extends FrameLayout implements Toaster.ToasterView {

  {
    // Enable drawing and let children (and their shadow) draw outside their bounds.
    setWillNotDraw(false);
    setClipChildren(false);
  }

  View slideView;

  public SlideInView(Context context) {
    super(context);
  }

  public static SlideInView newInstance(Context context) {
    SlideInView slideInView = new SlideInView(context);
    // The anonymous subclass draws the Shadow pass after its normal drawing.
    View child = new View(context) {
      @Override
      protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Shadow.onDraw(this, canvas);
      }
    };


    child.setBackgroundColor(Res.getColor(R.color.theme_background_toast));

    slideInView.addView(child, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    slideInView.setSlideView(child);

    return slideInView;
  }

  @Override
  public void show() {
	  // The offsets come from the measured width, so before a layout pass both ends are 0 and
	  // nothing visibly moves.
	  ObjectAnimator.ofFloat(slideView, View.TRANSLATION_X, -getMeasuredWidth(), 0).start();
  }

  @Override
  public void dismiss() {
	  ObjectAnimator.ofFloat(slideView, View.TRANSLATION_X, 0, -getMeasuredWidth()).start();
  }

  public void setSlideView(View slideView) {
	  this.slideView = slideView;
  }
}
