/*
 * Binds an AchievementWithProgressDto to one row of the achievements list. setModel fills the
 * title, description, step text and progress bar, then calls setType, setStatus and setIcon in
 * that order; each later call can override visibility, colours and click handling set by an
 * earlier one. Child views are looked up once in onFinishInflate, so setModel only works after
 * inflation. A daily goal starts a CountDownTimer held in a field, which is cancelled when a new
 * one replaces it and when the view detaches. Row taps reach OnItemUpdateListener.onAction, and
 * claim taps reach onComplete.
 */
package com.renvifen.core.achievements;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.GoogleAchievementMetadataDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * A row in the Achievements view showing an achievement, the player's progress and its reward.
 */
public class AchievementsItemView extends ShadowedLinearLayout implements Populatable<AchievementWithProgressDto> {

    protected TextView title;
    protected TextView description;
    protected TextView steps;
    protected TextView prizeCount;
    protected TextView timer;
    protected ImageButton enter;
    protected FontButton claim;
    private View claimedBadge;
    private ProgressBar progressBar;
    private ImageView achievementIcon;

    private CountDownTimer mCountDownTimer;

    /**
     * Title size in pixels, captured at inflation. Long titles shrink relative to this fixed value
     * rather than the current size, so rebinding a recycled row never compounds the shrink.
     */
    protected float defaultTextSize;
    private OnItemUpdateListener listener;

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints as "1.5" and 2.00
     * as "2".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public AchievementsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.title = (TextView) findViewById(R.id.title);
        this.description = (TextView)findViewById(R.id.description);
        // Read before any setModel call changes the title size. getTextSize returns pixels, which
        // is why setModel uses COMPLEX_UNIT_PX.
        this.defaultTextSize = this.title.getTextSize();
        this.steps = (TextView) findViewById(R.id.achievement_steps);
        this.prizeCount = (TextView) findViewById(R.id.achievement_prize_count);
        this.enter = (ImageButton) findViewById(R.id.enter);
        this.timer = (TextView)findViewById(R.id.achievement_timer);
        this.claim = (FontButton)findViewById(R.id.achievement_claim);
        this.claimedBadge = findViewById(R.id.claimed_badge);
        this.progressBar = (ProgressBar)findViewById(R.id.achievement_progress_bar);
        this.achievementIcon = (ImageView)findViewById(R.id.achievement_icon);
    }

    @Override
    public void setModel(AchievementWithProgressDto model) {
        this.title.setText(model.getTitle());
        this.title.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_text_title));

        // The null check lets a layout without a description view reuse this class.
        if (this.description != null && model.getDescription() != null )
            this.description.setText(model.getDescription());

        // Long titles get a smaller font; otherwise the default size is restored.
        if (model.getTitle().length() > 40)
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * 0.75f);
        else
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);

        // For example, progress 3 of quantity 10 fills the template's "first" and "second" slots
        // with 3 and 10.
        this.steps.setText(Res.phrase(R.string.par_x_slash_x_par)
                .put("first", model.getMetricProgress())
                .put("second", model.getMetricQuantity())
                .format());
        // The ratio is clamped at 1 so the bar never passes full; 12 of 10 gives 1.2, which
        // becomes 1. With a quantity of 0, the float division gives Infinity or NaN, and both fail
        // the <= 1 test, so they also become 1.
        float ratio = (float)model.getMetricProgress() / (float)model.getMetricQuantity();
        float achievementProgress = ratio <= 1 ? ratio : 1;
        setAchievementProgress(achievementProgress);


        setOnClickListener(null);

        // Only achievements with a core action get a row tap. setStatus clears it again for
        // ReadyForCompletion and Complete.
        if (model.hasCoreAction()) {
            setOnClickListener(createActionListener(model));
        } else {
            setOnClickListener(null);
        }

        // Step text is hidden for per-game client tracking, or when the model asks not to show
        // progress.
        int visibility = ((model.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksPerGame) || !model.isShowProgress()) ? View.GONE : View.VISIBLE;
        this.steps.setVisibility(visibility);
        steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_text_steps));


        // The bar shows only for non-goal achievements with progress shown that are neither
        // claimable nor claimed.
        setProgressVisibility((model.isShowProgress() && model.getType() != Enums.AchievementType.Goal)
                && model.getStatus() != Enums.AchievementStatus.ReadyForCompletion
                && model.getStatus() != Enums.AchievementStatus.Complete);

        // setStatus runs after setType, so its enter visibility wins for ReadyForCompletion and
        // Complete. setIcon then sets claimedBadge from the status once more.
        setType(model);
        setStatus(model);
        setIcon(model);

        // This runs after setType, so for any status but ReadyForCompletion it replaces the goal
        // colour set there.
        if (model.getStatus() != Enums.AchievementStatus.ReadyForCompletion) {
            steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_text_title));
        }
    }

    private void setProgressVisibility(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAchievementProgress(float progress) {
        // Maps 0..1 onto 0..100, truncating, so 0.337 becomes 33. This matches ProgressBar's
        // default max of 100.
        this.progressBar.setProgress((int) (progress * 100));

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so its ticks don't keep rewriting the text of a detached row.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setType(AchievementWithProgressDto model) {
        switch(model.getType()) {
            case Goal:
                // A daily goal gets the gold background and a live countdown to its validTo time.
                if (model.getScope() == Enums.AchievementScope.Daily) {
                    setBackgroundResource(R.drawable.achievements_item_background_gold);
                    title.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    // Shows the model's remaining-time text until the first tick replaces it.
                    timer.setText(Res.phrase(R.string.fragment_achievement_daily_time_remaining).put("time", model.getRemainingTime()).format());
                    timer.setVisibility(View.VISIBLE);

                    // A rebound row may still own the previous model's timer; cancelling it keeps
                    // two timers from writing to one TextView.
                    if (mCountDownTimer != null)
                        mCountDownTimer.cancel();

                    // The duration is validTo minus now in milliseconds, with one tick per second.
                    // CountDownTimer calls onFinish at once when the duration is already zero or
                    // negative, which shows the expired text.
                    mCountDownTimer = new CountDownTimer(model.getValidTo().getTime() - new Date().getTime(), 1000) {
                        // UTC makes the formatter read the millisecond count as an elapsed time
                        // rather than a local clock time; 5,400,000 ms prints "1h 30m".
                        private SimpleDateFormat sdf = new SimpleDateFormat("H'h' m'm'");
                        // One Date is reused and reset on each tick instead of being allocated per
                        // tick.
                        private Date date = new Date();

                        {
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            date.setTime(millisUntilFinished);
                            timer.setText(Res.phrase(R.string.fragment_achievement_daily_time_remaining).put("time", sdf.format(date)).format());
                        }

                        @Override
                        public void onFinish() {
                            timer.setText(R.string.fragment_achievement_daily_expired);
                        }
                    }.start();

                } else {
                    // A non-daily goal replaces the x/x step text with a fixed label and shows no
                    // timer.
                    steps.setText(R.string.fragment_achievement_mini_goal);
                    setBackgroundResource(R.drawable.achievements_item_background_yellow);
                    title.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    timer.setVisibility(View.GONE);
                }
                enter.setVisibility(View.GONE);
                break;
            default:
                timer.setVisibility(View.GONE);
                // The enter arrow and the pressable background appear only when the row has a tap
                // action.
                if (model.hasCoreAction()) {
                    enter.setVisibility(View.VISIBLE);
                    setBackgroundResource(R.drawable.achievements_item_background_states);
                } else {
                    enter.setVisibility(View.GONE);
                    setBackgroundResource(R.drawable.achievements_item_background_white);
                }
                break;
        }
    }

    public void setStatus(AchievementWithProgressDto model) {
        switch (model.getStatus()) {
            // A claimable row swaps the icon for the claim button and drops the row tap, so only
            // the claim button acts.
            case ReadyForCompletion:
                achievementIcon.setVisibility(View.GONE);
                prizeCount.setVisibility(View.VISIBLE);
                enter.setVisibility(View.GONE);
                claim.setVisibility(View.VISIBLE);
                // A new listener is built on each bind, so it holds the current model.
                claim.setOnClickListener(createCompleteListener(model));
                claimedBadge.setVisibility(View.GONE);
                setOnClickListener(null);
                setPrizeCount(model);
                break;
            case Complete:
                // INVISIBLE keeps the reward's space in the layout, where GONE would remove it.
                prizeCount.setVisibility(View.INVISIBLE);
                achievementIcon.setVisibility(View.VISIBLE);
                enter.setVisibility(View.GONE);
                claim.setVisibility(View.GONE);
                claimedBadge.setVisibility(View.VISIBLE);
                setOnClickListener(null);
                break;
            // Other statuses leave the enter arrow as setType set it.
            default:
                prizeCount.setVisibility(View.VISIBLE);
                achievementIcon.setVisibility(View.VISIBLE);
                claim.setVisibility(View.GONE);
                claimedBadge.setVisibility(View.GONE);
                setPrizeCount(model);
        }
    }

    protected OnClickListener createCompleteListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener() {
            @Override
            public void onClick(View claimView) {
                // The first tap switches the model to Complete, so later taps on the same model do
                // nothing.
                if (achievement.getStatus() == Enums.AchievementStatus.ReadyForCompletion) {
                    achievement.setStatus(Enums.AchievementStatus.Complete);
                    if (listener != null) {
                        listener.onComplete(achievement, claimView);
                    }

                    // Google achievements are claimed only when both settings flags are true and
                    // the model carries Google metadata.
                    if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)) {
                        GoogleAchievementMetadataDto meta = achievement.getGoogleMetadata();
                        if(meta != null) {
                            try {
                                // A context that is not a BaseActivity throws ClassCastException,
                                // which is logged rather than thrown.
                                BaseActivity ba = (BaseActivity) AchievementsItemView.this.getContext();
                                ba.claimGoogleAchievement(meta);
                            } catch (ClassCastException | NullPointerException e) {
                                Timber.e(e, e.getMessage());
                            }
                        }
                    }
                }
            }
        };
    }

    private OnClickListener createActionListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(achievement);
                }
            }
        };
    }

    public void setOnItemUpdateListener(OnItemUpdateListener listener) {
        this.listener = listener;
        }

    private void setIcon(AchievementWithProgressDto model) {

        AchievementGroupMetadata groupMetadata = model.getGroupMetadata();
        // Missing group metadata falls back to the unknown group's icon.
        AchievementGroupMetadata.AchievementGroup group = groupMetadata != null ? groupMetadata.getGroup() : AchievementGroupMetadata.AchievementGroup.unknown;
        // Daily achievements use the daily icon whatever their group.
        if (model.getScope() == Enums.AchievementScope.Daily) {
            achievementIcon.setImageDrawable(AchievementGroupMetadata.AchievementGroup.DailyAchievement.getDrawable(getContext()));
        } else {
            achievementIcon.setImageDrawable(group.getDrawable(getContext()));
        }

        if (model.getStatus() == Enums.AchievementStatus.Complete) {
            claimedBadge.setVisibility(View.VISIBLE);
        } else {
            claimedBadge.setVisibility(View.GONE);
        }
    }

    private void setPrizeCount(final AchievementWithProgressDto achievement) {
        List<AchievementRewardDto> rewards = achievement.getAchievementRewards();
        // With no rewards, INVISIBLE hides the count but keeps its space.
        if (rewards.isEmpty()) {
            prizeCount.setVisibility(View.INVISIBLE);
        } else {
            prizeCount.setVisibility(View.VISIBLE);
            // only the first reward is shown
            AchievementRewardDto rewardDto = rewards.get(0);
            // Puts the reward's commodity drawable below the count text.
            prizeCount.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    CommoditySequenceBuilder.getDrawable(false, rewardDto));
            prizeCount.setText(formatRewardQuantity(rewardDto.getQuantity()));
        }
    }

    /**
     * Abbreviates by thousands. For example, 950 becomes "950", 1500 becomes "1.5K", 2,345,678
     * becomes "2.35M", and the int maximum becomes "2.15B".
     */
    private String formatRewardQuantity(int quantity) {
        String result;
        if (quantity < 1000)
            result = "" + quantity;
        else if (quantity < 1000000)
            result = decimalFormat.format(quantity/1000d) + "K";
        else if (quantity < 1000000000)
            result = decimalFormat.format(quantity/1000000d) + "M";
        else
            result = decimalFormat.format(quantity/1000000000d) + "B";
        return result;
    }

    /**
     * onAction fires on a row tap of an achievement with a core action. onComplete fires after the
     * model is set to Complete and receives the tapped claim view.
     */
    public interface OnItemUpdateListener {
        public void onAction(AchievementWithProgressDto achievementWithProgressDto);
        public void onComplete(AchievementWithProgressDto achievementWithProgressDto, View claimView);
    }
}
