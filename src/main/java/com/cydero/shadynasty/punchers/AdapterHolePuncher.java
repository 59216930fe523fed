package com.cydero.shadynasty.punchers;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.cydero.shadynasty.interfaces.InvalidationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A HolePuncher which cuts out holes based on views of an Adapter within an AdapterView.
 */
public class AdapterHolePuncher extends BaseHolePuncher implements InvalidationListener {

    private final AdapterView adapterView;
    private final List<Integer> positions;
    private final ViewHolePuncher puncher;
    private SubViewGetter subViewGetter;

    public AdapterHolePuncher(AdapterView adapterView, View rootView) {
        this(adapterView, new ViewHolePuncher(rootView));
    }

    /**
     * Creates a new AdapterHolePuncher which punches holes around the views in
     * an AdapterView as determined by the positions added via `withPositions`.
     * The coordinates are computed relative to the puncher's root view.
     *
     * @param adapterView The view to punch holes around.
     * @param puncher A manager which responds to changes in size and punches holes.
     */
    public AdapterHolePuncher(AdapterView adapterView, ViewHolePuncher puncher) {
        super();
        this.adapterView = adapterView;
        positions = new ArrayList<>();
        this.puncher = puncher;
        // Forwards the inner puncher's notifications to this puncher's own listener through
        // onInvalidated.
        puncher.setInvaldiationListener(this);

        final AdapterHolePuncher self = this;
        // Scrolling moves children and may rebind them to other positions, so holes are rebuilt on
        // every scroll.
        adapterView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
            @Override
            public void onScrollChanged() {
                self.invalidate();
            }
        });
    }

    /**
     * Positions accumulate across calls. Adding positions does not rebuild holes; that waits for
     * the next scroll or invalidate.
     */
    public AdapterHolePuncher withPositions(int... positions) {
        for (int position : positions) {
            this.positions.add(position);
        }
        return this;
    }

    public AdapterHolePuncher withSubViewGetter(SubViewGetter getter) {
        this.subViewGetter = getter;
        return this;
    }

    /**
     * Only currently attached children are checked, so positions scrolled off screen get no hole.
     * Each clear and add on the inner puncher recomputes every rect and notifies, so one rebuild
     * can notify the listener several times.
     */
    protected void invalidate() {
        puncher.clear();
        if (subViewGetter == null) {
            subViewGetter = SubViewGetter.defaultGetter;
        }
        final int length = adapterView.getChildCount();
        for (int i = 0; i < length; ++i) {
            final View childView = adapterView.getChildAt(i);
            // AdapterView returns INVALID_POSITION for a view it cannot place, and such a view
            // matches only if that value was added.
            final int adapterPosition = adapterView.getPositionForView(childView);
            for (int desiredPosition : positions) {
                if (adapterPosition == desiredPosition) {
                    puncher.add(subViewGetter.getSubView(childView));
                    // Stops at the first match, so duplicate positions still add a view only once.
                    break;
                }
            }
        }
        puncher.invalidate();
        super.invalidate();
    }

    @Override
    public void punchHoles(Canvas canvas) {
        puncher.punchHoles(canvas);
    }

    @Override
    public boolean isPunched(int xPos, int yPos) {
        return puncher.isPunched(xPos, yPos);
    }

    @Override
    public void onInvalidated() {
        if (invalidationListener != null) {
            invalidationListener.onInvalidated();
        }
    }

    public interface SubViewGetter {
        View getSubView(View childView);

        public static final SubViewGetter defaultGetter = new SubViewGetter() {
            @Override
            public View getSubView(View childView) {
                return childView;
            }
        };
    }
}
