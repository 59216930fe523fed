/*
 * Tracks views whose boxes become holes. Each view maps to a reused Rect, and invalidate
 * recomputes every Rect relative to the root through a BoundsComputer. It then refills the inner
 * RectHolePuncher and notifies the listener. Recomputes happen on add, on clear, after the root's
 * first global layout and on every scroll change in the root's view tree. Drawing and hit tests go
 * to the inner puncher.
 */
package com.cydero.shadynasty.punchers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cydero.shadynasty.interfaces.BoundsComputer;

import java.util.HashMap;
import java.util.Map;

/**
 * A HolePuncher that responds to changes in the locations of Views.
 */
public class ViewHolePuncher extends BaseHolePuncher {

    private final View root;
    private final RectHolePuncher puncher;
    /**
     * One Rect per view, reused across recomputes. Adding the same view again replaces its Rect.
     */
    private final Map<View, Rect> map;
    /**
     * Reused buffers for window locations, so recomputing does not allocate.
     */
    private final int[] scratch1 = new int[2];
    private final int[] scratch2 = new int[2];
    /**
     * Stays null until invalidate runs with at least one view. It then falls back to the default
     * computer.
     */
    private BoundsComputer boundsComputer;

    public ViewHolePuncher(View rootView) {
        this(rootView, new RectHolePuncher());
    }

    /**
     * Creates a new ViewHolePuncher which punches out holes based on views
     * added via `add`.
     *
     * @param rootView The view relative to which hole coordinates are computed.
     * @param puncher An object which actually does the punching.
     */
    public ViewHolePuncher(final View rootView, RectHolePuncher puncher) {
        super();
        this.root = rootView;
        this.puncher = puncher;
        map = new HashMap<>();
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Recomputes once after the first layout pass, when sizes are known, and then
                // removes itself. Older API levels only have the older removal method, hence the
                // version check.
                invalidate();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Stays registered, so every scroll in the tree moves the holes along with their views.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                invalidate();
            }
        });
    }

    public ViewHolePuncher add(View view) {
        map.put(view, new Rect());
        invalidate();
        return this;
    }

    public void clear() {
        map.clear();
        invalidate();
    }

    @Override
    public void invalidate() {
        // Clears first because every Rect is added again below. Without this, holes would pile up
        // as duplicates.
        puncher.clear();
        for (Map.Entry<View, Rect> entry : map.entrySet()) {
            if (boundsComputer == null) {
                boundsComputer = BoundsComputer.defaultComputer;
            }
            boundsComputer.computeBounds(entry.getKey(), root, scratch1, scratch2, entry.getValue());

            puncher.add(entry.getValue());
        }
        // Notifies only after all Rects are current.
        super.invalidate();
    }

    @Override
    public void punchHoles(Canvas canvas) {
        puncher.punchHoles(canvas);
    }

    @Override
    public boolean isPunched(int xPos, int yPos) {
        return this.puncher.isPunched(xPos, yPos);
    }
}
