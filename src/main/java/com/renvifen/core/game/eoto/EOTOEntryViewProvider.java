/*
 * Supplies EOTOEntryView rows to a model-driven adapter. Every GameListEntry maps to the single
 * fragment_eoto_entry layout, and helper factories inflate standalone fixed rows from that layout.
 * Because getLayout ignores its argument, the factories can pass null.
 */
package com.renvifen.core.game.eoto;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class EOTOEntryViewProvider extends ModelDrivenPopulatableProvider<GameListEntry,EOTOEntryView> {

    public static String TAG = EOTOEntryViewProvider.class.getCanonicalName();

    @Override
    protected List<Integer> defineLayouts() {
        return Collections.singletonList(R.layout.fragment_eoto_entry);
    }

    @Override
    public int getLayout(GameListEntry gameListEntry) {
        return R.layout.fragment_eoto_entry;
    }

    public EOTOEntryView createGiftsView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflated with attachToRoot false, so the caller decides where to add the row. The cast
        // depends on the layout's root being an EOTOEntryView.
        EOTOEntryView view = (EOTOEntryView) inflater.inflate(getLayout(null), viewGroup, false);
        view.setGifts();
        return view;
    }

    public EOTOEntryView createNewGameView(LayoutInflater inflater, ViewGroup viewGroup) {
        EOTOEntryView view = (EOTOEntryView) inflater.inflate(getLayout(null), viewGroup, false);
        view.setNewGame();
        return view;
    }

    public EOTOEntryView createRematchView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Returned unpopulated, so the caller must call setRematch with a game before showing the
        // row.
        return (EOTOEntryView) inflater.inflate(getLayout(null), viewGroup, false);
    }

}
