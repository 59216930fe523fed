/*
 * Full-screen dialog shown once a tower is beaten. It looks up the tower named by the
 * "DMS_TOWER_ID" argument and puts that tower's current master's name into the "can you beat
 * again" text.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.dice.free.R;

public class DmsTowerBeatenFragment extends DialogFragment {
    public static final String TAG = DmsTowerBeatenFragment.class.getName() + "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so any layout parameters declared on the layout's
        // root element are not applied.
        return inflater.inflate(R.layout.fragment_dms_tower_beaten, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DiceMasterManager dmm = DiceMasterManager.getInstance();
        // Requires arguments that hold a tower id the manager knows. A missing bundle or an
        // unknown tower makes the lines below throw.
        TowerController towerController = dmm.getTower(getArguments().getString("DMS_TOWER_ID"));
        ((TextView)view.findViewById(R.id.can_you_beat_again_text))
                .setText(Res.phrase(R.string.fragment_dms_tower_beaten_desc_2)
                        .put("master", towerController.getCurrentMaster().getName()).format());
    }
}
