/*
 * Hosts the ranked-play hub: a three-tab pager under a marquee banner that shows the active
 * season's name, a countdown to its end and a play button. It holds the active season, which the
 * tabs read through getSeason. It listens on the application event bus for season updates; each
 * update replaces the season, rebuilds the marquee and is forwarded to tabs implementing
 * SeasonExpirationListener. Starting a game goes through startGameListener, shared with the main
 * tab: spend the ante, confirm in a dialog, debit locally, then create the game, with the result
 * handled by loadGameListener.
 */
package com.renvifen.core.rankedplay.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.cydero.fontain.utils.FontViewUtils;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class RankedPlayHubFragment extends BaseFragment implements Tabbed {
    /**
     * Key built from the class's string form with ".key" appended.
     */
    public static final String KEY = String.valueOf(RankedPlayHubFragment.class) + ".key";
    ViewPager mViewPager;
    /**
     * Tab fragments by page index. instantiateItem swaps in the instances the fragment manager
     * actually holds, so season updates reach the live tabs.
     */
    List<BaseFragment> mFragments;
    List<String> mTitles;
    /**
     * Active season, null when the manager has none. It is read by the tabs and by the start-game
     * and load-game listeners.
     */
    private SeasonWrapper season;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists; setupMarquee checks getView for that case.
        Application.getEventBus().register(this);
        setHasOptionsMenu(true);
        mFragments = new ArrayList<BaseFragment>();
        mTitles = new ArrayList<String>();
        // Each tab targets this hub so it can read the season and the start-game listener. Titles
        // are added in the same order, so mTitles and mFragments share indices.
        mFragments.add(new RankedHubLeaderboardFragment().withTargetFragment(this));
        mTitles.add(Res.capsString(R.string.leaderboards,FontViewUtils.CAPS_WORDS));
        mFragments.add(new RankedMainFragment().withTargetFragment(this));
        mTitles.add(Res.capsString(R.string.main, FontViewUtils.CAPS_WORDS));
        mFragments.add(new RankedPrizeFragment().withTargetFragment(this));
        mTitles.add(Res.capsString(R.string.prizes, FontViewUtils.CAPS_WORDS));

        // The hub's own arguments are passed on to every tab.
        if (getArguments() != null) {
            for (BaseFragment fragment : mFragments) {
                fragment.addArguments(getArguments());
            }
        }
        season = RankedPlayManager.getInstance().getActiveSeason();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_ranked_hub_tabbed, container, false);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The super call may return a fragment the fragment manager restored rather than
                // the one from getItem. Storing it keeps mFragments pointing at the attached
                // instance.
                Object item = super.instantiateItem(container, position);
                mFragments.set(position, (BaseFragment) item);
                return item;
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        };
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // With three tabs the limit is 2, so every tab stays created and can take season updates
        // while off screen.
        mViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        mViewPager.setAdapter(adapter);

        TitlePageIndicator tpi = (TitlePageIndicator) root.findViewById(R.id.titles);
        tpi.setViewPager(mViewPager);
        // Page titles use the default font family at normal weight and width, not italic.
        Font font = Fontain.getFontManager().getDefaultFontFamily().getFont(Weight.NORMAL.value, Width.NORMAL.value, false);
        tpi.setTypeface(font.getTypeFace());
        return root;
    }

    @Override
    protected void onBundle(Bundle data, boolean isForegrounding, String tag) {
        // A "pageIndex" entry in the incoming bundle selects the tab. Without it the pager keeps
        // its current page.
        if (data != null && data.containsKey("pageIndex")) {
            mViewPager.setCurrentItem(data.getInt("pageIndex", 0));
        }
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // Without a season the marquee is left empty; onEvent fills it once a season arrives.
        if (season != null) {
            setupMarquee();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super so that getView still returns the view holding the timer tag.
        cancelMarqueeTimer();
        super.onDestroyView();
    }

    /**
     * The countdown lives as a tag on the marquee view. Cancelling it and clearing the tag stops
     * ticks into a dead view and lets setupMarquee start a fresh timer.
     */
    private void cancelMarqueeTimer() {
        View marquee = getView() != null ? getView().findViewById(R.id.marqueeView) : null;
        Object timer = marquee != null ? marquee.getTag(R.id.timer) : null;
        if (timer instanceof CountDownTimer) {
            ((CountDownTimer) timer).cancel();
            marquee.setTag(R.id.timer, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application.getEventBus().unregister(this);
    }

    public void onEvent(RankedPlayManager.RankedPlaySeasonsUpdatedEvent event) {
        // Hides the spinner that the 54002 path in loadGameListener shows before it forces this
        // update.
        SpinnerHelper.hideSpinner();
        SeasonWrapper oldSeason = season;
        season = RankedPlayManager.getInstance().getActiveSeason();
        // With a new season, the marquee is rebuilt and each tab implementing
        // SeasonExpirationListener receives the old and new wrappers. With none, the screen is
        // left, and on anything but a large tablet the activity is finished too.
        if (season != null) {
            setupMarquee();
            for (BaseFragment fragment : mFragments) {
                if (fragment instanceof SeasonExpirationListener) {
                    ((SeasonExpirationListener) fragment).onSeasonExpired(oldSeason, season);
                }
            }
        } else {
            getActivity().onBackPressed();
            if (!Config.isLargeTablet()) {
                getActivity().finish();
            }
        }
    }

    private void setupMarquee() {
        if (getView() != null && season != null) {
            // Cancels the previous countdown first, so repeated calls keep a single timer running.
            cancelMarqueeTimer();
            View marquee = getView().findViewById(R.id.marqueeView);
            TextView titleTextView = (TextView) marquee.findViewById(R.id.title);
            TextView subtitleTextView = (TextView)marquee.findViewById(R.id.subtitle);
            final TextView timerTextView = (TextView) marquee.findViewById(R.id.timer);



            // mutate gives this drawable its own state, so the white tint does not change other
            // uses of the clock icon. It is sized to 15dp square and placed above the timer text.
            Drawable drawable = Res.getDrawable(R.drawable.icon_clock).mutate();
            int fillColor = Res.getColor(R.color.theme_white);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
            drawable.setColorFilter(filter);
            drawable.setBounds(0,0,Utils.pixelsFromDp(15),Utils.pixelsFromDp(15));
            timerTextView.setCompoundDrawables(null, drawable, null, null);


            if (!season.hasExpired()) {
                // Counts down from now to the season end date, ticking every second. onTick shows
                // the remaining whole seconds through Utils.formatElapsedTime; for example, 90500
                // ms left is passed as 90.
                CountDownTimer timer = new CountDownTimer(season.getSeason().getEndDate().getTime() - System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerTextView.setText(Utils.formatElapsedTime(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        onSeasonExpired();
                    }
                };
                timer.start();
                marquee.setTag(R.id.timer, timer);
            }
            Button playButton = (Button) marquee.findViewById(R.id.button);
            ImageView bannerImageView = (ImageView) marquee.findViewById(R.id.background);
            Picasso.with(marquee.getContext()).load(season.getSeason().getBackgroundImageUrl()).into(bannerImageView);
            titleTextView.setText(season.getSeason().getName());
            subtitleTextView.setText(season.getSeason().getBannerSubtitle());
            // The banner button starts a game the same way as the main tab's play button.
            playButton.setOnClickListener(startGameListener);
        }
    }

    private void onSeasonExpired() {
        // Forces the manager to refresh. The result arrives as a RankedPlaySeasonsUpdatedEvent
        // handled by onEvent.
        RankedPlayManager.getInstance().update(true);
    }

    private final View.OnClickListener startGameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null ante passes a null commodity key and a quantity of 0.
            Prize anteCost = season.getAnteCost();
            InventoryManager.spendCommodityIfAvailable(anteCost != null ? anteCost.getCommodityKey() : null, anteCost != null ? anteCost.getQuantity() : 0, getActivity(),
                    null, Enums.InsufficientCurrencyContext.RANKED_PLAY, StoreFront.RankedPlayStartGameStorefront, new InventoryManager.SpendListener() {
                // Called when the ante can be paid. The confirm dialog then debits the ante
                // locally before asking for the game, and the spinner stays up until
                // loadGameListener reports back.
                public void onCommodityAvailable(final CommodityKey key, final int cost) {
                    new StartRankedDialog().withSeason(season).withConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            debitLocally(key,cost);
                            showSpinner(R.string.fragment_gamelist_match_me_searching);
                            GameManager.createRankedGame(season.getSeason().getSeasonKey(), cost, key, loadGameListener);

                        }
                    }).show(getChildFragmentManager(), StartRankedDialog.TAG);
                }
            });
        }
    };

    private final LoadGameListener loadGameListener = new LoadGameListener() {
        @Override
        public void onGame(String gameId) {
            BaseFragment.hideSpinner();
            // Once a game is created, the season's free ante is removed.
            season.removeFreeAnte();
            DiceGame DiceGame = GameManager.getGame(gameId);
            // The game opens only if it is loaded and the fragment is still attached. After that,
            // the hub's activity finishes unless the device is a large tablet.
            if (DiceGame != null && getActivity() != null) {
                Intents.Builder builder = new Intents.Builder("game.VIEW");
                builder.add("game.id", gameId);
                startActivity(builder.toIntent());
                if (getActivity() != null && !Config.isLargeTablet())
                    getActivity().finish();
            }
        }

        @Override
        public void onFailure(FailureReason reason) {
            BaseFragment.hideSpinner();
            // Failures are matched in order: reason.extra values first, then API codes 54005 and
            // 54002, which also need a season. Anything unmatched shows a generic load error.
            if (reason.extra == GameNotCreatedReason.DOESNT_HAVE_GAME) {
                SafeToast.showShort(Res.phrase(R.string.flow_create_game_x_lacks_game).put("title", Config.GAME_NAME).format());
            } else if (reason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
                SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
            } else if (reason.apiError != null && reason.apiError.getCode() == 54005 && season != null) {
                // The message is filled with the season's maximum number of open games.
                SafeToast.show(Res.phrase(R.string.error_too_many_ranked_games).put("quantity", season.getSeason().getMaxOpenGames()).format(), Toast.LENGTH_LONG);
            } else if (reason.apiError != null && reason.apiError.getCode() == 54002 && season != null) {
                SafeToast.show(Res.getString(R.string.error_game_load_try_again), Toast.LENGTH_LONG);
                // Shows a spinner and forces a season refresh; onEvent hides the spinner when the
                // refresh arrives.
                if (getActivity() != null)
                    SpinnerHelper.showSpinner(getActivity());
                RankedPlayManager.getInstance().update(true);
            } else if(reason.extra == GameNotCreatedReason.USER_NOT_FOUND) {
                // Without an attached activity there is nothing to host the dialog, so none is
                // shown.
                if (getActivity() == null) return;
                AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());

                builder.setMessage(R.string.error_username_not_found)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Shared with RankedMainFragment's play button.
     */
    public View.OnClickListener getStartGameListener() {
        return startGameListener;
    }

    /**
     * Null when the manager had no active season.
     */
    public SeasonWrapper getSeason() {
        return season;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks FtueManager to show whatever is set for the RANKED_PLAY_HUB trigger, each time the
        // hub resumes.
        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.RANKED_PLAY_HUB);
    }
}
