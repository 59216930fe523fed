/*
 * Dialog that advertises the tower tutorial. It reads a tower id from its arguments, then fills a
 * title, two text blocks and an image from that tower's skin. When the button is pressed, it hands
 * off to the manager to start the tutorial. The tower id is kept in a field so the click handler
 * can pass it on later.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.dice.free.R;

public class EventDiceMasterTutorialPromptFragment extends DialogFragment {
    public static final String TAG = EventDiceMasterTutorialPromptFragment.class.getName() + "TAG";

    private Button tellMore;
    /**
     * Stays null when the fragment has no arguments, and the tower lookup below then receives
     * null.
     */
    private String towerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dice_master_intro, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null) {
            towerId = getArguments().getString("DMS_TOWER_ID");
        }

        TowerController tower = DiceMasterManager.getInstance().getTower(towerId);
        // Without a known tower there is no skin to show, so the prompt closes.
        if (tower == null) {
            dismiss();
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.dms_tutorial_text_title);
        TextView top = (TextView) view.findViewById(R.id.dms_tutorial_text_top);
        TextView bottom = (TextView) view.findViewById(R.id.dms_tutorial_text_lower);
        ImageView cell = (ImageView) view.findViewById(R.id.dms_tutorial_cell);

        title.setText(tower.getTowerSkin().getFtueAdvertisementTitle());
        top.setText(tower.getTowerSkin().getFtueAdvertisementTopText());
        bottom.setText(tower.getTowerSkin().getFtueAdvertisementBottomText());
        // Picasso loads the skin's advertisement image asynchronously and places it into the cell
        // when ready, so the image can appear after the text.
        Picasso.with(view.getContext()).
                load(tower.getTowerSkin().getFtueAdvertisementImage()).into(cell);

        tellMore = (Button) view.findViewById(R.id.tellMore);

        tellMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this prompt first. It then asks the manager to start the tutorial for the
                // same tower, passing this fragment's fragment manager and the original arguments
                // so the tutorial gets the same tower id.
                EventDiceMasterTutorialPromptFragment.this.dismiss();
                DiceMasterManager.getInstance().startDMSTutorial(EventDiceMasterTutorialPromptFragment.this.towerId,
                        EventDiceMasterTutorialPromptFragment.this.getFragmentManager(),
                        EventDiceMasterTutorialPromptFragment.this.getArguments());
            }
        });
    }
}
