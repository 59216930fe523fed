/*
 * Shows one scoring category: its title, description, optional die icon, the score, and a ribbon
 * for the 50-point bonus. setType binds the row to a category, setScore decides the text and
 * whether the ribbon shows, and setScoreState picks colours and the ribbon image for open, played
 * or pending. Because the ribbon image is chosen by the state, a score set before its state is
 * redrawn when the state changes.
 */
package com.renvifen.dice.game.gameboard.scoreboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.enums.RowElement;

public class SingleRowView extends ShadowedLinearLayout {
    /**
     * Order must match the ScoreTypes ids, since setType picks a constant by indexing values()
     * with the id.
     */
    protected enum RowType {
        ones(true, R.drawable.dice1),
        twos(true, R.drawable.dice2),
        threes(true, R.drawable.dice3),
        fours(true, R.drawable.dice4),
        fives(true, R.drawable.dice5),
        sixes(true, R.drawable.dice6),
        ofkind3(false, 0),
        ofkind4(false, 0),
        fullHouse(false, 0),
        smallStraight(false, 0),
        largeStraight(false, 0),
        ofkind5(false, 0),
        chance(false, 0);

        /**
         * Titles and descriptions are read by ordinal when the enum loads, so each resource array
         * needs an entry for every constant and Res must be usable by then.
         */
        public String name = Res.getStringArray(R.array.fragment_gameboard_row_titles)[ordinal()];
        public String description = Res.getStringArray(R.array.fragment_gameboard_row_descriptions)[ordinal()];

        public boolean hasIcon;
        public int iconId;

        RowType(boolean hasIcon, int iconId) {
            this.hasIcon = hasIcon;
            this.iconId = iconId;
        }
    }


    protected enum ScoreState {
        played,
        open,
        pending;
    }

    TextView name;
    TextView description;
    ImageView icon;
    TextView scoreTextView;
    ImageView ribbonView;
    protected RowType type;
    /**
     * -1 means empty; setScore compares against it so passing the same value again does nothing.
     */
    private int score = -1;
    private Drawable bonus50Drawable;
    protected ScoreState scoreState;

    public SingleRowView(Context context) {
        super(context);
    }

    public SingleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(DiceGame.ScoreTypes scoreType) {
        // For example id 0 selects ones and its first-die icon.
        RowType rowType = RowType.values()[scoreType.getId()];

        // It's already set
        if (this.type == rowType) return;

        this.type = rowType;

        name.setText(rowType.name);
        if(description != null) {
            // Categories with no description text hide the line instead of leaving a blank gap.
            if (rowType.description == null || rowType.description.isEmpty()) {
                description.setVisibility(GONE);
            } else {
                description.setText(rowType.description);
                description.setVisibility(VISIBLE);
            }
        }

        if (icon != null) {
            if (rowType.hasIcon) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(rowType.iconId);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned across
                // rows.
                icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected boolean drawShadow() {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.scoreType);
        description = (TextView) findViewById(R.id.scoreDescription);
        icon = (ImageView) findViewById(R.id.icon);
        scoreTextView = (TextView) findViewById(R.id.score);
        ribbonView = (ImageView) findViewById(R.id.ribbon);

    }

    public void setScore(int score) {
        int displayScore = score;

        if (this.score != displayScore) {
            this.score = displayScore;
            // Any score of 50 or more outside five-of-a-kind carries the bonus: 75 on chance shows
            // the ribbon and prints 25, while 50 on five-of-a-kind prints 50 with no ribbon.
            if (displayScore >= 50 && this.type != RowType.ofkind5) {
                setMfokBanner(true);
                displayScore -= 50;
            } else {
                setMfokBanner(false);
            }
            // Negative values, such as -1 for an empty row, print nothing.
            scoreTextView.setText((displayScore >= 0) ? "" + displayScore : "");
        }
    }

    public void setScoreState(ScoreState state) {
        if (this.scoreState == state) return;
        this.scoreState = state;
        switch (state) {
            case open:
                scoreTextView.setTextColor(Res.getColor(R.color.fragment_gameboard_text_score_player));
                scoreTextView.setBackgroundResource(R.drawable.gameboard_score_background_open);
                // Open and played rows share the played ribbon; only pending has its own.
                bonus50Drawable = getResources().getDrawable(R.drawable.scoreboard_ribbon_played);
                break;
            case played:
                scoreTextView.setTextColor(Res.getColor(R.color.fragment_gameboard_text_score_player));
                scoreTextView.setBackgroundResource(0);
                bonus50Drawable = getResources().getDrawable(R.drawable.scoreboard_ribbon_played);
                break;
            case pending:
                scoreTextView.setTextColor(Application.getRes().getColor(R.color.fragment_gameboard_text_score_player_pending));
                scoreTextView.setBackgroundResource(R.drawable.gameboard_score_background_open);
                bonus50Drawable = getResources().getDrawable(R.drawable.scoreboard_ribbon_pending);
        }
        // Re-shows the ribbon so it takes the image just chosen; hiding is left to setScore.
        if (score >= 50 && this.type != RowType.ofkind5) {
            setMfokBanner(true);
        }
    }

    public void setMfokBanner(boolean shouldShow) {
        // Uses whichever image the last setScoreState picked.
        ribbonView.setImageDrawable(bonus50Drawable);
        ribbonView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void clear() {
        // Hiding first matters because setScore does nothing when the score is already -1.
        setMfokBanner(false);
        setScore(-1);
        setScoreState(ScoreState.open);
    }

    public void clearPending() {
        // Same as clear here; DoubleScoreRowView narrows it to the player's side.
        clear();
    }

    public View getView(RowElement element) {
        View answer = null;

        switch (element) {
            case WHOLE_ROW:
                answer = this;
                break;
            case USER_SCORE:
                answer = scoreTextView;
                break;
            case OPPONENT_SCORE:
                // A single row has no opponent column, so this yields null; the subclass supplies
                // the view.
                break;
        }

        return answer;
    }

    public void setScoreClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
