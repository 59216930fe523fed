/*
 * Shows a full-screen win-streak popup: a banner with the streak count, a chest image chosen by
 * streak tier, a timeline of up to three timed chest rewards labelled with their day offsets from
 * the tower start, and either per-interval prize quantities or, at streak zero, the first-streak
 * prizes. show() adds a dark layer to the activity's content view and then hands off to the
 * WinMoment base. onViewCreated binds the views that onDisplay later fills from the
 * TowerController passed to the constructor. Both buttons call dismiss(), which removes the layer
 * and clears the showing flag.
 */
package com.renvifen.core.dicemaster.views;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.fontain.views.FontButton;
import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.StreakChestReward;
import com.renvifen.core.dicemaster.api.models.TimedChestReward;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.util.StreakChestDrawable;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.invite.widgets.ArcedBannerTextDrawable;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WinStreakPopup extends WinMoment {

    /**
     * Source of the streak count, chest tier, reward lists and tower start date, all read in
     * onDisplay.
     */
    private TowerController towerController;
    /**
     * A new layer is built on each show() and removed in dismiss(), so dismiss() needs a show()
     * first.
     */
    private RelativeLayout screen;
    private ImageView winStreakBanner;
    private ImageView streakChest;
    private Button closeButton;
    private Button okayButton;
    /**
     * Three fixed rows; row i shows the i-th commodity from the first interval's rewards, not the
     * i-th interval.
     */
    private LinearLayout[] prizeList;
    /**
     * Indexed like the timed chest reward list: slot i belongs to reward i.
     */
    private LinearLayout[] timeLineBar;
    private LinearLayout emptyPrizeList;
    private ImageView[] emptyPrizeImageView;
    private TextView[] numDaysText;
    private View.OnClickListener buttonListener;
    /**
     * Set true in show() before the base show runs and false only after the base dismiss finishes.
     */
    private boolean isShowing;

    public WinStreakPopup(Activity activity, TowerController data) {
        super(activity, R.layout.win_streak_popup);
        towerController = data;
        // One listener is shared by the close and okay buttons, so both simply dismiss.
        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    protected void onViewCreated() {
        winStreakBanner = (ImageView) activity.findViewById(R.id.win_streak_banner);
        streakChest = (ImageView) activity.findViewById(R.id.streak_chest);
        closeButton = (FontButton) activity.findViewById(R.id.btn_close);
        okayButton = (FontButton) activity.findViewById(R.id.btn_okay);

        prizeList = new LinearLayout[3];
        prizeList[0] = (LinearLayout) activity.findViewById(R.id.prize_list_1);
        prizeList[1] = (LinearLayout) activity.findViewById(R.id.prize_list_2);
        prizeList[2] = (LinearLayout) activity.findViewById(R.id.prize_list_3);

        numDaysText = new FontTextView[3];
        // Each timeline value is an included layout that reuses the same inner id, so the outer
        // view is found first and the text view inside it second.
        numDaysText[0] = (FontTextView) activity.findViewById(R.id.timeline_value1).findViewById(R.id.timeline_value);
        numDaysText[1] = (FontTextView) activity.findViewById(R.id.timeline_value2).findViewById(R.id.timeline_value);
        numDaysText[2] = (FontTextView) activity.findViewById(R.id.timeline_value3).findViewById(R.id.timeline_value);

        timeLineBar = new LinearLayout[3];
        timeLineBar[0] = (LinearLayout) activity.findViewById(R.id.timeline_bar1);
        timeLineBar[1] = (LinearLayout) activity.findViewById(R.id.timeline_bar2);
        timeLineBar[2] = (LinearLayout) activity.findViewById(R.id.timeline_bar3);


        emptyPrizeList = (LinearLayout) activity.findViewById(R.id.empty_prize_list);
        emptyPrizeImageView = new ImageView[3];
        emptyPrizeImageView[0] = (ImageView) emptyPrizeList.findViewById(R.id.empty_prize_image_view1);
        emptyPrizeImageView[1] = (ImageView) emptyPrizeList.findViewById(R.id.empty_prize_image_view2);
        emptyPrizeImageView[2] = (ImageView) emptyPrizeList.findViewById(R.id.empty_prize_image_view3);
    }

    @Override
    public void show() {
        // Dark shade sized to fill the content view, added behind nothing else so the activity is
        // dimmed while the popup shows.
        screen = new RelativeLayout(activity);
        screen.setBackgroundResource(R.color.theme_shade_dark);
        ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(screen, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isShowing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        screen.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(screen);
        super.dismiss();
        isShowing = false;
    }

    @Override
    protected void onDisplay() {
        // Returning true consumes every touch on the shade so taps never reach the views
        // underneath.
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Local time is shifted by the server offset so it can be compared with server-issued
        // validUntil dates.
        long now = System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset();
        Date currentTime = new Date(now);

        ArcedBannerTextDrawable arcedBannerTextDrawable = new ArcedBannerTextDrawable(activity);
        arcedBannerTextDrawable.setBackground(Res.getDrawable(R.drawable.win_streak_popup_banner));
        arcedBannerTextDrawable.setText(Res.phrase(R.string.win_x_streak_prize).put("count", towerController.getTowerStatus().getStreakCount()).format().toString());
        arcedBannerTextDrawable.setTextSize(Utils.pixelsFromDp(18f));
        winStreakBanner.setImageDrawable(arcedBannerTextDrawable);

        streakChest.setImageDrawable(Res.getDrawable(StreakChestDrawable.getStreakChestMedium(towerController.getStreakChestTier())));

        okayButton.setOnClickListener(buttonListener);
        closeButton.setOnClickListener(buttonListener);

        List<TimedChestReward> timedChestRewardList = towerController.getDynamicChestRewards();
        Date towerStartDate = towerController.getTowerDto().getStartDate();
        // The timeline and prize sections run only for one to three timed rewards, matching the
        // three fixed slots; any other count just hides the prize rows.
        if (timedChestRewardList.size() > 0 && timedChestRewardList.size() <= 3) {
            // Ends up as the index of the first reward whose validUntil is still in the future, or
            // -1 when every dated reward has expired or none has a date.
            int highlightedPrize = -1;
            for (int i = 0; i < (timedChestRewardList.size()); i++) {
                Date date = timedChestRewardList.get(i).getValidUntil();

                if (date != null) {
                    if (currentTime.before(date) && highlightedPrize == -1) {
                        highlightedPrize = i;
                    }
                    // toDays truncates, so a validUntil 7 days and 5 hours after the tower start
                    // shows 7; a reward with a null date keeps its existing text.
                    long diff = date.getTime() - towerStartDate.getTime();
                    long diffInDays = TimeUnit.MILLISECONDS.toDays(diff);
                    numDaysText[i].setText(Res.phrase(R.string.win_streak_x_days).put("count", (int) diffInDays).format());
                }
            }

            // Example with two rewards where only the second is still valid: slot 1 gets the
            // highlighted bar and the "you are here" label, and slot 2 is hidden.
            for (int i = 0; i < 3; i++) {
                if ((i) < (timedChestRewardList.size())) {
                    if (i == highlightedPrize) {
                        // View.setBackground exists only from API 16, so older devices use the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            timeLineBar[i].findViewById(R.id.win_streak_bar).setBackground(Res.getDrawable(R.drawable.win_streak_bar_highlighted));
                        } else {
                            timeLineBar[i].findViewById(R.id.win_streak_bar).setBackgroundDrawable(Res.getDrawable(R.drawable.win_streak_bar_highlighted));
                        }
                        timeLineBar[i].findViewById(R.id.you_are_here_text).setVisibility(View.VISIBLE);
                    }
                } else {
                    timeLineBar[i].setVisibility(View.GONE);
                }
            }

            List<StreakChestReward> currentStreakChestRewardList = towerController.getTimeIntervalRewardList();
            // With no streak yet, the per-interval rows are replaced by a single row of
            // first-streak prize images.
            if (towerController.getTowerStatus().getStreakCount() == 0) {
                hidePrizeList();
                emptyPrizeList.setVisibility(View.VISIBLE);
                List<Prize> firstStreakPrizeList;
                // A null first-streak reward counts as an empty list, which hides the empty-prize
                // row below.
                if (towerController.getFirstStreakReward() != null) {
                    firstStreakPrizeList = towerController.getFirstStreakReward().getRewards();
                } else {
                    firstStreakPrizeList = new ArrayList<Prize>();
                }

                // One to three prizes fill the image slots in order and any unused slots are
                // hidden; zero or more than three hide the whole row.
                if (firstStreakPrizeList.size() > 0 && firstStreakPrizeList.size() <= 3) {
                    for (int i = 0; i < 3; i++) {
                        if ((i) < firstStreakPrizeList.size()) {
                            Prize rewardFirstInterval = firstStreakPrizeList.get(i);
                            emptyPrizeImageView[i].setImageDrawable(CommoditySequenceBuilder.getDrawable(true, rewardFirstInterval));
                        } else {
                            emptyPrizeImageView[i].setVisibility(View.GONE);
                        }
                    }
                } else {
                    emptyPrizeList.setVisibility(View.GONE);
                }

            } else {
                // Rows come from interval 0's rewards (at most three), and the three text columns
                // hold that commodity's quantity in intervals 0, 1 and 2, matched by commodity
                // key.
                if (currentStreakChestRewardList.size() > 0 && currentStreakChestRewardList.size() <= 3) {
                    for (int i = 0; i < 3; i++) {
                        if ((i) < (currentStreakChestRewardList.get(0).getRewards().size())) {

                            ImageView prizeImage = (ImageView) prizeList[i].findViewById(R.id.prize_image_view);
                            FontTextView prize1Text = (FontTextView) prizeList[i].findViewById(R.id.prize1_text);
                            FontTextView prize2Text = (FontTextView) prizeList[i].findViewById(R.id.prize2_text);
                            FontTextView prize3Text = (FontTextView) prizeList[i].findViewById(R.id.prize3_text);

                            Prize rewardFirstInterval = currentStreakChestRewardList.get(0).getRewards().get(i);
                            prizeImage.setImageDrawable(CommoditySequenceBuilder.getDrawable(true, rewardFirstInterval));
                            prize1Text.setText(String.valueOf(rewardFirstInterval.getQuantity()));
                            // The interval index is compared with the timed-reward index, so
                            // column k is highlighted when timed reward k is the current one.
                            highlightTextView(prize1Text, 0, highlightedPrize);

                            if (currentStreakChestRewardList.size() > 1) {
                                // An interval that lacks this commodity hides its column text with
                                // INVISIBLE, which keeps the columns aligned.
                                Prize rewardSecondInterval = currentStreakChestRewardList.get(1).getRewardFromCommodityKey(rewardFirstInterval.getCommodityKey());
                                if (rewardSecondInterval != null) {
                                    prize2Text.setText(String.valueOf(rewardSecondInterval.getQuantity()));
                                    highlightTextView(prize2Text, 1, highlightedPrize);
                                } else {
                                    prize2Text.setVisibility(View.INVISIBLE);
                                }
                            }
                            if (currentStreakChestRewardList.size() > 2) {
                                Prize rewardThirdInterval = currentStreakChestRewardList.get(2).getRewardFromCommodityKey(rewardFirstInterval.getCommodityKey());
                                if (rewardThirdInterval != null) {
                                    prize3Text.setText(String.valueOf(rewardThirdInterval.getQuantity()));
                                    highlightTextView(prize3Text, 2, highlightedPrize);
                                } else {
                                    prize3Text.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            prizeList[i].setVisibility(View.GONE);
                        }
                    }
                } else {
                    hidePrizeList();
                }
            }
        } else {
            hidePrizeList();
        }
    }

    /**
     * Changes nothing unless index equals highLightIndex; it never clears a highlight applied
     * earlier.
     */
    private void highlightTextView(TextView textView, int index, int highLightIndex) {
        if (index == highLightIndex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(Res.getDrawable(R.drawable.win_streak_bar_highlighted_bg));
            } else {
                textView.setBackgroundDrawable(Res.getDrawable(R.drawable.win_streak_bar_highlighted_bg));
            }
            textView.setTextColor(Res.getColor(R.color.theme_win_streak_prize_highlight_color));
        }
    }

    /**
     * Hides all three per-interval rows; the empty-prize row is left as it is.
     */
    private void hidePrizeList() {
        for (int i = 0; i < 3; i++) {
            prizeList[i].setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

}
