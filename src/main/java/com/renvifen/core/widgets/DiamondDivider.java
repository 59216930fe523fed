/*
 * View that fills its whole area with a horizontal gradient fading from the edge color to a solid
 * middle color and back. The middle color comes from the middleColor attribute or from setColor,
 * and the edge color is derived from it. The gradient shader is rebuilt on each size change and on
 * each setColor call.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.util.Utils;
import com.renvifen.dice.R;

public class DiamondDivider extends View {

    private final int DEFAULT_END = Color.parseColor("#00FFFFFF");
    private final int DEFAULT_MIDDLE = Color.parseColor("#FFFFFF");

    private Paint paint;

    private int end = DEFAULT_END;
    private int middle = DEFAULT_MIDDLE;

    public DiamondDivider(Context context) {
        super(context);
        initPaint();
    }

    public DiamondDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors(context, attrs);
    }

    public DiamondDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColors(context, attrs);
    }

    private void setColors(Context context, AttributeSet attr) {
        if (attr != null) {
            TypedArray colors = context.obtainStyledAttributes(attr, R.styleable.DiamondDivider);

            middle = colors.getColor(R.styleable.DiamondDivider_middleColor, DEFAULT_MIDDLE);
            // The edge color is the middle color passed through Utils.adjustAlpha with 0, so both
            // fades run into it.
            end = Utils.adjustAlpha(middle, .0f);

            colors.recycle();
        }
    }

    public void setColor(int color) {
        middle = color;
        end = Utils.adjustAlpha(color, .0f);
        // Uses the current width, so a call before layout builds the gradient for width 0 until
        // onSizeChanged rebuilds it.
        setGradient(getWidth());
        invalidate();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Views inflated from XML get their paint here; views built in code get it in the
        // constructor. setColor and size changes rely on one of these having run.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.f);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setGradient(w);
    }

    private void setGradient(int width) {
        // The gradient spans the padded width with stops at 0, 0.4, 0.6 and 1; at width 200 with
        // 10 px padding per side it runs from x=10 to 190 and is solid between 82 and 118. CLAMP
        // keeps the edge color inside the padding.
        LinearGradient gradient = new LinearGradient(getPaddingLeft(), 0, width - getPaddingRight(), 0,
                new int[] { end, middle, middle, end }, // colors
                new float[] { 0f, .4f, .6f, 1f }, // relative
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    @Override protected void onDraw(Canvas canvas) {
        final float height = getHeight();
        final float width = getWidth();

        // The rectangle covers the whole view, padding included; the visible shape comes only from
        // the gradient's colors.
        canvas.drawRect(0f, 0f, width, height, paint);
    }
}
