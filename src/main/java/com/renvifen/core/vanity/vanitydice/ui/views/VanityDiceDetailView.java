/*
 * Provides the dice version of the vanity item detail page shown in each page of the detail pager.
 * Once inflated, it binds the inherited image, name, achievement and arrow fields to this layout's
 * ids. It also sends arrow taps to the inherited listener. setDetails then stores the item, user
 * and compliment flag and chooses which action button to show, and both steps finish by calling
 * the inherited refreshView.
 */
package com.renvifen.core.vanity.vanitydice.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.VanityItemsDetailView;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

public class VanityDiceDetailView extends VanityItemsDetailView {

    public VanityDiceDetailView(Context context) {
        super(context);
    }

    public VanityDiceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VanityDiceDetailView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VanityDiceDetailView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The base class works through these inherited fields, so they must be assigned before
        // refreshView runs below.
        vanityItemsImage = (ImageView) findViewById(R.id.vanity_dice_image);
        vanityItemsName = (TextView) findViewById(R.id.vanity_dice_name);
        vanityItemsAchievementDescription = (TextView) findViewById(R.id.vanity_dice_achievement_description);
        vanityItemsAchievementSteps = (TextView) findViewById(R.id.achievement_steps);
        vanityItemsAchievementProgress = (ProgressBar) findViewById(R.id.achievement_progress_bar);
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may not be set yet when a tap arrives; the detail dialog sets it
                // after setDetails, so taps before that are ignored.
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        btnPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevious();
                }
            }
        });
        refreshView();
    }

    @Override
    public void showExtraAchievementDetails(AchievementWithProgressDto achievement) {

    }

    @Override
    public void hideExtraAchievementDetails() {

    }

    public void setDetails(VanityItem vanityItem, long userId, boolean hideComplimentButton) {
        // The domain is set here and not in a constructor, so it has to be in place before the
        // social-item check that follows.
        vanityDomain = VanityDomain.VanityDice;
        this.vanityItem = vanityItem;
        // A social item that is still locked uses the separate vanity_dice_fb_button, and every
        // other item uses the normal action button; whichever is chosen becomes the one that
        // refreshView works with.
        if (VanityItemManager.getInstance().isSocialItem(vanityItem, vanityDomain) &&
                !VanityItemManager.getInstance().isItemUnlocked(vanityItem)) {
            vanityItemsActionButton = (CostButton) findViewById(R.id.vanity_dice_fb_button);
        } else {
            vanityItemsActionButton = (CostButton) findViewById(R.id.vanity_dice_action_button);
        }
        // Only the chosen button is made visible here, and the other one keeps the visibility it
        // already has.
        vanityItemsActionButton.setVisibility(View.VISIBLE);
        this.userId = userId;
        this.hideComplimentButton = hideComplimentButton;
        refreshView();
    }
}
