/*
 * Shows a dismissible ranked match intro card that compares the device player with the opponent:
 * names, avatars, rank badges, and the participation and win rewards. load stores the game and
 * fills in the player details. It then either fills the ranked section at once from the active
 * season or asks RankedPlayManager to update. While attached, the view is registered on the
 * application event bus, and a seasons-updated event reruns updateView. That is how the ranked
 * section gets filled after an update. load must run before any such event, because updateView
 * reads the stored game. Tapping the card or its dismiss button fades it out.
 */
package com.renvifen.core.rankedplay.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

import java.util.List;

public class RankedStartView extends LinearLayout {
    /**
     * Set by load and read by updateView. It stays null until load runs.
     */
    private DiceGame game;

    private ImageView avatar;
    private ImageView opponentAvatar;
    private TextView username;
    private TextView opponentUsername;
    private TextView rankText;
    private TextView opponentRankText;
    private Button dismissButton;
    private TextView participationView;
    private TextView winnerView;


    public RankedStartView( Context context ) {
        super( context );
    }

    public RankedStartView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public RankedStartView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @TargetApi( 21 )
    public RankedStartView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so onEvent receives seasons-updated events only
        // while the view is in a window.
        Application.getEventBus().register( this );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Application.getEventBus().unregister( this );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.avatar = ( ImageView ) findViewById( R.id.avatar );
        this.opponentAvatar = ( ImageView ) findViewById( R.id.opponent_avatar );
        this.username = ( TextView ) findViewById( R.id.username );
        this.opponentUsername = ( TextView ) findViewById( R.id.opponent_username );
        this.rankText = ( TextView ) findViewById( R.id.rank_text );
        this.opponentRankText = ( TextView ) findViewById( R.id.opponent_rank_text );
        this.dismissButton = ( Button ) findViewById( R.id.dismiss_button );
        this.dismissButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                hide();
            }
        } );

        // A tap anywhere on the card dismisses it, the same as the dismiss button.
        this.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                hide();
            }
        } );

        this.participationView = ( TextView ) findViewById( R.id.participation_reward );
        this.winnerView = ( TextView ) findViewById( R.id.win_reward );
    }

    public void hide() {
        // Nothing happens if the card is already gone. Otherwise alpha animates from 1 to 0.
        if ( this.getVisibility() != GONE ) {
            ObjectAnimator animator = ObjectAnimator.ofFloat( this, ALPHA, 1.0f, 0.0f );
            animator.addListener( new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd( Animator animation ) {
                    // After the fade the card is hidden and alpha is reset to 1, so it appears
                    // fully opaque if it is made visible again.
                    setVisibility( GONE );
                    setAlpha( 1.0f );
                }
            } );
            animator.start();
        }
    }

    public void load( DiceGame game ) {
        this.game = game;
        this.username.setText( game.getDevicePlayer().getName() );
        this.opponentUsername.setText( game.getOpponentPlayer().getName() );
        // The presence indicator is added to the opponent's name only when presence data exists.
        if ( game.getOpponentPlayer().getPresence() != null ) {
            game.getOpponentPlayer().getPresence().addPresenceIndicator( this.opponentUsername );
        }

        this.avatar.setImageDrawable( new AvatarDrawable.Builder( getContext(), true )
                                              .withPlayer( game.getDevicePlayer() )
                                              .withoutLevelBadge()
                                              .build() );

        this.opponentAvatar.setImageDrawable( new AvatarDrawable.Builder( getContext(), true )
                                                      .withPlayer( game.getOpponentPlayer() )
                                                      .withoutLevelBadge()
                                                      .build() );

        // With an active season the ranked section is filled now. Otherwise update(true) is
        // requested, and the section is filled later when a RankedPlaySeasonsUpdatedEvent reaches
        // onEvent.
        SeasonWrapper season = RankedPlayManager.getInstance().getActiveSeason();
        if ( season != null ) {
            updateView();
        } else {
            RankedPlayManager.getInstance().update( true );
        }
    }

    /**
     * The event bus delivers this by event type. It rebuilds the ranked section from whatever
     * season is active at that moment.
     */
    public void onEvent( RankedPlayManager.RankedPlaySeasonsUpdatedEvent event ) {
        updateView();
    }

    public void updateView() {
        SeasonWrapper season = RankedPlayManager.getInstance().getActiveSeason();
        // If there is still no active season, the card is hidden instead of being shown with empty
        // rank and reward text.
        if ( season != null ) {
            Rank rank = season.getPlayer().getRank();
            // The rank is mapped to a [tier, level] pair, and Season.getIconResId turns that pair
            // into the badge drawn below the rank text.
            int[] tierAndLevel = season.getSeason().getTierAndLevel( rank );
            this.rankText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, Season.getIconResId( tierAndLevel[ 0 ], tierAndLevel[ 1 ] ) );

            // While matchmaking has no opponent yet, the opponent line shows a pairing message and
            // clears any badge left over from an earlier game.
            if ( this.game.isSearching() ) {
                this.opponentRankText.setText( R.string.you_will_be_paired_with_an_opponent );
                this.opponentRankText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
            } else {
                this.opponentRankText.setText( R.string.opponent_rank );
                int[] opponentTierAndLevel = season.getSeason().getTierAndLevel( this.game.getOpponentPlayer().getRankedPlayRank() );
                this.opponentRankText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, Season.getIconResId( opponentTierAndLevel[ 0 ], opponentTierAndLevel[ 1 ] ) );
            }

            // The participation line always uses the complete-game incentive from the
            // player-created ante rewards, because both players receive it.
            CharSequence participation = CommoditySequenceBuilder.getSharedInstance()
                                                 .withCommodities( this.game.getPlayerCreatedRankedPlayAnteRewards().getCompleteGameIncentive() )
                                                 .withDefaultDrawableColor( this.participationView.getCurrentTextColor() )
                                                 .withSeparator( " + " ).build();
            this.participationView.setText( Res.phrase( R.string.both_players_receive_x ).put( "prize", participation ).format() );

            List< Prize > list;
            // Win rewards depend on seat. If the device player is player 1, the player-created
            // ante list is used; otherwise the player 2 list is used.
            if ( this.game.getDevicePlayer().getUserId() == this.game.getPlayer1Id() ) {
                list = this.game.getPlayerCreatedRankedPlayAnteRewards().getWinRewards();
            } else {
                list = this.game.getPlayer2RankedPlayAnteRewards().getWinRewards();
            }

            CharSequence winner = Res.phrase( R.string.winner_receives_x )
                                          .put( "prize", CommoditySequenceBuilder.getSharedInstance()
                                                                 .withCommodities( list )
                                                                 .withDefaultDrawableColor( this.winnerView.getCurrentTextColor() )
                                                                 .withSeparator( " + " ).build() )
                                          .format();
            this.winnerView.setText( winner );
        } else {
            hide();
        }
    }
}
