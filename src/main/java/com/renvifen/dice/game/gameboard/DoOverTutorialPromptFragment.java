/*
 * Do Over intro dialog whose lower text shows the cost drawn inline when the arguments carry a
 * DoOverStatus with a cost commodity; otherwise the layout's own text stays. onViewCreated binds
 * the lower text and OK button and then calls init, which needs both bound.
 */
package com.renvifen.dice.game.gameboard;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.views.FontButton;
import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Res;
import com.renvifen.core.lobby.ui.views.EntryCostDrawable;
import com.renvifen.core.newGameMenu.api.v2.DoOverStatus;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

public class DoOverTutorialPromptFragment extends DialogFragment {
    public static final String TAG = DoOverTutorialPromptFragment.class.getName() + ".tag";

    private FontTextView tutorialTextLower;
    private FontButton okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Passing the container with attachToRoot false lets the layout use the container's layout
        // params while leaving attachment to the fragment manager.
        return inflater.inflate(R.layout.fragment_do_over_intro, container, false);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        tutorialTextLower = (FontTextView)v.findViewById(R.id.tutorial_text_lower);
        okButton = (FontButton)v.findViewById(R.id.ok_button);

        init();
    }

    private void init() {

        // Stays null when there are no arguments or no status under the key, and then the lower
        // text is left unchanged.
        DoOverStatus status = null;
        if (getArguments() != null) {
           status = (DoOverStatus) getArguments().getSerializable("DO_OVER_STATUS_KEY");
        }

        //Add the entry cost drawable to the tutorial text lower
        if (status != null)
        {
            if (status.getCostCommodityKey() != null) {
                // The cost is drawn in the lower text's current color at 0.9 times its size, so a
                // 40px text gives a 36px figure.
                EntryCostDrawable cost = new EntryCostDrawable(status.getCostCommodityKey())
                        .withCost(status.getCost())
                        .withRawColorId(tutorialTextLower.getCurrentTextColor())
                        .withTextSize(tutorialTextLower.getTextSize() * .9f)
                        .withPrimaryResId()
                        .bold(true);

                // The cost placeholder becomes one space spanned by the drawable.
                CharSequence inlineText = Res.phrase(R.string.fragment_tutorial_triple_replay_text_lower)
                        .put("cost", Res.spanString(" ", new ScalingImageSpan(cost)))
                        .format();

                tutorialTextLower.setText(inlineText);
            }
        }
        // The OK listener is set whether or not a status was found.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
