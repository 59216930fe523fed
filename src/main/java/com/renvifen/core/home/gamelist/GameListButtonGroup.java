/*
 * Action area of a game list row: a GameListButton plus an optional text label, both found after
 * inflation. setEntry picks a ButtonState from the entry's type and, for game summaries, from the
 * game's status. setState then enables or disables the group, forwards the state to the button and
 * shows a colored label for some states. A click anywhere on the group reports the stored entry
 * and current state to the listener set through setListener.
 */
package com.renvifen.core.home.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.gamelist.GameListButton.ButtonState;
import com.renvifen.core.home.gamelist.GameListButton.GameListButtonClickListener;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

public class GameListButtonGroup extends LinearLayout {

    private TextView textView;
    private GameListButton button;
    private GameListEntry entry;

    private ButtonState currentState;

    private GameListButtonClickListener listener;

    /**
     * Calls listener without a check, so setListener must run before the group can be clicked.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onClick(getEntry(), getCurrentState());
        }
    };

    // Standard Constructors
    public GameListButtonGroup(Context context) {
        super(context);
    }

    public GameListButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setState uses these two views, so it can only be called after inflation has finished.
        button = (GameListButton) findViewById(R.id.gamelistActionButton);
        textView = (TextView) findViewById(R.id.gamelistActionButtonTextView);

        setOnClickListener(onClickListener);
    }

    public void setEntry(GameListEntry entry) {
        this.entry = entry;

        // Entries of other types are still stored, but they leave alpha, state and label as they
        // were.
        if (entry instanceof DiceGameSummary) {
            setSummary((DiceGameSummary) entry);
        } else if (entry instanceof SuggestedUser) {
            setSuggestion((SuggestedUser) entry);
        } else if (entry instanceof SeasonWrapperGameListEntry) {
            setAlpha(1f);
            setState(ButtonState.BUTTON_STATE_START);
        }
    }

    public void setSummary(DiceGameSummary summary) {
        setAlpha(1f);

        // Finished tournament or sit-and-go games offer ENTER and other finished games offer
        // REMATCH. Unfinished games offer PLAY on the user's turn and NUDGE otherwise.
        if (summary.isGameOver()) {
            if (summary.isTournament() || summary.isSitAndGoGame()) {
                setState(ButtonState.BUTTON_STATE_ENTER);
            } else {
                setState(ButtonState.BUTTON_STATE_REMATCH);
            }
        } else if (summary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
            setState(ButtonState.BUTTON_STATE_PLAY);
        } else {
            setState(ButtonState.BUTTON_STATE_NUDGE);

            // The nudge button is dimmed to 0.2 alpha while a nudge time remains (a value of 0 or
            // more) or while the game is searching. For example, a time left of -1 on a game that
            // is not searching keeps full alpha.
            if (GameListEntryView.getNudgeTimeLeft(summary) >= 0 ||
                    summary.isSearching()) {
                setAlpha(0.2f);
            }
        }
    }

    public void setState(final ButtonState state) {
        // Only the loading state disables the group, so its clicks are not delivered while
        // loading.
        if (state != ButtonState.BUTTON_STATE_LOADING) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }

        currentState = state;

        button.setState(state);

        int textResId = 0;
        int colorResId = 0;

        switch (state) {
        case BUTTON_STATE_REMATCH:
            colorResId = R.color.selector_fragment_gamelist_text_action_rematch;
            textResId = R.string.rematch;
            break;
        case BUTTON_STATE_NUDGE:
            colorResId = R.color.selector_fragment_gamelist_text_action_nudge;
            textResId = R.string.nudge;
            break;
        case BUTTON_STATE_ENTER:
            colorResId = R.color.selector_fragment_gamelist_text_action_enter;
            textResId = R.string.enter;
            break;

        default:
            break;
        }

        // Only REMATCH, NUDGE and ENTER set a label. PLAY, START and LOADING leave textResId at 0,
        // and the label is hidden with GONE so it takes no space.
        if (textResId != 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColorStateList(colorResId));
            textView.setText(textResId);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setSuggestion(SuggestedUser suggestion) {
        setAlpha(1f);
        setState(ButtonState.BUTTON_STATE_START);
    }

    public void setListener(GameListButtonClickListener listener) {
        this.listener = listener;
    }

    public GameListEntry getEntry() {
        return entry;
    }

    public ImageButton getButton() {
        return button;
    }

    public ButtonState getCurrentState() {
        return currentState;
    }
}
