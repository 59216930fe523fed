/*
 * Plays a fixed, timed replay sequence over the game board, reusing the inherited fades, emitters,
 * banner and dice animation and changing only the banner image. onStart starts the first steps at
 * once and schedules the rest with postDelayed. All delays count from that one call, so each
 * step's time is set by its own delay and not by when an earlier step finishes. The listener is
 * told last, after every scheduled step has started.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.content.Context;
import android.widget.ImageView;

import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;

public class ReplayAnimView extends RewindAnimView {

    public ReplayAnimView(Context context, GameBoard gameBoard) {
        super(context, gameBoard);
    }

    @Override
    public void onStart(final OnCompleteListener listener) {
        // Stamped before anything is started, so it marks time zero of the sequence the delays
        // below count from.
        startTime = System.currentTimeMillis();

        // Fade the background in
        fadeBackgroundIn();

        // Bubble particle effect
        bubbleEmitter.emit(20, -1);

        // Banner
        animateBanner();

        // Banner particle effect starts shortly after the banner
        postDelayed(new Runnable() {
            // Timeline in ms: 0 background fade, bubbles and banner; 1200 banner particles; 2000
            // dice; 2600 banner particles pause; 4000 bubbles pause and both backgrounds fade out;
            // 4500 completion.
            public void run() {
                bannerEmitter.emit(50, -1);
            }
        }, 1200);

        // Animate the dice
        postDelayed(new Runnable() {
            public void run() {
                animateDice();
            }
        }, 2000);

        // Stop banner particle effect
        postDelayed(new Runnable() {
            public void run() {
                bannerEmitter.pauseEmitting();
            }
        }, 2600);

        // Stop bubble particle effect
        postDelayed(new Runnable() {

            @Override
            public void run() {
                bubbleEmitter.pauseEmitting();
            }
        }, 4000);

        // Fade out header background and background
        postDelayed(new Runnable() {

            @Override
            public void run() {
                fadeHeaderBackgroundOut();
                fadeBackgroundOut();
            }
        }, 4000);

        postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 500 ms after the fade-outs begin at 4000; a null listener just skips the
                // call.
                if (listener != null) {
                    listener.onComplete();
                }

            }
        }, 4500);
    }

    @Override
    protected ImageView addBanner(Context context) {
        ImageView texImageView = super.addBanner(context);
        texImageView.setImageResource(R.drawable.triple_replay_banner);
        return texImageView;
    }
}
