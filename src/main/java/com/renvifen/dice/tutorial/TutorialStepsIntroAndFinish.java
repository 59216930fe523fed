/*
 * Holds two ready-made steps, an opening prompt and a closing score summary. Each is an anonymous
 * TutorialStep that inflates a full-size view onto the board's overlay. Each button removes that
 * view before calling the listener, and onInterrupt removes it without calling the listener. The
 * steps are instance fields, so each holder object has its own steps and its own remembered views.
 */
package com.renvifen.dice.tutorial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.tutorial.TutorialFragment;

public class TutorialStepsIntroAndFinish {
    public static String TAG = TutorialStepsIntroAndFinish.class.getCanonicalName();

    /**
     * Intro step that cannot be skipped: Start completes the step, and Skip asks the flow to end
     * the tutorial.
     */
    public TutorialStep tutorialIntroStep = new TutorialStep() {

        // Kept so onInterrupt removes the same view; each execute replaces it, so only the most
        // recently inflated prompt can be removed this way.
        public View prompt;

        @Override
        public void execute(TutorialFragment tutorialFragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            // Inflated with a null parent, so the layout's own root parameters are dropped; the
            // match-parent parameters set next make it fill the overlay.
            prompt = LayoutInflater.from(gameBoard.getContext()).inflate(R.layout.fragment_tutorial_prompt_start_new, null);
            prompt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final Button startButton = (Button) prompt.findViewById(R.id.start);
            final Button skipButton = (Button) prompt.findViewById(R.id.skip);

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the view first matters, because onComplete may run the next step at
                    // once, and that step adds its own view to the same overlay.
                    gameBoard.getGameboardOverlay().removeView(prompt);
                    listener.onComplete(thisStep);
                }
            });

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameBoard.getGameboardOverlay().removeView(prompt);
                    listener.onSkip(thisStep);
                }
            });

            // put the intro layout on top of everything
            gameBoard.getGameboardOverlay().addView(prompt);
        }

        @Override
        public void onInterrupt(TutorialFragment fragment, GameBoard gameBoard) {
            // Takes the prompt off the overlay when the step is cut short; unlike the buttons,
            // this does not notify the listener.
            gameBoard.getGameboardOverlay().removeView(prompt);
        }

        @Override
        public boolean skippable() {
            return false;
        }
    };

    /**
     * Closing summary: shows the opponent's name, both scores and both avatars, and completes on
     * Continue; when it is the last step, the flow then finishes.
     */
    public TutorialStep tutorialFinishedStep = new TutorialStep() {

        private View prompt;

        @Override
        public void execute(TutorialFragment tutorialFragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            prompt = LayoutInflater.from(gameBoard.getContext()).inflate(R.layout.tutorial_finished_layout, null);
            prompt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final Button continueButton = (Button) prompt.findViewById(R.id.tutorialEndContinue);
            final TextView player2Name = (TextView) prompt.findViewById(R.id.tutorialEndPlayer2Name);
            final TextView player1Score = (TextView) prompt.findViewById(R.id.tutorialEndPlayer1Score);
            final TextView player2Score = (TextView) prompt.findViewById(R.id.tutorialEndPlayer2Score);
            final ImageView player1Avatar = (ImageView) prompt.findViewById(R.id.tutorialEndPlayer1Avatar);
            final ImageView player2Avatar = (ImageView) prompt.findViewById(R.id.tutorialEndPlayer2Avatar);

            // Everything is read from the board's current game, so player 2 and both scores must
            // be set by now; player 1's name is not filled in here.
            player2Name.setText(gameBoard.getGame().getPlayer2Name());
            // Joining the score to an empty string turns it into text, so setText gets a string;
            // an int argument alone would be read as a resource id.
            player1Score.setText(gameBoard.getGame().getPlayer1Score() + "");
            player2Score.setText(gameBoard.getGame().getPlayer2().getScore() + "");
            // Player 1's avatar is drawn from the player id without a level badge, while player
            // 2's is loaded from the picture URL, which for the default master is an
            // android.resource URI.
            player1Avatar.setImageDrawable(new AvatarDrawable.Builder(prompt.getContext(), false).withPlayerId(gameBoard.getGame().getPlayer1().getUserId()).withoutLevelBadge().build());
            Picasso.with(prompt.getContext()).load(gameBoard.getGame().getPlayer2().getPictureUrlMedium())
                .into(player2Avatar);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removed before notifying, as in the intro, so a following step starts
                    // without this summary on the overlay.
                    gameBoard.getGameboardOverlay().removeView(prompt);
                    listener.onComplete(thisStep);
                }
            });

            // put the description layout on top of everything
            gameBoard.getGameboardOverlay().addView(prompt);
        }

        @Override
        public void onInterrupt(TutorialFragment fragment, GameBoard gameBoard) {
            gameBoard.getGameboardOverlay().removeView(prompt);
        }
    };
}
