/*
 * Swaps a view's background by hand between a pressed and an unpressed drawable as touch events
 * arrive. readAttributesAndSetListener takes both drawables from the view's state-list background,
 * stores them on the view through ShiftingBackgroundView, sets the unpressed one and installs the
 * listener. onTouch then reads them back from the view on every event.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShiftingContentOnTouchListener implements View.OnTouchListener {
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The view must implement ShiftingBackgroundView or this cast throws.
    ShiftingBackgroundView backgroundView = (ShiftingBackgroundView) v;

    Drawable unpressedDrawable = backgroundView.getUnpressedDrawable();
    Drawable pressedDrawable = backgroundView.getPressedDrawable();
    if (event.getAction() == MotionEvent.ACTION_UP ||
        event.getAction() == MotionEvent.ACTION_CANCEL ||
        event.getAction() == MotionEvent.ACTION_OUTSIDE) {
      v.setBackgroundDrawable(unpressedDrawable);
    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
      v.setBackgroundDrawable(pressedDrawable);
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // Uses local bounds because event coordinates are relative to the view: for a 100x40 view, a
      // move to (120, 10) falls outside and restores the unpressed drawable.
      final Rect viewRect = new Rect(0, 0, v.getRight()-v.getLeft(), v.getBottom()-v.getTop());
      if (viewRect.contains((int)event.getX(), (int)event.getY())) {
        v.setBackgroundDrawable(pressedDrawable);
      } else {
        v.setBackgroundDrawable(unpressedDrawable);
      }
    }
    // Returning false leaves the event to the view's own handling, so clicks still fire.
    return false;
  }

  public static void readAttributesAndSetListener(Context context, AttributeSet attrs, View v) {
    ShiftingBackgroundView view = (ShiftingBackgroundView) v;
    int[] set = {
        android.R.attr.background
    };

    TypedArray ta = context.obtainStyledAttributes(attrs, set);
    int backgroundId = ta.getResourceId(0, 0);
    ta.recycle();
    // android:background must name a StateListDrawable resource, or this cast fails.
    StateListDrawable stateListDrawable = (StateListDrawable) context.getResources().getDrawable(backgroundId);

    // Read before setState, so this is the default-state drawable.
    Drawable unpressed = stateListDrawable.getCurrent();
    view.setUnpressedDrawable(unpressed);
    int[] pressedState = {
        android.R.attr.state_pressed
    };
    stateListDrawable.setState(pressedState);

    Drawable pressed = stateListDrawable.getCurrent();
    view.setPressedDrawable(pressed);

    // Replaces the state list with the plain drawable, so after this only onTouch changes the
    // background.
    v.setBackgroundDrawable(unpressed);
    v.setClickable(true);
    v.setOnTouchListener(new ShiftingContentOnTouchListener());
  }

  public static interface ShiftingBackgroundView {
    Drawable getUnpressedDrawable();
    Drawable getPressedDrawable();
    void setUnpressedDrawable(Drawable drawable);
    void setPressedDrawable(Drawable drawable);
  }
}
