/*
 * Plain set of four theme constants with no data attached.
 */
package com.renvifen.core.submenu.models;

public enum SubmenuThemes {

    Events, Prizes, Tournaments, DMS;
}
