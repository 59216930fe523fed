// Stand-in for the Leanplum SDK's BackgroundImageView: the background image of a message; outside
// fullscreen its corners are rounded like the message's (20dp).
package com.leanplum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.ImageView;

public class BackgroundImageView extends ImageView {
    private final boolean fullscreen;
    private final Path clip = new Path();

    public BackgroundImageView(Context context, boolean fullscreen) {
        super(context);
        this.fullscreen = fullscreen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!fullscreen) {
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    getResources().getDisplayMetrics());
            clip.reset();
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
