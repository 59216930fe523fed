/*
 * Shows one awards-list row for a single tower: the tower name, its streak count, a chest image
 * chosen by the tower's streak chest tier, and a button that opens that tower's screen. The child
 * views are looked up once after inflation. setDmsEntry therefore works only after onFinishInflate
 * has run, which holds when the row is inflated from a layout, as DmsAwardsView does.
 */
package com.renvifen.core.dicemaster.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydero.fontain.views.FontButton;
import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.util.StreakChestDrawable;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

public class DmsAwardsEntryView extends ShadowedLinearLayout {

    /**
     * These child references stay null until onFinishInflate assigns them from the inflated
     * layout.
     */
    private ImageView chestImageView;
    private FontTextView titleText;
    private FontTextView subTitleText;

    private FontButton winButton;

    public DmsAwardsEntryView(Context context) {
        super(context);
    }

    public DmsAwardsEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DmsAwardsEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts require each id in the layout to name a widget of the matching type; a
        // mismatch throws a ClassCastException here rather than later.
        chestImageView = (ImageView)findViewById(R.id.chestImageView);
        titleText = (FontTextView)findViewById(R.id.titleText);
        subTitleText = (FontTextView)findViewById(R.id.subTitleText);
        winButton = (FontButton)findViewById(R.id.winButton);
    }

    public void setDmsEntry(final TowerController towerController) {
        // A null controller leaves the row untouched, keeping whatever text, image and click
        // handler it already had.
        if (towerController != null) {
            titleText.setText(towerController.getTowerDto().getName());
            subTitleText.setText(Res.phrase(R.string.have_x_streaks)
                    .put("quantity", towerController.getTowerStatus().getStreakCount())
                    .format());

            // setBackground exists only from API 16, so older devices set the same drawable
            // through the deprecated setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                chestImageView.setBackground(Res.getDrawable(StreakChestDrawable.getStreakChestSmall(towerController.getStreakChestTier())));
            } else {
                chestImageView.setBackgroundDrawable(Res.getDrawable(StreakChestDrawable.getStreakChestSmall(towerController.getStreakChestTier())));
            }

            winButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tower id is read from the captured controller when the button is
                    // clicked, not when the row is bound.
                    getContext().startActivity(new Intents.Builder("diceMasterTower.VIEW")
                            .add("DMS_TOWER_ID", towerController.getTowerDto().getId())
                            .toIntent());
                }
            });
        }

    }
}
