/*
 * Lobby list row for tournaments, built on the shared lobby entry view with tournament-specific
 * display. After inflation it looks up a prizes-claimed image, which setModel hides before handing
 * the model to the base class. Reward rows show an optional memo above an earnings line listing
 * the rewards. History rows swap the action button for the claimed icon when prizes were won.
 * Tournament rows make the button enter that tournament, using a start context that callers may
 * set and that falls back to the tournament lobby.
 */
package com.renvifen.core.tournaments.submenu;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.lobby.ui.views.LobbyEntryView;
import com.renvifen.core.submenu.models.SubmenuThemes;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

import java.util.List;

public class TournamentLobbyEntryView extends LobbyEntryView {
    protected ImageView prizesClaimedView;
    /**
     * Start context passed on entry; while null, the getter below supplies the lobby default.
     */
    private Enums.StartContext tournamentStartContext;

    public TournamentLobbyEntryView(final Context context) {
        super(context);
    }

    public TournamentLobbyEntryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TournamentLobbyEntryView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolved here because setModel uses it on every binding, so it must exist before any
        // model is set.
        prizesClaimedView = (ImageView) findViewById(R.id.prizes_claimed);
    }

    @Override
    public SubmenuThemes getTheme() {
        return SubmenuThemes.Tournaments;
    }

    @Override
    protected void setUnclaimedReward(final UnclaimedReward unclaimedReward) {
        super.setUnclaimedReward(unclaimedReward);

        final SpannableStringBuilder sb = new SpannableStringBuilder();

        // The memo is optional; when present it sits on its own line above the earnings text.
        if (unclaimedReward.getMemo() != null) {
            sb.append(unclaimedReward.getMemo()).append("\n");
        }

        // Fills the x_colon_x phrase with capitalised "earnings" and the reward list, joined by "
        // + " (two rewards A and B give "A + B"), with icons tinted to the middle text's current
        // colour.
        sb.append(Res.phrase(R.string.x_colon_x)
                .put("first", Res.capsString(R.string.earnings, FontViewUtils.CAPS_WORDS))
                .put("second", CommoditySequenceBuilder
                        .getSharedInstance()
                        .withCommodities(unclaimedReward.getRewards())
                        .withSeparator(" + ")
                        .withDefaultDrawableColor(
                                middleText.getCurrentTextColor())
                        .build()).format());

        middleText.setText(sb);
    }

    @Override
    public void setModel(final Object model) {
        // Reset before binding so the claimed icon from an earlier history binding does not carry
        // over to the next model.
        prizesClaimedView.setVisibility(View.GONE);
        super.setModel(model);
    }

    @Override
    protected void setTournamentHistory(final TournamentHistoryDto history) {
        super.setTournamentHistory(history);

        List<TournamentCommodity> prizesWon = history.getPlayer().getPrizesWon();

        // With no prizes both are hidden, but INVISIBLE keeps the button's layout space while GONE
        // frees it; with prizes the icon takes the button's place.
        if (prizesWon == null || prizesWon.isEmpty()) {
            prizesClaimedView.setVisibility(View.GONE);
            button.setVisibility(View.INVISIBLE);
        } else {
            prizesClaimedView.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setTournament(final TournamentDto tournament) {
        super.setTournament(tournament);

        // The listener captures this tournament, but reads the start context at click time, so
        // setTournamentContext can still take effect after binding.
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The cast requires this view to sit in an Activity context.
                Tournaments.enterTournament(tournament.getId(), (Activity) getContext(), getTournamentStartContext());
            }
        });
    }

    public void setTournamentContext(Enums.StartContext tournamentContext) {
        tournamentStartContext = tournamentContext;
    }

    private Enums.StartContext getTournamentStartContext() {
        // Null falls back to TournamentLobby, so rows that are never given a context still enter
        // with a valid one.
        return tournamentStartContext != null ? tournamentStartContext : Enums.StartContext.TournamentLobby;
    }
}
