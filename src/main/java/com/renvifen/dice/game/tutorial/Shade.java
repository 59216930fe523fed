/*
 * Full-screen view that paints a translucent black background through a Mask canvas and redraws
 * whenever the view tree scrolls.
 */
package com.renvifen.dice.game.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.renvifen.core.util.mask.Mask;

public class Shade extends View {
    private Mask mask;

    public Shade(Context context) {
        super(context);
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    public Shade setMask(Mask mask) {
        this.mask = mask;
        setBackgroundColor(Color.parseColor("#99000000"));
        // Each call to setMask adds another scroll listener.
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                invalidate();
            }
        });
        invalidate();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // setMask must run before the first draw, since mask is dereferenced here.
        mask.setCanvas(canvas);
        super.draw(mask);
        mask.onDrawn(this);
    }
}
