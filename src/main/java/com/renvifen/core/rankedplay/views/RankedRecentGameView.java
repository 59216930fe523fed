/*
 * Shows one ranked game in a recent games list, switching between a finished look and a live look
 * based on a game summary. For a live game it runs a one-second CountDownTimer that writes the
 * remaining turn time into the bottom text, and it shows a tinted watermark. For a finished game
 * it stops that timer, shows the outcome and dims the row. The timer is the only state kept
 * between calls. It is cancelled before each replacement and on detach so an old countdown cannot
 * keep writing to a reused view. Child views are bound in onFinishInflate, which must run before
 * setGameSummary.
 */
package com.renvifen.core.rankedplay.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.util.concurrent.TimeUnit;

public class RankedRecentGameView extends LinearLayout {
    private ImageView avatar;
    private ImageView rankedBackgroundImage;
    private TextView bottomText;
    private CountDownTimer countDownTimer;

    public RankedRecentGameView( Context context ) {
        super( context );
    }

    public RankedRecentGameView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public RankedRecentGameView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @TargetApi( 21 )
    public RankedRecentGameView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
    }

    public void setGameSummary( final DiceGameSummary summary ) {
        // The timer is cancelled first so a countdown started by an earlier live summary cannot
        // overwrite the result text on its next tick.
        if ( summary.isGameOver() ) {
            cancelCountDownTimer();
            String text = null;
            // Statuses not listed here leave text null, and then the bottom text keeps whatever it
            // showed before.
            switch ( summary.getDeviceGameStatus() ) {
                case DEVICE_WON:
                case OPPONENT_RESIGNED:
                    text = Res.capsString( R.string.eogo_you_won, FontViewUtils.CAPS_WORDS );
                    break;
                case TIED:
                    text = Res.capsString( R.string.you_tied, FontViewUtils.CAPS_WORDS );
                    break;
                case DEVICE_LOST:
                case DEVICE_RESIGNED:
                    text = Res.capsString( R.string.you_lost, FontViewUtils.CAPS_WORDS );
                    break;
            }

            if ( text != null ) {
                this.bottomText.setText( text );
            }

            this.rankedBackgroundImage.setVisibility( View.GONE );
            // Finished rows are drawn at 40% opacity. The live branch sets alpha back to 1 because
            // the same view may be rebound to a live game.
            this.setAlpha( 0.400f );
        } else {
            this.setAlpha( 1.0f );
            this.setCountDownTimer( summary.timeLeftInTurnClock() );
            Drawable watermark = getResources().getDrawable( R.drawable.gamelist_cell_ranked_play_watermark );
            // SRC_IN keeps the watermark's shape but replaces its colors with the ranked-play tint
            // color.
            watermark.setColorFilter( new PorterDuffColorFilter( Res.getColor( R.color.fragment_gamelist_rankedplay_watermark_tint ), PorterDuff.Mode.SRC_IN ) );
            this.rankedBackgroundImage.setVisibility( View.VISIBLE );
            this.rankedBackgroundImage.setImageDrawable( watermark );
        }

        this.avatar.setImageDrawable( new AvatarDrawable.Builder( getContext(), true )
                                              .withSummary( summary )
                                              .build() );

        // Tapping the avatar opens the game only on the device player's turn. Otherwise the
        // listener is cleared so a rebound view does not keep the previous game's click handler.
        if ( summary.isYourTurn() ) {
            this.avatar.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Intents.Builder intentBuilder = new Intents.Builder( "game.VIEW" );
                    intentBuilder.add( "game.id", summary.getGameId() );
                    getContext().startActivity( intentBuilder.toIntent() );
                }
            } );
        } else {
            this.avatar.setOnClickListener( null );
        }
    }

    /**
     * The duration is in milliseconds and each tick divides by 1000, so 90500 ms remaining is
     * formatted as 90 seconds. onFinish is empty, so the last tick's text stays in place.
     */
    private void setCountDownTimer( long duration ) {
        cancelCountDownTimer();

        this.countDownTimer = new CountDownTimer( duration, TimeUnit.SECONDS.toMillis( 1 ) ) {
            @Override
            public void onTick( long timeRemainingInMillis ) {
                bottomText.setText( Utils.formatElapsedTime( timeRemainingInMillis / 1000 ) );
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDownTimer() {
        if ( this.countDownTimer != null ) {
            this.countDownTimer.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatar = ( ImageView ) findViewById( R.id.rankedRecentAvatar );
        this.rankedBackgroundImage = ( ImageView ) findViewById( R.id.rankedRecentWatermark );
        this.bottomText = ( TextView ) findViewById( R.id.rankedRecentBottomText );
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops a live countdown from running on after the view leaves the
        // window.
        cancelCountDownTimer();
        super.onDetachedFromWindow();
    }
}
