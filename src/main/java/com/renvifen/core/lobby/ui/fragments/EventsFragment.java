/*
 * Builds the event lobby screen: a ListView whose adapter puts an auto-rotating marquee pager
 * above a grouped list of tournaments, sit-and-go tiers, daily achievements, one featured dice
 * item, Dice Master towers, seasons and special or community events. Both adapters refill their
 * backing lists inside notifyDataSetChanged, so calling notify is how data is reloaded; onResume
 * and the event-bus callbacks do so. The marquee advances through a self-rescheduling Handler
 * chain started in onResume and cleared in onPause. Each marquee page owns a CountDownTimer stored
 * as a view tag and cancelled when the page or the view is destroyed. Rows call back into
 * onShowEventInfo, which opens EventInfoDialog.
 */
package com.renvifen.core.lobby.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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
import com.cydero.functional.FP;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.lobby.models.Marquee;
import com.renvifen.core.lobby.ui.views.LobbyEntryView;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.controller.TournamentsUpdatedEvent;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.HashMapBuilder;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * onResume and onPause use pagerAdapter and rotateHandler, which exist only after
 * createMarqueeView has run from onRootCreated.
 */
public class EventsFragment extends BaseFragment implements LobbyFragment.SpecialEventListener {

    private ModelDrivenBaseAdapter listAdapter;
    private ListView listView;
    private ViewPager marqueePager;

    /**
     * Backing data for the marquee pager, refilled by populateMarqueeList each time pagerAdapter
     * is notified.
     */
    private List<Marquee> marqueeList = new ArrayList<Marquee>();

    /**
     * Mixed model objects of several unrelated types; the inner adapter maps each type to a header
     * group.
     */
    private List<Object> list = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_lobby, container, false);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        listView = (ListView) root.findViewById(R.id.listView);
        // Creating the list adapter also builds the marquee header, which sets up marqueePager,
        // pagerAdapter, the dot drawable and rotateHandler.
        listAdapter = createListAdapter();
        listView.setAdapter(listAdapter);
    }

    /**
     * Schedules one advance after the current page's own duration, falling back to 10 s when the
     * current index is beyond marqueeList (for example an empty list). Example: on page 2 with a 7
     * s duration, after 7000 ms it moves to page 3, or wraps to 0 if page 3 does not exist. Each
     * run reschedules itself, so the chain continues until removeCallbacksAndMessages clears it.
     */
    private void rotate(final Handler handler) {
        int cur = marqueePager.getCurrentItem();
        long delay= marqueeList.size() > cur ? TimeUnit.SECONDS.toMillis(marqueeList.get(cur).getDurationSeconds()) : TimeUnit.SECONDS.toMillis(10);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int cur = marqueePager.getCurrentItem() + 1;
                // Wraps to the first page; with zero pages the count is 0, so cur becomes 0.
                if(cur >= pagerAdapter.getCount()){
                    cur = 0;
                }
                marqueePager.setCurrentItem(cur, true);
                rotate(handler);
            }
        }, delay);
    }

    private void populateMarqueeList() {
        // Cleared first so a refresh replaces the marquees instead of appending duplicates.
        marqueeList.clear();
        marqueeList.addAll(SpecialEventManager.getInstance().getMarquees());
    }

    @Override
    public void onPause() {
        // While paused, no bus updates arrive and the rotation chain is stopped.
        Application.getEventBus().unregister(this);
        rotateHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both notify calls repopulate their data before redrawing, so resuming always reloads
        // current events.
        listAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        // Clearing first leaves exactly one pending rotation on this handler after rotate posts.
        rotateHandler.removeCallbacksAndMessages(null);
        rotate(rotateHandler);
        Application.getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        // Pages still attached to the pager are not passed to destroyItem here, so their timers
        // are cancelled directly via the tag.
        for (int i = 0; i < marqueePager.getChildCount(); i++) {
            CountDownTimer timer = (CountDownTimer) marqueePager.getChildAt(i).getTag(R.id.timer);
            if (timer != null) {
                timer.cancel();
            }
        }
        super.onDestroyView();
    }

    /**
     * Rebuilds the list in a fixed order. The daily and premium tournaments each contribute the
     * current one, or else the next enterable one. Then come the sit-and-go tiers, daily
     * achievements, one featured dice item, towers, a Biggest Winner season, a ranked season,
     * special events and community events.
     */
    private void populateList() {
        list.clear();

        TournamentDto tournament = Tournaments.getCurrentTournament(Enums.TournamentType.DAILY);
        if (tournament != null) {
            list.add(tournament);
        } else {
            tournament = Tournaments.getNextEnterableTournament(Enums.TournamentType.DAILY);
            if (tournament != null) {
                list.add(tournament);
            }

        }
        tournament = Tournaments.getCurrentTournament(Enums.TournamentType.PREMIUM);
        if (tournament != null) {
            list.add(tournament);
        } else {
            tournament = Tournaments.getNextEnterableTournament(Enums.TournamentType.PREMIUM);
            if (tournament != null) {
                list.add(tournament);
            }
        }
        List<SitAndGoTierModel> sitAndGoTiers = SitAndGoManager.getInstance().getActiveTiersList();
        if (sitAndGoTiers != null) {
            list.addAll(sitAndGoTiers);
        }
        list.addAll(AchievementManager.getInstance().getDailyAchievements());

        // This local list shadows the field, which is why the remaining additions go through
        // this.list.
        List<VanityItem> list = VanityItemManager.getInstance().getFeaturedVanityItems(VanityDomain.VanityDice);
        // Expired items are removed and the rest sorted, and only the first item after sorting is
        // shown.
        list = FP.filter(VanityItemManager.expiredVanityItemExclusionFilter, list);
        Collections.sort(list, VanityItemManager.featuredDiceComparator);
        if (!list.isEmpty()) {
            this.list.add(list.get(0));
        }
        // Towers are added only while Dice Master Showdown is enabled.
        if(DiceMasterManager.isDmsEnabled()) {
            this.list.addAll(DiceMasterManager.getInstance().getTowerControllersAsCollection());
        }
        // Shows the running season if there is one, otherwise the upcoming one, and nothing when
        // neither exists.
        SeasonAndProgress season = BiggestWinner.getCurrentSeason();
        if(season != null){
            this.list.add(season);
        } else {
            season = BiggestWinner.getNextSeason();
            if(season != null) {
                this.list.add(season);
            }
        }

        SeasonWrapper seasonWrapper = RankedPlayManager.getInstance().getActiveSeason();
        if(seasonWrapper != null) {
            this.list.add(seasonWrapper);
        }
        this.list.addAll(SpecialEventManager.getInstance().getEvents());
        this.list.addAll(CommunityEventManager.getInstance().getReadyEvents());
    }

    //region marquee


    private PagerAdapter pagerAdapter;
    /**
     * Created on the thread that builds the marquee view and used for every page rotation.
     */
    private Handler rotateHandler;

    private PagerAdapter createPagerAdapter() {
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
                // Returning POSITION_NONE makes the pager destroy and re-create every page on each
                // notify, so pages follow the refreshed marqueeList; destroyItem then cancels the
                // old timers.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final Marquee marquee = marqueeList.get(position);
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                View view = inflater.inflate(R.layout.fragment_event_lobby_marquee, container, false);
                TextView title = (TextView) view.findViewById(R.id.title);
                final TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                final TextView timerText = (TextView)view.findViewById(R.id.timer);
                // Mutated so the white colour filter applies only to this copy and not to other
                // users of the same drawable resource.
                final Drawable timerIcon = Res.getDrawable(R.drawable.biggest_winner_icon_clock).mutate();
                int color = Res.getColor(R.color.theme_white);
                timerIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                // Bounds must be set by hand because setCompoundDrawables uses the drawable's own
                // bounds; the icon sits above the timer text.
                timerIcon.setBounds(0, 0, Utils.pixelsFromDp(15), Utils.pixelsFromDp(15));
                timerText.setCompoundDrawables(null, timerIcon, null, null);
                // Counts down to the marquee's end time; onFinish does nothing, so the last shown
                // value remains once the timer ends.
                CountDownTimer timer = new CountDownTimer(marquee.getEndTime().getTime() - System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Elapsed seconds, truncated: 3 723 500 ms is passed as 3723.
                        timerText.setText(Utils.formatElapsedTime(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                timer.start();
                // The tag is how destroyItem and onDestroyView find this page's timer to cancel
                // it.
                view.setTag(R.id.timer, timer);
                Button button = (Button)view.findViewById(R.id.button);
                // A null button text keeps the layout's default label.
                if(marquee.getButtonText() != null) {
                    button.setText(marquee.getButtonText());
                }
                ImageView banner = (ImageView) view.findViewById(R.id.background);
                Picasso.with(container.getContext()).load(marquee.getBannerBackground()).into(banner);
                title.setText(marquee.getTitle());
                // Bonus rolls and stars both get the white theme colour, and this map is handed to
                // the prize formatting below.
                Map<CommodityKey, Integer> coms = new HashMapBuilder<CommodityKey, Integer>()
                        .with(CommodityKey.BonusRolls, color)
                        .with(CommodityKey.Stars, color);
                // When the marquee has rewards, the formatted prize list joined by " + " replaces
                // the plain subtitle.
                subtitle.setText(marquee.getRewards() != null ? BiggestWinner.getPrizeSequence(marquee.getRewards(), " + ", null, coms) : marquee.getSubtitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeepLink.execute(getActivity(), marquee.getDeepLinkUrl());
                    }
                });
                // The page view itself is the key object, matching isViewFromObject's identity
                // check.
                container.addView(view,0);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is detached, then its countdown is stopped so it no longer updates a
                // removed page.
                container.removeView((View)object);
                CountDownTimer timer = (CountDownTimer)((View)object).getTag(R.id.timer);
                timer.cancel();
            }
            @Override
            public void notifyDataSetChanged() {
                // The marquee list is refilled before super runs so that getCount reports the new
                // size, and the dot indicator is resized afterwards.
                populateMarqueeList();
                super.notifyDataSetChanged();
                drawable.setTotal(getCount());
            }

        };
    }

    private ModelDrivenBaseAdapter createListAdapter() {

        // Puts the single marquee view together with the grouped inner list, with the marquee
        // passed first.
        return new RecursiveAdapter<>(new SingleViewAdapter<>(createMarqueeView()), createInnerListAdapter());

    }



    private PagerCountDrawable drawable;
    private ImageView pagerCount;
    private View createMarqueeView() {
        // Built once. The pager adapter, the dot drawable and the rotation handler all start here.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_event_lobby_marquee_container, null);
        marqueePager = (ViewPager) root.findViewById(R.id.pager);
        marqueePager.setPageMargin(Utils.pixelsFromDp(10));
        pagerAdapter = createPagerAdapter();
        marqueePager.setAdapter(pagerAdapter);
        pagerCount = (ImageView) root.findViewById(R.id.pagerCount);
        // The dot indicator starts with the adapter's count at this moment and ordinal 0;
        // notifyDataSetChanged and onPageSelected keep it in step later.
        drawable = new PagerCountDrawable(pagerAdapter.getCount(), 0).setWidthAndSpace(Utils.pixelsFromDp(10), Utils.pixelsFromDp(6));
        pagerCount.setImageDrawable(drawable);
        marqueePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                drawable.setOrdinal(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rotateHandler = new Handler();
        return root;
    }

    //endregion

    //region list

    private ModelDrivenBaseAdapter createInnerListAdapter() {
        // Works over the shared list field, which populateList refills in place.
        return new GroupableAdapter<Object, LobbyEntryView, EventGroup, View>(getActivity(), list,
                new ModelDrivenPopulatableProvider<Object, LobbyEntryView>() {
                    @Override
                    protected List<Integer> defineLayouts() {
                        return Collections.singletonList(R.layout.view_list_row_event_lobby_entry);
                    }

                    @Override
                    public int getLayout(Object model) {
                        return R.layout.view_list_row_event_lobby_entry;
                    }

                    @Override
                    protected void onPostRecycle(LobbyEntryView view, ViewGroup parentView, Object o) {
                        // Every recycled row gets this fragment as its listener, so an info tap
                        // from any row reaches onShowEventInfo.
                        view.setSpecialEventListener(EventsFragment.this);
                        super.onPostRecycle(view, parentView, o);
                    }
                },
                new GroupComparatorImpl<Object, EventGroup>() {
                    @Override
                    protected int groupCompare(EventGroup eventGroup, EventGroup t1) {
                        // Groups are ordered by EventGroup declaration order: special events
                        // first, Biggest Winner last.
                        return eventGroup.compareTo(t1);
                    }

                    @Override
                    protected int itemCompare(Object lhs, Object rhs) {
                        // Returning 0 means items are not ordered against each other by this
                        // comparator.
                        return 0;
                    }

                    @Override
                    public EventGroup getGroup(Object type) {
                        // Sit-and-go tiers share the tournament header, and community events and
                        // ranked seasons share the special-events header; any other type maps to
                        // null.
                        return type instanceof TournamentDto ? EventGroup.tournament :
                                type instanceof SitAndGoTierModel ? EventGroup.tournament :
                                        type instanceof AchievementWithProgressDto ? EventGroup.dailyAchievement :
                                                type instanceof Event ? EventGroup.specialEvent :
                                                        type instanceof VanityItem ? EventGroup.vanityDice :
                                                                type instanceof TowerController ? EventGroup.diceMasterShowdown :
                                                                        type instanceof SeasonAndProgress ? EventGroup.biggestWinner :
                                                                                type instanceof CommunityEvent ? EventGroup.specialEvent :
                                                                                        type instanceof SeasonWrapper ? EventGroup.specialEvent :
                                                                                            null;
                    }
                },
                new ModelDrivenViewProviderImpl<EventGroup, View>() {
                    @Override
                    protected List<Integer> defineLayouts() {
                        return Collections.singletonList(R.layout.contact_alphabet_divider_center);
                    }

                    @Override
                    public int getLayout(EventGroup model) {
                        return R.layout.contact_alphabet_divider_center;
                    }

                    // Each group header shows the group's string resource.
                    @Override
                    protected void onPostRecycle(View view, ViewGroup parentView, EventGroup s) {
                        ((TextView)view.findViewById(R.id.headerText)).setText(s.resId);
                    }
                }){
            @Override
            public void notifyDataSetChanged() {
                // Reloads the models before the base adapter recomputes its groups and rows.
                populateList();
                super.notifyDataSetChanged();
            }
        };
    }

    //endregion

    @Override
    public void onShowEventInfo(int eventId) {
        // The dialog is shown through the child fragment manager and only needs the event id,
        // because it looks the event up itself.
        EventInfoDialog dialog = (new EventInfoDialog()).withEventId(eventId);
        dialog.show(getChildFragmentManager(), StandingsFragment.class.getCanonicalName());
    }

    /**
     * Special events feed both the list and the marquees, so both adapters reload.
     */
    public void onEventMainThread(SpecialEventManager.EventsUpdatedEvent event){
        listAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Tournament changes affect only list rows, so the marquee is not reloaded.
     */
    public void onEventMainThread(TournamentsUpdatedEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Declaration order decides header order in the list; each constant holds the string resource
     * for its header.
     */
    private static enum EventGroup {
        specialEvent(R.string.special_events),
        diceMasterShowdown(R.string.dice_master_showdown),
        tournament(R.string.tournaments),
        dailyAchievement(R.string.fragment_achievement_daily_achievement),
        vanityDice(R.string.custom_dice),
        biggestWinner(R.string.the_biggest_winner);
        public final int resId;

        private EventGroup(int resId) {
            this.resId = resId;
        }
    }
}
