/*
 * Shows a paged leaderboard as one list built from stacked sections. Ranks are fetched a page at a
 * time into a sorted main list, and a separate fetch loads the entries around the current user to
 * learn that user's rank. Both fetch listeners update shared state (the highest rank loaded,
 * whether the last page was short, and whether a fetch is running), then call the adapter's
 * notifyDataSetChanged. That override reads the state to decide which sections appear: the main
 * rows, a load-more or loading row, the user's nearby rows, or a Facebook prompt. Subclasses
 * supply the leaderboard type and the two fetch calls.
 */
package com.renvifen.core.leaderboards.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.leaderboards.FacebookOutlineTextDrawable;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LeaderboardFragment extends BaseFragment {

    /**
     * Page size for each fetch. A reply with fewer entries than this marks the leaderboard as
     * fully loaded.
     */
    protected int FETCH_SIZE = 20;
    protected List<LeaderboardEntry> list = new ArrayList<>();
    protected List<LeaderboardEntry> nearbyList = new ArrayList<>();

    /**
     * Long.MAX_VALUE means the user's rank is not known yet. Every check of userRank tests against
     * this sentinel.
     */
    private long userRank = Long.MAX_VALUE;
    /**
     * Starts at -1 so that the first loadMore(0) passes its guard and requests ranks 1 to 20.
     */
    private long highestRankLoaded = -1;
    private boolean listFullyLoaded = false;
    private boolean loadingInProgress = false;
    private boolean hasLoadedPastUser = false;

    protected RecursiveAdapter<LeaderboardEntry> adapter;
    protected ModelDrivenListView<LeaderboardEntry> listView;
    protected TextView headerButton;
    /**
     * When false, the header reads "view my score" and a tap scrolls to the user. When true, it
     * reads "top" and a tap scrolls back to the top.
     */
    private boolean toggle;
    protected Enums.FbConnectContext fb_context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fetches start before onRootCreated builds the adapter, so their listeners and
        // loading() must accept a null adapter.
        loadMore(0);
        fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is tied to the view's lifetime and is paired with unregisterForEvents in
        // onDestroyView.
        registerForEvents();
        return inflater.inflate(getLayout(), null, false);
    }

    public int getLayout() {
        return R.layout.fragment_achievements_leaderboard;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        adapter = createAdapter();

        headerButton = (TextView)root.findViewById(R.id.headerButton);
        headerButton.setOnClickListener(headerButtonListener);
        setHeaderButtonText(R.string.view_my_score, R.drawable.down_arrow);

        listView = (ModelDrivenListView) root.findViewById(R.id.listView);
        listView.setModelDrivenAdapter(adapter);
    }

    private void setHeaderButtonText(int id, int resId) {
        Drawable arrow = getResources().getDrawable(resId);
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(arrow, DynamicDrawableSpan.ALIGN_BASELINE);
        // The two trailing spaces let the last one be replaced by the arrow image, while the first
        // keeps a gap between the text and the arrow.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(id) + "  ");
        ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerButton.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        super.onDestroyView();
    }

    protected abstract LeaderboardType getLeaderboardType();
    /**
     * Implementations fetch ranks from start to end, for example 1 to 20 and then 21 to 40. They
     * report to the listener, whose onSuccess receives the end value that highestRankLoaded
     * advances to.
     */
    protected abstract void fetchEntries(LeaderboardType type, long start, long end, LeaderboardListener listener);
    protected abstract void fetchNearbyEntries(LeaderboardType type, LeaderboardListener listener);

    protected LeaderboardListener leaderboardListener = new LeaderboardListener() {

        @Override
        public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
            // An empty or short page ends paging. The load-more row then stops appearing.
            if (fetchedList.size() < FETCH_SIZE) {
                listFullyLoaded = true;
            }

            if (!fetchedList.isEmpty()) {
                // The requested end rank is used, not the rank of the last entry returned. For
                // example, a page of ranks 21 to 40 sets this to 40 even if fewer rows came back.
                highestRankLoaded = Math.max(highestRankLoaded, end);
                // For example, if userRank is 35 and ranks up to 40 are loaded, the user is
                // already in the main list, so the nearby section is hidden.
                hasLoadedPastUser = highestRankLoaded < userRank ? false : true;
                list.addAll(fetchedList);
                // The main list is re-sorted by LeaderboardEntry's own ordering after every page,
                // so pages that arrive out of order still display in order.
                Collections.sort(list);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // This runs on every reply, empty or not, so the loading row is swapped back to
            // load-more. A failure only clears the flag and does not retry.
            loading(false);
        }

        @Override
        public void onFailure() {
            loading(false);
        }
    };

    protected LeaderboardListener aroundUserListener = new LeaderboardListener() {

        @Override
        public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
            nearbyList.addAll(fetchedList);
            for (LeaderboardEntry entry : fetchedList) {
                // Only an entry whose user id matches the logged-in user sets userRank. If none
                // matches, the rank stays unknown, and the header button and nearby section are
                // not shown.
                if (Preferences.getInstance().getUserId() == entry.getUserId()) {
                    userRank = entry.getRank();
                }
            }

            // This is recomputed here as well because this reply and the page replies can arrive
            // in either order.
            hasLoadedPastUser = highestRankLoaded >= userRank ? true : false;
            if (userRank != Long.MAX_VALUE && headerButton != null) {
                headerButton.setVisibility(View.VISIBLE);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure() {}
    };

    protected RecursiveAdapter<LeaderboardEntry> createAdapter() {
        ModelDrivenBaseAdapter<LeaderboardEntry> mainAdapter = new ModelDrivenListAdapter<LeaderboardEntry, LeaderboardEntryView>(getActivity(), list, getProvider(false));
        ModelDrivenListAdapter<LeaderboardEntry, LeaderboardEntryView> myScoreAdapter =
                new ModelDrivenListAdapter<LeaderboardEntry, LeaderboardEntryView>(getActivity(), nearbyList, getProvider(true));

        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_row_achievements_loading, null);
        View loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_row_load_more, null);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes the current field value, so the next page starts one rank after the
                // last requested end.
                loadMore(highestRankLoaded);
            }
        });

        final ModelDrivenBaseAdapter<LeaderboardEntry> loadingMoreAdapter = new SingleViewAdapter<>(loadingView);
        final ModelDrivenBaseAdapter<LeaderboardEntry> loadMoreAdapter = new SingleViewAdapter<>(loadMoreView);


        final View facebookHeader = LayoutInflater.from(getActivity()).inflate(R.layout.leaderboard_facebook_header, null);
        ImageView leaderboards_play_buddies = (ImageView) facebookHeader.findViewById(R.id.play_buddies);
        if (Utils.isFIGS()) {
            FacebookOutlineTextDrawable facebookOutlineTextDrawable = new FacebookOutlineTextDrawable(getContext());
            facebookOutlineTextDrawable.setText(Res.getString(R.string.leaderboards_play_facebook_buddies));
            leaderboards_play_buddies.setImageDrawable(facebookOutlineTextDrawable);
        }
        else {
            leaderboards_play_buddies.setImageResource(R.drawable.facebook_leaderboard_text);
        }
        final ModelDrivenBaseAdapter<LeaderboardEntry> facebookIncentivizeAdapter = new SingleViewAdapter<>(facebookHeader);


        // The adapter starts as main rows, load-more, then nearby rows. The override below
        // re-derives these sections from the fragment's state on every refresh.
        return new RecursiveAdapter<LeaderboardEntry>(mainAdapter, loadMoreAdapter, myScoreAdapter) {
            @Override
            public void notifyDataSetChanged() {
                // Each section is removed before being added, so repeated refreshes never show it
                // twice. Position 1 puts the loading or load-more row directly after the first
                // section.
                if (loadingInProgress) {
                    removeAdapter(loadMoreAdapter);
                    removeAdapter(loadingMoreAdapter);
                    addAdapter(loadingMoreAdapter, 1);
                }
                else {
                    removeAdapter(loadingMoreAdapter);
                    removeAdapter(loadMoreAdapter);
                    if (!listFullyLoaded) {
                        addAdapter(loadMoreAdapter, 1);
                    }
                }

                removeAdapter(myScoreAdapter);
                // The nearby rows go last, and only while the user's rank is known but not yet
                // reached by the main pages.
                if (!hasLoadedPastUser && userRank != Long.MAX_VALUE) {
                    addAdapter(myScoreAdapter);
                }

                removeAdapter(facebookIncentivizeAdapter);
                // On the buddy leaderboard without Facebook login, the Facebook prompt is inserted
                // first. The main, load-more and nearby sections are then removed, so only the
                // prompt, plus the loading row if a fetch is running, remain.
                if (!FacebookHelper.getInstance().isAuthenticated() && getLeaderboardType() == LeaderboardType.BUDDY) {
                    addAdapter(facebookIncentivizeAdapter, 0);
                    Button button = (Button) facebookHeader.findViewById(R.id.facebookConnectButton);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FacebookConnectHelper.connect((BaseActivity) LeaderboardFragment.this.getContext(), new FacebookConnectHelper.OnConnectListener() {
                                @Override
                                public void onConnect() {
                                    // After a successful connect, this layout logic runs again so
                                    // the sections reflect the new login state.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, fb_context);
                        }
                    });

                    removeAdapter(loadMoreAdapter);
                    removeAdapter(myScoreAdapter);
                    removeAdapter(mainAdapter);
                }

                super.notifyDataSetChanged();
            }

            @Override
            public boolean isEnabled(int pos) {
                // No row is selectable as a list item. The load-more row and the buttons respond
                // only through their own click listeners.
                return false;
            }
        };
    }

    protected void loadMore(long highestRankLoaded) {
        // The flag checks drop calls while a page is in flight or after the last page, so repeated
        // taps cannot request the same range twice.
        if (!listFullyLoaded && !loadingInProgress) {
            // A position below what has already been loaded was requested,
            // so there is nothing new to fetch.
            if (highestRankLoaded < this.highestRankLoaded) {
                return;
            }

            // The loading flag is set before fetching, so the load-more row becomes the loading
            // row at once.
            loading(true);
            long start = 1 + highestRankLoaded;
            // For example, with highestRankLoaded at 20, this requests ranks 21 to 40.
            long end = FETCH_SIZE + highestRankLoaded;
            fetchEntries(getLeaderboardType(), start, end, leaderboardListener);
        }
    }

    private void loading(boolean loading) {
        // The flag is set before refreshing because notifyDataSetChanged reads it to choose
        // between the loading row and the load-more row.
        loadingInProgress = loading;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The isNearbyAdapter flag separates the nearby rows, which may show a challenge button, from
     * the main rows, which never do.
     */
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(final boolean isNearbyAdapter) {
        return new ModelDrivenPopulatableProvider<LeaderboardEntry, LeaderboardEntryView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(getEntryLayout());
            }

            @Override
            public int getLayout(LeaderboardEntry model) {
                return getEntryLayout();
            }

            @Override
            protected void onPostRecycle(LeaderboardEntryView view, ViewGroup container, final LeaderboardEntry model) {
                // The order is: the subclass pre-hook, then the base population, then the
                // challenge wiring, then the subclass post-hook last, so a subclass can override
                // anything set here.
                preOnPostRecycle(view, container, model);
                super.onPostRecycle(view, container, model);

                view.setChallengeListener(new LeaderboardEntryView.OnChallengeListener() {

                    @Override
                    public void onChallenge(long userId) {
                        // A new game is created against the chosen user. On success the game view
                        // opens with its id, and on failure a short toast is shown.
                        GameManager.createGame(userId, Enums.StartContext.LeaderboardPlayerChallenged, new LoadGameListener() {
                            @Override
                            public void onGame(String gameId) {
                                Intents.Builder builder = new Intents.Builder("game.VIEW");
                                builder.add("game.id", "" + gameId);
                                startActivity(builder.toIntent());
                            }

                            @Override
                            public void onFailure(FailureReason reason) {
                                SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
                // The challenge button appears only in nearby rows and never on the user's own
                // entry.
                view.showChallengeButton(isNearbyAdapter && model.getUserId() != Preferences.getInstance().getUserId());
                LeaderboardFragment.this.onPostRecycle(view, container, model);
            }
        };
    }

    protected void preOnPostRecycle(LeaderboardEntryView view, ViewGroup container, LeaderboardEntry model) {

    }

    protected void onPostRecycle(LeaderboardEntryView view, ViewGroup container, LeaderboardEntry model) {

    };

    protected int getEntryLayout() {
        return R.layout.view_list_row_achievement_leaderboardentry;
    }

    private void scrollToUser() {
        if (hasLoadedPastUser) {
            // The rank is used directly as the list position once the main pages reach it.
            listView.smoothScrollToPosition((int) userRank);
        }
        else {
            // Otherwise the list scrolls to the end, where the nearby section with the user's
            // entry is appended.
            listView.smoothScrollToPosition(adapter.getCount());
        }
    }

    private void scrollToTop() {
        listView.smoothScrollToPosition(0);
    }

    private View.OnClickListener headerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (toggle) {
                scrollToTop();
            }
            else {
                scrollToUser();
            }

            // The header rotates out to -90 degrees (or +90 when returning), then back in from the
            // opposite edge, so it looks like a flip.
            final int direction = toggle ? -1 : 1;
            ValueAnimator flipOut = ObjectAnimator.ofFloat(headerButton, "rotationX", 0f, direction * -90);
            final ValueAnimator flipIn = ObjectAnimator.ofFloat(headerButton, "rotationX", direction * 90, 0f);

            flipOut.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The text is swapped while the button is edge-on and unreadable. The toggle
                    // flips only here, so a second tap during the animation still sees the old
                    // state.
                    if (toggle) {
                        setHeaderButtonText(R.string.view_my_score, R.drawable.down_arrow);
                        toggle = !toggle;
                    }
                    else {
                        setHeaderButtonText(R.string.top, R.drawable.up_arrow);
                        toggle = !toggle;
                    }
                }
            });

            AnimatorSet flip = new AnimatorSet();
            flip.setInterpolator(new AccelerateDecelerateInterpolator());
            flip.playSequentially(flipOut, flipIn);
            // This duration applies to each child animation, so the full flip takes about 200 ms.
            flip.setDuration(100);
            flip.start();
        }
    };

    protected void invalidateAndRefresh() {
        // This refetches everything shown so far, with at least FETCH_SIZE + 1 ranks. For example,
        // with ranks up to 60 loaded it requests 1 to 60, and before any load it requests 1 to 21.
        fetchEntries(getLeaderboardType(), 1, Math.max(highestRankLoaded, FETCH_SIZE + 1), new LeaderboardListener() {
            @Override
            public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
                // The old rows are cleared only once new data has arrived, so a failed refresh
                // keeps the current list. The rank is reset to 0 so that the shared listener sets
                // it to this reply's end.
                list.clear();
                highestRankLoaded = 0;
                leaderboardListener.onSuccess(fetchedList, start, end, totalEntries);
            }

            @Override
            public void onFailure() {
                leaderboardListener.onFailure();
            }
        });

        fetchNearbyEntries(getLeaderboardType(), new LeaderboardListener() {
            @Override
            public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
                // The nearby rows are replaced only on success, and then the shared listener
                // recomputes userRank from the new entries.
                nearbyList.clear();
                aroundUserListener.onSuccess(fetchedList, start, end, totalEntries);
            }

            @Override
            public void onFailure() {
                aroundUserListener.onFailure();
            }
        });
    }

    protected void registerForEvents() {
        Application.getEventBus().register(this);
    }

    /**
     * This must mirror registerForEvents so the fragment is not still registered on the bus after
     * its view is destroyed.
     */
    protected void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }
}
