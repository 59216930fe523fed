/*
 * Lobby entry view whose only change from LobbyEntryView is reporting the Events submenu theme.
 * All three constructors pass straight through to the parent.
 */
package com.renvifen.core.lobby.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.submenu.models.SubmenuThemes;

public class EventsLobbyEntryView extends LobbyEntryView {

    public EventsLobbyEntryView(Context context) {
        super(context);
    }

    public EventsLobbyEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EventsLobbyEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public SubmenuThemes getTheme() {
        return SubmenuThemes.Events;
    }
}
