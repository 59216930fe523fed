/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.renvifen.core.widgets;

public interface Tabbed {
}
