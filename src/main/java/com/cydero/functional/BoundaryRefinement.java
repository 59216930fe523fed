/*
 * Narrows, by repeated bisection, the float interval in which a predicate switches between true
 * and false, and returns the final bracket as a Boundary. The dispatcher only orders the two known
 * points and hands them to the upper or lower variant. Both variants take lo below hi, and each
 * repetition halves the bracket's width.
 */
package com.cydero.functional;

import com.android.internal.util.Predicate;

public class BoundaryRefinement {

    /**
     * When knownTrue equals knownFalse the lower variant runs, and every midpoint equals that one
     * value, so the result is a single point.
     */
    public static Boundary refineBoundaryWithFloatPredicate(Predicate<Float> p,
                                                                      float knownTrue, float knownFalse, int repetitions) {
        // Which refinement runs depends only on whether knownTrue lies below knownFalse. Neither end
        // is tested before bisecting.
        if (knownTrue < knownFalse) {
            return refineUpperBoundWithFloatPredicate(p, knownTrue, knownFalse, repetitions);
        } else {
            return refineLowerBoundWithFloatPredicate(p, knownFalse, knownTrue, repetitions);
        }
    }

    /**
     * Expects p true at lo and false at hi. For example, with p(x) = x < 5, lo 0, hi 8 and three
     * repetitions: midpoint 4 is true so lo becomes 4, 6 is false so hi becomes 6, 5 is false so
     * hi becomes 5, and the result is [4, 5].
     */
    public static Boundary refineUpperBoundWithFloatPredicate(Predicate<Float> p,
                                                         float lo, float hi, int reps) {
        float testPoint;
        for (int i = 0; i < reps; i++) {
            testPoint = 0.5f * (lo + hi);
            if (p.apply(testPoint)) {
                lo = testPoint;
            } else {
                hi = testPoint;
            }
        }
        return new Boundary(lo, hi);
    }

    public static Boundary refineLowerBoundWithFloatPredicate(Predicate<Float> p,
                                                         float lo, float hi, int reps) {
        float testPoint;
        for (int i = 0; i < reps; i++) {
            testPoint = 0.5f * (lo + hi);
            if (p.apply(testPoint)) {
                hi = testPoint;
            } else {
                lo = testPoint;
            }
        }
        // Same bisection as above, but with the true end at hi instead of lo.
        return new Boundary(lo, hi);
    }


    /**
     * Immutable result bracket; lesserValue is at most greaterValue whenever the refinement was
     * given lo at most hi.
     */
    public static class Boundary {
        public final float lesserValue;
        public final float greaterValue;

        public Boundary(float lesser, float greater) {
            lesserValue = lesser;
            greaterValue = greater;
        }
    }

}
