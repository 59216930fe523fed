/*
 * Shows one dice master tower as a scrolling list of challenges, with a header, a bar of masters
 * defeated and a win-streak trophy, all coloured from the tower's skin. The tower id comes from
 * the arguments, the saved state or the bundle, and the TowerController is looked up by that id
 * from DiceMasterManager; when no controller is found, a tower fetch is requested instead. Between
 * onStart and onStop the fragment listens on the event bus, and a change event for its own tower
 * re-runs updateViews. updateViews refreshes the adapter, schedules timed scrolls on the shared
 * Handler and picks at most one of the beaten-tower dialog, the first-win dialog or the tutorial
 * mask. onPause removes the mask and drops every pending Handler callback, so no delayed step runs
 * after the fragment is paused.
 */
package com.renvifen.core.dicemaster.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.adapper.utils.ViewUtils;
import com.cydero.shadynasty.Mask;
import com.cydero.shadynasty.punchers.AdapterHolePuncher;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerPositionDto;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.tower.adapters.TowerAdapter;
import com.renvifen.core.dicemaster.tower.views.ChallengeView;
import com.renvifen.core.dicemaster.tower.views.DmsHubHeaderView;
import com.renvifen.core.dicemaster.util.StreakChestDrawable;
import com.renvifen.core.dicemaster.util.TowerTuple;
import com.renvifen.core.dicemaster.views.WinStreakPopup;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.ScrollLockedListView;
import com.renvifen.dice.free.R;

import timber.log.Timber;

public class DiceMasterTowerFragment extends BaseFragment {
    /**
     * Set on both the mask and the tutorial callout so unmaskTutorial can find and remove them
     * from the parent FrameLayout.
     */
    private static final String TUTORIAL_MASK_TAG = DiceMasterTowerFragment.class.getName() + ".tutorial_mask_tag";
    /**
     * Storage key prefix; the tower id is appended so the beaten-tower flag is kept separately for
     * each tower.
     */
    private static final String HAS_BEATEN_TOWER_KEY = DiceMasterTowerFragment.class.getName() + ".has_beaten_tower_key";
    private ScrollLockedListView listView;
    private DmsHubHeaderView headerView;
    private View progressBottomLayout;
    private TextView progressBottomText;
    private ImageView progressBar;
    private View dmsTrophyBg;
    private TextView dmsStreakText;
    private ImageView dmsTrophyImage;

    private TowerAdapter adapter;
    private TowerController towerController;
    private FrameLayout tutorialMaskLayout;
    /**
     * Shared by every delayed scroll, mask and callout step; onPause clears all of them at once
     * with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    private String towerId;
    /**
     * Kept so applySkin can remove the previous listener before adding a new one; without that,
     * each skin application would leave another listener resizing the bar on every frame.
     */
    private ViewTreeObserver.OnPreDrawListener progressPreDrawListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Restores the id written by onSaveInstanceState; onRootCreated also reads the id from the
        // arguments and overwrites it when one is present.
        if (null != savedInstanceState && savedInstanceState.containsKey("DMS_TOWER_ID")) {
            towerId = savedInstanceState.getString("DMS_TOWER_ID");
        }
        return inflater.inflate(R.layout.fragment_dice_master_tower, null);
    }

    @Override
    protected void onBundle(Bundle bundle, boolean created, String action) {
        // A null bundle clears towerId, and updateTowerController then leaves the previous
        // controller unchanged.
        setTowerId(null != bundle ? bundle.getString("DMS_TOWER_ID") : null);
        updateTowerController();
        if(null == towerController) {
            // No controller exists for this id yet, so towers are fetched; the views are filled
            // later, when onEventMainThread receives a change event for this tower.
            DiceMasterManager.getInstance().fetchTowers(true);
        }
    }

    public void setTowerId(String towerId) {
        this.towerId = towerId;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        // Without a tower id in the arguments the activity is finished, but the rest of this
        // method still runs.
        if(null != getArguments() && getArguments().containsKey("DMS_TOWER_ID")){
            this.towerId = getArguments().getString("DMS_TOWER_ID");
        } else {
            Timber.d("Tower information not passed. Leaving...");
            getActivity().finish();
        }
        this.listView = (ScrollLockedListView) root.findViewById(R.id.listView);
        // Scrolling stays locked until updateViews enables it again 1000 ms later, so the timed
        // automatic scrolls are not interrupted by the user.
        this.listView.setScrollEnabled(false);
        this.headerView = (DmsHubHeaderView) root.findViewById(R.id.dms_hub_header);
        progressBottomLayout = root.findViewById(R.id.dms_progress_layout);
        progressBottomText = (TextView) root.findViewById(R.id.dms_progress_text);
        progressBar = (ImageView) root.findViewById(R.id.dms_progress_bar);
        dmsTrophyBg = root.findViewById(R.id.dms_trophy_bg);
        dmsStreakText = (TextView) root.findViewById(R.id.dms_trophy_text);
        dmsTrophyImage = (ImageView) root.findViewById(R.id.dms_trophy_image);
        // The mask is added to the parent of the fragment's view, and only a FrameLayout parent is
        // used; otherwise tutorialMaskLayout stays null and no controller is loaded here.
        ViewParent parent = null;
        if (null != getView()) {
            parent = getView().getParent();
        }
        if (null != parent && parent instanceof FrameLayout) {
            this.tutorialMaskLayout = (FrameLayout) parent;
            // With towers already cached, the header gets the controller at once; otherwise a
            // fetch is started.
            if (DiceMasterManager.getInstance().hasFetchedTowers()) {
                updateTowerController();
                if (null != towerController) {
                    this.headerView.setTowerController(towerController);
                }
            } else {
                DiceMasterManager.getInstance().fetchTowers(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.loadInterstitialAd(AdPlacement.GameCreatedDmsMatch);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putString("DMS_TOWER_ID", towerId);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onStart() {
        super.onStart();
        Application.getEventBus().register(this);
        // Views are filled only when a controller is already known; otherwise the change event
        // fills them later.
        if (null != towerController) {
            updateViews();
        }
    }

    /**
     * Expects towerController to be set, and fills every view from it. It can run again on each
     * change event, so the dialog choices below are guarded by stored flags.
     */
    private void updateViews() {
        dmsTrophyImage.setImageResource(StreakChestDrawable.getStreakChestLarge(towerController.getStreakChestTier()));
        dmsTrophyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built only when none is showing, so repeated taps never stack
                // popups.
                if(winStreakPopup == null || !winStreakPopup.isShowing()) {
                    winStreakPopup = new WinStreakPopup(getActivity(), towerController);
                    winStreakPopup.show();
                }
            }
        });
        applySkin(towerController.getTowerSkin());
        final TowerDto towerDto = this.towerController.getTowerDto();
        final TowerStatus status = this.towerController.getTowerStatus();
        // Passes false because the scroll is scheduled separately just below.
        updateAdapter(towerDto, status, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(null != towerDto && null != status) {
                    // For example, tierIndex 2 with masterChallengeIndex 0 and no unlock moment
                    // recorded for tier 2 scrolls to the new tier; any other state scrolls to the
                    // current master.
                    if (status.getTierIndex() > 0 && status.getMasterChallengeIndex() == 0 && !DiceMasterManager.getInstance().hasShownUnlockMoment(towerDto, towerDto.getTier(status.getTierIndex()))) {
                        scrollToNewlyUnlockedTier();
                    } else {
                        scrollToCurrentMaster();
                    }
                }
            }
        }, 500);
        // Scrolling is enabled again only after the 500 ms scroll above has started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setScrollEnabled(true);
            }
        }, 1000);
        if (towerController.hasBeatenTower() && !hasShownTowerBeaten(towerController.getTowerDto().getId())) {
            // The flag is stored before the dialog is shown, so a later updateViews for the same
            // tower finds it and skips the dialog.
            Application.getStorage().put(HAS_BEATEN_TOWER_KEY + this.towerController.getTowerDto().getId(), true);
            showTowerBeaten(getChildFragmentManager());
        } else if (status != null && status.getTierIndex() == 0 && status.getMasterChallengeIndex() == 1 && status.getEntryStartTime() != null && status.getEntryStartTime().getTime() > System.currentTimeMillis() && !LimitedEvent.hasOccurred(DiceMasterManager.FIRST_WIN_PROMPT)) {
            showFirstWin(getChildFragmentManager());
            LimitedEvent.occur(DiceMasterManager.FIRST_WIN_PROMPT);
        } else if (null != status && status.hasNeverPlayed() && towerController.getCurrentMaster() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maskForTutorial(towerController.getCurrentMaster());
                }
            }, 1000);
        }
        if(null != towerDto) {
            FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.DMS_HUB);
        }
    }

    private boolean hasShownTowerBeaten(String towerId) {
        Boolean hasBeatenTower = Application.getStorage().get(HAS_BEATEN_TOWER_KEY + towerId, Boolean.class);
        // A missing key reads as false.
        return hasBeatenTower != null ? hasBeatenTower : false;
    }

    /**
     * The list counts positions from the end of the adapter. The delta from (0,0) is subtracted
     * from the count: with 20 rows and a delta of (2, 5) the target is row 13.
     */
    private void scrollToCurrentMaster() {
        final TowerDto towerDto = this.towerController.getTowerDto();
        final TowerStatus status = this.towerController.getTowerStatus();
        Pair<Integer, Integer> delta = status.computeDelta(towerDto, TowerPositionDto.fromValues(0,0));
        final int position = adapter.getCount() - delta.first - delta.second;
        // No scroll when the target row is already the last one visible.
        if (this.listView.getLastVisiblePosition() != position) {
            // The row is placed half a screen down, except when the delta is (0, 0), so the
            // position equals the count and the offset is 0.
            final int offset = position != adapter.getCount() ? this.listView.getHeight()/2 : 0;
            this.listView.smoothScrollToPositionFromTop(position, offset, 500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the 500 ms smooth scroll, setSelection pins the list to the row.
                    listView.setSelection(position);
                }
            }, 500);
            // setSelection drops the offset, so once scrolling goes idle this listener removes
            // itself and a 200 ms scroll applies the offset again, and it does so only once.
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView absListView, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        absListView.setOnScrollListener(null);
                        absListView.post(new Runnable() {
                            @Override
                            public void run() {
                                absListView.smoothScrollToPositionFromTop(position, offset, 200);
                            }
                        });
                    }
                }
                @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });
        }
    }

    /**
     * Targets the last challenge of the current tier, two rows further toward the adapter's start:
     * with 30 rows and a delta of (3, 9) the position is 18. The unlock moment is recorded 1000 ms
     * after the scroll starts, so updateViews will not choose this path again for that tier.
     */
    private void scrollToNewlyUnlockedTier() {
        final TowerDto towerDto = this.towerController.getTowerDto();
        final TowerStatus status = this.towerController.getTowerStatus();
        Pair<Integer, Integer> delta = TowerPositionDto.fromValues(status.getTierIndex(), towerDto.getTier(status.getTierIndex()).getMasterChallenges().size() - 1).
                computeDelta(towerDto, TowerPositionDto.fromValues(0,0));
        final int position = adapter.getCount() - delta.first - delta.second - 2;
        this.listView.smoothScrollToPositionFromTop(position, 0, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DiceMasterManager.getInstance().recordShownUnlockMoment(towerDto, towerDto.getTier(status.getTierIndex()));
                    }
                }, 500);
            }
        }, 500);
    }

    @Override
    public void onPause() {
        // Cancels the mask and every pending runnable, including the 2000 ms callout, so nothing
        // is added to the layout after pause.
        unmaskTutorial();
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Application.getEventBus().unregister(this);
    }

    private void unmaskTutorial() {
        if (null != this.tutorialMaskLayout) {
            ViewGroup viewGroup = tutorialMaskLayout;
            // Removes every child carrying the mask tag, which covers both the mask and the
            // callout.
            for (View view : ViewUtils.getChildren(viewGroup)) {
                if (TUTORIAL_MASK_TAG.equals(view.getTag())) {
                    viewGroup.removeView(view);
                }
            }
        }
    }

    /**
     * Does nothing if either argument is null. The adapter is built once from the first TowerDto
     * and status; later calls pass only the new status to it. The adapter is set on the list again
     * if the list has lost it.
     */
    private void updateAdapter(TowerDto towerDto, TowerStatus status, boolean shouldScroll) {
        if (null != towerDto && null != status) {
            if(adapter == null) {
                adapter = new TowerAdapter(getActivity(), new TowerTuple(towerDto, status));
                this.listView.setAdapter(adapter);
            } else {
                if(this.listView.getAdapter() == null){
                    this.listView.setAdapter(adapter);
                }
                adapter.setStatus(status);
                adapter.notifyDataSetChanged();
            }
            if (this.headerView != null) {
                headerView.refresh();
            }
            // When asked, the list scrolls to the current master 500 ms later.
            if(shouldScroll){
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        scrollToCurrentMaster();
                    }
                },500);
            }
        }
    }

    /**
     * Requires tutorialMaskLayout, which is set only when onRootCreated found a FrameLayout
     * parent. A touch-blocking shade covers the screen with a hole over the challenge button of
     * the adapter's last row. The callout is added 2000 ms later.
     */
    private void maskForTutorial(final Master currentMaster) {
        Mask mask = new Mask(getActivity()).
                withColor(Res.getColor(R.color.theme_shade_light)).
                blockTouch(true);
        mask.withHolePuncher(
                new AdapterHolePuncher(this.listView, mask).withPositions(adapter.getCount()-1).
                        withSubViewGetter(new AdapterHolePuncher.SubViewGetter() {
                            @Override
                            public View getSubView(View view){
                                ChallengeView challengeView = (ChallengeView) view;
                                return challengeView.getChallengeButton();
                            }
                        }));
        mask.setTag(TUTORIAL_MASK_TAG);
        final View view = getTutorialView(currentMaster);
        view.setTag(TUTORIAL_MASK_TAG);
        this.tutorialMaskLayout.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                ChallengeView challengeView = (ChallengeView) getViewByPosition(adapter.getCount() - 1, listView);
                View button = challengeView.getChallengeButton();
                // Puts the callout's bottom edge just above the button, measured from the layout's
                // bottom. Example: list bottom 1600, row bottom 1500 and header 200 give -100; a
                // button of 80 gives -20; a row of 300 with the info layout ending at 220 adds 80,
                // for a final margin of 60.
                int bottomMargin = listView.getBottom() - challengeView.getBottom() - headerView.getHeight();
                bottomMargin += button.getHeight();
                bottomMargin += challengeView.getHeight() - challengeView.getChallengeInfoLayout().getBottom();
                params.setMargins(0, 0, 0, bottomMargin);
                tutorialMaskLayout.addView(view, params);

                // Fades in over 400 ms while the slide animation below moves it 15 px down and
                // back every 900 ms without end.
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
                anim.setDuration(400);
                anim.start();

                final ValueAnimator slideUp = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, 15f);
                slideUp.setInterpolator(new AccelerateDecelerateInterpolator());
                slideUp.setRepeatMode(ValueAnimator.REVERSE);
                slideUp.setRepeatCount(ValueAnimator.INFINITE);
                slideUp.setDuration(900);
                slideUp.start();
                // The endless animator is cancelled once the callout is detached, such as when
                // unmaskTutorial removes it.
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) { }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        slideUp.cancel();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Returns a visible row from the list's children, adding the header count to the child index:
     * with the first visible row at 10, the position 12 and no headers, this is child 2. For a row
     * off screen, a new unattached view is built by the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition + listView.getHeaderViewsCount();
            return listView.getChildAt(childIndex);
        }
    }

    private View getTutorialView(Master currentMaster) {
        // Inflated with the mask layout for its layout params but not attached; maskForTutorial
        // adds it later.
        View tutorialView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dice_master_tower_tutorial, tutorialMaskLayout, false);
        TextView title = (TextView) tutorialView.findViewById(R.id.textView);
        ImageView avatar = (ImageView) tutorialView.findViewById(R.id.imageView);
        // The master's name is set in bold inside the intro phrase; the avatar is loaded
        // asynchronously by Picasso.
        title.setText(Res.phrase(R.string.fragment_tutorial_dms_tower_intro).
            put("master", Res.spanString(currentMaster.getName(), new CharacterStyle[]{new StyleSpan(Typeface.BOLD)})).
            format());
        Picasso.with(avatar.getContext()).
            load(currentMaster.getAvatarPath()).
            into(avatar);
        return tutorialView;
    }

    public void showTowerBeaten(FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        // The tower id is passed in the arguments, and the dialog tag is used to check whether it
        // is already showing.
        args.putString("DMS_TOWER_ID", towerId);
        showDialogFragmentIfNotShowing(fragmentManager, DmsTowerBeatenFragment.class, DmsTowerBeatenFragment.TAG, args);
    }

    public void showFirstWin(FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        args.putString("DMS_TOWER_ID", towerId);
        showDialogFragmentIfNotShowing(fragmentManager, DmsFirstWinFragment.class, DmsFirstWinFragment.TAG, args);
    }

    public void onEventMainThread(DiceMasterManager.DMSChangedEvent event) {
        // The controller is refreshed for every change event, but the views are redrawn only when
        // the event's tower id matches this one.
        updateTowerController();
        if(event.getTowerId().equals(this.towerId)) {
            updateViews();
        }
    }

    public void onEventMainThread(DiceMasterManager.ChallengeButtonClickEvent event) {
        // Any challenge button click removes the tutorial mask and callout.
        unmaskTutorial();
    }

    private void updateTowerController(){
        // A null id leaves the current controller unchanged.
        if(null != towerId) {
            towerController = DiceMasterManager.getInstance().getTower(towerId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem infoItem = menu.findItem(R.id.action_info);
        if (null != infoItem) {
            infoItem.setVisible(true);
            // The item has an action view, which takes the clicks, so its click is sent to
            // onOptionsItemSelected by hand.
            infoItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(infoItem);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_info) {
            // The info action starts the tutorial for this tower with the fragment's own
            // arguments.
            DiceMasterManager.getInstance().startDMSTutorial(towerId, getChildFragmentManager(), getArguments());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Does nothing unless the skin is non-null and valid. It colours the header, list, progress
     * bar, progress text and trophy. It reads the tower's tiers from towerController, so it
     * expects one to be set.
     */
    public void applySkin(final TowerSkin skin) {
        if(skin != null && skin.isValid()){
            // The header skin is posted to run on the header's message queue instead of at once.
            this.headerView.post(new Runnable() {
                @Override
                public void run() {
                    headerView.applySkin(skin);
                }
            });
            GradientDrawable backGround = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {skin.getTowerBackgroundColor(),skin.getTowerBackgroundSecondaryColor()});
            // View.setBackground exists only from API 16 (Jelly Bean); older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                listView.setBackground(backGround);
            } else {
                listView.setBackgroundDrawable(backGround);
            }
            progressBottomLayout.setBackgroundColor(skin.getProgressBarBackgroundColor());
            PaintDrawable progressBarEmpty = new PaintDrawable(skin.getProgressBarEmptyColor());
            progressBarEmpty.setCornerRadius(Utils.pixelsFromDp(5));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                progressBar.setBackground(progressBarEmpty);
            } else {
                progressBar.setBackgroundDrawable(progressBarEmpty);
            }
            final int tiersCount = towerController.getTowerDto().getTiers().size();
            // Masters defeated is the second value of the delta from the current position back to
            // (0, 0).
            final int mastersDefeated = towerController.getCurrentPosition().computeDelta(towerController.getTowerDto(), TowerPositionDto.fromValues(0,0)).second;
            final int lastTierMastersCount = towerController.getTowerDto().getTiers().get(tiersCount-1).getMasterChallenges().size();
            // The total is the delta from one past the last challenge of the last tier, so every
            // master is counted. It is a divisor below, so it must be above zero.
            final int mastersCount = TowerPositionDto.fromValues(tiersCount-1 , lastTierMastersCount).computeDelta(towerController.getTowerDto(), TowerPositionDto.fromValues(0,0)).second;

            GradientDrawable progressBarFilled = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {skin.getProgressBarPrimaryColor(),skin.getProgressBarSecondaryColor()});
            progressBarFilled.setCornerRadius(Utils.pixelsFromDp(5));
            ViewTreeObserver vto = progressBar.getViewTreeObserver();
            if (progressPreDrawListener != null) {
                vto.removeOnPreDrawListener(progressPreDrawListener);
            }
            progressPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Before each draw, right padding shrinks the filled drawable to the share
                    // defeated: width 300 with 4 of 10 masters gives 120 filled and 180 padding,
                    // and integer division rounds down.
                    int scalePadding = progressBar.getMeasuredWidth() * mastersDefeated / mastersCount;
                    int paddingRight = progressBar.getMeasuredWidth()- scalePadding;
                    progressBar.setPadding(0, 0, paddingRight, 0);
                    return true;
                }
            };
            vto.addOnPreDrawListener(progressPreDrawListener);

            progressBar.setImageDrawable(progressBarFilled);
            progressBottomText.setTextColor(skin.getPrimaryTextColor());

            String precent = mastersDefeated + "/" + mastersCount;
            // The span index comes from the raw template, so it lines up with the formatted text
            // only when nothing before {masters} changes length. With "Defeated {masters}", n is 9
            // and "4/10" is coloured over 9 to 13.
            int n = Res.getString(R.string.dms_masters_defeated).indexOf("{masters}");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(Res.phrase(R.string.dms_masters_defeated).put("masters", precent).format());
            ForegroundColorSpan fsp = new ForegroundColorSpan(skin.getProgressTextColor());
            stringBuilder.setSpan(fsp,n,n+precent.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            progressBottomText.setText(stringBuilder);
            GradientDrawable trophyBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{skin.getStreakBackgroundPrimaryColor(),skin.getStreakBackgroundSecondaryColor()});
            trophyBg.setShape(GradientDrawable.OVAL);
            trophyBg.setStroke(Utils.pixelsFromDp(2), skin.getStreakStrokeColor());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dmsTrophyBg.setBackground(trophyBg);
            } else {
                dmsTrophyBg.setBackgroundDrawable(trophyBg);
            }
            dmsStreakText.setTextColor(skin.getWinStreakTextColor());
            dmsStreakText.setText(Res.phrase(R.string.dms_streak).put("streak", towerController.getTowerStatus().getStreakCount()).format());
            dmsTrophyImage.setImageResource(StreakChestDrawable.getStreakChestLarge(towerController.getStreakChestTier()));

        }
    }

    /**
     * Shared by the trophy click listener, which makes at most one popup at a time, and
     * onBackPressed.
     */
    private WinStreakPopup winStreakPopup;
    @Override
    public boolean onBackPressed() {
        // Back closes an open popup and reports it handled; otherwise it returns false.
        boolean handled = false;
        if(winStreakPopup != null && winStreakPopup.isShowing()){
            winStreakPopup.dismiss();
            handled = true;
        }
        return handled;
    }
}
