/*
 * Drives the dice master lobby through the base submenu fragment's hooks. These hooks take the
 * active season, request a season refresh, pick layouts and marquee, build the list adapter and
 * fill the shared list. The list holds the towers first, then any defeated masters. A season
 * update event requests defeated masters again and redraws the list.
 */
package com.renvifen.core.dicemaster.submenu;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.DefeatedMaster;
import com.renvifen.core.dicemaster.util.DmsSeasonUpdatedEvent;
import com.renvifen.core.dicemaster.views.DmsSeasonSummaryView;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.lobby.models.MarqueeCategory;
import com.renvifen.core.submenu.ui.fragments.SubmenuFragment;
import com.renvifen.dice.free.R;

import java.util.List;

public class DmsSubmenuFragment extends SubmenuFragment
{

    @Override
    protected void setSeason()
    {
        // The active season may be null, and createListAdapter checks for that.
        season = DiceMasterManager.getInstance().getActiveSeasonDto();
    }

    @Override
    protected void refreshSeason()
    {
        DiceMasterManager.getInstance().fetchSeasons();
    }

    @Override
    protected int getListEntryLayout()
    {
        return R.layout.view_list_row_dms_lobby_entry;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The tutorial trigger is raised on every resume, not only the first.
        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.DMS_LOBBY);

        listView.setBackgroundResource(R.color.theme_dms_background_content);
    }

    @Override
    protected MarqueeCategory getMarqueeCategory()
    {
        return MarqueeCategory.DmsLobby;
    }

    @Override
    protected ModelDrivenBaseAdapter createListAdapter()
    {
        // The summary row appears in both branches. Only when a season exists does a countdown row
        // go above it, giving the order timer, summary, then the inner list.
        DmsSeasonSummaryView summary = new DmsSeasonSummaryView(getContext());
        return season != null ? new RecursiveAdapter<>
                (
                        new SingleViewAdapter<>(createCountdownTimerView()),
                        new SingleViewAdapter<>(summary),
                        createInnerListAdapter()
                ) : new RecursiveAdapter<>
                (
                        new SingleViewAdapter<>(summary),
                        createInnerListAdapter()
                );
    }

    @Override
    protected void populateList()
    {
        // The list is cleared first so repeated calls do not pile up rows; when the mode is
        // disabled it stays empty.
        list.clear();
        if (DiceMasterManager.isDmsEnabled())
        {
            // Towers are added before defeated masters, which sets the display order.
            list.addAll(DiceMasterManager.getInstance().getTowerControllersAsCollection());

            List<DefeatedMaster> defeatedMasters = DiceMasterManager.getInstance().getDefeatedMasters();
            // The defeated masters list can be null, and then only towers are shown.
            if(defeatedMasters != null)
            {
                list.addAll(defeatedMasters);
            }
        }
    }

    public void onEventMainThread(DmsSeasonUpdatedEvent event)
    {
        // This starts a fresh fetch of defeated masters and notifies the adapter straight away.
        // The list is not refilled in this method.
        DiceMasterManager.getInstance().fetchDefeatedMasters();
        listAdapter.notifyDataSetChanged();
    }
}
