package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.dice.free.R;

/**
 * A superclass for your custom Eogo view.
 */
public abstract class AbsEogoView extends FrameLayout {

    /**
     * Subclasses return the layout resource that is inflated into this view.
     *
     * @return The R.layout id for your view.
     */
    protected abstract int getLayoutResId();

    /**
     * Placeholder for setting the result text, e.g. "You won!" or "You lost!".
     */
    protected abstract void setResultText(final DiceGame game, final DicePlayer player, final DicePlayer opponent);

    /**
     * Use this method for setting: avatarView, usernameView, opponentAvatarView, and opponentUsernameView.
     */
    public abstract void show(final DiceGame game, final Fragment activity);

    /**
     * Use this to kick off whatever animations you need: things flying in, starting at different times, etc.
     */
    protected abstract void animateViews();

    /**
     * Is the view currently animating?
     */
    protected boolean animating;

    /**
     * Inflates the layout and finds the views needed to allow interaction.
     */
    protected void initialize() {
        // Called from the constructor, so a subclass's getLayoutResId runs before that subclass's
        // own field initializers. It must return a value that doesn't depend on them. Passing this
        // as the root attaches the inflated children directly to this FrameLayout.
        inflate(getContext(), getLayoutResId(), this);
        dismissButton = (ImageButton) findViewById(R.id.dismissButton);
        continueButton = (Button) findViewById(R.id.continueButton);
        resultText = (TextView) findViewById(R.id.resultText);
        // This id is looked up through com.helpshift.R, not the app's R. If the inflated layout
        // has no view with a given id, findViewById leaves that field null.
        usernameView = (TextView) findViewById(R.id.username);
        opponentUsernameView = (TextView) findViewById(R.id.opponentUsername);
        avatarView = (ImageView) findViewById(R.id.avatar);
        opponentAvatarView = (ImageView) findViewById(R.id.opponentAvatar);
    }

    /**
     * View member variables (for animating and displaying)
     */
    protected Button continueButton;
    protected ImageButton dismissButton;
    protected TextView resultText;
    protected TextView usernameView;
    protected TextView opponentUsernameView;
    protected ImageView avatarView;
    protected ImageView opponentAvatarView;
    protected DiceGame game;

    /**
     * The view just needs a context.
     */
    public AbsEogoView(final Context context) {
        super(context);
        // initialize is the last step of construction, so every view field is set (or null) before
        // any subclass code runs.
        initialize();
    }

    public Button getContinueButton() {
        return continueButton;
    }

    /**
     * Returns the hosting activity as a BaseActivity, or null if it isn't one.
     */
    BaseActivity getBaseActivity() {
        final Activity activity = getActivity();
        // Returns null when the context is not itself an Activity, for example a wrapped context.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /**
     * Gets the activity by trying to inspect the context; returns null if it can't get it.
     */
    protected Activity getActivity() {
        final Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Animates the hide effect (only fades the view out because that's all we need.)
     */
    public void hide() {
        // The fade is skipped only once the view is already GONE. A second call made during the
        // fade starts another animator.
        if (getVisibility() != View.GONE) {
            final Animator animator = ObjectAnimator.ofFloat(AbsEogoView.this, "alpha", 1f, 0f);
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    setVisibility(View.GONE);
                    // Alpha is restored after hiding so that making the view VISIBLE later doesn't
                    // leave it fully transparent.
                    setAlpha(1f);

                    // Large tablets already show the ActionBar
                    if (!Config.isLargeTablet() && getBaseActivity() != null) {
                        getBaseActivity().showActionBar(true);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Helper to start activity.
     */
    protected void startActivity(final Intent intent) {
        final Activity activity = getActivity();
        // Without an Activity context, the intent is dropped silently.
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    protected void setGame(final DiceGame game) {
        this.game = game;
    }

    protected void sendToGoogleLeaderboard(final int score) {
        // Does nothing unless the host is a BaseActivity.
        if (getBaseActivity() != null) {
            getBaseActivity().sendToGoogleLeaderboard(score);
        }
    }
}
