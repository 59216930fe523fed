/*
 * Dialog reporting the most recent finished Biggest Winner season: the achieved tier's large
 * badge, an optional top-rank line and the prizes won. Callers hand results in through show(List,
 * FragmentManager, String); onViewCreated then sorts them by end date and renders the newest one,
 * or dismisses at once if there are none.
 */
package com.renvifen.core.biggestwinner.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.RankPrize;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.lobby.ui.fragments.LobbyFragment;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BiggestWinnerResultsFragment extends DialogFragment {

    /**
     * Tag name built from the class name, which callers can pass to show.
     */
    public static final String TAG = BiggestWinnerResultsFragment.class.getName() + "TAG";

    private Button skip;
    private Button tellMore;
    private ImageView levelView;
    private TextView resultsTextView;
    /**
     * Held only in this field, so a dialog recreated from saved state has it null and populate
     * dismisses at once.
     */
    private List<SeasonResultSummary> results;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the bare full-screen theme changes the
        // look.
        setStyle(0, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biggest_winner_results, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        skip = (Button) view.findViewById(R.id.skip);
        tellMore = (Button) view.findViewById(R.id.tellMore);
        levelView = (ImageView) view.findViewById(R.id.seasonLevelView);
        resultsTextView = (TextView) view.findViewById(R.id.prizeText);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tellMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Opens the event lobby on page index 1 after closing the dialog.
                startActivity(new Intents.Builder("eventLobby.VIEW").add(LobbyFragment.PAGE_INDEX, 1).toIntent());
            }
        });
        populate();
    }


    private void populate() {
        if (results == null || results.isEmpty()) {
            dismiss();
            return;
        }

        // Sorts the caller's list in place, newest end date first: end dates t1 before t2 put the
        // t2 summary at index 0.
        Collections.sort(results, new Comparator<SeasonResultSummary>() {
            @Override
            public int compare(SeasonResultSummary lhs, SeasonResultSummary rhs) {
                return rhs.getEndDate().compareTo(lhs.getEndDate());
            }
        });

        final SeasonResultSummary mostRecent = results.get(0);
        populate(mostRecent);

    }

    private void populate(SeasonResultSummary mostRecent) {
        Tier tierAchieved = mostRecent.getTierAchieved();
        // The badge drawable is built from the view's own context and the tier reached that
        // season.
        levelView.setImageDrawable(Tier.getLargeImgResId(levelView.getContext(), tierAchieved));

        SpannableStringBuilder builder = new SpannableStringBuilder();

        RankPrize rankPrize = mostRecent.getRankPrize();
        // The rank line is only added when a rank prize exists, e.g. "…top X, You won:" and then
        // the prizes on the next line.
        if (rankPrize != null) {
            builder.append(Res.phrase(R.string.fragment_biggestwinner_and_in_the_top_x).put("quantity", rankPrize.getRankThresholdFormatted()).format());
            builder.append(", ");
        }
        builder.append(getString(R.string.you_won));
        builder.append(":");
        builder.append("\n");
        // Prizes are joined with " & ", passing null for the last two arguments.
        builder.append(BiggestWinner.getPrizeSequence(mostRecent.getTotalPrizes(), " & ", null, null));

        resultsTextView.setText(builder);
    }

    public void show(List<SeasonResultSummary> results, FragmentManager fragmentManager, String tag) {
        // Results must be stored before show, because populate reads them once the view is
        // created.
        this.results = results;
        show(fragmentManager, tag);
    }
}
