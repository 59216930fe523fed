/*
 * Fills the second of the two new-game tutorial pages once the base class has built the root view.
 * It sets the title, makes the icon holder 140dp tall, shows the second mockup image with a zero
 * second icon, and sets the body text and page position.
 */
package com.renvifen.core.newGameMenu.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class NewGameInfoFragment2 extends InfoFragment {

    @Override
    public void onRootCreated(View rootView, Bundle savedInstanceState) {
        super.onRootCreated(rootView, savedInstanceState);
        setTitle(R.string.fragment_ngm_tutorial2_title);

        LinearLayout iconHolder = (LinearLayout) rootView.findViewById(R.id.icon_holder);
        // The holder's own LayoutParams get the 140dp height; icon1 keeps its size.
        ViewGroup.LayoutParams params = iconHolder.getLayoutParams();
        params.height = Utils.pixelsFromDp(140.0F);
        iconHolder.setLayoutParams(params);
        // Asks for a new layout pass so the changed holder height takes effect.
        iconHolder.requestLayout();
        setIcon1(R.drawable.new_game_tutorial_mockup_02);
        setIcon2(0);
        setBodyText(R.string.fragment_ngm_tutorial2_description);
        // Index 1 of 2 matches this page's position as the second one
        // NewGameTutorialTabbedFragment adds.
        setOrdinal(1, 2);
    }
}
