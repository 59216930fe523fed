/*
 * Callback telling which type of new-game menu entry was clicked.
 */
package com.renvifen.core.newGameMenu;

import com.renvifen.core.newGameMenu.views.NewGameMenuEntryView;

public interface NewGameMenuEntryOnClick {
    void onClick(NewGameMenuEntryView.Type entryType);
}
