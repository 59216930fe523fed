package com.renvifen.core.dicemaster.api.models;

/**
 * Names the color themes a tier can use.
 */
public enum TierTheme {
    green,
    purple,
    gold,
    silver,
    bronze
}
