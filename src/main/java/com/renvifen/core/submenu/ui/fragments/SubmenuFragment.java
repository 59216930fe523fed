/*
 * Base screen for a submenu: a ListView whose adapter shows a rotating marquee pager as its first
 * row, followed by entries grouped under a header for each SubmenuGroup. Subclasses supply the
 * marquee category, the entry layout, the list contents and the season handling. populateList runs
 * every time the inner adapter is notified, and populateMarqueeList runs every time the pager
 * adapter is notified and when the view is created. While resumed, the fragment is registered on
 * the application event bus and refreshes its lists when events or claimables change. Each marquee
 * page runs its own one-second countdown, and pages cancel their timers when they are destroyed or
 * the view is torn down.
 */
package com.renvifen.core.submenu.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.squareup.phrase.Phrase;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.dicemaster.api.models.DefeatedMaster;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.lobby.models.Marquee;
import com.renvifen.core.lobby.models.MarqueeCategory;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.lobby.ui.fragments.EventInfoDialog;
import com.renvifen.core.lobby.ui.views.LobbyEntryView;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.submenu.models.SpecialEventsListener;
import com.renvifen.core.submenu.models.SubmenuGroup;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.views.MarqueeView;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.datasource.models.SeasonDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SpecialEventsListener so that each LobbyEntryView can send event info requests back
 * here, where they open an EventInfoDialog.
 */
public abstract class SubmenuFragment extends BaseFragment implements SpecialEventsListener {

    /**
     * Backing list for the marquee pager. populateMarqueeList clears and refills this same
     * instance, so the pager adapter never needs a new reference.
     */
    protected List<Marquee> marqueeList = new ArrayList<>();
    /**
     * Models for the grouped list, handed to GroupableAdapter. Subclasses rebuild it in
     * populateList. Objects of a type that getGroup does not recognise get a null group.
     */
    protected List<Object> list = new ArrayList<>();
    protected ListView listView;
    protected MarqueeView marqueeView;
    /**
     * Assigned in onRootCreated. onResume and both event handlers call it without a null check.
     */
    protected ModelDrivenBaseAdapter listAdapter;
    /**
     * Set by subclasses in setSeason. When it is null or already expired, createCountdownTimerView
     * starts no timer.
     */
    protected SeasonDto season;
    protected CountDownTimer seasonTimer;
    private TextView seasonCountdownTextView;
    private ViewGroup seasonCountdownView;

    /**
     * Chooses which marquees SpecialEventManager returns for this screen.
     */
    protected abstract MarqueeCategory getMarqueeCategory();

    /**
     * Called at the start of the inner adapter's notifyDataSetChanged, so it must bring list up to
     * date before the rows are redrawn.
     */
    protected abstract void populateList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment would never receive onCreateOptionsMenu or
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        // Runs before any view exists, so season is already set when createCountdownTimerView
        // reads it.
        setSeason();
    }

    protected abstract void setSeason();

    /**
     * Called from the season timer's onFinish, after the countdown header has been hidden.
     */
    protected abstract void refreshSeason();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refills the marquees before inflating. marqueeView may still be null at this point, in
        // which case only the list is updated.
        populateMarqueeList();
        return inflater.inflate(R.layout.fragment_submenu, container, false);
    }

    /**
     * Builds the season countdown header and assigns the two view fields that createTimer's
     * callbacks write to. The timer must therefore only start from here. If there is no live
     * season, the header keeps whatever text its layout defines.
     */
    protected View createCountdownTimerView() {
        seasonCountdownView = (ViewGroup) View.inflate(getContext(), R.layout.season_timer_view, null);
        seasonCountdownTextView = (TextView) seasonCountdownView.findViewById(R.id.headerText);
        if (season != null && !season.getSeason().hasExpired()) {
            seasonTimer = createTimer();
            seasonTimer.start();
        }
        return seasonCountdownView;
    }

    /**
     * Runs for the time left until the season's end date and ticks once a second. It dereferences
     * season, so it needs a non-null season. For example, with an end 90,500 ms away, the first
     * tick receives about 90,500, which shows as 90 seconds.
     */
    protected android.os.CountDownTimer createTimer() {
        final Phrase phrase = Res.phrase(R.string.ends_in_x);
        return new android.os.CountDownTimer(season.getSeason().getEndDate().getTime() - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long l) {
                // Integer division drops the leftover milliseconds, so the text shows whole
                // seconds filled into the phrase's time key.
                seasonCountdownTextView.setText(phrase.put("time", Utils.formatElapsedTime(l / 1000)).format());
            }

            @Override
            public void onFinish() {
                // Hides the header once the countdown ends, then lets the subclass load the next
                // season.
                seasonCountdownView.setVisibility(View.GONE);
                SubmenuFragment.this.refreshSeason();
            }
        };
    }

    /**
     * One page per entry in marqueeList. Each page gets its own countdown, deep-link button and
     * banner.
     */
    protected PagerAdapter createPagerAdapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return marqueeList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the ViewPager drop and rebuild every page on
                // notifyDataSetChanged. Changed marquees therefore always get fresh pages and
                // timers, with the old timers cancelled in destroyItem.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final Marquee marquee = marqueeList.get(position);
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                View view = inflater.inflate(R.layout.fragment_event_lobby_marquee, container, false);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                final TextView timerTextView = (TextView) view.findViewById(R.id.timer);
                // mutate keeps the white tint on this copy instead of changing the clock drawable
                // shared with other users.
                Drawable clockIcon = Res.getDrawable(R.drawable.icon_clock).mutate();
                int whiteColor = Res.getColor(R.color.theme_white);
                clockIcon.setColorFilter(new PorterDuffColorFilter(whiteColor, PorterDuff.Mode.SRC_IN));
                // setCompoundDrawables uses the bounds exactly as given, so a 15dp square is set
                // here before the icon is placed above the timer text.
                clockIcon.setBounds(0, 0, Utils.pixelsFromDp(15), Utils.pixelsFromDp(15));
                timerTextView.setCompoundDrawables(null, clockIcon, null, null);

                // The duration is the marquee's end time minus now. The finish callback does
                // nothing, so the last value shown stays on the page.
                android.os.CountDownTimer timer = new android.os.CountDownTimer(marquee.getEndTime().getTime() - System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerTextView.setText(Utils.formatElapsedTime(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {

                    }
                };

                timer.start();
                // Kept on the view so destroyItem can cancel it
                view.setTag(R.id.timer, timer);

                Button button = (Button) view.findViewById(R.id.button);
                // When the marquee has no button text, the button keeps the label from its layout.
                if(marquee.getButtonText()!=null)
                {
                    button.setText(marquee.getButtonText());
                }
                ImageView background = (ImageView) view.findViewById(R.id.background);
                Picasso.with(container.getContext()).load(marquee.getBannerBackground()).into(background);
                title.setText(marquee.getTitle());
                // Rewards take priority. They are rendered as a sequence joined with " + " and
                // tinted white, for example "A + B". Only when there are no rewards is the plain
                // subtitle shown.
                subtitle.setText(marquee.getRewards() != null ?
                        CommoditySequenceBuilder.getSharedInstance().withCommodities(marquee.getRewards()).withSeparator(" + ").withDefaultDrawableColor(whiteColor).build() : marquee.getSubtitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty deep link is followed. Otherwise the button opens the info
                        // dialog for the marquee's id, with the same tag onShowEventInfo uses.
                        if(marquee.getDeepLinkUrl()!=null && !marquee.getDeepLinkUrl().isEmpty()){
                            DeepLink.execute(getActivity(), marquee.getDeepLinkUrl());
                        }
                        else {
                            new EventInfoDialog().withEventId(marquee.getId()).show(getChildFragmentManager(), SubmenuFragment.class.getCanonicalName());
                        }
                    }
                });
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The tag is always set in instantiateItem, so the timer found here is cancelled
                // before it can keep writing to the removed page.
                container.removeView((View) object);
                CountDownTimer timer = (CountDownTimer) ((View) object).getTag(R.id.timer);
                timer.cancel();
            }

            @Override
            public void notifyDataSetChanged() {
                // Refilling marqueeList first means getCount and the rebuilt pages see the new
                // data.
                populateMarqueeList();
                super.notifyDataSetChanged();
            }
        };
    }

    /**
     * The marquee pager sits in a single-row adapter ahead of the grouped list. Because
     * createMarqueeView is called here, marqueeView only becomes non-null once the list adapter is
     * created.
     */
    protected ModelDrivenBaseAdapter createListAdapter() {
        return new RecursiveAdapter<>(new SingleViewAdapter<>(createMarqueeView()), createInnerListAdapter());
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        this.listView = (ListView) root.findViewById(R.id.listView);
        this.listAdapter = this.createListAdapter();
        // This hands listView the adapter built above, with the marquee row first and the grouped
        // entries after it.
        this.listView.setAdapter(this.listAdapter);
    }

    /**
     * Every entry uses this one layout, whatever the model's type.
     */
    abstract protected int getListEntryLayout();

    protected void populateMarqueeList() {
        marqueeList.clear();
        marqueeList.addAll(SpecialEventManager.getInstance().getMarquees(getMarqueeCategory()));
        // marqueeView is null until createMarqueeView runs. The view is hidden when the list is
        // empty and shown otherwise.
        if (marqueeView != null) {
            marqueeView.setVisibility(marqueeList.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Creates the pager row and stores it in marqueeView, which the null checks elsewhere depend
     * on. Pages are spaced 10dp apart, and the row has a 10dp bottom margin.
     */
    protected View createMarqueeView() {
        marqueeView = new MarqueeView(getContext());
        marqueeView.getViewPager().setPageMargin(Utils.pixelsFromDp(10));
        PagerAdapter pagerAdapter = createPagerAdapter();

        marqueeView.setAdapter(pagerAdapter);
        marqueeView.notifyDataSetChanged();
        marqueeView.rotate();
        marqueeView.setBottomMargin(Utils.pixelsFromDp(10));
        return marqueeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are only received while registered, so both lists are refreshed here to catch
        // changes made while paused.
        listAdapter.notifyDataSetChanged();
        if (marqueeView != null) {
            marqueeView.notifyDataSetChanged();
        }
        // Matched by the unregister in onPause, so events only arrive while the fragment is
        // resumed.
        Application.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        Application.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (marqueeView != null) {
            // Destroying the view does not go through destroyItem, so every page still attached
            // has its timer cancelled here. The null check skips children without a timer tag.
            for (int i = 0; i < marqueeView.getViewPager().getChildCount(); i++) {
                CountDownTimer timer = (CountDownTimer) marqueeView.getViewPager().getChildAt(i).getTag(R.id.timer);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
        super.onDestroyView();
    }

    /**
     * Invoked through the event bus registration in onResume. Changed events can affect both the
     * list rows and the marquees, so both are refreshed.
     */
    public void onEventMainThread(SpecialEventManager.EventsUpdatedEvent event) {
        listAdapter.notifyDataSetChanged();
        if (marqueeView != null) {
            marqueeView.notifyDataSetChanged();
        }
    }

    /**
     * Claimable changes only affect the list rows, so the marquee pager is left alone.
     */
    public void onEventMainThread(SpecialEventManager.ClaimablesUpdatedEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShowEventInfo(int eventId) {
        // This uses the same dialog and tag as the marquee button's fallback path.
        new EventInfoDialog().withEventId(eventId).show(getChildFragmentManager(), SubmenuFragment.class.getCanonicalName());
    }

    /**
     * Groups list into sections under SubmenuGroup headers, using one entry layout and one divider
     * layout. notifyDataSetChanged is overridden to rebuild list first.
     */
    protected ModelDrivenBaseAdapter createInnerListAdapter() {
        return new GroupableAdapter<Object, LobbyEntryView, SubmenuGroup, View>(getActivity(),
                list,
                new ModelDrivenPopulatableProvider<Object, LobbyEntryView>() {
                    @Override
                    protected List<Integer> defineLayouts() {
                        return Collections.singletonList(getListEntryLayout());
                    }

                    @Override
                    public int getLayout(Object o) {
                        return getListEntryLayout();
                    }

                    @Override
                    protected void onPostRecycle(LobbyEntryView view, ViewGroup parent, Object model) {
                        // Rows are reused for different models, so the listener is set again on
                        // every recycle before the base population runs.
                        view.setSpecialEventListener(SubmenuFragment.this);
                        super.onPostRecycle(view, parent, model);
                    }
                },
                new GroupComparatorImpl<Object, SubmenuGroup>() {
                    @Override
                    protected int groupCompare(SubmenuGroup o1, SubmenuGroup o2) {
                        // Enum compareTo follows declaration order. For example, specialEvent
                        // sorts before scheduledTournament, and defeatedDmsMasters sorts last.
                        return o1.compareTo(o2);
                    }

                    @Override
                    protected int itemCompare(Object o1, Object o2) {
                        // Treating every pair as equal means no ordering within a group is imposed
                        // here.
                        return 0;
                    }

                    @Override
                    public SubmenuGroup getGroup(Object object) {
                        // Maps each model type to a section. Event, CommunityEvent and
                        // SeasonWrapper all go to specialEvent. A DiceGameSummary goes to
                        // enteredTournament only when isTournament is true; otherwise the checks
                        // continue and it ends as null. A SitAndGoPlayerModel with status
                        // COMPLETED goes to completedTournament, and any other status goes to
                        // enteredTournament. Any unlisted type yields null.
                        return object instanceof TournamentDto ? SubmenuGroup.scheduledTournament :
                                object instanceof SitAndGoTierModel ? SubmenuGroup.fastPlayTournament :
                                        object instanceof AchievementWithProgressDto ? SubmenuGroup.dailyAchievement :
                                                object instanceof Event ? SubmenuGroup.specialEvent :
                                                        object instanceof VanityItem ? SubmenuGroup.vanityDice :
                                                                object instanceof TowerController ? SubmenuGroup.diceMasterShowdown :
                                                                        object instanceof CommunityEvent ? SubmenuGroup.specialEvent :
                                                                                object instanceof SeasonWrapper ? SubmenuGroup.specialEvent:
                                                                                object instanceof UnclaimedReward ? SubmenuGroup.completedTournament :
                                                                                object instanceof DiceGameSummary && ((DiceGameSummary) object).isTournament() ? SubmenuGroup.enteredTournament :
                                                                                        object instanceof TournamentHistoryDto ? SubmenuGroup.completedTournament :
                                                                                                object instanceof SitAndGoPlayerModel ?
                                                                                                        ((SitAndGoPlayerModel) object).getStatus() == Enums.SitAndGoStatus.COMPLETED
                                                                                                                ? SubmenuGroup.completedTournament : SubmenuGroup.enteredTournament :
                                                                                                        object instanceof DefeatedMaster ? SubmenuGroup.defeatedDmsMasters :
                                                                                                                null;
                    }
                },
                new ModelDrivenViewProviderImpl<SubmenuGroup, View>() {
                    @Override
                    protected List<Integer> defineLayouts() {
                        // All section headers share the same divider layout.
                        return Collections.singletonList(R.layout.contact_alphabet_divider_center);
                    }

                    @Override
                    public int getLayout(SubmenuGroup submenuGroup) {
                        return R.layout.contact_alphabet_divider_center;
                    }

                    @Override
                    protected void onPostRecycle(final View view, ViewGroup parent, SubmenuGroup object) {
                        TextView header = (TextView) view.findViewById(R.id.headerText);
                        // The header text comes from the string resource held by the group.
                        header.setText(object.resId);
                    }
                }) {
            @Override
            public void notifyDataSetChanged() {
                // The list is rebuilt before super notifies, so the grouping and rows reflect the
                // new contents.
                populateList();
                super.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The store item is always shown in the action bar. Taps on its custom action view are
        // forwarded to the activity as an ordinary item selection.
        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            bonusRolls.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            bonusRolls.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onOptionsItemSelected(bonusRolls);
                }
            });
        }

        // The diamond item is only made visible when the new currency is enabled. Its badge shows
        // the current DiamondDice quantity, and taps go through the same forwarding as the store
        // item.
        if (InventoryManager.isNewCurrencyEnabled()) {
            final MenuItem diamondDice = menu.findItem(R.id.menu_diamond);
            if (diamondDice != null) {
                diamondDice.setVisible(true);
                diamondDice.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                View diamondDiceView = diamondDice.getActionView();
                if (diamondDiceView != null) {
                    TextView diamondDiceTextView = (TextView) diamondDiceView.findViewById(R.id.ab_badge_text);
                    diamondDiceTextView.setText(String.valueOf(InventoryManager.getQuantity(CommodityKey.DiamondDice)));
                }
                diamondDice.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onOptionsItemSelected(diamondDice);
                    }
                });
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the bonus rolls badge shows the current
        // BonusRolls quantity. The same action view is then passed to
        // updateSpecialOfferBannerState.
        super.onPrepareOptionsMenu(menu);
        MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            View bonusRollView = bonusRolls.getActionView();
            if (bonusRollView != null) {
                TextView bonusRollTextView = (TextView) bonusRollView.findViewById(R.id.ab_badge_text);
                bonusRollTextView.setText(String.valueOf(InventoryManager.getQuantity(CommodityKey.BonusRolls)));
                updateSpecialOfferBannerState(bonusRollView);
            }
        }
    }
}
