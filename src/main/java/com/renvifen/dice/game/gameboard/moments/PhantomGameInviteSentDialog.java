/*
 * Dialog confirming that a phantom game invite was sent, showing the opponent's avatar and name
 * and the first incentive the game offers. A caller builds it with withGame, which stores the game
 * ID in the arguments; onViewCreated reads that ID, binds the views and runs setupDialog.
 * setupDialog looks the game up through GameManager and fills the views only when a game is found;
 * otherwise only the dismiss button is wired and the layout's own content stays.
 */
package com.renvifen.dice.game.gameboard.moments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.free.R;

import java.util.List;

public class PhantomGameInviteSentDialog extends DialogFragment {
    public final static String TAG = FirstBonusRollDialog.class.getName() + "-tag";
    private Button gotItButton;
    private String gameId;
    private ImageView avatar;
    private TextView playerName;
    private TextView descriptionEarnedItems;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_phantom_game_invite_sent, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Relies on withGame having set the arguments; without them getArguments returns null and
        // this call fails.
        gameId = getArguments().getString("gameIdKey");

        gotItButton = (Button)v.findViewById(R.id.gotItButton);
        avatar = (ImageView)v.findViewById(R.id.avatar);
        playerName = (TextView)v.findViewById(R.id.playerName);
        descriptionEarnedItems = (TextView)v.findViewById(R.id.descriptionEarnedItems);
        setupDialog();
    }

    private void setupDialog(){
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // When no game matches the ID the whole block is skipped, leaving avatar, name and
        // description as laid out.
        final DiceGame matchingPhantomGame = GameManager.getGame(gameId);

        if (matchingPhantomGame != null){
            final DicePlayer opponent = matchingPhantomGame.getOpponentPlayer();

            // Stays null if the opponent has none of the three picture sizes and is then passed to
            // the avatar builder as null; with only medium and small set, medium is picked.
            String pictureUrl = null;

            //Prefer the largest available picture
            if (opponent.getPictureUrlLarge() != null) {
                pictureUrl = opponent.getPictureUrlLarge();
            } else if (opponent.getPictureUrlMedium() != null) {
                pictureUrl = opponent.getPictureUrlMedium();
            } else if (opponent.getPictureUrlSmall() != null) {
                pictureUrl = opponent.getPictureUrlSmall();
            }

            // The avatar is framed with whatever vanity frame the opponent has equipped.
            final AvatarDrawable avatarDrawable = new AvatarDrawable.Builder(avatar.getContext(), false)
                    .withAvatarImageUri(pictureUrl)
                    .withPlayerId(opponent.getUserId())
                    .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(opponent, VanityDomain.VanityFrames))
                    .build();
            avatar.setImageDrawable(avatarDrawable);
            playerName.setText(opponent.getDisplayName());

            // Incentives are fetched separately for the same game ID.
            final List<Prize> incentives = GameManager.getIncentives(gameId);

            if ((incentives != null) && !incentives.isEmpty()){
                // Only the first prize is shown and any further incentives are ignored; a null or
                // empty list leaves the description as laid out.
                final Prize firstAvailablePrize = incentives.get(0);

                descriptionEarnedItems.setText(Res.phrase(R.string.dialog_phantom_game_started_body)
                        .put("incentive", CommodityIconHelper.getCommoditySequence(firstAvailablePrize))
                        .format());
            }
        }
    }

    public PhantomGameInviteSentDialog withGame(final String newGameId){
        final Bundle bundle = new Bundle();
        // A fresh bundle replaces any earlier arguments, and returning this allows the call to be
        // chained.
        bundle.putString("gameIdKey", newGameId);
        this.setArguments(bundle);

        return this;
    }
}
