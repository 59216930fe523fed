/*
 * Shows a tournament's entry state on a two-line button, with a title over a subtitle, and keeps
 * it current with a once-a-second countdown. set picks one of three states: enterable while entry
 * is open, coming soon before the start time, and closed otherwise. Both timed states start a
 * CountDownTimer. Its ticks rewrite the text, and its onFinish calls set again, so the button
 * moves on to the next state by itself. Only one timer is kept in buttonCountDownTimer: each new
 * state cancels the previous one, and detaching from the window cancels it too.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.spans.WeightSpan;
import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.util.Date;

public class EnterButton extends FontButton {
    /**
     * The single running countdown, or null after closing or detaching. Replacing it without
     * cancelling would leave the old timer still writing its own text onto the button.
     */
    private CountDownTimer buttonCountDownTimer;


    public EnterButton(Context context) {
        super(context);
    }

    public EnterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Updates the button for the state of the given tournament.
     * 
     * @param targetTournament
     *            the object for the {@link EnterButton}
     */
    public void set(final TournamentDto targetTournament) {
        // The entry flag is checked first. The start date only decides between coming soon and
        // closed once the tournament is not enterable.
        if (targetTournament.isEnterable()) {
            setEnterable(targetTournament);
        } else {
            Date now = new Date();
            // Date.before is strict, so a start time exactly equal to now counts as closed, as
            // does any time after the start.
            if (now.before(targetTournament.getStart())) {
                setComingSoon(targetTournament);
            } else {
                setClosed();
            }
        }
    }

    private void setClosed() {
        setEnabled(false);
        // The closed state has no text to refresh, so the old timer is cancelled and dropped
        // rather than replaced.
        if (buttonCountDownTimer != null) {
            buttonCountDownTimer.cancel();
            buttonCountDownTimer = null;
        }
        setText(
                getResources().getString(R.string.closed),
                getResources().getString(R.string.fragment_tournament_enter_button_entries_closed));
    }

    private void setComingSoon(final TournamentDto target) {
        // Milliseconds left until the start. For example, a start 90 000 ms away gives a 90-second
        // countdown that ticks every 1000 ms.
        long duration = target.getStart().getTime() - new Date().getTime();
        setEnabled(false);
        if (buttonCountDownTimer != null) {
            buttonCountDownTimer.cancel();
        }
        buttonCountDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates to whole seconds, so 5 999 ms remaining is shown as 5
                // seconds.
                CharSequence subTitle =
                        Res.phrase(R.string.fragment_tournament_enter_button_next_tournament_in_x)
                                .put("time", Utils.formatElapsedTime(millisUntilFinished / 1000))
                                .format();
                String title = Res.getString(R.string.coming_soon);

                setText(title, subTitle);
            }

            @Override
            public void onFinish() {
                // Re-evaluate the tournament state once the countdown ends
                set(target);
            }
        }.start();
    }

    private void setEnterable(final TournamentDto target) {
        // Counts down to the last entry time, not the start, because that is when entering stops
        // being possible.
        long duration = target.getLastEntry().getTime() - new Date().getTime();

        setEnabled(true);
        if (buttonCountDownTimer != null) {
            buttonCountDownTimer.cancel();
        }
        buttonCountDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(final long millisecondsUntilFinished) {
                CharSequence entryCost =
                        CommoditySequenceBuilder.getSharedInstance()
                                .withCommodities(target.getEntryCommodities())
                                .build();
                CharSequence lastEntry =
                        Res.phrase(R.string.fragment_tournament_enter_button_last_entry_in_x)
                                .put("time",
                                        Utils.formatElapsedTime(millisecondsUntilFinished / 1000))
                                .format();
                // The entry cost and the remaining entry time are joined into one subtitle through
                // the x_dash_x phrase's first and second slots.
                CharSequence subTitle =
                        Res.phrase(R.string.x_dash_x).put("first", entryCost)
                                .put("second", lastEntry).format();
                String title;

                // The title differs between a first entry and a re-entry. The subtitle is the same
                // for both.
                if (!target.isReentry()) {
                    title = Res.getString(R.string.enter_now_excl);
                } else {
                    title = getResources()
                            .getString(R.string.fragment_tournament_enter_button_enter_again);
                }

                setText(title, subTitle);
            }

            @Override
            public void onFinish() {
                // Re-evaluate the tournament state once the countdown ends
                set(target);
            }
        }.start();
    }

    /**
     * A fixed variant with no countdown: the price under the re-enter title. It does not touch
     * buttonCountDownTimer, so a timer still running from set keeps rewriting the text on each
     * tick.
     */
    public void setEnterablePriceOnly(final TournamentDto target) {
        setEnabled(true);
        CharSequence subTitle =
                CommoditySequenceBuilder.getSharedInstance()
                        .withCommodities(target.getEntryCommodities()).build();

        String title = Res.getString(R.string.tournament_reenter);
        setText(title, subTitle);
    }

    private void setText(CharSequence title, CharSequence subTitle) {
        // Every state goes through this helper so all labels share one layout. TitleSubtitle joins
        // the parts with its LINE_BREAK and gets a 0.65 relative-size span and a BOOK weight span,
        // both in applySpan's second argument.
        setText(
                new TitleSubtitle(title, subTitle).applySpan(null, new RelativeSizeSpan(0.65f))
                        .applySpan(null, new WeightSpan(Weight.BOOK))
                        .getText(TitleSubtitle.LINE_BREAK));
    }

    public void setIncentivized() {
        // Reads strings through the application context. It leaves the enabled state and any
        // running timer as they are.
        CharSequence subTitle = Application.getContext().getString(R.string.incentivize_watch_video);
        String title = Application.getContext().getString(R.string.tournament_reenter);
        setText(title, subTitle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops ticks and the onFinish call to set from running for a view
        // that is no longer shown.
        if (buttonCountDownTimer != null) {
            buttonCountDownTimer.cancel();
            buttonCountDownTimer = null;
        }
    }
}
