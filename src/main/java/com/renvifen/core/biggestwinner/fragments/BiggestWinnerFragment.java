/*
 * Shows the current Biggest Winner season: a collapsing header above a list that holds a
 * completed-levels badge row, then the locked tiers still to reach. The season comes from
 * BiggestWinner.getCurrentSeason and is re-read on each BiggestWinnerUpdatedEvent from the event
 * bus and whenever the header reports the season ended. The list's top padding is sized to the
 * header after the first layout pass, and list scrolling drives the header. When no season exists,
 * the home screen is opened.
 */
package com.renvifen.core.biggestwinner.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.BiggestWinnerUpdatedEvent;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.biggestwinner.views.BiggestWinnerHeaderView;
import com.renvifen.core.biggestwinner.views.ExtendedListView;
import com.renvifen.core.biggestwinner.views.ExtendedOnScrollListener;
import com.renvifen.core.biggestwinner.views.TierView;
import com.renvifen.core.invite.widgets.BiggestWinnerLevelDrawable;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class BiggestWinnerFragment extends BaseFragment implements BiggestWinnerHeaderView.SeasonEndListener {

    /**
     * Last season applied by setSeason; may be null, in which case the first leaderboard click
     * listener does nothing.
     */
    private SeasonAndProgress season;
    private Button leaderboardButton;
    private BiggestWinnerHeaderView headerView;
    private ExtendedListView listView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the info item appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_biggest_winner, null);
    }

    @Override
    public void onRootCreated(final View view, Bundle savedInstanceState) {
        // Runs once after the first layout, when the header's real height is known; the fields it
        // reads are assigned further down in this method, before any layout pass happens.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed straight away because each later layout would otherwise re-pad the list
                // and jump it back to the top.
                Utils.removeOnGlobalLayoutListener(view.getViewTreeObserver(), this);
                headerView.computeExpandedAndCollapsed();
                // Example: a 200 px header gives the list 200 px of top padding, and
                // setSelectionFromTop(0, 200) places row 0 just below the header.
                int pad = headerView.getHeight();
                listView.setPadding(listView.getPaddingLeft(), pad, listView.getPaddingRight(), listView.getPaddingBottom());
                listView.setSelectionFromTop(0, pad);
            }
        });

        leaderboardButton = (Button) view.findViewById(R.id.leaderboardsButton);
        listView = (ExtendedListView) view.findViewById(R.id.listView);
        headerView = (BiggestWinnerHeaderView) view.findViewById(R.id.header);
        headerView.setSeasonEndListener(this);

        // Applies the current season now; a null season sends the user home via setNoSeason.
        setSeason(BiggestWinner.getCurrentSeason());

        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (season != null) {
                    Intents.Builder intent = new Intents.Builder("biggestWinnerLeaderboard.VIEW");
                    intent.add("season.id", BiggestWinnerFragment.this.season.getSeason().getSeasonId());
                    startActivity(intent.toIntent());
                }
            }
        });

        // Forwards the list's scroll offset to the header so its collapsed state follows the list.
        listView.setOnScrollListener(new ExtendedOnScrollListener(){
            @Override protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scroll) {
                headerView.setScroll(scroll);
            }
        });

        // Registration pairs with the unregister in onDestroyView, so update events only reach
        // this fragment while its views exist.
        Application.getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        Application.getEventBus().unregister(this);
        super.onDestroyView();
    }

    private void setSeason(SeasonAndProgress season) {
        // While detached, the call is dropped entirely, and even the season field keeps its old
        // value, because the branches below need the activity for startActivity and for adapter
        // contexts.
        if (getActivity() != null) {
            this.season = season;
            if (season == null) {
                setNoSeason();
            } else {
                setLayoutSeason(season);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.BIGGEST_WINNER));
    }

    /**
     * Rebuilds the whole list from scratch on each call, so repeated updates replace, not append,
     * the rows.
     */
    private void setLayoutSeason(final SeasonAndProgress seasonAndProgress) {
        leaderboardButton.setVisibility(View.VISIBLE);
        // Replaces the listener set in onRootCreated with one bound to this season, so the
        // leaderboard opens with this season's id.
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seasonAndProgress != null) {
                    Intents.Builder intent = new Intents.Builder("biggestWinnerLeaderboard.VIEW");
                    intent.add("season.id", seasonAndProgress.getSeason().getSeasonId());
                    startActivity(intent.toIntent());
                }
            }
        });

        headerView.setSeason(seasonAndProgress);



        ModelDrivenBaseAdapter<Tier> completedAdapter = new SingleViewAdapter<>(inflateCompletedLevels(seasonAndProgress));

        final List<Tier> lockedTiers = seasonAndProgress.getLockedTiers();
        // Every locked tier maps to group 1, so exactly one "next level" header is shown; both
        // comparators return 0, so they impose no order between tiers or groups.
        GroupableAdapter<Tier, TierView, Integer, ViewGroup> adapter = new GroupableAdapter<Tier, TierView, Integer, ViewGroup>(getActivity(), lockedTiers,
            new ModelDrivenPopulatableProvider<Tier, TierView>(){

                @Override
                protected List<Integer> defineLayouts() {
                    return Collections.singletonList(R.layout.view_list_row_biggest_winner_tier);
                }

                @Override
                public int getLayout(Tier item) {
                    return R.layout.view_list_row_biggest_winner_tier;
                }

                @Override
                protected void onPostRecycle(TierView view, ViewGroup parent, Tier model) {
                    // Progress is set before super populates the row, so the tier view has it when
                    // binding the model.
                    view.setSeasonProgress(seasonAndProgress.getSeasonProgress());
                    super.onPostRecycle(view, parent, model);
                    // Only the first locked tier is flagged as next, since indexOf returns 0 just
                    // for the head of the list.
                    view.setNext(lockedTiers.indexOf(model) == 0);
                }
            },
            new GroupComparatorImpl<Tier, Integer>() {

                @Override
                public Integer getGroup(Tier s) {
                    return 1;
                }

                @Override
                protected int groupCompare(Integer o1, Integer o2) {
                    return 0;
                }

                @Override
                protected int itemCompare(Tier lhs, Tier rhs) {
                    return 0;
                }
            },
            new ModelDrivenViewProviderImpl<Integer, ViewGroup>() {

                @Override
                protected List<Integer> defineLayouts() {
                    return Collections.singletonList(R.layout.contact_alphabet_divider_center);
                }

                @Override
                public int getLayout(Integer model) {
                    return R.layout.contact_alphabet_divider_center;
                }

                @Override
                protected void onPostRecycle(ViewGroup convertView, ViewGroup parent, Integer model) {
                    ((TextView) convertView.findViewById(R.id.headerText)).setText(R.string.next_level);
                }
            }) {
            // All tier rows and headers report disabled, so none can be clicked or selected.
            @Override public boolean isEnabled(int position) { return false; }
        };

        // Combines the completed-levels row and the locked-tier adapter into the list's single
        // adapter.
        listView.setAdapter(new RecursiveAdapter(completedAdapter, adapter));

    }

    /**
     * Builds one list row from a "completed levels" header and a strip of badges, one badge per
     * child of the inflated layout.
     */
    private View inflateCompletedLevels(SeasonAndProgress seasonAndProgress) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        // AbsListView.LayoutParams because the row goes straight into a ListView.
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Clipping is off so badges may draw past the row and padding bounds.
        linearLayout.setClipToPadding(false);
        linearLayout.setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header text is assumed to be the layout's first child, cast to TextView.
        ViewGroup groupHeader = (ViewGroup) inflater.inflate(R.layout.contact_alphabet_divider_center, null);
        ((TextView) groupHeader.getChildAt(0)).setText(R.string.completed_levels);

        ViewGroup completedLevels = (ViewGroup) inflater.inflate(R.layout.fragment_biggest_winner_completed_levels, null);
        // Needs the season to have at least as many tiers as the layout has badge slots, or get(i)
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < completedLevels.getChildCount(); i++) {
            StateListDrawable drawable = new StateListDrawable();
            // The disabled entry is added first because StateListDrawable picks the first matching
            // state, and the empty state set added next matches any state.
            drawable.addState(new int[]{-android.R.attr.state_enabled}, Res.getDrawable(R.drawable.tbw_level_badge_small_slot));
            // Slot i shows level number i + 1, so slot 0 is level 1.
            drawable.addState(new int[]{}, new BiggestWinnerLevelDrawable(completedLevels.getContext(), i + 1, false));

            ((ImageView) completedLevels.getChildAt(i)).setImageDrawable(drawable);

            // Example: thresholds 100 and 500 with progress 300 enable slot 0 (level 1 badge) and
            // disable slot 1 (empty slot); a threshold equal to progress counts as reached.
            if (seasonAndProgress.getSeason().getTiers().get(i).getThreshold() <= seasonAndProgress.getSeasonProgress()) {
                completedLevels.getChildAt(i).setEnabled(true);
            } else {
                completedLevels.getChildAt(i).setEnabled(false);
            }
        }

        linearLayout.addView(groupHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The badge strip gets a fixed 80 dp height, converted to pixels.
        linearLayout.addView(completedLevels, ViewGroup.LayoutParams.MATCH_PARENT, Utils.pixelsFromDp(80));
        return linearLayout;
    }

    private void setNoSeason() {
        // With no current season there is nothing to show here, so the home screen is opened
        // instead.
        startActivity(new Intents.Builder("home.VIEW").toIntent());
    }

    /**
     * Delivered on the main thread by the event bus, so setSeason may touch views directly.
     */
    public void onEventMainThread(BiggestWinnerUpdatedEvent event) {
        setSeason(BiggestWinner.getCurrentSeason());
    }

    /**
     * Called by the header once the season runs out; passes true to BiggestWinner.update, then
     * re-applies whatever getCurrentSeason returns now, which goes home via setNoSeason if null.
     */
    @Override public void onSeasonEnded() {
        BiggestWinner.update(true);
        setSeason(BiggestWinner.getCurrentSeason());
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            // Uses the child fragment manager, which ties the education UI to this fragment.
            BiggestWinner.showEducation(getChildFragmentManager());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
