/*
 * Keeps a list of rectangles as holes and erases each one from a canvas with a clearing paint. A
 * point counts as punched if any rectangle contains it.
 */
package com.cydero.shadynasty.punchers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cydero.shadynasty.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RectHolePuncher extends BaseHolePuncher {
    private final List<Rect> rects;
    private final Paint transparentPaint;

    public RectHolePuncher() {
        super();
        this.rects = new ArrayList<>();
        this.transparentPaint = Utils.getPunchPaint();
    }

    /**
     * Stores the caller's Rect object itself, so later edits to it move the hole. Duplicates are
     * kept.
     */
    public boolean add(Rect rect) {
        return rects.add(rect);
    }

    public void clear() {
        rects.clear();
    }

    @Override
    public void punchHoles(Canvas canvas) {
        for (Rect rect : rects) {
            canvas.drawRect(rect, transparentPaint);
        }
    }

    @Override
    public boolean isPunched(int xPos, int yPos) {
        for (Rect rect : rects) {
            // Rect.contains includes the left and top edges but not the right and bottom. So
            // (10,10,20,20) holds (10,10) but not (20,20).
            if (rect.contains(xPos, yPos)) {
                return true;
            }
        }
        return false;
    }
}
