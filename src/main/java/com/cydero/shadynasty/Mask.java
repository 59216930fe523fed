/*
 * A view that renders its background into an offscreen bitmap, lets a HolePuncher draw its holes
 * onto that bitmap, and then copies the result to the screen. The puncher calls back through
 * onInvalidated to request a redraw. With blockTouch set, touches outside punched areas are
 * consumed, while touches in holes go to normal handling.
 */
package com.cydero.shadynasty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.cydero.shadynasty.interfaces.HolePuncher;
import com.cydero.shadynasty.interfaces.InvalidationListener;

public class Mask extends View implements InvalidationListener {
  private boolean isMasking = true;
  private boolean blockTouch;
  
  private HolePuncher holePuncher;

  private final Canvas innerCanvas = new Canvas();
  private Bitmap bitmap;

  public Mask(Context context) {
    super(context);
  }

  public Mask withColor(int backgroundColor) {
    setBackgroundColor(backgroundColor);

    return this;
  }

  public Mask withHolePuncher(HolePuncher holePuncher) {
    this.holePuncher = holePuncher;
    // A puncher must be set before the first draw or touch while masking, since both use it
    // without a null check.
    this.holePuncher.setInvaldiationListener(this);

    return this;
  }
  
  public Mask blockTouch(boolean blockTouch) {
    this.blockTouch = blockTouch;
    
    return this;
  }

  @Override public void draw(Canvas canvas) {
    if (isMasking) {
      bitmap = ensureBitmap(canvas, bitmap);
      innerCanvas.setBitmap(bitmap);

      // super.draw renders the background into the offscreen canvas, so the puncher works on the
      // full result.
      super.draw(innerCanvas);

      holePuncher.punchHoles(innerCanvas);

      canvas.drawBitmap(bitmap, 0, 0, null);
    }
  }

  private Bitmap ensureBitmap(Canvas realCanvas, Bitmap bitmap) {
    int width = realCanvas.getWidth(),
      height = realCanvas.getHeight();

    // A new bitmap is allocated only when the canvas size changes; otherwise the same one is
    // cleared and reused.
    if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
      // hack: otherwise if a layout is not applied yet, creating 0x0 Bitmap is not supported
      if (width > 0 && height > 0) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      } else {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      }
    }

    // Clearing to transparent each frame keeps earlier holes from carrying into the next draw.
    bitmap.eraseColor(Color.TRANSPARENT);
    
    return bitmap;
  }

  @Override public void onInvalidated() {
    invalidate();
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (isMasking && blockTouch) {
      int x = (int)event.getX();
      int y = (int)event.getY();

      // Coordinates are truncated to whole pixels; returning true consumes a touch outside any
      // hole, so it goes no further.
      if (!holePuncher.isPunched(x, y)) {
        return true;
      }
    }
    
    return super.onTouchEvent(event);
  }
}
