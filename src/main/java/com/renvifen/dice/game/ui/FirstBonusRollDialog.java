/*
 * Shows a one-time help dialog about bonus rolls, with three screens tracked by two flags in the
 * first_bonus_roll preferences. showIfNotShown picks the first screen before a bonus roll is used
 * and the third once one is used, recording a flag for each, and does nothing when both flags are
 * set. All screens share one static Dialog built by initScreen, and the static click listeners
 * either swap screens on it or dismiss it and open the store or help from the stored activity.
 */
package com.renvifen.dice.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.purchasing.IAP;
import com.renvifen.dice.R;
import com.renvifen.dice.analytics.DiceAnalytics;

public class FirstBonusRollDialog {

    /**
     * The dialog is built with the activity current at that time and reused while that activity is
     * the latest one passed in. The clicks start activities from the latest activity passed in.
     */
    private static Activity activity;
    /**
     * Reused across screens and rebuilt by initScreen when the activity changes; the listeners
     * dismiss it before launching another activity.
     */
    private static Dialog dialog;

    public static void showIfNotShown(final Activity context, boolean isRollUsed) {
        // Stored before any check, so later clicks launch from the newest activity even when
        // nothing new is shown.
        activity = context;
        SharedPreferences prefs = Application.getContext().getSharedPreferences("first_bonus_roll", Context.MODE_PRIVATE);
        // On a fresh install, a call with isRollUsed false shows screen 0 and sets the first flag;
        // a later call with true shows screen 2 and sets the third flag; after that both flags are
        // set and this test skips everything.
        if (!prefs.getBoolean("display_first_screen", false) || !prefs.getBoolean("display_third_screen", false)) {
            SharedPreferences.Editor edit = prefs.edit();
            if (!isRollUsed) {
                // Screen 0 is not repeated once its flag is set, even while the third flag is
                // still unset.
                if (prefs.getBoolean("display_first_screen", false)) {
                    return;
                }
                initScreen(0);
                edit.putBoolean("display_first_screen", true);
            } else {
                initScreen(2);
                edit.putBoolean("display_third_screen", true);
            }
            // commit writes synchronously, so the flag is stored before this method returns.
            edit.commit();
        }
    }

    private static View.OnClickListener tellMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            initScreen(1);
        }
    };

    private static View.OnClickListener tellLessListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            initScreen(0);
        }
    };

    private static View.OnClickListener moreRollsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Application.getAnalytics().log(DiceAnalytics.HELP_firstgame_bonusroll_buy);
            final Intents.Builder storeIntent = new Intents.Builder("store.VIEW");
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.startActivity(storeIntent.toIntent());
        }
    };

    private static View.OnClickListener helpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Intents.Builder helpIntent = new Intents.Builder("help.VIEW");
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.startActivity(helpIntent.toIntent());
        }
    };

    private static View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private static void initScreen(int number) {
        // A Dialog is bound to the activity it was built with, so a new one is made whenever the
        // owner no longer matches the stored activity.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
            dialog.setOwnerActivity(activity);
        }
        // Each screen logs its own analytics event every time it is shown, including when the user
        // toggles between screens 0 and 1.
        switch (number) {
            case 1: {
                Application.getAnalytics().log(DiceAnalytics.HELP_firstgame_bonusroll_tellmore);
                dialog.setContentView(R.layout.bonus_roll_layover_two);
                ImageButton tellLess = (ImageButton) dialog.findViewById(R.id.tellLess);
                tellLess.setOnClickListener(tellLessListener);
                break;
            }
            case 0: {
                Application.getAnalytics().log(DiceAnalytics.HELP_firstgame_bonusroll_shown);
                dialog.setContentView(R.layout.bonus_roll_layover_one);
                ImageButton tellMore = (ImageButton) dialog.findViewById(R.id.tellMore);
                tellMore.setOnClickListener(tellMoreListener);
                break;
            }
            default: {
                Application.getAnalytics().log(DiceAnalytics.HELP_firstgame_bonusroll_onuse);
                dialog.setContentView(R.layout.bonus_roll_layover_three);
                ImageButton moreRollsButton = (ImageButton) dialog.findViewById(R.id.moreBonusRolls);
                // INVISIBLE rather than GONE keeps the button's space so the rest of the layout
                // does not shift.
                if (IAP.isEnabled())
                    moreRollsButton.setOnClickListener(moreRollsListener);
                else
                    moreRollsButton.setVisibility(View.INVISIBLE);
                ImageButton help = (ImageButton) dialog.findViewById(R.id.help);
                help.setOnClickListener(helpListener);
                break;
            }
        }
        // Every layout must contain closeButton, or this lookup returns null and the next line
        // throws.
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(closeListener);
        dialog.show();
    }
}
