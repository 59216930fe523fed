/*
 * Full-screen dialog about bonus rolls, in two variants: general info, or the notice after a bonus
 * roll is used. The static show methods open a variant only while its preference flag is unset;
 * the variant travels in the "type" argument read in onCreate, and onCreateView sets that flag, so
 * through those methods each variant appears once. The help button toggles a longer description in
 * the info variant and opens the help FAQ list in the used variant.
 */
package com.renvifen.dice.game.gameboard.moments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.helpshift.Helpshift;
import com.renvifen.core.Intents;
import com.renvifen.core.help.HShift;
import com.renvifen.core.purchasing.IAP;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

public class FirstBonusRollDialog extends DialogFragment {
    public static final String TAG = FirstBonusRollDialog.class.getName() + "-tag";
    /**
     * Variant read from the arguments in onCreate; onCreateView and getHelpClickListener both
     * switch on it.
     */
    private BonusRollDialogType type;

    enum BonusRollDialogType {
        BonusRollInfo, BonusRollUsed
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the custom theme changes the dialog's
        // look.
        setStyle(0, R.style.Theme_Dialog_Bare_Full);
        // A dialog built without ofType has no arguments and falls back to the info variant.
        if (getArguments() != null) {
            this.type = (BonusRollDialogType) getArguments().getSerializable("type");
        } else {
            this.type = BonusRollDialogType.BonusRollInfo;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        switch (type) {
            case BonusRollUsed:
                // The seen flag is written as soon as the view is inflated, not on dismiss, so the
                // static show methods skip this variant afterwards even if it is closed at once.
                Preferences.getInstance().setSeenBonusRollUsed();
                view = inflater.inflate(R.layout.dialog_bonus_roll_used, null);
                break;
            case BonusRollInfo:
            default:
                Preferences.getInstance().setSeenBonusRollInfo();
                view = inflater.inflate(R.layout.dialog_bonus_roll_info, null);
                break;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton help = (ImageButton) view.findViewById(R.id.help);
        Button moreRolls = (Button) view.findViewById(R.id.moreBonusRolls);
        Button closeButton = (Button) view.findViewById(R.id.closeButton);

        // Only some layouts contain the more-rolls button, hence the null check; INVISIBLE rather
        // than GONE keeps its space in the layout when purchases are off.
        if (moreRolls != null) {
            if (IAP.isEnabled()) {
                moreRolls.setOnClickListener(getMoreRollsListener());
            } else {
                moreRolls.setVisibility(View.INVISIBLE);
            }
        }

        // Close and help buttons are used without null checks, so both layouts must define them.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstBonusRollDialog.this.dismiss();
            }
        });

        help.setOnClickListener(getHelpClickListener());
    }

    private View.OnClickListener getHelpClickListener() {
        View.OnClickListener listener;
        switch (type) {
            case BonusRollUsed:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helpshift.showFAQs(getActivity(), HShift.getConfig());
                    }
                };
                break;
            case BonusRollInfo:
            default:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleInfo();
                    }
                };
                break;
        }

        return listener;
    }

    private void toggleInfo() {
        View longDescription = null;
        // getView is null before onCreateView or after the view is destroyed, and a layout may
        // lack the long description; in either case the toggle does nothing.
        if (getView() != null) longDescription = getView().findViewById(R.id.longDescription);
        if (longDescription != null) {
            if (longDescription.getVisibility() == View.VISIBLE) {
                longDescription.setVisibility(View.GONE);
            } else {
                longDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the variant in the fragment arguments, reusing any existing Bundle so other arguments
     * survive, and returns this for chaining; it must run before the dialog is shown, because
     * onCreate reads the value.
     */
    public FirstBonusRollDialog ofType(BonusRollDialogType type) {
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        b.putSerializable("type", type);
        setArguments(b);
        return this;
    }

    public View.OnClickListener getMoreRollsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the screen the Intents builder resolves for "store.tabbed.VIEW" at page
                // index 0, then closes this dialog.
                getActivity().startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 0));
                dismiss();
            }
        };
    }

    public static void showBonusRollInfoDialog(Activity activity) {
        if (!Preferences.getInstance().hasSeenBonusRollInfo()) {
            showDialogOfType(activity, BonusRollDialogType.BonusRollInfo);
        }
    }

    public static void showBonusRollUsedDialog(Activity activity) {
        if (!Preferences.getInstance().hasSeenBonusRollUsed()) {
            showDialogOfType(activity, BonusRollDialogType.BonusRollUsed);
        }
    }

    /**
     * Shared by both show methods: a fresh fragment gets its variant and is added under TAG
     * through the activity's fragment manager.
     */
    private static void showDialogOfType(Activity activity, BonusRollDialogType type) {
        FirstBonusRollDialog dialog = new FirstBonusRollDialog();
        dialog
                .ofType(type)
                .show(activity.getFragmentManager(), TAG);
    }
}
