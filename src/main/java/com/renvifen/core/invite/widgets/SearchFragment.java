/*
 * Adds a search field to the options menu and filters the subclass's adapter on every keystroke.
 * Subclasses supply the adapter and may replace the menu, search item and hint resources.
 */
package com.renvifen.core.invite.widgets;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.dice.free.R;

public abstract class SearchFragment extends BaseFragment {
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built only while the fragment is resumed; otherwise the call goes straight
        // to super with no search item added.
        if (isResumed()) {
            inflater.inflate(getMenuResId(), menu);
            MenuItem item = menu.findItem(getSearchActionResId());
            SearchView searchItem = (SearchView) item.getActionView();

            searchItem.setQueryHint(getActivity().getString(getSearchQueryHintResId()));
            searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Returning false leaves submission to the SearchView's default handling.
                @Override public boolean onQueryTextSubmit(String s) {return false;}

                // Filters on each change and reports it as handled; a null adapter just skips
                // filtering.
                @Override public boolean onQueryTextChange(String s) {
                    if (getFilterableAdapter() != null)
                        getFilterableAdapter().getFilter().filter(s);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected int getMenuResId() {
        return R.menu.invite_menu;
    }

    protected int getSearchActionResId() {
        return R.id.action_search;
    }

    protected int getSearchQueryHintResId() {
        return R.string.name;
    }

    protected abstract ModelDrivenBaseAdapter getFilterableAdapter();
}
