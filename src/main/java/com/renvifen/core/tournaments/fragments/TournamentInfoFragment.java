/*
 * Shows the details of one tournament chosen by the tournament.id argument: entry cost, name,
 * description, the player's score, one row per prize tier, and a countdown to the end. setupUI
 * reads the tournament from Tournaments.getDto into currentTournament, which the enter and
 * leaderboards handlers read later. When no tournament is found, the screen shows a placeholder
 * title and disables entry, then backs out after resuming. setupTimer replaces any running
 * countdown, and onDestroyView cancels it.
 */
package com.renvifen.core.tournaments.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.tournaments.BaseTournamentInfoFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

import java.util.Date;

public class TournamentInfoFragment  extends BaseTournamentInfoFragment {

    private static final String TAG = TournamentInfoFragment.class.getCanonicalName();
    /**
     * Null when the argument is missing or no tournament matches it; onResume then closes the
     * screen.
     */
    protected TournamentDto currentTournament;

    @Override
    protected void setOnClickListeners() {
        // Both handlers read currentTournament at click time, so they use whatever setupUI last
        // loaded.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                Tournaments.enterTournament(currentTournament.getId(), activity, Enums.StartContext.TournamentStandings);
            }
        });

        leaderboardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.Builder builder = new Intents.Builder("tournamentLeaderboards.VIEW");
                builder.add("tournament.id", currentTournament.getId());
                startActivity(builder.toIntent());
            }
        });
    }

    @Override
    protected void setupUI() {
        String id = getArguments().getString("tournament.id");
        if (id != null) {
            currentTournament = Tournaments.getDto(id);
        }
        if (currentTournament != null) {
            // A tournament with no entry cost gets a null commodity key and quantity 0 on the
            // button.
            if (currentTournament.getMyEntryCost() != null) {
                enterButton.setCost(R.string.fragment_tournament_info_enter_button_text,
                        currentTournament.getMyEntryCost().getCommodityKey(),
                        currentTournament.getMyEntryCost().getQuantity(),
                        false);
            } else {
                enterButton.setCost(R.string.fragment_tournament_info_enter_button_text, null, 0, false);
            }

            effectiveRoot.setBackgroundResource(currentTournament.getType().backgroundRes);
            tournamentTitleTextView.setText(currentTournament.getName());
            tournamentDescriptionTextView.setText(currentTournament.getDescription());

            final int actualHighScore = currentTournament.getPlayerData().getHighScore();
            CharSequence newText;
            //0 isn't good because that's valid score
            if(currentTournament.getPlayerData().getNumEntries() == 0){
                newText = Res.getString(R.string.not_entered);
            }else{
                // The score is colored with the score color of the tournament's type.
                newText = Res.phrase(R.string.x_colon_x)
                        .put("first", Res.getString(R.string.my_score))
                        .put("second", Res.spanString(actualHighScore + "",
                                new ForegroundColorSpan(Res.getColor(currentTournament.getType().scoreColor)))).format();
            }
            myScoreTextview.setText(newText);

            // Rows are cleared first so a repeated setupUI call does not stack duplicate tiers.
            middleContainer.removeAllViews();
            // Counts rows from 1 in list order to pick the trophy: the first row gold, the second
            // silver, the third bronze, and every later row honorable mention.
            int tierCounter = 0;
            for (TournamentDto.Standing standing : currentTournament.getTierStandings()) {
                tierCounter++;
                View infoTier = getActivity().getLayoutInflater().inflate(R.layout.fragment_tournament_info_tier, null, false);
                // Each row is 95 dp high. Rows after the first get a 5 dp top margin, because the
                // child count is 0 only before the first row is added.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.pixelsFromDp(95));
                if(middleContainer.getChildCount() > 0){
                    layoutParams.setMargins(0, Utils.pixelsFromDp(5), 0, 0);
                }
                infoTier.setLayoutParams(layoutParams);

                final TextView prizeTextView = (TextView) infoTier.findViewById(R.id.tournamentInfoTierPrizeText);
                final TextView rangeTextView = (TextView) infoTier.findViewById(R.id.tournamentInfoTierPlaceText);
                final TextView scoreToBeatTextView = (TextView) infoTier.findViewById(R.id.scoreToBeat);
                final ImageView trophyImage = (ImageView) infoTier.findViewById(R.id.tournamentInfoTierTrophyImage);

                setUpPrizes(prizeTextView, standing.getRewards());
                // The plural form follows the tier's rank threshold, which is also the number put
                // into the text.
                rangeTextView.setText(Res.pluralPhrase(R.plurals.top_x_place, standing.getRankThreshold())
                        .format());

                setupScoreToBeat(scoreToBeatTextView, standing.getRankScore());

                switch (tierCounter) {
                    case 1:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_gold);
                        break;
                    case 2:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_silver);
                        break;
                    case 3:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_bronze);
                        break;
                    default:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_honorable_mention);
                        break;
                }

                middleContainer.addView(infoTier);
            }
            // show the timer and leaderboards once the tournament has started
            if (Utils.dateBefore(currentTournament.getStart(), System.currentTimeMillis())) {
                // The timer runs only for a tournament that has started; before the start the
                // header is not touched.
                setupTimer();
                leaderboardsButton.setVisibility(View.VISIBLE);
            } else {
                leaderboardsButton.setVisibility(View.GONE);
            }
        } else {
            // Without a tournament, entry is disabled and only the placeholder title is set.
            tournamentTitleTextView.setText(R.string.fragment_tournament_info_no_current_tournament);
            leaderboardsButton.setVisibility(View.GONE);
            enterButton.setEnabled(false);
        }
    }

    /**
     * A tier score of 0 shows a dash. Example: 250 shows the score-to-beat label in CAPS_LOWER
     * style followed by " : 250".
     */
    private void setupScoreToBeat(TextView scoreToBeatTextView, int tierScore) {
        final String rawString = Res.capsString(R.string.score_to_beat, FontViewUtils.CAPS_LOWER) + " : " + tierScore;
        scoreToBeatTextView.setText(tierScore == 0 ? "-" : rawString);
    }

    private CountDownTimer timer;

    /**
     * Any earlier timer is cancelled first so two countdowns never write to the header. With no
     * end date the header is hidden, and with a past end it shows the expired text. Otherwise a
     * countdown ticks each second for the time left; example: an end 90,000 ms away passes about
     * 90 seconds to formatElapsedTime on the first tick.
     */
    private void setupTimer() {
        if (timer != null) {
            timer.cancel();
        }
        Date end = this.currentTournament.getEnd();
        if (end != null) {
            tournamentHeaderView.setTextColor(Res.getColor(R.color.fragment_tournament_info_header_text_color));
            long span = end.getTime() - System.currentTimeMillis();

            if (span > 0) {
                timer = new CountDownTimer(span, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The icon is tinted with the header text color so it matches the
                        // countdown text.
                        Drawable timerDrawable = getResources().getDrawable(R.drawable.tournament_icon_timer);
                        timerDrawable.setColorFilter(
                                new PorterDuffColorFilter(
                                        getResources().getColor(R.color.fragment_tournament_info_header_text_color),
                                        PorterDuff.Mode.SRC_IN));
                        // Three spaces with the icon span over the middle one (index 1 to 2), so
                        // the icon sits between single spaces before the time text.
                        SpannableStringBuilder timerText = new SpannableStringBuilder("   ");
                        timerText.setSpan(new ScalingImageSpan(timerDrawable),1,2 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timerText.append(Utils.formatElapsedTime(millisUntilFinished/1000));
                        tournamentHeaderView.setText(timerText);
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            } else {
                tournamentHeaderView.setText(R.string.fragment_dms_expiry_expired);
            }
        } else {
            tournamentHeaderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so no further ticks write into the destroyed header view.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * With no tournament to show, the screen backs out as soon as it has resumed (a back press
     * while the fragment manager is still resuming its fragments would throw).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentTournament == null) {
            // Posting runs the back press after the current resume pass; the activity check skips
            // it if the fragment detaches in between.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }
}
