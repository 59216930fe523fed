/*
 * Callback that asks the host to show info for one event id.
 */
package com.renvifen.core.submenu.models;

public interface SpecialEventsListener {
    void onShowEventInfo(int eventId);
}
