/*
 * Computes a view's rectangle relative to another view. The sibling variants subtract the two
 * views' window locations, so they work for views in any branches of the same window. The ancestor
 * variant adds up layout offsets along the parent chain.
 */
package com.renvifen.core.util.mask;

import android.graphics.Rect;
import android.view.View;

public class ViewPositionUtils {

    public static Rect getViewPositionInSibling(View mask, View parent) {
        final View lca = LcaUtils.lca(mask, parent);
        return getViewPositionInSibling(mask, parent, lca);
    }

    public static Rect getViewPositionInSibling(View mask, View parent, View commonParent) {

        int[] fromPoint = new int[2];
        int[] toPoint = new int[2];

        mask.getLocationInWindow(fromPoint);
        parent.getLocationInWindow(toPoint);

        // Example: a mask at window (120, 300) and a parent at (20, 100) give left 100 and top
        // 200, so a 50x40 mask yields Rect(100, 200, 150, 240).
        int left = fromPoint[0] - toPoint[0];
        int top = fromPoint[1] - toPoint[1];
        return new Rect(left, top, left + mask.getWidth(), top + mask.getHeight());
    }

    /**
     * The view's rectangle in the ancestor's coordinates, from the layout positions of the view
     * and of every parent between them. The ancestor must contain the view.
     */
    public static Rect getViewPositionInAncestor(View view, View ancestor) {
        int left = 0;
        int top = 0;
        View current = view;
        // The comparison is by reference. The view's own left and top are added first, and the
        // ancestor's offsets are never added, so the result is in the ancestor's coordinates.
        while (current != ancestor) {
            left += current.getLeft();
            top += current.getTop();
            // A parent that is not a View means the walk passed the top of the tree without
            // meeting the ancestor.
            if (!(current.getParent() instanceof View)) {
                throw new IllegalArgumentException("The ancestor does not contain the view");
            }
            current = (View) current.getParent();
        }
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
