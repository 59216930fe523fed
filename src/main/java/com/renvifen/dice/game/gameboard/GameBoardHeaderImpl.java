/*
 * Shows a two-player game header in which each of the player1 and player2 sub-layouts is wrapped,
 * after inflation, in a PlayerHeader holding its score, name and avatar views. loadGame may first
 * add phantom data to the game, then fills the first header with the game's active player and the
 * second with the inactive one, and finally shows or hides a badge for DMS or ranked games.
 * setListener hands the same listener to both PlayerHeaders, which turn a tap on a player's area
 * into onAvatarClicked with that player's user id. Both loadGame and setListener use the headers,
 * so they only work once onFinishInflate has run.
 */
package com.renvifen.dice.game.gameboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.phantom.PhantomGameHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeader;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeaderListener;

public class GameBoardHeaderImpl extends ShadowedLinearLayout implements GameBoardHeader {
    PlayerHeader activePlayerHeader;
    PlayerHeader inactivePlayerHeader;
    ImageView badge;

    private GameBoardHeaderListener listener;

    public GameBoardHeaderImpl(Context context) {
        super(context);
    }

    public GameBoardHeaderImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoardHeaderImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The headers stay null until inflation finishes, and loadGame, setListener and the
        // getters all dereference them.
        activePlayerHeader = new PlayerHeader((ViewGroup) findViewById(R.id.player1));
        inactivePlayerHeader = new PlayerHeader((ViewGroup) findViewById(R.id.player2));
        badge = (ImageView) findViewById(R.id.badge);
    }

    @Override
    public void loadGame(DiceGame game) {
        // Load phantom data, if necessary
        if (game.isPhantom()) {
            // The game returned by the helper replaces the local reference, so every step below
            // reads the phantom-enriched game.
            game = PhantomGameHelper.addPhantomData(game);
        }

        DicePlayer activePlayer = game.getActivePlayer();
        DicePlayer inactivePlayer = game.getInactivePlayer();
        activePlayerHeader.setPlayer(activePlayer, activePlayer.getUserId() == game.getCurrentPlayerId(), game);
        inactivePlayerHeader.setPlayer(inactivePlayer, inactivePlayer.getUserId() == game.getCurrentPlayerId(), game);

        // When a game is both DMS and ranked, the DMS badge wins. GONE takes the badge out of the
        // layout instead of leaving an empty gap.
        if (game.isDms() || game.isRanked()) {
            badge.setVisibility(View.VISIBLE);
            if (game.isDms()) {
                badge.setImageResource(R.drawable.dms_header_badge);
            } else if (game.isRanked()) {
                badge.setImageResource(R.drawable.ranked_play_header_badge);
            }
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener(GameBoardHeaderListener listener) {
        this.listener = listener;
        // Passing null clears the click handlers on both player areas, because
        // PlayerHeader.setListener sets a null click listener in that case.
        activePlayerHeader.setListener(listener);
        inactivePlayerHeader.setListener(listener);
    }

    @Override
    public TextView getPlayerScoreView() {
        return activePlayerHeader.score;
    }

    @Override
    public TextView getOpponentScoreView() {
        return inactivePlayerHeader.score;
    }

	public PlayerHeader getActivePlayerHeader() {
		return activePlayerHeader;
	}

	public TextView getRollsLeftText() {
		// Returns the name TextView of the active player's header, which is the same view
		// setPlayer writes the display name or searching text into.
		return activePlayerHeader.name;
	}

	/**
	 * @return the inactivePlayerHeader
	 */
	public PlayerHeader getInactivePlayerHeader() {
		return inactivePlayerHeader;
	}

	/**
	 * Binds one player's sub-layout to a DicePlayer. The avatar view may be absent from a layout,
	 * so every use of avatarPicture is null-checked.
	 */
	public static class PlayerHeader {
        public ViewGroup group;
        public TextView score;
        public TextView name;
        public ImageView avatarPicture;
        /**
         * Read at click time by the listener set in setListener. It is null until the first
         * setPlayer, so taps before then are ignored.
         */
        private DicePlayer player;

        private PlayerHeader(ViewGroup group) {
            this.group = group;
            score = (TextView) group.findViewById(R.id.scoreText);
            name = (TextView) group.findViewById(R.id.name);
            avatarPicture = (ImageView) group.findViewById(R.id.avatar);
        }

        public void setPlayer(DicePlayer player, boolean isActivePlayer, DiceGame game) {
            // Compares against the logged-in user's id from Preferences. The result picks the
            // avatar source and decides whether the searching text replaces the name.
            boolean isCurrentPlayer = player.getUserId() == Preferences.getInstance().getUserId();

            this.player = player;

            // A DMS opponent gets the tower master's avatar instead of a player picture. If the
            // tower is not found, the avatar is left as it was.
            if (game.isDms() && !isCurrentPlayer) {
                final TowerController tower = DiceMasterManager.getInstance().getTower(game.getTowerId());
                if (tower != null && avatarPicture != null) {
                    avatarPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes where the avatar still has zero height are skipped.
                            // The first pass with a non-zero height removes this listener, so the
                            // master drawable is built once per registration.
                            if (avatarPicture.getHeight() != 0) {
                                Utils.removeOnGlobalLayoutListener(avatarPicture.getViewTreeObserver(), this);

                                avatarPicture.setImageDrawable(
                                        new MasterAvatarDrawable.Builder(group.getContext())
                                                .withMaster(tower.getCurrentMaster())
                                                .withTier(tower.getCurrentTier(), tower.getLevelForCurrentMaster())
                                                .build()
                                );
                            }
                        }
                    });
                }
            } else {
                if (avatarPicture != null) {
                    int levelBadge;
                    VanityItem vanityItem;
                    // The device user's level and equipped frame come from the local managers. Any
                    // other player's level and frame come from that player's DicePlayer data.
                    if (isCurrentPlayer) {
                        levelBadge = AchievementManager.getInstance().getLevel();
                        vanityItem = VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames);
                    } else {
                        levelBadge = player.getLevel();
                        vanityItem = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(player, VanityDomain.VanityFrames);
                    }

                    avatarPicture.setImageDrawable(
                            new AvatarDrawable.Builder(group.getContext(), false)
                                    .withAvatarImageUri(player.getPictureUrlMedium())
                                    .withPlayerId(player.getUserId())
                                    .withLevelBadge(levelBadge)
                                    .withVanityItem(vanityItem)
                                    .build()
                    );
                }
            }

            // Concatenating with "" turns the number into text, so a score of 42 becomes "42".
            score.setText("" + player.getScore());
            // While the game is still searching for an opponent, the non-current player's name is
            // replaced with the searching string.
            name.setText((game.isSearching() && !isCurrentPlayer) ? Res.getString(R.string.fragment_gamelist_match_me_searching) : player.getDisplayName());
        }

        public void setListener(final GameBoardHeaderListener gameBoardHeaderListener) {
            if (gameBoardHeaderListener != null) {
                // The handler reads the player field when the tap happens, so a later setPlayer
                // redirects taps without registering a new listener.
                group.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (player != null) {
                            gameBoardHeaderListener.onAvatarClicked(player.getUserId());
                        }
                    }
                });
            } else {
                group.setOnClickListener(null);
            }
        }
    }
}
