/*
 * Fills the shared season awards panel with one DmsAwardsEntryView per tower that is underway, and
 * hides the whole panel when no tower qualifies. setupView restyles the inherited title and footer
 * button and points the button at the towers submenu. It then rebuilds prizeList from the towers
 * DiceMasterManager holds at that moment, so the rows reflect the towers as of that call.
 */
package com.renvifen.core.dicemaster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.SeasonAwardsView;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.MasterChallengeStatus;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class DmsAwardsView extends SeasonAwardsView {

    public DmsAwardsView(Context context) {
        super(context);
    }

    public DmsAwardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DmsAwardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DmsAwardsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setupView() {
        // In the layout editor, the manager and the resource lookups are skipped, so the view
        // keeps only its default look.
        if (!isInEditMode()) {
            setBackgroundResource(R.drawable.dms_prizes_background);
            seasonTitle.setText(Res.getString(R.string.dms_awards));
            seasonTitle.setTextColor(Res.getColor(R.color.theme_dms_text_prizes_header_color));

            btnAllTournaments.setText(Res.getString(R.string.dms_see_all_dms_towers));
            btnAllTournaments.setTextColor(Res.getColor(R.color.theme_dms_text_prizes_footer_color));
            btnAllTournaments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().startActivity(new Intents.Builder("dmsSubmenu.VIEW").toIntent());
                }
            });

            // Iterates over a new local list holding the manager's controllers, not over the
            // manager's collection itself.
            List<TowerController> towerControllers = new ArrayList<>();
            towerControllers.addAll(DiceMasterManager.getInstance().getTowerControllersAsCollection());

            // Clearing first keeps repeated setupView calls from stacking duplicate rows.
            prizeList.removeAllViews();

            boolean areActiveTowers = false;

            for (TowerController towerController : towerControllers) {
                TowerStatus status = towerController.getTowerStatus();

                // A tower qualifies when its master challenge is InProgress or its master
                // challenge index is above zero. For example, index 2 shows the row whatever the
                // challenge status, while index 0 with any status other than InProgress skips it.
                // Towers with no status are skipped.
                if (status != null && (status.getMasterChallengeStatus() == MasterChallengeStatus.InProgress || status.getMasterChallengeIndex() > 0)) {

                    // With a null parent, the layout root's layout_ attributes are not applied.
                    // The cast requires the layout's root element to be a DmsAwardsEntryView.
                    DmsAwardsEntryView view = (DmsAwardsEntryView) View.inflate(getContext(), R.layout.view_list_row_dms_awards_entry, null);
                    view.setDmsEntry(towerController);
                    areActiveTowers = true;
                    prizeList.addView(view);
                }
            }

            // Nothing here sets the view visible again, so once hidden it stays hidden even if a
            // later setupView call finds active towers.
            if(!areActiveTowers) {
                setVisibility(GONE);
            }
        }

    }

}
