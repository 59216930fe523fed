/*
 * Game screen run as a local single-player tutorial. It reuses GameFragment's board but hands the
 * board's callbacks to a TutorialFlow, which walks an intro step, seven turns of steps and a
 * finish step. The flow is built in the constructor and started once the root view exists.
 * Finishing records the tutorial as done and opens the home screen. Skipping is offered through
 * the menu item or the back button and confirmed in a popup; it interrupts the current step,
 * resets the overlay and calls skip on the flow.
 */
package com.renvifen.dice.game.tutorial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.dice.tutorial.TutorialFlow;
import com.renvifen.dice.tutorial.TutorialStep;
import com.renvifen.dice.tutorial.TutorialStepsIntroAndFinish;
import com.renvifen.dice.tutorial.TutorialStepsTurn1;
import com.renvifen.dice.tutorial.TutorialStepsTurn2;
import com.renvifen.dice.tutorial.TutorialStepsTurn3;
import com.renvifen.dice.tutorial.TutorialStepsTurn4;
import com.renvifen.dice.tutorial.TutorialStepsTurn5;
import com.renvifen.dice.tutorial.TutorialStepsTurn6;
import com.renvifen.dice.tutorial.TutorialStepsTurn7;

import java.util.Collections;

public class TutorialFragment extends GameFragment {
    public static String TAG = TutorialFragment.class.getCanonicalName();

    private TutorialFlow flow;

    /**
     * Runs at construction, so the analytics property, and the started event when A/B variables
     * are loaded, are sent each time the fragment is instantiated.
     */
    public TutorialFragment() {
        Application.getAnalytics().setProperty(SuperProperties.tutorialShownKind, "new");
        flow = generateNewTutorialFlow();
        if (Plum.isVariablesLoaded()) {
            Application.getAnalytics().log(new LeanPlumEvents.TutorialStartedWithAbValuesEvent());
        }
    }

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
            getActivity().getActionBar().setHomeButtonEnabled(false);
        }
        hideSpinner();
        // Callbacks are wired before start so board events from the first step reach the flow.
        gameBoard.setCallbacks(flow);
        flow.start(this, gameBoard);
    }

    @Override
    public void setEOTState(DiceGame game) {
        // do nothing.  This is actually a single player tutorial run locally
    }

    private TutorialFlow generateNewTutorialFlow() {
        final TutorialStepsIntroAndFinish tutorialStepsIntroAndFinish = new TutorialStepsIntroAndFinish();
        // Step order is one intro step, then the step lists of turns 1 to 7, then one finish step.
        return new TutorialFlow(Collections.singletonList(tutorialStepsIntroAndFinish.tutorialIntroStep),
                new TutorialStepsTurn1().getSteps(),
                new TutorialStepsTurn2().getSteps(),
                new TutorialStepsTurn3().getSteps(),
                new TutorialStepsTurn4().getSteps(),
                new TutorialStepsTurn5().getSteps(),
                new TutorialStepsTurn6().getSteps(),
                new TutorialStepsTurn7().getSteps(),
                Collections.singletonList(tutorialStepsIntroAndFinish.tutorialFinishedStep)) {
            @Override
            protected void tutorialFinished() {
                Preferences.getInstance().setTutorialFinished(TutorialFragment.this.getContext());
                // The boolean extra marks the home screen as opened from the tutorial.
                startActivity(new Intents.Builder("home.VIEW").add("com.renvifen.dice.tutorial.tutorial_flow.extra.from_tutorial", true).toIntent());
            }

            @Override
            public void onSkip(TutorialStep step) {
                // Interrupts the step before clearing the overlay and calling skip(), so the flow
                // continues from a shaded screen with no text boxes, arrows or scroll finger.
                step.onInterrupt(TutorialFragment.this, gameBoard);
                gameBoard.getGameboardOverlay().clearTextBoxes();
                gameBoard.getGameboardOverlay().clearArrows();
                gameBoard.getGameboardOverlay().shadeScreen();
                gameBoard.getGameboardOverlay().hideScrollFinger();
                skip();
            }
        };
    }

    private void showSkipPopup() {
        new PopupDialogBuilder(getActivity()).errorDialog()
                .withTitle(R.string.skip)
                .withMessageLine1(R.string.tutorial_popup_text)
                .withPositiveButtonText(R.string.yes)
                .withNegativeButtonText(R.string.no)
                .showNegativeButton()
                .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Skips from whatever step is current when Yes is pressed, which may
                        // differ from the step current when the popup opened.
                        flow.onSkip(flow.getCurrentStep());
                    }
                })
                .withNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean isTutorial() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.tutorial, menu);
        // Visibility reflects the current step's skippable flag at the time the menu is created.
        MenuItem skip = menu.findItem(R.id.menu_skip_tutorial);
        if (null != skip) {
            if (!flow.getCurrentStep().skippable()) {
                skip.setVisible(false);
            } else {
                skip.setVisible(true);
                // Tapping the item's action view asks for confirmation instead of skipping at
                // once.
                skip.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSkipPopup();
                    }
                });
            }

        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks back as handled, so the screen is not left directly and the popup
        // decides whether to skip.
        showSkipPopup();
        return true;
    }

}
