package com.renvifen.core.dicemaster.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.renvifen.core.Intents;
import com.renvifen.core.dicemaster.util.ChallengeTuple;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.free.R;

/**
 * Offers to start a Dice Master challenge before its wait time is over, for the tower's pay-ahead
 * cost. On Skip the game is paid ahead on the server and the new game opens; on failure the user is
 * told and stays on the tower. Arguments: "KEY_CHALLEGE_TUPLE" (the challenge's ChallengeTuple)
 * and "KEY_GAME_ID" (the waiting game).
 */
public class SkipWaitTimeDialog extends DialogFragment {
    public static final String TAG = SkipWaitTimeDialog.class.getCanonicalName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ChallengeTuple challengeTuple = (ChallengeTuple) getArguments().getSerializable("KEY_CHALLEGE_TUPLE");
        final String gameId = getArguments().getString("KEY_GAME_ID");
        final FragmentActivity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.fragment_dms_lets_play)
                .setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpinnerHelper.showSpinner(activity);
                        MasterGameManager.payAheadGame(challengeTuple.towerDto.getId(), gameId, new MasterGameManager.PayAheadGameCallback() {
                            @Override
                            public void onSuccess(String newGameId) {
                                SpinnerHelper.hideSpinner();
                                activity.startActivity(new Intents.Builder("game.VIEW").add("game.id", newGameId).toIntent());
                            }

                            @Override
                            public void onFailure() {
                                SpinnerHelper.hideSpinner();
                                Toast.makeText(activity, R.string.error_loading_game, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
