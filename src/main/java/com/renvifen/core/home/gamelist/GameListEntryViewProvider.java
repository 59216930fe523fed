/*
 * Supplies one row layout for every game list entry. After the base class recycles and fills a
 * row, it attaches the shared action listener, so taps from every row reach the same handler.
 */
package com.renvifen.core.home.gamelist;

import android.view.ViewGroup;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class GameListEntryViewProvider extends ModelDrivenPopulatableProvider<GameListEntry, GameListEntryView> {
    private GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener;

    public GameListEntryViewProvider(GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener) {
        this.onGameListEntryActionListener = onGameListEntryActionListener;
    }

    @Override
    protected List<Integer> defineLayouts() {
        return Collections.singletonList(R.layout.fragment_gamelist_entry);
    }

    @Override
    public int getLayout(GameListEntry game) {
        return R.layout.fragment_gamelist_entry;
    }

    @Override
    protected void onPostRecycle(GameListEntryView view, ViewGroup parent, GameListEntry game) {
        super.onPostRecycle(view, parent, game);
        // Runs after super.onPostRecycle, so the listener is set on each recycled row whatever
        // entry it now shows.
        view.setActionListener(onGameListEntryActionListener);
    }
}
