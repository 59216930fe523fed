/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.renvifen.dice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renvifen.dice.free.permission.C2D_MESSAGE";
    }
}
