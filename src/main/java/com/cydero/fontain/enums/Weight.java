package com.cydero.fontain.enums;

/**
 * Font weights, valued on the OpenType usWeightClass scale (400 regular, 700 bold).
 */
public enum Weight {
    BOOK(350),
    NORMAL(400),
    DEMI_BOLD(600),
    BOLD(700),
    HEAVY(800),
    FAT(900);

    public final int value;

    Weight(int value) {
        this.value = value;
    }
}
