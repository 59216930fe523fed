/*
 * An empty class with no fields or methods, so an instance carries nothing beyond its type.
 */
package com.renvifen.core.tournaments.controller;

public class SeasonUpdatedEvent {
}
