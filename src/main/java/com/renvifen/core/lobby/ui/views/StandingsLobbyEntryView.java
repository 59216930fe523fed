/*
 * Lobby entry view that differs from LobbyEntryView only by reporting the Prizes submenu theme.
 * Its three constructors pass straight through to the parent.
 */
package com.renvifen.core.lobby.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.submenu.models.SubmenuThemes;

public class StandingsLobbyEntryView extends LobbyEntryView {

    public StandingsLobbyEntryView(Context context) {
        super(context);
    }

    public StandingsLobbyEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandingsLobbyEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SubmenuThemes getTheme() {
        return SubmenuThemes.Prizes;
    }
}
