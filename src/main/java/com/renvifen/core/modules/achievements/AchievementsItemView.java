/*
 * Renders one achievement row, with title, step progress, reward, claim or complete status and,
 * for daily goals, a live countdown, and passes taps to an OnItemUpdateListener. onFinishInflate
 * looks up the child views, so setModel only works on an inflated row. Because the adapter reuses
 * rows, setModel first resets the click handler, the timer and the bar. The achievement type then
 * sets the layout and background, and the status is applied afterwards, possibly clearing the row
 * click that the type set.
 */
package com.renvifen.core.modules.achievements;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;

import java.util.Date;

public class AchievementsItemView extends RelativeLayout {
    // Title length above which the title font size gets reduced.
    private static final int MAX_TITLE_BEFORE_RESIZE = 40;

    private TextView title;
    private TextView steps;
    private ImageView prize;
    private TextView prizeCount;
    private ImageButton status;
    private CircularProgressBar progress;
    private ImageButton enter;
    private ImageButton skip;
    private LinearLayout bar;
    private TextView timer;

    private float defaultTextSize;

    private OnItemUpdateListener listener;

    private CountDownTimer countDownTimer;

    public AchievementsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        // Read once at inflate time, so the 0.75 shrink is always taken from the original size and
        // does not compound when the row is reused.
        defaultTextSize = title.getTextSize();
        steps = (TextView) findViewById(R.id.achievement_steps);
        prize = (ImageView) findViewById(R.id.prize);
        prizeCount = (TextView)findViewById(R.id.achievement_prize_count);
        status = (ImageButton)findViewById(R.id.status);
        progress = (CircularProgressBar)findViewById(R.id.achievement_progress);
        enter = (ImageButton)findViewById(R.id.enter);
        skip = (ImageButton)findViewById(R.id.achievement_skip);
        bar = (LinearLayout)findViewById(R.id.achievement_item_bar);
        timer = (TextView)findViewById(R.id.achievement_timer);
    }
    public void setModel(AchievementWithProgressDto ach){
        title.setText(ach.getTitle());
        // A 41-character title at a default size of 40 px is drawn at 30 px. A title of 40
        // characters or fewer is set back to the default.
        if (ach.getTitle().length() > MAX_TITLE_BEFORE_RESIZE)
        {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * 0.75f);
        }
        else
        {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        }
        steps.setText(Application.getContext().getString(
                R.string.achievements_step_progress,
                ach.getMetricProgress(),
                ach.getMetricQuantity()));

        // Float division turns 3 of 4 into 0.75 and a bar value of 75. 5 of 4 is clamped to 1,
        // giving 100. With a quantity of 0 the result is Infinity or NaN, and because every NaN
        // comparison is false, the negated test clamps both to 1.
        float percent = (((float)ach.getMetricProgress()) / ach.getMetricQuantity());
        if (!(percent<=1)) percent=1;
        progress.setProgress((int)(100 * percent));

        // The row is not clickable unless a later branch sets a listener.
        setOnClickListener(null); // sane default
        // Stops the countdown from a previous binding, so a reused row does not keep writing
        // another achievement's time into timer.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        bar.setVisibility(View.GONE);

        switch (ach.getType())
        {
            case Goal:
                if (ach.getScope() == Enums.AchievementScope.Daily)
                {
                    // Support special daily goal functionality.
                    steps.setVisibility(View.GONE);
                    skip.setVisibility(View.GONE);
                    setBackgroundResource(R.drawable.achievements_item_background_gold);
                    bar.setVisibility(View.VISIBLE);
                    // Shows the remaining time at once, before the timer's first tick.
                    timer.setText(Application.getContext().getString(R.string.achievements_daily_time_remaining, ach.getRemainingTime()));

                    // Runs until the goal's validTo time and ticks every 1000 ms. A tick with
                    // 3,725,000 ms left shows 3725 seconds as "1:02:05". If validTo has already
                    // passed, the duration is zero or negative and CountDownTimer calls onFinish
                    // right away.
                    countDownTimer = new CountDownTimer(ach.getValidTo().getTime() - new Date().getTime(), 1000)
                    {

                        @Override
                        public void onTick(long l)
                        {
                            timer.setText(Application.getContext().getString(R.string.achievements_daily_time_remaining, DateUtils.formatElapsedTime(l / 1000)));
                        }

                        @Override
                        public void onFinish()
                        {
                            timer.setText(R.string.achievements_daily_expired);
                        }
                    }.start();
                }
                else
                {
                    // Other goals can be skipped
                    steps.setText(R.string.achievements_mini_goal);
                    steps.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                    // The mini-goal text replaces the step text set above, and a skip button is
                    // offered only for goals that are not daily.
                    skip.setOnClickListener(createSkipListener(ach));
                    setBackgroundResource(R.drawable.achievements_item_background_yellow);
                }
                // Goals of either scope hide the circular progress and the enter arrow.
                progress.setVisibility(View.GONE);
                enter.setVisibility(View.GONE);
                break;
            default:
                progress.setVisibility(View.VISIBLE);
                steps.setVisibility(View.VISIBLE);
                skip.setVisibility(View.GONE);
                // Only achievements with a core action make the whole row tappable and show the
                // enter arrow. Without one, the row has a plain white background and no tap.
                if (ach.hasCoreAction())
                {
                    enter.setVisibility(View.VISIBLE);
                    setBackgroundResource(R.drawable.achievements_item_background_states);
                    setOnClickListener(createActionListener(ach));
                }
                else
                {
                    enter.setVisibility(View.GONE);
                    setBackgroundResource(R.drawable.achievements_item_background_white);
                }
                break;
        }
        // ReadyForCompletion and Complete both replace the reward with the status button and clear
        // the row click. That makes the claim button the only tap on a ready row and leaves no tap
        // at all on a completed one.
        switch (ach.getStatus())
        {
            case ReadyForCompletion:
                prize.setVisibility(View.GONE);
                prizeCount.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.achievements_button_claim_states);
                status.setOnClickListener(createCompleteListener(ach));
                setOnClickListener(null);
                break;
            case Complete:
                prize.setVisibility(View.GONE);
                prizeCount.setVisibility(View.GONE);
                status.setImageResource(R.drawable.achievements_complete);
                status.setVisibility(View.VISIBLE);
                status.setOnClickListener(null);
                setOnClickListener(null);
                break;
            default:
                prize.setVisibility(View.VISIBLE);
                prizeCount.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                status.setOnClickListener(null);
                // A coin reward shows the coin icon and its amount. Any other commodity is drawn
                // as stars: 1 to 3 use their own images with no number, and 5 shows the big star
                // with "5".
                if (ach.getRewardCommodityId() == Enums.CurrencyType.COINS.getCommodityId())
                {
                    // This is the code for showing a coin icon.
                    prize.setImageResource(R.drawable.achievements_coin);
                    prizeCount.setText(ach.getRewardQuantity() + "");
                }
                else
                {
                    switch (ach.getRewardQuantity())
                    {
                        case 1:
                            prize.setImageResource(R.drawable.achievements_star_1);
                            prizeCount.setVisibility(View.GONE);
                            break;
                        case 2:
                            prize.setImageResource(R.drawable.achievements_star_2);
                            prizeCount.setVisibility(View.GONE);
                            break;
                        case 3:
                            prize.setImageResource(R.drawable.achievements_star_3);
                            prizeCount.setVisibility(View.GONE);
                            break;
                        default:
                            prize.setImageResource(R.drawable.achievements_star_big);
                            prizeCount.setVisibility(View.VISIBLE);
                            prizeCount.setText(ach.getRewardQuantity()+"");
                            break;

                    }
                }
                break;
        }
    }


    /**
     * Checks that the status is still ReadyForCompletion, so a second tap before the row is
     * rebound does nothing. It sets Complete on the shared DTO before telling the listener, so the
     * adapter's reload sees the new status.
     */
    private OnClickListener createCompleteListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (achievement.getStatus() == Enums.AchievementStatus.ReadyForCompletion) {
                    achievement.setStatus(Enums.AchievementStatus.Complete);
                    if (listener!=null)
                        listener.onComplete(achievement, v);
                }
            }
        };
    }
    /**
     * Taps are ignored while no listener is set; the skip listener below follows the same rule.
     */
    private OnClickListener createActionListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener!=null)
                    listener.onAction(achievement);
            }
        };
    }

    private OnClickListener createSkipListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener!=null)
                    listener.onSkip(achievement);
            }
        };
    }

    /**
     * The listener that will be notified of changes made on items.
     * @param listener
     */
    public void setOnItemUpdateListener(OnItemUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * An interface for a consumer of achievement item events.
     */
    public interface  OnItemUpdateListener {
        /**
         * called when the user requests to skip a goal
         * @param achievement
         */
        public void onSkip(AchievementWithProgressDto achievement);

        /**
         * Called when the users claims the completed achievement through the press of the star button.
         * @param achievement The now completed achievement.
         * @param starButton the star button view that was in the completed achievement.
         */
        public void onComplete(AchievementWithProgressDto achievement, View starButton);

        /**
         * Called when an achievement has been completed.
         * @param achievement The now completed achievement.
         */
        public void onComplete(AchievementWithProgressDto achievement);

        /**
         * Called when the user taps on an item that has a core action.
         * @param achievement The achievement whose item was tapped.
         */
        public void onAction(AchievementWithProgressDto achievement);
    }
}
