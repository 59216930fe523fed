/*
 * Marker event posted after each successful tournament list fetch.
 */
package com.renvifen.core.tournaments.controller;

public class TournamentsUpdatedEvent {
    
}
