// Stand-in for the Leanplum SDK's CloseButton: a 30dp round button with a cross.
package com.leanplum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class CloseButton extends View {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public CloseButton(Context context) {
        super(context);
        size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics()));
        circle.setColor(Color.argb(160, 0, 0, 0));
        cross.setColor(Color.WHITE);
        cross.setStrokeWidth(size / 12f);
        cross.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circle);
        float arm = radius * 0.4f;
        canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, cross);
        canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, cross);
    }
}
