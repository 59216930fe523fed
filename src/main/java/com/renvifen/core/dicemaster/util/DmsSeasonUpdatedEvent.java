/*
 * Carries no fields, so receivers can react only to its type.
 */
package com.renvifen.core.dicemaster.util;

public class DmsSeasonUpdatedEvent {
}
