/*
 * Extends the single score row with a second score column and ribbon for the opponent, which the
 * two-player scoreboard fills in. The opponent value follows the same display rule as the player's
 * score: a value of 50 or more on any row but five-of-a-kind shows the ribbon and prints the
 * remainder.
 */
package com.renvifen.dice.game.gameboard.scoreboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.enums.RowElement;

public class DoubleScoreRowView extends SingleRowView {

    TextView opponentScoreTextView;
    ImageView opponentRibbonView;
    /**
     * Last opponent value shown; -1 means empty, and passing the same value again skips the view
     * update.
     */
    private int opponentScore = -1;

    public DoubleScoreRowView(Context context) {
        super(context);
    }

    public DoubleScoreRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleScoreRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        opponentScoreTextView = (TextView) findViewById(R.id.opponentScore);
        opponentRibbonView = (ImageView) findViewById(R.id.opponentRibbon);
    }

    public void setOpponentScoreTextView(int localScore) {
        int displayScore = localScore;
        if (this.opponentScore != displayScore) {
            this.opponentScore = displayScore;
            // For example 62 on the threes row shows the ribbon and prints 12, while -1 prints
            // nothing.
            if (displayScore >= 50 && this.type != RowType.ofkind5) {
                setOpponentM5okBanner(true);
                displayScore -= 50;
            } else {
                setOpponentM5okBanner(false);
            }
            opponentScoreTextView.setText(displayScore >= 0 ? "" + displayScore : "");
        }
    }


    public void setOpponentM5okBanner(boolean shouldShow) {
        opponentRibbonView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(RowElement element) {
        View answer = null;

        switch (element) {
            case OPPONENT_SCORE:
                answer = opponentScoreTextView;
                break;
            default:
                answer = super.getView(element);
                break;
        }

        return answer;
    }

    @Override
    public void clear() {
        super.clear();
        setOpponentM5okBanner(false);
        setOpponentScoreTextView(-1);
    }

    /**
     * Resets only the player's side through the inherited clear, so a withdrawn preview leaves the
     * opponent's column as it was.
     */
    @Override
    public void clearPending() {
        super.clear();
    }
}
