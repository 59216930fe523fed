/*
 * Image view that clips what it draws to a rounded rectangle. The normal ImageView drawing goes
 * into an offscreen bitmap the size of the view, and that bitmap, used as a shader, fills a
 * rounded rectangle on the real canvas. onSizeChanged builds the bitmap, shader and padding values
 * that onDraw relies on. With rounding disabled, it draws like a plain ImageView.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.dice.R;

public class RoundedCornerImageView extends ImageView {

    public RoundedCornerImageView(Context context) {
        super(context);

        paint.setAntiAlias(true);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);

        if (!isInEditMode()) {
            // Reads cornerRadius as a dimension truncated to whole pixels, 0 when absent; this
            // step is skipped in the layout editor.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView);
            cornerRadius = ((int) a.getDimension(R.styleable.RoundedCornerImageView_cornerRadius, 0));
            a.recycle();
        }
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);

        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView);
            cornerRadius = ((int) a.getDimension(R.styleable.RoundedCornerImageView_cornerRadius, 0));
            a.recycle();
        }
    }

    /**
     * Size and padding as of the last non-zero size change. onDraw uses these values, so a padding
     * change shows only after the next size change.
     */
    int viewWidth;
    int viewHeight;
    int paddingLeft;
    int paddingRight;
    int paddingTop;
    int paddingBottom;

    Paint paint = new Paint();
    /**
     * Offscreen canvas backed by the bitmap from onSizeChanged; onDraw's parameter with the same
     * name is the real screen canvas.
     */
    Canvas canvas = new Canvas();
    RectF rect = new RectF(0, 0, 0, 0);

    private int cornerRadius;
    private boolean roundingDisabled;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isInEditMode()) {
            return;
        }

        if (w != 0 && h != 0) {
            viewWidth = w;
            viewHeight = h;

            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();

            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(output);

            // CLAMP shader anchored at the view's origin, so each bitmap pixel lands on the
            // matching view pixel inside the rounded rectangle.
            BitmapShader shader = new BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        } else {
            canvas.drawColor(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        if (roundingDisabled) {
            super.onDraw(canvas);
        } else {
            // Cleared every frame so pixels from the previous image do not show through
            // transparent parts of the new one.
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            super.onDraw(this.canvas);
            // Example: a 100x80 view with 4px padding on every side gives the rectangle (4, 4, 96,
            // 76).
            rect.set(paddingLeft, paddingTop, viewWidth - paddingRight, viewHeight - paddingBottom);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    public int getCornerRadius()
    {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius)
    {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void disableRounding() {
        if(!roundingDisabled) {
            roundingDisabled = true;
            invalidate();
        }
    }

    public void enableRounding() {
        if(roundingDisabled) {
            roundingDisabled = false;
            invalidate();
        }
    }
}
