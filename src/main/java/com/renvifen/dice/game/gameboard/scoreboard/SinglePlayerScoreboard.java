/*
 * Lays out the thirteen score rows of one player and keeps them in step with a game: loadGame
 * writes each category's stored score and marks it open or played, setPendingScore previews one
 * choice, and setSubScores fills the section totals. Rows are held in a list indexed by each score
 * type's id, built in onFinishInflate, so that method must have run before any other call. Taps on
 * a row go out through the listener. When the board sits inside a ScrollView it can scroll a row
 * into place, using a timed path when that parent is a CustomScrollView.
 */
package com.renvifen.dice.game.gameboard.scoreboard;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoard;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.dice.ui.CustomScrollView;

import java.util.ArrayList;
import java.util.List;

public class SinglePlayerScoreboard extends LinearLayout implements ScoreBoard {
    /**
     * Indexed by ScoreTypes id; the add order in onFinishInflate has to match those ids.
     */
    List<SingleRowView> rows = new ArrayList<SingleRowView>();
    ScoreBoardListener listener;
    /**
     * The one row currently showing a previewed score, or null; at most one row is pending at a
     * time.
     */
    SingleRowView rowPending = null;
    /**
     * Slots follow subScoreIds: subtotal, bonus, upper total, lower total.
     */
    protected TextView[] subScores = new TextView[4];
    protected TextView topMfokBonus;
    private View upperSectionHeader;
    private View upperSectionSummary;
    private View lowerSectionHeader;
    private View lowerSectionSummary;
    protected final int[] subScoreIds = new int[]{
            R.id.topSubtotal,
            R.id.topBonus,
            R.id.topTotal,
            R.id.lowerTotal,
            };


    public SinglePlayerScoreboard(Context context) {
        super(context);
    }

    public SinglePlayerScoreboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SinglePlayerScoreboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadGame(final DiceGame game) {
        // Every row is rewritten below, so any earlier preview is dropped rather than cleared.
        rowPending = null;
        for (final DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()) {
            SingleRowView row = rows.get(type.getId());
            // A stored score of -1 marks a category not yet played; it leaves the row blank and
            // open.
            int score = game.getByScoreType(getActivePlayer(game), type.getId());
            row.setScore(score);
            row.setScoreState((score == -1) ? SingleRowView.ScoreState.open : SingleRowView.ScoreState.played);
        }
        setSubScores(game);
    }

    /**
     * One seat only, so the first player's scores fill the board; the two-player subclass
     * overrides this.
     */
    protected DiceGame.GamePlayers getActivePlayer(DiceGame game) {
        return DiceGame.GamePlayers.PLAYER1;
    }

    public void setSubScores(DiceGame game) {
        // Totals come from the game's own active player here, not from getActivePlayer above.
        setSubScores(game, game.getActivePlayer().getState(), subScores, topMfokBonus);
    }

    /**
     * Writes one player's totals into the given views, so the subclass can reuse it for the
     * opponent column. Null views are skipped, which lets a layout omit any of them.
     */
    public void setSubScores(DiceGame game, DiceState state, TextView[] subScores, TextView topMfokBonus) {
        // Order must match subScoreIds so each value lands in its own view.
        final int[] scores = {
                game.getScore(state, DiceGame.SubScoreTypes.SUBTOTAL),
                game.getScore(state, DiceGame.SubScoreTypes.BONUS),
                game.getScore(state, DiceGame.SubScoreTypes.UPPERTOTAL),
                game.getScore(state, DiceGame.SubScoreTypes.LOWERTOTAL),
                };

        for (int i = 0; i < scores.length; i++) {
            if (subScores[i] != null) {
                subScores[i].setText("" + scores[i]);
            }
        }
        if (topMfokBonus != null) {
            int bonus = game.getScore(state, DiceGame.SubScoreTypes.MFOKUPPERTOTAL);
            topMfokBonus.setText("" + bonus);
            // The bonus view is hidden at zero or below; 0 hides it, while 35 shows 35.
            topMfokBonus.setVisibility(bonus <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setPendingScore(DiceGame.ScoreTypes scoreType, int pendingScore) {
        // Only the previous preview is withdrawn; on a DoubleScoreRowView clearPending keeps the
        // opponent's column.
        if (rowPending != null) {
            rowPending.clearPending();
        }
        final SingleRowView row = rows.get(scoreType.getId());
        // setScore runs before setScoreState, which then redraws the ribbon with the pending
        // image.
        row.setScore(pendingScore);
        row.setScoreState(SingleRowView.ScoreState.pending);
        rowPending = row;
    }

    @Override
    public void setScoreBoardListener(ScoreBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNewGameLoaded() {
        scrollToTop();
    }

    @Override
    public View getView(DiceGame.ScoreTypes type, RowElement element) {
        // Fails with an index error if called before onFinishInflate has filled the list.
        final SingleRowView row = rows.get(type.getId());
        return row.getView(element);
    }

    @Override
    public View getScoreBoardUpperSectionHeaderView() {
        return this.upperSectionHeader;
    }

    @Override
    public View getScoreBoardUpperSectionSummaryView() {
        return this.upperSectionSummary;
    }

    @Override
    public View getScoreBoardLowerSectionHeaderView() {
        return this.lowerSectionHeader;
    }

    @Override
    public View getScoreBoardLowerSectionSummaryView() {
        return this.lowerSectionSummary;
    }

    @Override
    public void scrollTo(DiceGame.ScoreTypes type, int gravity) {
        scrollTo(type, gravity, null);
    }

    @Override
    public void scrollTo(DiceGame.ScoreTypes row, int gravity, Animator.AnimatorListener callback) {
        ViewParent parent = getParent();
        // Only a ScrollView parent can scroll; with any other parent the call does nothing and the
        // callback is not run.
        if (parent != null && parent instanceof ScrollView) {
            final SingleRowView ourRow = rows.get(row.getId());
            // The target starts at the row's bottom edge. TOP shifts it by half the spare viewport
            // less 120dp, BOTTOM by half plus 120dp, and CENTER by half only. Any other gravity leaves it at
            // the bottom edge. For example, a viewport of 800 and a row of 100 give a shift of 350
            // for CENTER.
            int targetY = ourRow.getBottom();
            ScrollView scrollView = (ScrollView) parent;
            switch (gravity) {
                case Gravity.TOP:
                    targetY -= (scrollView.getHeight() - ourRow.getHeight()) / 2 - Utils.pixelsFromDp(120.0F);
                    break;
                case Gravity.BOTTOM:
                    targetY -= (scrollView.getHeight() - ourRow.getHeight()) / 2 + Utils.pixelsFromDp(120.0F);
                    break;
                case Gravity.CENTER:
                    targetY -= (scrollView.getHeight() - ourRow.getHeight()) / 2;
                    break;
            }
            if (parent instanceof CustomScrollView) {
                int currentY = ((CustomScrollView) parent).getScrollY();
                // Duration grows with distance at 1.25 per pixel: scrolling from 0 to 400 gives
                // 500.
                long duration = (long) Math.abs((currentY - targetY) * 1.25);
                ((CustomScrollView) parent).smoothierScrollTo(targetY, duration, callback);
            } else {
                // A plain ScrollView takes no callback, so it is not invoked on this path.
                scrollView.smoothScrollTo(0, targetY);
            }
        }
    }

    @Override
    public boolean isScrollable() {
        return getParent() instanceof ScrollView;
    }

    private void scrollToTop() {
        View parent = (View) getParent();
        // Only a CustomScrollView parent is reset; any other parent keeps its position.
        if (parent != null && parent instanceof CustomScrollView) {
            parent.scrollTo(0, 0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The add order fixes each row's index and must follow the ScoreTypes ids, since every
        // lookup uses type.getId().
        rows.add((SingleRowView) findViewById(R.id.onesrow));
        rows.add((SingleRowView) findViewById(R.id.twosrow));
        rows.add((SingleRowView) findViewById(R.id.threesrow));
        rows.add((SingleRowView) findViewById(R.id.foursrow));
        rows.add((SingleRowView) findViewById(R.id.fivesrow));
        rows.add((SingleRowView) findViewById(R.id.sixesrow));
        rows.add((SingleRowView) findViewById(R.id.threeofakindrow));
        rows.add((SingleRowView) findViewById(R.id.fourofakindrow));
        rows.add((SingleRowView) findViewById(R.id.fullhouserow));
        rows.add((SingleRowView) findViewById(R.id.smallstraightrow));
        rows.add((SingleRowView) findViewById(R.id.largestraightrow));
        rows.add((SingleRowView) findViewById(R.id.fiveofakindrow));
        rows.add((SingleRowView) findViewById(R.id.chancerow));
        for (final DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()) {
            // Each click handler captures its own type, so the listener learns the category
            // without inspecting the view.
            rows.get(type.getId()).setScoreClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SinglePlayerScoreboard.this.onScoreClicked(type, rows.get(type.getId()));
                }
            });
            // setType fills the row's title, description and icon from the matching RowType.
            rows.get(type.getId()).setType(type);
        }
        for (int i = 0; i < subScoreIds.length; i++) {
            subScores[i] = (TextView) findViewById(subScoreIds[i]);
        }
        upperSectionHeader = findViewById(R.id.upper_section_header);
        upperSectionSummary = findViewById(R.id.upper_section_summary);
        lowerSectionHeader = findViewById(R.id.lower_section_header);
        lowerSectionSummary = findViewById(R.id.lower_section_summary);
    }

    public void onScoreClicked(DiceGame.ScoreTypes type, SingleRowView view) {
        // Precondition: setScoreBoardListener has run before any row is tapped.
        listener.onScoreClicked(type);
    }

    public List<SingleRowView> getRows() {
        // Returns the live list, so changes made by a caller affect every lookup here.
        return this.rows;
    }

}
