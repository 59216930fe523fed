/*
 * Shows a season leaderboard in one ListView built from nested recursive adapters: an optional
 * prize pager at the top, a paged list of leaders, and an "around me" block near the current user.
 * On buddy boards, a Facebook connect prompt replaces both lists when the user is not
 * authenticated. Subclasses supply the season data, the board type and the two fetch calls.
 * Results come back through leaderboardListener and aroundUserListener, which append into the
 * shared list and nearbyList and then notify the root adapter, so each wrapper re-decides which
 * sections it shows. A season key change or a season-update event refetches from the top, and the
 * season-end countdown is started in onResume and cancelled in onPause.
 */
package com.renvifen.core.leaderboards.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.services.auth.FacebookHelper;
import com.squareup.phrase.Phrase;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dicemaster.util.DmsSeasonUpdatedEvent;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.leaderboards.FacebookOutlineTextDrawable;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.api.models.RankReward;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.tournaments.controller.SeasonUpdatedEvent;
import com.renvifen.core.tournaments.views.SeasonLeaderboardEntryView;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.LoadableRecursiveAdapter;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.SeasonLeaderboardPrizesView;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.datasource.models.SeasonDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SeasonLeaderboardFragment extends BaseFragment {
    protected ListView listView;
    protected RecursiveAdapter<LeaderboardEntry> adapter;
    /**
     * Page size for the leaders list. A reply shorter than this marks the list fully loaded, and
     * each load-more request asks for this many entries.
     */
    protected int FETCH_SIZE = 20;
    /**
     * Count sent with each nearby request, whose start is two ranks above the user's rank: for
     * rank 10 the request starts at 8 with a count of 5.
     */
    protected int NEARBY_FETCH_SIZE = 5;
    /**
     * Backing data for the leaders section. It is sorted after each append and cleared when the
     * season key changes or a refresh reply arrives.
     */
    protected List<LeaderboardEntry> list = new ArrayList<>();
    /**
     * Backing data for the around-me section, appended in reply order and cleared under the same
     * conditions as list.
     */
    protected List<LeaderboardEntry> nearbyList = new ArrayList<>();
    /**
     * Long.MAX_VALUE means the current user has not been seen in any nearby batch yet; the root
     * adapter shows the around-me section only once this changes.
     */
    private long userRank = Long.MAX_VALUE;
    /**
     * Largest end rank reported by a non-empty leaders reply, -1 before anything loads.
     * invalidateAndRefresh uses it to size its reload.
     */
    private long highestRankLoaded = -1;

    private TextView seasonCountdownTextView;
    private ViewGroup seasonCountdownView;
    /**
     * Non-null while a countdown exists. setupTimer builds a new one only when this is null, and
     * onPause cancels and clears it.
     */
    protected CountDownTimer seasonTimer;
    protected String seasonKey;
    /**
     * Both wrappers are assigned in createAdapter and dereferenced by the listeners without a null
     * check, so the listeners expect createAdapter to have run first.
     */
    LoadableRecursiveAdapter<LeaderboardEntry> mainAdapter;
    LoadableRecursiveAdapter<LeaderboardEntry> nearbyAdapter;

    private View root;
    /**
     * Season data captured once in onCreateView. The timer, the prize pager and the decision to
     * add the pager all read this copy instead of calling getSeasonDto again.
     */
    private SeasonDto season;

    /**
     * Passed as the context argument to FacebookConnectHelper.connect when the buddy board's
     * connect button is tapped; it is null unless a subclass assigns it.
     */
    protected Enums.FbConnectContext fb_context = null;

    /**
     * Reads the season id from the arguments; a null bundle leaves the current key and data
     * untouched.
     */
    @Override
    protected void onBundle(Bundle bundle, boolean outOfApp, String action) {
        if (bundle != null) {
            final String seasonKey = bundle.getString("season.id");
            setSeasonKey(seasonKey);
        }
    }

    /**
     * Switches the board to another season: it clears both lists, redraws, and refetches the first
     * page and the user's neighbourhood. Null or unchanged keys are ignored, so the same bundle
     * delivered twice causes no duplicate fetch.
     */
    protected void setSeasonKey(String seasonKey) {
        if (seasonKey != null && !seasonKey.equals(this.seasonKey)) {
            this.seasonKey = seasonKey;
            // Cleared before the fetches go out so their results are not appended to the previous
            // season's entries.
            list.clear();
            nearbyList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // This local shadows the userRank field and defaults to 1 when no player data exists,
            // which makes the nearby start -1. The field itself is set only by aroundUserListener.
            long userRank = 1;
            final SeasonDto dto = getSeasonDto();
            if (dto != null && dto.getPlayer() != null) {
                userRank = dto.getPlayer().getRank();
            }

            fetchEntries(getLeaderboardType(), 1, FETCH_SIZE, leaderboardListener);

            fetchNearbyEntries(getLeaderboardType(), userRank - 2, NEARBY_FETCH_SIZE, aroundUserListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hook for subclasses, paired with unregisterForEvents in onDestroyView and separate from
        // the event bus registration in onResume.
        registerForEvents();
        // Inflated without a parent, so the layout root gets no layout parameters from a
        // container.
        root = inflater.inflate(getLayout(), null, false);
        // Captured here because createAdapter and setupTimer read the field rather than calling
        // getSeasonDto.
        season = getSeasonDto();

        // Every layout returned by getLayout needs R.id.timer_view with a headerText child, or
        // these lookups and casts throw.
        seasonCountdownView = (ViewGroup) root.findViewById(R.id.timer_view);
        seasonCountdownTextView = (TextView) seasonCountdownView.findViewById(R.id.headerText);
        return root;
    }

    @LayoutRes
    public int getLayout() {
        return R.layout.fragment_season_leaderboard;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        // Builds the whole adapter tree, assigning mainAdapter and nearbyAdapter along the way,
        // before the ListView receives it.
        adapter = createAdapter();

        listView = (ListView) root.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so season-update events trigger refreshes
        // only while the fragment is resumed.
        Application.getEventBus().register(this);
        // Recreates the countdown cancelled in onPause, starting from the time left at this
        // moment.
        setupTimer();

        // Null unless createLeaderboardPrizesView has run, which happens only for non-buddy boards
        // with season data.
        if (prizesView != null) {
            prizesView.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer means no tick updates the text while paused. Clearing seasonTimer
        // lets setupTimer build a fresh one on resume.
        Application.getEventBus().unregister(this);
        if (seasonTimer != null) {
            seasonTimer.cancel();
            seasonTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        super.onDestroyView();
    }

    /**
     * getHeaderLayout must be a LinearLayout containing R.id.header_text. The result is used for
     * the leaders and around-me section headers.
     */
    private View getHeaderView(@StringRes int headerTextResId) {
        final LinearLayout headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(getHeaderLayout(), null);
        final TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
        headerText.setText(headerTextResId);
        return headerView;
    }

    /**
     * Shows the countdown and starts a timer when season data exists and the season has not
     * expired; otherwise it hides the countdown. It does nothing while a timer is already set.
     */
    protected void setupTimer() {
        if (seasonTimer == null) {
            if (season != null && !season.getSeason().hasExpired()) {
                seasonCountdownView.setVisibility(View.VISIBLE);
                seasonTimer = createTimer();
                seasonTimer.start();
            } else {
                seasonCountdownView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Factory for the prize pager, so subclasses can supply their own SeasonLeaderboardPrizesView.
     */
    protected SeasonLeaderboardPrizesView intitializePrizeView() {
        return new SeasonLeaderboardPrizesView(getContext());
    }

    private SeasonLeaderboardPrizesView prizesView;

    /**
     * One page per rank reward of the captured season, each showing the threshold text, the
     * rewards and a tier icon.
     */
    protected View createLeaderboardPrizesView() {
        prizesView = intitializePrizeView();
        prizesView.getViewPager().setPageMargin(Utils.pixelsFromDp(2.0f));
        prizesView.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return season.getSeason().getRankRewards().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // matches keys to views.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final RankReward rankReward = season.getSeason().getRankRewards().get(position);
                final LayoutInflater inflater = LayoutInflater.from(container.getContext());
                final LinearLayout entryView = (LinearLayout) inflater.inflate(getPrizeEntryLayout(), container, false);

                final TextView rankRange = (TextView) entryView.findViewById(R.id.rank_range);
                final TextView prizes = (TextView) entryView.findViewById(R.id.rank_rewards);
                final ImageView prizeTier = (ImageView) entryView.findViewById(R.id.tier_icon);

                final int stringId;
                // FIXED thresholds read as a player count, and any other method as a percentage.
                // In both cases the threshold number fills the quantity placeholder.
                if (rankReward.getRankMethod() == Enums.LeaderboardRankMethod.FIXED) {
                    stringId = R.string.fragment_tournament_info_header_top_x_players;
                } else {
                    stringId = R.string.fragment_tournament_info_header_top_x_percent_players;
                }
                rankRange.setText(Res.phrase(stringId).put("quantity", rankReward.getRankThreshold()).format());
                // Rewards are joined with " + " by the shared builder, using the prize text's
                // current colour as the default drawable colour.
                prizes.setText(CommoditySequenceBuilder.getSharedInstance()
                        .withCommodities(rankReward.getRewards())
                        .withDefaultDrawableColor(prizes.getCurrentTextColor())
                        .withSeparator(" + ")
                        .build());

                final int drawableId;
                // Pages 0 to 3 get their own tier icons; position 4 and beyond share the tier 5
                // icon, so a sixth reward shows the same icon as the fifth.
                switch (position) {
                    case 0:
                        drawableId = R.drawable.season_leaderboard_prize_icon_tier_1;
                        break;
                    case 1:
                        drawableId = R.drawable.season_leaderboard_prize_icon_tier_2;
                        break;
                    case 2:
                        drawableId = R.drawable.season_leaderboard_prize_icon_tier_3;
                        break;
                    case 3:
                        drawableId = R.drawable.season_leaderboard_prize_icon_tier_4;
                        break;
                    default:
                        drawableId = R.drawable.season_leaderboard_prize_icon_tier_5;
                        break;
                }
                prizeTier.setImageResource(drawableId);

                // The page is added to the container here, and destroyItem removes the same view.
                container.addView(entryView);
                return entryView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Refreshes the page count once the adapter is attached.
        prizesView.notifyDataSetChanged();
        prizesView.rotate();
        prizesView.setBottomMargin(Utils.pixelsFromDp(5.0f));
        return prizesView;
    }

    /**
     * Handles every page of leaders, whether from the first load, a load-more or a refresh.
     */
    protected LeaderboardListener leaderboardListener = new LeaderboardListener() {
        @Override
        public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
            // With FETCH_SIZE 20, a reply of 13 entries switches off further load-more requests. A
            // final page of exactly 20 leaves it on until the next request returns fewer.
            if (fetchedList.size() < FETCH_SIZE) {
                mainAdapter.setListFullyLoaded(true);
            }

            // An empty reply changes no data but still falls through to clear the loading state.
            if (!fetchedList.isEmpty()) {
                // Taking the maximum means a reply with a lower end, arriving late, cannot shrink
                // the loaded range.
                highestRankLoaded = Math.max(highestRankLoaded, end);
                mainAdapter.setHighestRankLoaded(Math.max(highestRankLoaded, end));
                SeasonLeaderboardFragment.this.list.addAll(fetchedList);
                // Re-sorting after each append keeps list in LeaderboardEntry's natural order even
                // when pages arrive out of order.
                Collections.sort(SeasonLeaderboardFragment.this.list);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Cleared on success and on failure, so the loading row is hidden once any request
            // finishes.
            loading(false);
        }

        @Override
        public void onFailure() {
            loading(false);
        }
    };

    /**
     * Appends a nearby window, records the current user's rank if the user is in it, and marks how
     * far the around-me list has loaded.
     */
    protected LeaderboardListener aroundUserListener = new LeaderboardListener() {
        @Override
        public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
            nearbyList.addAll(fetchedList);
            for (LeaderboardEntry rank : fetchedList) {
                // If the logged-in user is absent from the batch, userRank keeps its earlier
                // value.
                if (Preferences.getInstance().getUserId() == rank.getUserId()) {
                    userRank = rank.getRank();
                }
            }
            if (!nearbyList.isEmpty()) {
                // Takes the rank of the last appended entry as the loaded limit.
                nearbyAdapter.setHighestRankLoaded(nearbyList.get(nearbyList.size() - 1).getRank());
                if (adapter != null) {
                    // Re-running the root notify lets it add the around-me section now that
                    // userRank may be known.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // A failed nearby request leaves userRank unchanged, so the around-me section stays hidden
        // if the user was never found.
        @Override
        public void onFailure() {
        }
    };

    /**
     * Leaders section: a header row, the entries of list, and the load-more and loading rows
     * handled by LoadableRecursiveAdapter.
     */
    protected LoadableRecursiveAdapter<LeaderboardEntry> getMainAdapter() {
        ModelDrivenListAdapter<LeaderboardEntry, SeasonLeaderboardEntryView> mainAdapter =
                new ModelDrivenListAdapter<LeaderboardEntry, SeasonLeaderboardEntryView>(getActivity(), list, getProvider(false)) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // When the provider yields no view, the entry layout is inflated directly
                        // and bound to its model.
                        if (view == null) {
                            view = View.inflate(SeasonLeaderboardFragment.this.getContext(), getEntryLayout(), null);
                            ((SeasonLeaderboardEntryView) view).setModel(getModel(position));
                        }
                        final SeasonLeaderboardEntryView leaderboardEntryView = (SeasonLeaderboardEntryView) view;

                        // Only the final entry, and only when no load-more row follows it, is
                        // flagged as last. Every other row is reset to false because views are
                        // recycled.
                        if (position == list.size() - 1 && !SeasonLeaderboardFragment.this.mainAdapter.hasLoadMoreView()) {
                            leaderboardEntryView.setIsLastViewInAdapter(true);
                        } else {
                            leaderboardEntryView.setIsLastViewInAdapter(false);
                        }

                        return leaderboardEntryView;
                    }
                };

        View loadingView = LayoutInflater.from(getActivity()).inflate(getLoadingLayout(), null);
        View loadMoreView = LayoutInflater.from(getActivity()).inflate(getLoadMoreLayout(), null);

        final View leadersHeaderView;
        // Buddy boards label this section as the user's buddies; any other type labels it as
        // leaders.
        if (getLeaderboardType() == LeaderboardType.BUDDY) {
            leadersHeaderView = getHeaderView(R.string.fragment_season_leaderboard_my_buddies);
        } else {
            leadersHeaderView = getHeaderView(R.string.fragment_season_leaderboard_leaders);
        }

        final ModelDrivenBaseAdapter<LeaderboardEntry> leadersHeaderAdapter = new SingleViewAdapter<>(leadersHeaderView);

        LoadableRecursiveAdapter<LeaderboardEntry> adapter = new LoadableRecursiveAdapter<LeaderboardEntry>(loadMoreView, loadingView, leadersHeaderAdapter, mainAdapter) {
            // Requests the next FETCH_SIZE entries after lastPosition: with 20 loaded, the request
            // starts at 21.
            @Override
            protected void loadMore(long lastPosition) {
                super.loadMore(lastPosition);
                fetchEntries(getLeaderboardType(), lastPosition + 1, FETCH_SIZE, leaderboardListener);
            }

            @Override
            public void notifyDataSetChanged() {
                // After the base refresh, the header is removed and re-added at index 0 only when
                // list has entries, so an empty board shows no leaders header.
                super.notifyDataSetChanged();
                removeAdapter(leadersHeaderAdapter);
                if (!SeasonLeaderboardFragment.this.list.isEmpty()) {
                    addAdapter(leadersHeaderAdapter, 0); //only show header on leader board when there are players
                }
            }
        };
        return adapter;
    }

    /**
     * Around-me section with its own header and no load-more or loading rows.
     */
    protected LoadableRecursiveAdapter<LeaderboardEntry> getNearbyAdapter() {
        ModelDrivenListAdapter<LeaderboardEntry, SeasonLeaderboardEntryView> nearbyAdapter =
                new ModelDrivenListAdapter<LeaderboardEntry, SeasonLeaderboardEntryView>(getActivity(), nearbyList, getProvider(false)) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        if (view == null) {
                            view = View.inflate(SeasonLeaderboardFragment.this.getContext(), getEntryLayout(), null);
                            ((SeasonLeaderboardEntryView) view).setModel(getModel(position));
                        }
                        final SeasonLeaderboardEntryView leaderboardEntryView = (SeasonLeaderboardEntryView) view;

                        // Same last-row rule as the leaders section, checked against nearbyList
                        // and nearbyAdapter.
                        if (position == nearbyList.size() - 1 && !SeasonLeaderboardFragment.this.nearbyAdapter.hasLoadMoreView()) {
                            leaderboardEntryView.setIsLastViewInAdapter(true);
                        } else {
                            leaderboardEntryView.setIsLastViewInAdapter(false);
                        }

                        return leaderboardEntryView;
                    }
                };

        final View nearbyHeaderView = getHeaderView(R.string.fragment_season_leaderboard_around_me);
        final ModelDrivenBaseAdapter<LeaderboardEntry> nearbyHeaderAdapter = new SingleViewAdapter<>(nearbyHeaderView);
        return new LoadableRecursiveAdapter<>(nearbyHeaderAdapter, nearbyAdapter);
    }

    protected RecursiveAdapter<LeaderboardEntry> createAdapter() {
        mainAdapter = getMainAdapter();
        nearbyAdapter = getNearbyAdapter();

        final View facebookHeader = LayoutInflater.from(getActivity()).inflate(R.layout.leaderboard_facebook_header, null);
        final ImageView buddiesText = (ImageView) facebookHeader.findViewById(R.id.play_buddies);

        // Under Utils.isFIGS, the prompt caption is drawn from a localised string; otherwise a
        // fixed drawable is shown.
        if (Utils.isFIGS()) {
            FacebookOutlineTextDrawable drawable = new FacebookOutlineTextDrawable(getContext());
            drawable.setText(Res.getString(R.string.leaderboards_play_facebook_buddies));
            buddiesText.setImageDrawable(drawable);
        } else {
            buddiesText.setImageResource(R.drawable.facebook_leaderboard_text);
        }
        final SingleViewAdapter facebookIncentivizeAdapter = new SingleViewAdapter<>(facebookHeader);

        RecursiveAdapter<LeaderboardEntry> finalAdapter = new RecursiveAdapter<LeaderboardEntry>(mainAdapter, nearbyAdapter) {
            @Override
            public void notifyDataSetChanged() {
                // Sections are removed and conditionally re-added on every notify, so repeated
                // calls never add one twice. The around-me section goes at the end only once
                // userRank is known.
                removeAdapter(SeasonLeaderboardFragment.this.nearbyAdapter);
                if (userRank != Long.MAX_VALUE) {
                    addAdapter(SeasonLeaderboardFragment.this.nearbyAdapter);
                }

                removeAdapter(facebookIncentivizeAdapter);

                // Unauthenticated buddy boards show only the connect prompt at index 0, because
                // both list sections are removed again below.
                if (!FacebookHelper.getInstance().isAuthenticated() && getLeaderboardType() == LeaderboardType.BUDDY) {
                    addAdapter(facebookIncentivizeAdapter, 0);
                    final Button facebookConnect = (Button) facebookHeader.findViewById(R.id.facebookConnectButton);
                    // Set on every notify while the prompt is shown, replacing the earlier
                    // listener on the same button.
                    facebookConnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fragment's context is cast to BaseActivity, so the host must be
                            // one.
                            FacebookConnectHelper.connect(
                                    (BaseActivity) SeasonLeaderboardFragment.this.getContext(), new FacebookConnectHelper.OnConnectListener() {
                                        @Override
                                        public void onConnect() {
                                            // Calls this adapter's own notifyDataSetChanged, which
                                            // rechecks authentication and restores the list
                                            // sections once the user is connected.
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, fb_context
                            );
                        }
                    });
                    removeAdapter(SeasonLeaderboardFragment.this.nearbyAdapter);
                    removeAdapter(SeasonLeaderboardFragment.this.mainAdapter);
                }
                // Runs last so the ListView sees the sections as rearranged above.
                super.notifyDataSetChanged();
            }

            @Override
            public boolean isEnabled(int position) {
                // The root reports every position as disabled; the challenge and connect buttons
                // carry their own listeners.
                return false;
            }
        };
        // Added once at construction; notifyDataSetChanged never removes it.
        if (season != null && getLeaderboardType() != LeaderboardType.BUDDY) {
            finalAdapter.addAdapter(new SingleViewAdapter(createLeaderboardPrizesView()), 0);
        }
        return finalAdapter;
    }

    /**
     * Toggles the leaders loading row and redraws the tree. adapter is null until onRootCreated
     * assigns it.
     */
    private void loading(boolean loading) {
        mainAdapter.setLoadingInProgress(loading);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both callers in this class pass false, so the challenge button stays hidden in these lists.
     */
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends SeasonLeaderboardEntryView> getProvider(final boolean showChallenge) {
        return new ModelDrivenPopulatableProvider<LeaderboardEntry, SeasonLeaderboardEntryView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(getEntryLayout());
            }

            @Override
            public int getLayout(LeaderboardEntry user) {
                return getEntryLayout();
            }

            @Override
            protected void onPostRecycle(final SeasonLeaderboardEntryView view, ViewGroup parent, final LeaderboardEntry leaderboardEntry) {
                // Binding order for subclasses: preOnPostRecycle runs before the provider's own
                // binding, and onPostRecycle runs after the challenge listener and button state
                // are set.
                preOnPostRecycle(view, parent, leaderboardEntry);
                super.onPostRecycle(view, parent, leaderboardEntry);
                view.setChallengeListener(new LeaderboardEntryView.OnChallengeListener() {
                    @Override
                    public void onChallenge(long userId) {
                        // On success, the new game opens through a "game.VIEW" intent carrying its
                        // id; on failure, a short toast is shown.
                        GameManager.createGame(userId, Enums.StartContext.LeaderboardPlayerChallenged, new LoadGameListener() {
                            @Override
                            public void onGame(String gameId) {
                                Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                                gameIntent.add("game.id", "" + gameId);
                                startActivity(gameIntent.toIntent());
                            }

                            @Override
                            public void onFailure(FailureReason reason) {
                                SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
                // The button is never shown on the current user's own row.
                view.showChallengeButton(
                        showChallenge
                                && leaderboardEntry.getUserId() != Preferences.getInstance().getUserId());
                SeasonLeaderboardFragment.this.onPostRecycle(view, parent, leaderboardEntry);
            }
        };
    }

    /**
     * Empty hooks around row binding that subclasses may override.
     */
    protected void preOnPostRecycle(SeasonLeaderboardEntryView view, ViewGroup parent, LeaderboardEntry leaderboardEntry) {
    }

    protected void onPostRecycle(SeasonLeaderboardEntryView view, ViewGroup parent, LeaderboardEntry leaderboardEntry) {
    }

    /**
     * Layout hooks that subclasses may override to restyle rows, prize pages, headers, loading and
     * load-more rows.
     */
    @LayoutRes
    protected int getEntryLayout() {
        return R.layout.view_list_row_season_leaderboardentry;
    }

    @LayoutRes
    protected int getPrizeEntryLayout() {
        return R.layout.season_leaderboard_prize_entry_layout;
    }

    @LayoutRes
    protected int getHeaderLayout() {
        return R.layout.view_list_row_season_leaderboard_header;
    }

    @LayoutRes
    protected int getLoadingLayout() {
        return R.layout.view_list_row_season_loading;
    }

    @LayoutRes
    protected int getLoadMoreLayout() {
        return R.layout.view_list_row_season_load_more;
    }

    /**
     * Counts down the time left until the season's end date, ticking each second. Seconds are
     * truncated, so 89,500 ms shows as 89 seconds.
     */
    private CountDownTimer createTimer() {
        // Created once, with its time value replaced on every tick.
        final Phrase phrase = Res.phrase(R.string.ends_in_x);
        return new CountDownTimer(season.getSeason().getEndDate().getTime() - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SeasonLeaderboardFragment.this.seasonCountdownTextView.setText(phrase.put("time", Utils.formatElapsedTime(millisUntilFinished / 1000)).format());
            }

            @Override
            public void onFinish() {
                // seasonTimer stays set after finishing, so setupTimer starts no new timer until
                // onPause clears it.
                seasonCountdownView.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Reloads both sections after a season update; the existing data stays on screen until each
     * reply arrives.
     */
    protected void invalidateAndRefresh() {
        // Refetches everything loaded so far in one request, with at least FETCH_SIZE + 1 entries.
        // With highestRankLoaded 60 it asks for 60; before any load (-1) it asks for 21.
        fetchEntries(getLeaderboardType(), 1, Math.max(highestRankLoaded, FETCH_SIZE + 1), new LeaderboardListener() {

            @Override
            public void onSuccess(List<LeaderboardEntry> list, long start, long end, int totalEntries) {
                SeasonLeaderboardFragment.this.list.clear();
                // Reset to 0 so the delegated listener adopts this reply's end as the new highest
                // rank.
                highestRankLoaded = 0;
                // Delegating after the clear reuses the normal page handler's fully-loaded, sort
                // and loading logic.
                leaderboardListener.onSuccess(list, start, end, totalEntries);
            }

            @Override
            public void onFailure() {
                leaderboardListener.onFailure();
            }
        });

        // Uses the userRank field, which holds the rank found in the latest nearby batch that
        // contained the user.
        fetchNearbyEntries(getLeaderboardType(), userRank - 2, NEARBY_FETCH_SIZE, new LeaderboardListener() {
            @Override
            public void onSuccess(List<LeaderboardEntry> list, long start, long end, int totalEntries) {
                // The old window is dropped only on success, so a failed refresh keeps the
                // previous neighbours.
                nearbyList.clear();
                aroundUserListener.onSuccess(list, start, end, totalEntries);
            }

            @Override
            public void onFailure() {
                aroundUserListener.onFailure();
            }
        });

    }

    /**
     * The board type decides the header text, the Facebook prompt and whether the prize pager
     * appears.
     */
    protected abstract LeaderboardType getLeaderboardType();

    /**
     * May return null; the code here then skips the timer, the prizes and the player rank.
     */
    protected abstract SeasonDto getSeasonDto();

    /**
     * The first load passes 1 and load-more passes the rank after the last loaded one. Results
     * reach list and the loading state only through the listener given.
     */
    protected abstract void fetchEntries(LeaderboardType leaderboardType, long lastPosition, long count, LeaderboardListener leaderboardListener);

    /**
     * Receives the nearby start rank and NEARBY_FETCH_SIZE; results reach nearbyList only through
     * the listener given.
     */
    protected abstract void fetchNearbyEntries(LeaderboardType leaderboardType, long i, long nearbyFetchSize, LeaderboardListener listener);

    /**
     * Subclass hooks, called from onCreateView and onDestroyView.
     */
    protected void registerForEvents() {
    }

    protected void unregisterForEvents() {
    }

    /**
     * Reached through the event bus registration held between onResume and onPause. Both
     * season-update events trigger the same full refresh.
     */
    public void onEventMainThread(SeasonUpdatedEvent event) {
        invalidateAndRefresh();
    }

    public void onEventMainThread(DmsSeasonUpdatedEvent event) {
        invalidateAndRefresh();
    }

}
