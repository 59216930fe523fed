/*
 * Image button that draws one of several custom drawable states. setState stores a ButtonState and
 * refreshes the drawable state, and onCreateDrawableState merges that state's attribute so a
 * state-list drawable can select its image. An animated selection is started.
 * GameListButtonClickListener lets owners receive clicks together with the entry and state.
 */
package com.renvifen.core.home.gamelist;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvifen.dice.free.R;

public class GameListButton extends ImageButton {
    public static interface GameListButtonClickListener {
        void onClick(GameListEntry entry, ButtonState state);
    }

    public static enum ButtonState {
        BUTTON_STATE_PLAY(R.attr.state_play),
        BUTTON_STATE_REMATCH(R.attr.state_rematch),
        BUTTON_STATE_NUDGE(R.attr.state_nudge),
        BUTTON_STATE_ENTER(R.attr.state_enter),
        BUTTON_STATE_START(R.attr.state_start),
        BUTTON_STATE_LOADING(R.attr.state_loading);

        /**
         * Attribute id merged into the drawable state. getResIdArray wraps it in a new one-element
         * array on each call, which is the form mergeDrawableStates takes.
         */
        private int resId;

        private ButtonState(int resId) {
            this.resId = resId;
        }

        public int[] getResIdArray() {
            return new int[] { this.resId };
        }
    }

    private ButtonState currentState;

    /**
     * Each call also makes the button visible and clears any color filter, so an earlier hide or
     * tint does not carry over into the new state.
     */
    public void setState(final ButtonState state) {
        setVisibility(View.VISIBLE);
        setColorFilter(null);

        currentState = state;
        refreshDrawableState();

        final Drawable drawable = getDrawable();

        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }

    public ButtonState getCurrentState() {
        return currentState;
    }

    // Standard Constructors
    public GameListButton(Context context) {
        super(context);
    }

    public GameListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the single attribute merged below. Until setState is
        // first called, currentState is null and only the standard states apply.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (currentState != null) {
            mergeDrawableStates(drawableState, currentState.getResIdArray());
        }

        return drawableState;
    }
}
