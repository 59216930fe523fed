/*
 * Strategies that fill a Rect with a target view's box in the root view's coordinates, using
 * caller-supplied scratch arrays for window locations. Each one starts from
 * Utils.getViewPositionInSibling and then adjusts some edges.
 */
package com.cydero.shadynasty.interfaces;

import android.graphics.Rect;
import android.view.View;

import com.cydero.shadynasty.util.Utils;

public interface BoundsComputer {
    void computeBounds(View target, View root, int[] scratch1, int[] scratch2, Rect output);

    BoundsComputer defaultComputer = new BoundsComputer() {
        @Override
        public void computeBounds(View target, View root, int[] scratch1, int[] scratch2, Rect output) {
            Utils.getViewPositionInSibling(target, root, scratch1, scratch2, output);
        }
    };

    /**
     * Shrinks the box by the target's padding. For example, left 10 with left padding 4 becomes
     * 14, and right 50 with right padding 4 becomes 46.
     */
    BoundsComputer paddingComputer = new BoundsComputer() {
        @Override
        public void computeBounds(View target, View root, int[] scratch1, int[] scratch2, Rect output) {
            Utils.getViewPositionInSibling(target, root, scratch1, scratch2, output);
            output.left += target.getPaddingLeft();
            output.top += target.getPaddingTop();
            output.right -= target.getPaddingRight();
            output.bottom -= target.getPaddingBottom();
        }
    };

    /**
     * Keeps the target's top and bottom. Left comes from scratch2, which the call leaves holding
     * the root's window location, and the width becomes the root's width.
     */
    BoundsComputer rowComputer = new BoundsComputer() {
        @Override
        public void computeBounds(View target, View root, int[] scratch1, int[] scratch2, Rect output) {
            Utils.getViewPositionInSibling(target, root, scratch1, scratch2, output);
            output.left = scratch2[0];
            output.right = output.left + root.getWidth();
        }
    };

    /**
     * Keeps the target's left and right. Top comes from scratch2's y, and the height becomes the
     * root's height.
     */
    BoundsComputer columnComputer = new BoundsComputer() {
        @Override
        public void computeBounds(View target, View root, int[] scratch1, int[] scratch2, Rect output) {
            Utils.getViewPositionInSibling(target, root, scratch1, scratch2, output);
            output.top = scratch2[1];
            output.bottom = output.top + root.getHeight();
        }
    };
}
